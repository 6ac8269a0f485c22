/*
 * Holds the app's fixed strings and numbers as constants grouped into nested interfaces: service
 * URLs, input-length thresholds, key strings, and integer chat message types. Most URLs are built
 * by joining one of three base strings with a path, so editing a base moves every endpoint built
 * from it. Every member is a compile-time constant, so classes that read these values keep a copy
 * of them and must be rebuilt after a change here.
 */
package ai.alleno.keys;

/**
 * The outer interface only groups the nested interfaces; each field declared in them is implicitly
 * public, static and final, so no instance or initialisation order is involved.
 */
public interface ApiKeys {

    /**
     * Endpoints fall into four families: ones under URL_API, ones under the bare host
     * URL_API_DOWNLOAD, ones under the separate URL_API_AI host, and absolute Google Maps URLs. A
     * trailing slash marks an entry that gets a path segment appended directly, with no separator
     * added.
     */
    interface Urls{
        /**
         * Both URL_API and URL_API_DOWNLOAD are built from this host, so changing it moves both
         * bases and everything derived from them.
         */
        String domain="api.healthapp.example";
        /**
         * Ends in a slash, so each suffix is joined without one; for example URL_LOGIN becomes
         * this base followed by postlogin.
         */
        String URL_API ="https://"+domain+"/user/api/";
        /**
         * The host root with no API path; download folders and the token-refresh path are appended
         * directly after it.
         */
        String URL_API_DOWNLOAD ="https://"+domain+"/";

        /**
         * Spelled out in full rather than built from domain, so a change to domain does not move
         * this base or the three chat-image URLs below.
         */
        String URL_API_AI ="https://brain.healthapp.example/";

        /**
         * Upload, full image and thumbnail paths all sit on the AI host; the two media folders end
         * in a slash so a file name can follow.
         */
        String URL_CHAT_IMAGE_UPLOADING = URL_API_AI + "upload_xray/";
        String URL_CHAT_IMAGE = URL_API_AI + "media/xrayimages/";
        String URL_CHAT_IMAGE_THUMB = URL_API_AI + "media/xrayimages_thumbs/";

        /**
         * Of the registration endpoints only the OTP verification URL ends in a slash, so it is
         * the only one here that takes an appended segment.
         */
        String URL_REGISTRATION = URL_API + "postregistration";
        String URL_REG_VERIFICATION = URL_API + "postotpverification/";
        String URL_USER_RESEND_OTP = URL_API + "postregistrationotpresend";
        String URL_REGISTRATION_DATA = URL_API + "postregistrationprofile";
        String URL_LOGIN = URL_API +"postlogin";

        String URL_PUT_EMAIL_VERIFY = URL_API + "putuseremailverification";


        String URL_PUT_CHANGE_PASSWORD = URL_API + "changepassword";
        /**
         * Request-OTP ends in a slash and takes a trailing segment; the verify, resend and change
         * steps are bare paths.
         */
        String URL_POST_FORGOT_PASSWORD_REQUEST_OTP = URL_API + "postforgotpassword/";
        String URL_POST_FORGOT_OTP_VERI = URL_API + "postforgotpasswordotpverification";
        String URL_POST_FORGOT_RESEND = URL_API + "postforgotpasswordotpresent";
        String URL_POST_FORGOT_CHANGE_PASSWORD = URL_API + "postforgotpasswordchange";

        String URL_PROFILE_PIC = URL_API + "uploadprofilepic";
        String URL_PROFILE = URL_API + "getuserprofile";
        String URL_PROFILE_PUT = URL_API + "putuserupdateprofile";
        String URL_PROFILE_PUT_EMAIL = URL_API + "putuseremail";

