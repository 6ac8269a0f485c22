/*
 * Holds app-wide constants as implicitly public static final fields. They cover blood-group
 * states, deep-link addresses, module, API and intent codes, text-markup codes with their HTML
 * replacements, plain-text attribute and vital labels, and short store keys. The int groups reuse
 * the same small numbers. A value such as 1 therefore means something only together with the code
 * that reads it.
 */
package ai.alleno.keys;

public interface AppAttributes
{
    /**
     * Four blood-group states numbered 1 to 4.
     */
    int BLOOD_GROUP_NOT = 1;
    int BLOOD_GROUP_UPLOAD = 2;
    int BLOOD_GROUP_DENIED = 3;
    int BLOOD_GROUP_VERIFIED = 4;

    /**--> these help in creating deeplink URLs*/
    String DEEP_URL_HEADS = "https://app.example";
    /**
     * Each deep-link value is DEEP_URL_HEADS plus a path. Because both parts are compile-time
     * constants, changing the head changes every link. Most paths end in a slash, while
     * DEEP_URL_PROFILE ends in a fixed 0 segment.
     */
    String DEEP_URL_HOSPITALS = DEEP_URL_HEADS +"/app/hospital/search/";
    String DEEP_URL_EMERGENCY = DEEP_URL_HEADS + "/app/profile/emergency/";
    String DEEP_URL_EMERGENCY_GHID = DEEP_URL_HEADS + "/emergencyprofile/search/";
    String DEEP_URL_RECORD = DEEP_URL_HEADS + "/app/record/explore/";
    String DEEP_URL_VITALS = DEEP_URL_HEADS + "/app/vital/explore/";
    String DEEP_URL_SHARED_VITALS = DEEP_URL_HEADS + "/app/sharedvital/";
    String DEEP_URL_SHARE_RECORD = DEEP_URL_HEADS + "/app/sharedrecord/";
    String DEEP_URL_SHARE_VITALS = DEEP_URL_HEADS + "/app/sharevital/";
    String DEEP_URL_PROFILE = DEEP_URL_HEADS + "/app/profile/emergency/0";

    /**
     * Deep-link kinds numbered 1 to 5.
     */
    int DEEP_HOSPITAL = 1;
    int DEEP_VITALS = 2;
    int DEEP_RECORD = 3;
    int DEEP_PROFILE = 4;
    int DEEP_EMERGENCY = 5;


    /**
     * Values are not in declaration order: MODULE_MY_ACCOUNT is 2 although it is listed after
     * MODULE_BASIC_EDIT, which is 3.
     */
    int MODULE_BASIC = 1;
    int MODULE_BASIC_EDIT = 3;
    int MODULE_MY_ACCOUNT = 2;

    /**-->Some other modules*/
    int MODULE_EMERGENCY_ADD_ADDRESS = 1;
    /**
     * This emergency group runs 1 to 13 and shares numbers with the basic and record groups.
     */
    int MODULE_EMERGENCY_ADD_CONTACT = 2;
    int MODULE_EMERGENCY_ADD_BLOOD_GROUP = 3;
    int MODULE_EMERGENCY_ADD_BLOOD_REPORT = 4;
    int MODULE_EMERGENCY_ADD_COMMON = 5;
    int MODULE_EMERGENCY_ADD_CHRONIC_MEDICAL = 6;
    int MODULE_EMERGENCY_ADD_CHRONIC_MEDICATION = 7;
    int MODULE_EMERGENCY_ADD_BLOOD_RELATED_MEDICINSE = 8;
    int MODULE_EMERGENCY_ADD_GENETIC = 9;
    int MODULE_EMERGENCY_ADD_ALLERGIES = 11;
    int MODULE_EMERGENCY_ADD_SURGERIES = 10;
    int MODULE_EMERGENCY_ADD_NOTE = 12;
    int MODULE_EMERGENCY_ADD_DISORDERS = 13;
    int MODULE_EMERGENCY_PROFILE = 12;
    int MODULE_EMERGENCY_EXPLORE = 11;
    int MODULE_EMERGENCY_EXPLORE_FOR_OTHER = 10;

    int MODULE_RECORD_CREATE = 4;
    int MODULE_RECORD_EXPLORE = 5;
    int MODULE_RECORD_EXPLORE_WITH_DATA = 6;
    int MODULE_RECORD_EXPLORE_SHARED = 7;
    int MODULE_RECORD_SHARED_ME = 8;
    int MODULE_RECORD_SHARED_OTHER = 9;

    /**
     * MODULE_RECORD_LIST is 31, far outside the 1 to 23 run of the neighbouring module codes.
     */
    int MODULE_RECORD_LIST = 31;
    int MODULE_VITALS_ADD = 13;
    int MODULE_VITALS_EXPLORE = 14;
    int MODULE_HOSPITALS = 15;
    int MODULE_SEARCH_USER_UHID = 16;
    int MODULE_SEARCH_USER_FACIAL = 17;
    int MODULE_SEARCH_USER_QR = 18;
    int MODULE_VITALS_SHARE_ME_DATA = 19;
    int MODULE_VITALS_SHARE_OTHER_DATA = 20;
    int MODULE_CHANGE_PASSWORD = 21;
    int MODULE_VITALS_EXPLORE_SHARED = 22;
    int MODULE_REFERRAL = 23;