        /**
         * Thumbnail and full-size profile pictures share the ProfilePic folder, with thumbnails in
         * its Thumbnail subfolder; both hang off the host root, not URL_API.
         */
        String URL_DOWNLOAD_PROFILE_PIC = URL_API_DOWNLOAD+"Images/ProfilePic/Thumbnail/";
        String URL_DOWNLOAD_PROFILE_PIC_HIGH = URL_API_DOWNLOAD+"Images/ProfilePic/";
        /**
         * Unlike the static download folders around it, record-file downloads go through URL_API.
         */
        String URL_API_DOWNLOAD_RECORD_FILE = URL_API+"getdownloadrecordfile/";
        String URL_DOWNLAOD_BLOOD_REPORT = URL_API_DOWNLOAD+"BloodReport/";
        String URL_COUNTRY = URL_API_DOWNLOAD+"CountryFlag/";


        /**
         * Category lists share one endpoint and pick a category by numeric suffix 1 to 4; the
         * surgeries entry has no suffix, and the allergies entry ends in a slash so its segment is
         * appended.
         */
        String URL_LIST_CHRONIC_MEDICAL = URL_API + "getemergencyprofiledropdowndata/1";
        String URL_LIST_BLOOD_CLOTTING_DISORDER = URL_API + "getemergencyprofiledropdowndata/2";
        String URL_LIST_BLOOD_RELATED = URL_API + "getemergencyprofiledropdowndata/3";
        String URL_LIST_GENETICS = URL_API + "getemergencyprofiledropdowndata/4";
        String URL_LIST_SURGERIES = URL_API + "getemergencyprofiledropdowndata";
        String URL_LIST_CHRONIC_MEDICATIONS = URL_API + "getchronicmedicationdropdowndata";
        String URL_LIST_ALLERGIES = URL_API + "getemergencyprofiledropdowndata/";
        String URL_LIST_BLOOD = URL_API + "getbloodgroup";
        String URL_LIST_RECORD_TYPE = URL_API + "gethealthrecordtype";
        String URL_LIST_VISIT = URL_API + "gethealthcarevisittype";
        String URL_LIST_DOCTOR_TYPE = URL_API + "getdoctortypes";

        String URL_GET_COUNTRY = URL_API + "getcountry";


        /**
         * The vital entries that end in a slash take a trailing segment; posting a new vital and
         * updating a timestamp are bare paths.
         */
        String URL_POST_NEW_VITALS = URL_API + "postnewvital";
        String URL_GET_VITALS_DATE = URL_API + "getvitalentrydays/";
        String URL_GET_VITALS_LIST = URL_API + "getvitalentrydata/";
        String URL_DELETE_VITAL = URL_API + "deletevital/";
        String URL_PUT_VITAL_DATA = URL_API + "putvitalattribute/";
        String URL_PUT_VITAL_TIME_STAMP = URL_API + "putvitaltimestamp";

        String URL_PUT_RECORD = URL_API + "puthealthcarerecord";
        String URL_RECORD_POST = URL_API + "postnewhealthcarerecord";
        String URL_RECORD_POST_FILE = URL_API + "postrecordfile/";
        String URL_DELETE_RECORD_FILE = URL_API + "deleterecordfile/";
        String URL_DELETE_HEALTH_CARE_DATA = URL_API + "deletehealthcarerecord";

        /**
         * Both health-record reads end in a slash and need a segment appended; the list endpoint
         * is the v2 path.
         */
        String URL_GET_HEALTH_CARE = URL_API + "getallhealthcareuserrecordsv2/";
        String URL_GET_HEALTH_CARE_DATA = URL_API + "getrecorddata/";

        String URL_PUT_BASIC_PROFILE = URL_API + "putemergencyprofilebasic/";

        /**
         * Updates use numeric suffixes 1 to 6, with surgeries at 5 and allergies at 6, while
         * chronic medications use a separate endpoint with no suffix.
         */
        String URL_PUT_CHRONIC_MEDICAL = URL_API + "putemergencyprofilemedicalinfo1/1";
        String URL_PUT_BLOOD_CLOTTING_DISORDER = URL_API + "putemergencyprofilemedicalinfo1/2";
        String URL_PUT_BLOOD_RELATED = URL_API + "putemergencyprofilemedicalinfo1/3";
        String URL_PUT_GENETICS = URL_API + "putemergencyprofilemedicalinfo1/4";
        String URL_PUT_SURGERIES = URL_API + "putemergencyprofilemedicalinfo1/5";
        String URL_PUT_CHRONIC_MEDICATIONS = URL_API + "putemergencyprofilemedicalinfocm";
        String URL_PUT_ALLERGIES = URL_API + "putemergencyprofilemedicalinfo1/6";

        String URL_PUT_NOTES = URL_API + "putemergencyprofilemedicalinfonotes";


        String URL_GET_EMERGENCY = URL_API + "getemergencyprofile";
        /**
         * Carries a fixed trailing 2, so no segment is appended to it.
         */
        String URL_SYNC_LOCATION = URL_API +"synclocation/2";

        String URL_GET_NOTIFICATION = URL_API + "getnotification/";
        String URL_GET_NOTIFICATION_SEEN = URL_API + "notificationseen";
        String URL_GET_NOTIFICATION_CLICK = URL_API + "notificationclick/";


        /**
         * Limited and permanent vital sharing are two distinct endpoints, not one endpoint with a
         * flag.
         */
        String URL_POST_VITAL_SHARE_LIMITED = URL_API+"postvitalsharelimited";
        String URL_POST_VITAL_SHARE_PERMANENT = URL_API+"postvitalsharepermanent";


        String URL_GET_VITAL_CHART_DATA = URL_API+"getchartdata";

        String URL_GET_VITAL_SHARED_CHART_DATA = URL_API+"getsharechartdata";

        /**
         * Shared-with-me and shared-with-other each pair a read with a delete, and all four end in
         * a slash for an appended segment.
         */
        String URL_GET_SHARED_VITAL_WITH_ME = URL_API+"getvitalsharedwithme/";
        String URL_DELETE_SHARED_VITAL_WITH_ME = URL_API+"deletesharevitalaccessself/";

        String URL_GET_SHARED_VITAL_WITH_OTHER = URL_API+"getvitalsharedwithother/";
        String URL_DELETE_SHARED_VITAL_WITH_OTHER = URL_API+"deletesharevital/";

        /**
         * Mirror the own-vitals date and list endpoints above, under share-prefixed paths.
         */
        String URL_GET_VITALS_SHARED_DATE = URL_API + "getsharevitalentrydays/";
        String URL_GET_VITALS_SHARED_LIST = URL_API + "getsharevitalentrydata/";



        String URL_GET_MOST_SEARCHED = URL_API+"getmostsearch/";

        String URL_GET_USER_BY_UHID = URL_API+"getuserbyuhid/";

        String URL_GET_LIST = URL_API+"searchsymptom";

        // Token refresh lives outside the user API path
        String URL_GET_REFRESH_TOKEN = URL_API_DOWNLOAD+"api/refreshtoken";

        String URL_POST_BLOOD_REPORT = URL_API +"postbloodreport";


        String URL_POST_ASSESSMENT_CLOSE = URL_API+"assessmentclose";

        String URL_POST_CHAT_MESSAGE = URL_API+"postnewmessage";
        String URL_POST_EMERGENCY_OTHER = URL_API+"getemergencyprofilebyuhid";
        String URL_POST_SAVE_CHAT = URL_API+"postsaveassessment";
        String URL_GET_CHAT_CONVERSTATION_ALL = URL_API+"getchatdata";
        /**
         * Already ends in the fixed segments 0 and 1000, so nothing is appended; the subscription
         * history entry below is built the same way.
         */
        String URL_GET_ASSESSMENT_HISTORY = URL_API+"getuserassessment/0/1000";
        String URL_CLEAR_CHAT =URL_API +"clearchat";
        String URL_DELETE_ASSESSMENT = URL_API +"deleteassessment/";
        String URL_GET_SUBSCRIPTION_HISTORY = URL_API +"getusersubscriptionhistory/0/1000";
        String URL_GET_REFERRAL_HISTORY = URL_API +"getuserreferral/";