    /**
     * List-request codes 9 to 11, another group that shares numbers with the modules.
     */
    int API_LIST_DOCTOR_TYPE = 9;
    int API_LIST_RECORD_TYPE = 10;
    int API_LIST_VISIT = 11;

    /**
     * The backslashes make each CODE_ value a regular expression. For example, CODE_BOLD_OPENING
     * holds \*\|, which matches the literal pair *|. CODE_COMMA has no escapes and matches @# as
     * written.
     */
    String CODE_BOLD_ITALIC_OPENING ="\\*\\|\\*\\/";
    String CODE_BOLD_ITALIC_CLOSING = "\\|\\*\\/\\*";
    String CODE_BOLD_OPENING = "\\*\\|";
    String CODE_BOLD_CLOSING = "\\|\\*";
    String CODE_ITALIC_OPENING = "\\*\\/";
    String CODE_ITALIC_CLOSING = "\\/\\*";
    String CODE_COMMA = "@#";
    String CODE_SINGLE_QUOTE_REPLACEMENT= "\\@\\*";

    /**
     * Each FRONT fragment opens a font tag with one fixed colour, then b and/or i tags. Its END
     * partner closes them in reverse order. SPAN_FRONT and SPAN_END hold the same text as the BOLD
     * pair.
     */
    String SPAN_FRONT_BOLD_ITALIC = "<font color='#420e58'><b><i>";
    String SPAN_END_BOLD_ITALIC = "</i></b></font>";
    String SPAN_FRONT_BOLD = "<font color='#420e58'><b>";
    String SPAN_END_BOLD = "</b></font>";
    String SPAN_FRONT_ITALIC = "<font color='#420e58'><i>";
    String SPAN_END_ITALIC = "</i></font>";
    String SPAN_END ="</b></font>";
    String SPAN_FRONT = "<font color='#420e58'><b>";

    /**
     * Intent codes run 0 to 9. INTENT_FOR_BLOOD_DETAILS (12) and INTENT_DISORDERS (13) sit outside
     * that run.
     */
    int INTENT_FOR_BLOOD_DETAILS = 12;
    int INTENT_BLOOD_ = 0;
    int INTENT_FOR_MEDICAL_COMMON = 1;
    int INTENT_BLOOD_CLOTTING_DISORDER = 2;
    int INTENT_CHRONIC_MEDICAL = 3;
    int INTENT_CHRONIC_MEDICATIONS = 4;
    int INTENT_BLOOD_RELATED_MEDICINES = 5;
    int INTENT_GENETICS = 6;
    int INTENT_ALLERGIES = 7;
    int INTENT_SURGERIES = 8;
    int INTENT_FOR_NOTES = 9;
    int INTENT_DISORDERS = 13;

    /**
     * Plain-text labels; the String values, not the constant names, are what the code compares or
     * shows.
     */
    String  ATTRIBUTES_BLOOD = "Blood Group";
    String  ATTRIBUTES_BLOOD_CLOTTING_DISORDER  =  "Blood Clotting Disorders";
    String  ATTRIBUTES_CHRONIC_MEDICAL = "Chronic Medical";
    String  ATTRIBUTES_CHRONIC_MEDICATIONS = "Chronic Medications";
    String  ATTRIBUTES_BLOOD_RELATED = "Blood Related Medicines";
    String  ATTRIBUTES_GENETICS = "Genetics";
    String  ATTRIBUTES_ALLERGIES = "Allergies";
    String  ATTRIBUTES_TUBERCULOSIS = "Tuberculosis";
    String  ATTRIBUTES_SURGERIES = "Surgeries";
    String  ATTRIBUTES_NOTES = "Notes";
    String  ATTRIBUTES_HYPERTENSIVE = "Hypertensive";
    String  ATTRIBUTES_DIABETICS= "Diabetics";


    /**
     * The three numbered sugar labels sit next to a generic VTTALS_SUGAR.
     */
    String VTTALS_BP = "Blood Pressure";
    String VTTALS_PULSE = "Pulse";
    String VTTALS_TEMP = "Body Temperature";
    String VTTALS_SUGAR = "Sugar";
    String VTTALS_SUGAR_ONE = "Fasting Blood Sugar";
    String VTTALS_SUGAR_TWO = "Post Prandial";
    String VTTALS_SUGAR_THREE = "Random Blood Sugar";
    String VTTALS_RATE = "Respiratory Rate";
    String VTTALS_KIDNEY = "Kidney";

    /**
     * Each key is a distinct short string, so none can be mistaken for another.
     */
    String STORE_KEYS_HOME_EXPLORE_VITALS = "skhev";
    String STORE_KEYS_HOME_CREATE_VITALS = "skhcv";
    String STORE_KEYS_HOME_SEARCH_HOSPTIAL = "skhsh";
    String STORE_KEYS_HOME_SEARCH_USER = "skhsu";
    String STORE_KEYS_HOME_CREATE_RECORD = "skhcr";
    String STORE_KEYS_HOME_EMERGENCY = "skhe";
    String STORE_KEYS_HOME_FILE_ATTACH = "skhfa";
    String STORE_KEYS_HOME_QR = "skhqr";
    String STORE_KEYS_HOME_FACIAL = "skhf";
}