        /**
         * Message review ends in a slash and takes a segment, while assessment feedback and image
         * messages are bare paths.
         */
        String URL_POST_CHAT_MESSAGE_REVIEW = URL_API+"postmessagereview/";
        String URL_POST_CHAT_MESSAGE_FEEDBACK = URL_API+"postassessmentreview";
        String URL_POST_CHAT_XRAY_MESSAGE = URL_API+"postimagemessage";

        String URL_POST_HOSPITAL = URL_API+"postsearchhostpital";
        /**
         * Each Google Maps URL stops at an open query parameter (origin, location, photoreference,
         * enc: or center), so the value is appended as-is and must already be URL-encoded.
         */
        String URL_GOOGLE_GET_PATH = "https://maps.googleapis.com/maps/api/directions/json?origin=";
        /**
         * Nearby and text search share the same field list, radius and type filter; only the
         * endpoint path differs.
         */
        String URL_GOOGLE_GET_NEAR_BY = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?fields=rating,place_id,photos,formatted_address,name,geometry&radius=2000&type=hospital&location=";
        String URL_GOOGLE_GET_FIND_BY = "https://maps.googleapis.com/maps/api/place/textsearch/json?fields=rating,place_id,photos,formatted_address,name,geometry&radius=2000&type=hospital&location=";
        /**
         * Caps returned photos at 640 by 640 before the photo reference is appended.
         */
        String URL_GOOGLE_IMAGE = "https://maps.googleapis.com/maps/api/place/photo?maxwidth=640&maxheight=640&photoreference=";
        /**
         * The %7C sequences are percent-encoded pipe characters separating path style options; the
         * encoded path string is appended after the enc: prefix.
         */
        String URL_GOOGLE_MAP_IMAGE_PATH = "https://maps.googleapis.com/maps/api/staticmap?size=640x640&zoom=18&path=weight:10%7Ccolor:0xff0000ff%7Cenc:";
        /**
         * Ends at center=, so the centre coordinates come next and URL_GOOGLE_MAP_IMAGE_EXTRA
         * follows them.
         */
        String URL_GOOGLE_MAP_IMAGE_ = "https://maps.googleapis.com/maps/api/staticmap?zoom=19&size=340x340&maptype=roadmap&center=";
        /**
         * Starts with an ampersand, so it is meant to be joined after a value already appended to
         * URL_GOOGLE_MAP_IMAGE_; on its own it is not a full URL.
         */
        String URL_GOOGLE_MAP_IMAGE_EXTRA = "&markers=%7Clabel:HC%7C";


        /**
         * Address post and put are bare paths and only delete takes a segment; every contact entry
         * ends in a slash.
         */
        String URL_ADDRESS_POST = URL_API+"postemergencyprofileaddress";
        String URL_ADDRESS_DELETE = URL_API+"deleteemergencyprofileaddress/";
        String URL_ADDRESS_PUT = URL_API+"putemergencyprofileaddress";

        String URL_CONTACT_POST = URL_API+"postemergencyprofilecontact/";
        String URL_CONTACT_DELETE = URL_API+"deleteemergencyprofilecontact/";
        String URL_CONTACT_PUT = URL_API+"putemergencyprofilecontact/";

        String URL_CONTACT_US = URL_API+"postfeedback";
        String URL_POST_SETTING_NOTIFICATION = URL_API+"setting/";


        String URL_COMMON_STUFF = URL_API+"getusercommondata/";
        String URL_POST_REFRESH_PROFILE = URL_API+"refreshemergencyprofile";
        String URL_PUT_TIME_ZONE = URL_API+"puttimezone";
        String URL_LOGOUT = URL_API+"logout";
        String URL_GET_USER_ATTRIBUTE=URL_API+"getshareattributeofuser";
        String URL_POST_SHARED_RECORD_USER = URL_API+"postrecordsharesingleuser";
        String URL_POST_SHARED_RECORD_LINK=URL_API+"postrecordsharebylink";
        String URL_DEEP_CONFIRMATION=URL_API+"postaccessrecordbylink";
        /**
         * The shared-record read endpoints are the v2 paths, and all end in a slash; the deletes
         * are bare paths.
         */
        String URL_SHARED_WITH_ME = URL_API+"getsharerecordswithmev2/";
        String URL_DELETE_SHARED_RECORD_WITH_ME = URL_API+"deletesharerecordswithmebyusers";
        String URL_SHARED_WITH_ME_EXPLORE = URL_API+"getsharerecordsfromperticularuserv2/";
        String URL_SHARED_WITH_OTHER_EXPLORE = URL_API+"getsharerecordswithperticularuserv2/";
        String URL_SHARED_WITH_OTHER = URL_API+"getsharerecordswithotherv2/";
        String URL_DELETE_SHARED_RECORD_WITH_OTHER = URL_API+"deletesharerecordsusers";
        String URL_DELETE_SHARED_RECORD_ACCESS_USER = URL_API+"deleteremoveaccessfromuser";

        /**
         * Package list and transaction completion are bare paths, while the amount and
         * payment-token entries end in a slash and take a segment.
         */
        String URL_GET_SUBSCRIPTION_PACKS = URL_API+"getsubscriptionpackage";
        String URL_GET_SUBSCRIPTION_PACKS_DETAILS = URL_API+"getpackagetotalamount/";
        String URL_POST_SUBSCRIPTION_PACKS_PAYMENT = URL_API+"getpackagepaymenttoken/";
        String URL_POST_SUBSCRIPTION_PACKS_PAYMENT_CONFIRMATION = URL_API+"posttransactioncomplete";

    }

    /**
     * Integer thresholds named as minimum lengths per field; how each is compared is decided by
     * the code that reads them.
     */
    interface Validations{
        int LENGTH_MIN_NAME = 2;
        int LENGTH_MIN_PINCODE = 4;
        int LENGTH_MIN_EMAIL = 2;
        int LENGTH_MIN_HOSPITAL = 2;
        int LENGTH_MIN_STREET = 6;
        int LENGTH_MIN_CITY = 4;
        int LENGTH_MIN_STATE = 2;
        int LENGTH_MIN_COUNTRY = 3;
    }

    /**
     * Key strings, header names and chat type codes; the strings are matched case-sensitively, so
     * two entries differing only in case are different keys.
     */
    interface Tags{
        String KEY_VALUE = "value";
        String KEY_ISO = "iso";
        String KEY_COUNTRY = "country";
        String KEY_ID = "id";
        String KEY_SPACE = "space";
        /**
         * Three different strings carry expiry-style names: expiryTime here, expireTimeStamp under
         * KEY_EXPIRE_TIME, and expiryTimeStamp under KEY_EXPIRY_TIME; they are not
         * interchangeable.
         */
        String KEY_EXPIRY_TOKEN = "expiryTime";
        String KEY_REFRESH_TOKEN = "refreshToken";
        String KEY_APP_UPDATE="appUpdate";

        /**
         * personal values
         * */
        // key values
        String KEY_ACCESS_TOKEN = "accessToken";
        String KEY_OTP = "otp";
        String KEY_FCM_TOKEN = "fcm";
        String KEY_FINGER = "fingerPrint";
        String KEY_COUNTRY_CODE = "countryCode";
        String KEY_MOBILE_NUMBER = "mobileNumber";
        String KEY_MOBILE = "mobile";
        String KEY_PASSWORD = "password";
        String KEY_EMAIL = "email";
        String KEY_EMAIL_VERI = "emailActivationStatus";
        String KEY_FULL_NAME = "fullName";
        String KEY_FIRST_MESSAGE = "firstMessage";
        String KEY_GENDER = "gender";
        String KEY_AGE = "age";
        String KEY_DATE = "dateTime";
        String KEY_REPORT = "report";
        String KEY_ANSWER = "answer";
        String KEY_OPTIONS = "option";
        String KEY_IMAGE = "image";
        String KEY_CONDITION="condition";
        String KEY_CONTACTS="contacts";
        String KEY_EMAIL_PENDING="emailVerificationPending";
        String KEY_CONTACT_NO="contactNo";
        String KEY_SPECIALIST="specialists";
        String KEY_DOCTOR_NAME="doctorName";
        String KEY_SPECIALIST_MESSAGE="specialistMessage";
        /**
         * These keys are short uppercase strings rather than camelCase, and must be matched with
         * exactly this case.
         */
        String KEY_CHRONIC_MEDICALS="CMC";
        String KEY_BLOOD_CLOTTING_DISORDER="BCD";
        String KEY_BLOOD_RELATED_MEDICINES="BRM";
        String KEY_GENETICS="GC";
        String KEY_SURGERIES="surgeries";
        String KEY_CHRONIC_MEDICATIONS="CM";
        String KEY_ALLERGIES="allergies";
        String KEY_REPORT_URL="reportPdf";
        String KEY_BLOOD_ID="bloodGroupId";
        String KEY_BLOOD_NAME="bloodGroup";
        String KEY_TYPE_INT="typeint";


        /**
         * Of these, only the three KEY_HEADER entries are HTTP header names; Authorization is the
         * standard header, and the other two use X- prefixed custom names.
         */
        String KEY_HEADER_DEVICE = "X-DeviceId";
        String KEY_DEVICE_ID = "deviceId";
        String KEY_DEVICE_NAME = "deviceName";
        String KEY_DEVICE_OS = "osVersion";
        String KEY_HEADER_PLATFORM = "X-CallBy";
        String KEY_HEADER_AUTH = "Authorization";
        String KEY_TOKEN = "token";
        String KEY_VISIT_TIME="visitTimeStamp";
        String KEY_START_TIME="startTimeStamp";
        String KEY_END_TIME="endTimeStamp";
        String KEY_FILE_ID="fileId";
        String KEY_FILES="files";
        String KEY_FILE_COUNT="fileCount";
        /**
         * This key and KEY_FILE_NAME_COM differ only in the case of the N, so they name two
         * distinct keys.
         */
        String KEY_FILE_NAME="filename";
        String KEY_FILE_NAME_COM="fileName";
        String KEY_FILE_PATH="filePath";
        String KEY_FILE_SIZE="fileSize";
        String KEY_FILE_TYPE="fileType";
        String KEY_UPLOAD_TIME_STAMP="uploadTimeStamp";
        String KEY_FK="fanchisekey";

        // object values
        String KEY_DATA = "data";
        String KEY_ADDRESS_ARRAY="addresses";
        String KEY_ADDRESS_TYPE="addressType";
        String KEY_ADDRESS_ID="addressId";
        String KEY_STREET_NAME="streetName";
        String KEY_HOUSE="house";
        String KEY_ADDRESS="addressline";
        String KEY_CITY="city";
        String KEY_STATE="state";

        String KEY_PINCODE="pincode";
        String KEY_HP="hyperTensive";
        String KEY_DISEASE="disease";
        String KEY_DIABETICS="diabetic";
        String KEY_TUBERCULOSIS="tuberCulosis";

        String KEY_EXPIRE_TIME= "expireTimeStamp";
        String KEY_PLACE_ID= "placeId";
        String KEY_LAT= "latitude";
        String KEY_LNG= "longitude";
        String KEY_HOSPITAL_NAME= "hospitalName";
        String KEY_UHID="uhid";
        String KEY_TIME_ZONE="timeZone";

        String KEY_SEARCH="searchBy";
        String KEY_REFERRAL = "referralCode";

        String KEY_SHARE_TO="shareTo";
        String KEY_SEND_BY="sendBy";

        String KEY_DOB = "dob";
        String KEY_WEBSITE = "website";
        String KEY_TIME_STAMP = "timeStamp";
        String KEY_DAILY_VITAL_TIME_STAMP = "dailyVitalTimeStamp";
        String KEY_ASSESSMENT = "assessment";
        String KEY_ATTRIBUTES = "attributes";

        String KEY_ATTRIBUTE = "attribute";
        String KEY_VITAL_ID = "vitalId";
        String KEY_MESSAGE_ID = "messageId";
        String KEY_FROM = "from";
        String KEY_TO = "to";
        String KEY_DESC = "description";
        String KEY_USERNAME = "userName";
        String KEY_TEXT = "text";
        String KEY_ABOUT = "about";
        String KEY_APP_COMMAND = "appCommand";
        String KEY_TITLE = "title";
        String KEY_IS_ALL_SHARED = "isAllRecords";
        String KEY_REVIEW_RATE = "reviewStar";
        String KEY_REVIEW = "Review";
        String KEY_NOTE = "notes";
        String KEY_HOSPITAL = "hospital";
        String KEY_SUGGESTION = "suggestion";
        String KEY_BLOOD_DISORDER = "disorder";

        String KEY_RECORD_ID = "recordId";
        String KEY_RECORD_SHARED_DATE = "recordSharedDate";

        /**
         * Ends in a hyphen, so it works as a prefix joined to another string rather than a
         * complete key.
         */
        String KEY_THUMB = "thumb-";
        String KEY_LINK="link";

        String KEY_NAME = "name";
        String KEY_PATH="path";

        String KEY_VISIT_TYPE="visitType";
        String KEY_DOCTOR_TYPE_ID="doctorType";
        String KEY_DOCTOR_TYPE_NAME="doctorTypeName";
        String KEY_TYPE_OF_RECORD="typeOfRecord";
        String KEY_TYPE_OF_REPORT="typeOfReport";
        String KEY_CREATED_ON="createdOn";
        String KEY_UPDATE_ON="updateOn";
        String KEY_NOTE_ONLY ="note";

        String KEY_TYPE = "type";
        String KEY_USER_ID = "userId";

        String KEY_URL = "url";

        String KEY_DISEASE_INFO ="diseaseInfo";

        String KEY_SHARE_COUNT ="sharedCount";


        String KEY_IS_DOCTOR = "isDoctor";
        String KEY_INFO = "info";
        String KEY_CONTACT = "contact";
        String KEY_RECORDS = "records";
        String KEY_ADDRESS_PARENT = "address";

        String KEY_PROFILE_PIC = "profilePic";
        /**
         * Holds the same string as KEY_IMAGE, so both constants produce identical keys.
         */
        String KEY_PROFILE_PIC_UPLOAD = "image";

        String KEY_APP_VERSION = "appVersion";

        String KEY_LAST_MESSAGE = "lastMessage";

        String KEY_BLOOD_GROUP_REPORT = "bloodGroupReport";
        String KEY_BLOOD_GROUP_REPORT_STATUS = "bloodGroupReportStatus";
        String KEY_IS_DISPLAYED = "isDisplayed";

        String KEY_ASK_FEEDBACK = "haveToTakeFeedback";
        /**
         * The stored value is isClicked; go by that string, not the constant's name.
         */
        String KEY_IS_CRITICAL = "isClicked";
        // int values
        String KEY_TAG = "tag";

        // boolean values
        String KEY_HAS_ADDRESS = "hasAddress";
        String KEY_HAS_PROFILE = "hasProfile";
        String KEY_FLAG="flag";


        String KEY_STATUS = "status";


        String KEY_HAS_VITALS = "hasVital";
        String KEY_HAS_VITALS_OPEN = "hasVitalOpenLastMonth";
        String KEY_HAS_VITALS_SHARE = "hasVitalShare";
        String KEY_HAS_RECORD = "hasRecord";
        String KEY_HAS_RECORD_OPEN = "hasRecordOpenLastMonth";
        String KEY_HAS_ASSESSMENT = "hasAssessment";
        String KEY_HAS_HOSPITAL_OPEN = "hasSearchHospitalOpenLastMonth";
        String KEY_HAS_EM_UPDATE = "hasEmergencyProfileNotificationForUpdate";
        String KEY_RECORDS_COUNT = "recordsCount";
        String KEY_HAS_RECORD_SHARE = "hasRecordShare";
        String KEY_HAS_SUBSCRIPTION = "hasSubscription";
        String KEY_TYPE_SUB = "subscriptionType";
        String KEY_USER_MESSAGE_ID = "userMessageId";
        String KEY_USER_MESSAGE_TIME = "userMessageTimeStamp";
        String KEY_NOTIFICATION_COUNT = "notificationCount";
        String KEY_SHARED_TO = "sharedTo";
        String KEY_EXPIRE_DAYS = "expireDays";
        String KEY_DAYS = "days";

        String KEY_TRANS_ID = "transactionId";
        String KEY_PAYMENT_ID = "paymentId";
        String KEY_TYPE_RECORD_ID = "typeOfRecordId";
        String KEY_TYPE_VISIT_ID = "visitTypeId";
        String KEY_VISIT = "typeOfVisit";
        String KEY_AMOUNT = "amount";
        String KEY_VISIT_NAME = "typeVisit";

        /**
         * Differs from KEY_SHARE_ID_SMALL only by its leading capital S, so the two are separate
         * keys.
         */
        String KEY_SHARE_ID = "ShareId";
        String KEY_SHARE_ID_SMALL = "shareId";

        String KEY_ASSESSMENT_LIST = "assessmentList";
        String KEY_MESSAGE_LIST = "messageList";
        String KEY_SYMPTOM = "symptoms";
        String KEY_MESSAGE = "message";
        String KEY_REVIEW_MESSAGE="reviewMessage";

        String KEY_PRICE="price";
        String KEY_TOTAL_AMOUNT="totalAmount";
        String KEY_TAX_PERCENT="taxPercent";
        String KEY_TOTAL="total";

        /**
         * Stores the string assessmentId under a parent-named constant.
         */
        String KEY_PARENT_ID="assessmentId";
        String KEY_SHARE_BY="sharedBy";
        String KEY_SHARE_TIME="shareTimeStamp";


        String KEY_SHARE_USER_ID="sharedUserId";
        String KEY_SHARE_RECORD_ID="recordShareId";
        String KEY_SHARE_TYPE="shareType";

        /**
         * Distinct from KEY_EXPIRE_TIME, which is spelled expireTimeStamp; the two strings do not
         * match each other.
         */
        String KEY_EXPIRY_TIME = "expiryTimeStamp";
        String KEY_QUESTION = "question";
        String KEY_SUBSCRIPTION_EXPIRE="subscriptionExpiryTimeStamp";

        String KEY_RECORDS_ID="recordIds";

        // chat message types
        int API_CHAT_TYPE_MESSAGE = 1;
        /**
         * Codes run 1 to 9 and 11 to 15, with no constant for 10; every value is distinct, so each
         * code identifies exactly one constant.
         */
        int API_CHAT_TYPE_OPTIONS_SINGLE = 2;
        int API_CHAT_TYPE_APP_COMMAND = 3;
        int API_CHAT_ASSESSMENT_REPORT = 4;
        int API_CHAT_TYPE_ABOUT = 5;
        int API_CHAT_TYPE_LINK = 6;
        int API_CHAT_TYPE_OPTIONS_MULTIPLE = 7;
        int API_CHAT_TYPE_OPTIONS_NONE_MULTIPLE = 8;
        int API_CHAT_TYPE_SEARCHABLE = 9;
        int API_CHAT_TYPE_AGE = 11;
        int API_CHAT_TYPE_IMAGE_RESPONSE = 12;
        int API_CHAT_TYPE_OPTIONS_NONE_SINGLE = 13;
        int API_CHAT_TYPE_GMAS = 14;
        int API_CHAT_TYPE_OPTIONS_SPECIALIST = 15;

    }
}
