/*
 * Wraps Firebase Analytics in a lazily created singleton that logs app actions as events with
 * small parameter bundles and sets user properties from stored preferences. The first getInstance
 * call configures the shared static FirebaseAnalytics object, which every logging method then
 * uses, so no method may run before an instance exists. Each logging method builds a new Bundle,
 * so no parameters carry over between events. Many methods share an event name and differ only in
 * the parameter key, so the key is what tells actions apart in reports. Integer codes passed by
 * callers are turned into fixed strings before logging.
 */
package ai.alleno.utils.imp;

import ai.alleno.sharedpreferences.ClassSharedPreference;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Singleton wrapper around FirebaseAnalytics. Every call method builds a fresh Bundle and logs one
 * event (callEmergencyCommonDetails logs three, one per answer). Several methods share an event name and differ only in the parameter key, so the key is
 * what tells the actions apart in reports.
 */
public class AnalyticsFirebase {

    /**
     * Created once by getInstance; later calls return this object whatever Context they pass.
     */
    private static AnalyticsFirebase instance;
    /**
     * Static and assigned only in the constructor, so every instance method depends on getInstance
     * having run at least once.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    /**
     * Fixed parameter values for callers to pass to the call methods; changing a string changes
     * what is recorded, while renaming the constant does not.
     */
    public static final String ANALYTICS_GOOGLE="Google";
    public static final String ANALYTICS_LOCAL="Local";
    public static final String ANALYTICS_REFRESH="Refresh";
    public static final String ANALYTICS_SUCCESS="Success";
    public static final String ANALYTICS_FAILED="Failed";
    public static final String ANALYTICS_ROTATION_FRONT="RotationFront";
    public static final String ANALYTICS_ROTATION_BACK="RotationBack";
    public static final String ANALYTICS_FACIAL="Facial";
    public static final String ANALYTICS_SPEECH="GoogleVoice";
    public static final String ANALYTICS_QR="QR";
    public static final String ANALYTICS_BUTTON_HIT="AddButtonHit";
    public static final String ANALYTICS_ADDED="Added";
    public static final String ANALYTICS_REMOVED="Removed";
    public static final String ANALYTICS_CROP="Crop";
    public static final String ANALYTICS_FLASH_ON="FLashOn";
    public static final String ANALYTICS_FLASH_OFF="FLashOff";
    public static final String ANALYTICS_FLASH_AUTO="FLashAuto";
    public static final String ANALYTICS_CAPTURE="Capture";
    public static final String ANALYTICS_RECORDER="Recorder";
    public static final String ANALYTICS_EMAIL_VERIFY="EmailVerify";
    public static final String ANALYTICS_PICKER="SinglePicker";
    public static final String ANALYTICS_PICKER_MULTI="MultiPicker";
    public static final String ANALYTICS_PICKER_OTHER="OtherPicker";
    public static final String ANALYTICS_CONTACT_ADD="ContactAdd";
    public static final String ANALYTICS_CONTACT_DELETE="ContactDelete";
    public static final String ANALYTICS_CONTACT_EDIT="ContactEdit";
    public static final String ANALYTICS_ADDRESS_ADD="AddressAdd";
    public static final String ANALYTICS_ADDRESS_DELETE="AddressDelete";
    public static final String ANALYTICS_ADDRESS_EDIT="AddressEdit";
    public static final String ANALYTICS_DOWNLOAD_HIT="DownloadHit";
    public static final String ANALYTICS_DOWNLOAD_COMPLETE="DownloadComplete";
    public static final String ANALYTICS_DOWNLOAD_FAILED="DownloadFailed";
    public static final String ANALYTICS_UPLOAD_HIT="UploadHit";
    public static final String ANALYTICS_UPLOAD_CANCEL="UploadCancel";
    public static final String ANALYTICS_UPLOAD_COMPLETE="UploadComplete";
    public static final String ANALYTICS_UPLOAD_FAILED="UploadFailed";
    public static final String ANALYTICS_EDIT_ATTACHMENT="EditAttachment";
    public static final String ANALYTICS_MY_ACCOUNT="MyAccount";
    public static final String ANALYTICS_IN_APP="InApp";
    public static final String ANALYTICS_STOP_UP_DOWN="StopUpDown";
    public static final String ANALYTICS_CALL="Call";
    public static final String ANALYTICS_SEARCH = "Search";
    public static final String ANALYTICS_DOWNLOAD = "Download";
    public static final String ANALYTICS_COPY = "Copy";
    public static final String ANALYTICS_COPIED = "Copied";
    public static final String ANALYTICS_BROWSE = "Browser";
    public static final String ANALYTICS_SHARE = "Share";
    public static final String ANALYTICS_SHARE_DIRECTION = "ShareDirection";
    public static final String ANALYTICS_SHARE_MULTI = "ShareMulti";
    public static final String ANALYTICS_NAVIGATION = "Navigation";
    public static final String ANALYTICS_EXPLORE = "Explore";
    public static final String ANALYTICS_EDIT = "Edit";
    public static final String ANALYTICS_EDIT_DETAILS = "EditDetails";
    public static final String ANALYTICS_TRACKING = "Tracking";
    public static final String ANALYTICS_SAVED = "Saved";
    public static final String ANALYTICS_DELETE = "Delete";
    public static final String ANALYTICS_DELETE_MULTI = "DeleteMulti";
    public static final String ANALYTICS_CAMERA = "Camera";
    public static final String ANALYTICS_GALLERY = "Gallery";
    public static final String ANALYTICS_MY_LOCATION = "MyLocation";
    public static final String ANALYTICS_SHOW_LIST = "List";



    /**
     * Builds the phone_model user property, avoiding a repeated maker name: manufacturer "Acme"
     * with model "Acme X1" gives "Acme X1", and model "X1" gives "Acme X1". The startsWith check
     * is case-sensitive.
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    /**
     * Lazy creation with no locking; the Context is used only on the first call, to obtain
     * FirebaseAnalytics.
     */
    public static AnalyticsFirebase getInstance(Context context){
        if(instance==null){
            instance=new AnalyticsFirebase(context);
        }

        return instance;

    }



    /**
     * Enables collection and sets the session timeout to 1000 * 60 * 3 = 180000 ms, which is three
     * minutes.
     */
    private AnalyticsFirebase(Context context){

        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        firebaseAnalytics.setSessionTimeoutDuration(1000 * 60 * 3);
        // User properties are taken from preferences once here; call setUserGeneralType again if
        // those preferences change later.
        setUserGeneralType();



    }



    public void callEmergencyAllergies(String data){
        Bundle bundle = new Bundle();
        bundle.putString("allergies",data);
        firebaseAnalytics.logEvent("emergency_profile",bundle);
    }

    public void callEmergencySugeries(String data){
        Bundle bundle = new Bundle();
        bundle.putString("surgeries",data);
        firebaseAnalytics.logEvent("emergency_profile",bundle);
    }

    /**
     * Picks the key by code: 3 gives "Files", 1 gives "Images", and any other value, including 0
     * or 2, gives "Audio".
     */
    public void callEmergencyFilesBlood(int type, String data){
        Bundle bundle = new Bundle();
         if(type==3){
            bundle.putString("Files", data);
        } else if(type==1){
            bundle.putString("Images", data);
        } else {
            bundle.putString("Audio", data);
        }
        firebaseAnalytics.logEvent("emergency_profile", bundle);
    }

    public void callEmergencyGenetics(String data){
        Bundle bundle = new Bundle();
        bundle.putString("genetics",data);
        firebaseAnalytics.logEvent("emergency_profile",bundle);
    }

    public void callEmergencyBloodGroup(String data){
        Bundle bundle = new Bundle();
        bundle.putString("blood_group",data);
        firebaseAnalytics.logEvent("emergency_profile",bundle);
    }

    public void callEmergencyBloodClottingDisorder(String data){
        Bundle bundle = new Bundle();
        bundle.putString("blood_clotting_disorder",data);
        firebaseAnalytics.logEvent("emergency_profile",bundle);
    }

    public void callEmergencyChronicMedical(String data){
        Bundle bundle = new Bundle();
        bundle.putString("chronic_medical",data);
        firebaseAnalytics.logEvent("emergency_profile",bundle);
    }

    public void callEmergencyChronicMedication(String data){
        Bundle bundle = new Bundle();
        bundle.putString("chronics_medications",data);
        firebaseAnalytics.logEvent("emergency_profile",bundle);
    }

    /**
     * Logs three separate emergency_profile events, one per condition, each with the single key
     * medical_extra_stuff. For each argument, 1 maps to Yes, 2 to No, and any other value to
     * DoNotKnow; for example (1, 2, 0) logs DiabeticsYes, HypertensiveNo and
     * TuberculosisDoNotKnow.
     */
    public void callEmergencyCommonDetails(int diabeties, int hypertension, int tuberculosis){
        Bundle bundle = new Bundle();
        if (diabeties==1) bundle.putString("medical_extra_stuff","DiabeticsYes");
        else if(diabeties==2) bundle.putString("medical_extra_stuff","DiabeticsNo");
        else bundle.putString("medical_extra_stuff","DiabeticsDoNotKnow");
        firebaseAnalytics.logEvent("emergency_profile",bundle);
        // A new Bundle is created before each event so that the next answer is not sent together
        // with the previous one.
        bundle = new Bundle();
        if (hypertension==1) bundle.putString("medical_extra_stuff","HypertensiveYes");
        else if(hypertension==2) bundle.putString("medical_extra_stuff","HypertensiveNo");
        else bundle.putString("medical_extra_stuff","HypertensiveDoNotKnow");
        firebaseAnalytics.logEvent("emergency_profile",bundle);
        bundle = new Bundle();
        if (tuberculosis==1) bundle.putString("medical_extra_stuff","TuberculosisYes");
        else if(tuberculosis==2) bundle.putString("medical_extra_stuff","TuberculosisNo");
        else bundle.putString("medical_extra_stuff","TuberculosisDoNotKnow");
        firebaseAnalytics.logEvent("emergency_profile",bundle);
    }

    public void callEmergencyAttributesAdd(String data){
        Bundle bundle = new Bundle();
        bundle.putString("medical_attributes_used",data);
        firebaseAnalytics.logEvent("emergency_profile",bundle);
    }

    public void callEmergencyAttributesEdit(String data){
        Bundle bundle = new Bundle();
        bundle.putString("medical_attributes_edit",data);
        firebaseAnalytics.logEvent("emergency_profile",bundle);
    }

    public void callEmergencyExtraActions(String data){
        Bundle bundle = new Bundle();
        bundle.putString("common_stuff",data);
        firebaseAnalytics.logEvent("emergency_profile",bundle);
    }

    public void callEmergencySugeriesRemoved(String data){
        Bundle bundle = new Bundle();
        bundle.putString("surgeries_removed",data);
        firebaseAnalytics.logEvent("emergency_profile",bundle);
    }

    public void callEmergencyGeneticsRemoved(String data){
        Bundle bundle = new Bundle();
        bundle.putString("genetics_removed",data);
        firebaseAnalytics.logEvent("emergency_profile",bundle);
    }

    public void callEmergencyAllergiesRemoved(String data){
        Bundle bundle = new Bundle();
        bundle.putString("allergies_removed",data);
        firebaseAnalytics.logEvent("emergency_profile",bundle);
    }

    public void callEmergencyChronicMedicalRemoved(String data){
        Bundle bundle = new Bundle();
        bundle.putString("chronic_medical_removed",data);
        firebaseAnalytics.logEvent("emergency_profile",bundle);
    }

    public void callEmergencyChronicMedicationRemoved(String data){
        Bundle bundle = new Bundle();
        bundle.putString("chronic_medictns_removed",data);
        firebaseAnalytics.logEvent("emergency_profile",bundle);
    }

    public void callEmergencyBloodClottingRemoved(String data){
        Bundle bundle = new Bundle();
        bundle.putString("blood_clot_dis_removed",data);
        firebaseAnalytics.logEvent("emergency_profile",bundle);
    }




    /**
     * Uses the same code mapping as callEmergencyFilesBlood, except that the fallback key is
     * "Voice" instead of "Audio". It also tags the event with a text content type under the "file"
     * event name, which callHardware shares.
     */
    public void callFiles(int type, String data){
        Bundle bundle = new Bundle();
        if(type==3){
            bundle.putString("Files", data);
        } else if(type==1){
            bundle.putString("Images", data);
        } else {
            bundle.putString("Voice", data);
        }
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        firebaseAnalytics.logEvent("file", bundle);
    }

    public void callDailyHealthRecordExplore(String type){
        Bundle bundle = new Bundle();
        bundle.putString("record_explore", type);
        firebaseAnalytics.logEvent("daily_health_records", bundle);
    }

    /**
     * Sends both values in one event, so reports can pair a record type with a visit type.
     */
    public void callDailyHealthRecordTypes(String type1, String type2){
        Bundle bundle = new Bundle();
        bundle.putString("record_type",type1);
        bundle.putString("visit_type",type2);
        firebaseAnalytics.logEvent("daily_health_records",bundle);
    }

    public void callSearchHospitalActions(String data){
        Bundle bundle = new Bundle();
        bundle.putString("event_capture", data);
        firebaseAnalytics.logEvent("search_hospitals",bundle);
    }

    public void callSearchHospitalName(String data){
        Bundle bundle = new Bundle();
        bundle.putString("hospital_name", data);
        firebaseAnalytics.logEvent("search_hospitals",bundle);
    }

    public void callProfileActions(String data){
        Bundle bundle = new Bundle();
        bundle.putString("event_capture", data);
        firebaseAnalytics.logEvent("profile",bundle);
    }

    public void callRegistrationsType(String data){
        Bundle bundle = new Bundle();
        bundle.putString("doctor_type", data);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        firebaseAnalytics.logEvent("registration",bundle);
    }

    /**
     * The reg_steps value is the string "With Referral" for step 4 and the integer step for every
     * other step. The same parameter therefore arrives as text or as a number depending on the
     * step.
     */
    public void callRegistrationsStep(int step){
        Bundle bundle = new Bundle();
        if(step==4){
            bundle.putString("reg_steps", "With Referral");
        } else {
            bundle.putInt("reg_steps",step);
        }
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        firebaseAnalytics.logEvent("registration",bundle);
    }

    /**
     * Only 0 maps to "Doctor"; any other code, including negative ones, is logged as "Normal".
     */
    public void callSearchUserForUserType(int type) {
        Bundle bundle = new Bundle();
        if(type == 0){
            bundle.putString("data_capture", "Doctor");
        } else {
            bundle.putString("data_capture", "Normal");
        }
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        firebaseAnalytics.logEvent("search_user",bundle);
    }

    public void callSearchUserFeature(String feature){
        Bundle bundle = new Bundle();
        bundle.putString("feature", feature);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        firebaseAnalytics.logEvent("search_user",bundle);
    }

    public void callSearchUserResult(String res){
        Bundle bundle = new Bundle();
        bundle.putString("result", res);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        firebaseAnalytics.logEvent("search_user",bundle);
    }

    /**
     * Shares the data_capture key with callSearchUserForUserType, so free-form values from here
     * and the Doctor/Normal labels from there end up in the same parameter.
     */
    public void callSearchUserData(String res){
        Bundle bundle = new Bundle();
        bundle.putString("data_capture", res);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        firebaseAnalytics.logEvent("search_user",bundle);
    }

    /**
     * Codes 1, 2 and 3 map to Records, SearchUser and Vitals. Any other code adds no used_for key,
     * yet the event is still logged with only the content type.
     */
    public void callSearchUserComeFrom(int used){
        Bundle bundle = new Bundle();
        if(used == 2){
            bundle.putString("used_for", "SearchUser");
        } else if(used == 3){
            bundle.putString("used_for", "Vitals");
        } else if(used == 1) {
            bundle.putString("used_for", "Records");
        }
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        firebaseAnalytics.logEvent("search_user",bundle);
    }

    public void callShareModuleMode(String mode) {
        Bundle bundle = new Bundle();
        bundle.putString("mode", mode);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        firebaseAnalytics.logEvent("share_module",bundle);
    }

    public void callReferApp(String data){
        Bundle bundle = new Bundle();
        bundle.putString("refer_by", data);
        firebaseAnalytics.logEvent("refer_friend",bundle);
    }

    /**
     * A prevDate of -1 is logged as the string "permanent"; any other value is logged as the raw
     * long under the same key.
     */
    public void callShareDataTimeline(long prevDate) {
        Bundle bundle = new Bundle();
        if(prevDate == -1) bundle.putString("timeliness", "permanent");
       else bundle.putLong("timeliness", prevDate);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        firebaseAnalytics.logEvent("share_module",bundle);
    }

    public void callSharedRecordList(String list) {
        Bundle bundle = new Bundle();
        bundle.putString("record_list", list);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        firebaseAnalytics.logEvent("shared_record",bundle);
    }

    public void callSharedRecordsMe(String nums) {
        Bundle bundle = new Bundle();
        bundle.putString("user_me", nums);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        firebaseAnalytics.logEvent("shared_record",bundle);
    }

    public void callSharedRecordsOther(String nums) {
        Bundle bundle = new Bundle();
        bundle.putString("user_other", nums);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        firebaseAnalytics.logEvent("shared_record",bundle);
    }

    /**
     * Codes 0 to 3 choose the sort_graph, attributes_add, attributes_update or attributes_delete
     * key. Any other code, including 4 or a negative value, falls through to explore_graph.
     */
    public void callVitalSortGraph(int type, String data) {
        Bundle bundle = new Bundle();
        if(type == 0) {
            bundle.putString("sort_graph", data);
        } else if(type == 1) {
            bundle.putString("attributes_add", data);
        } else if(type == 2) {
            bundle.putString("attributes_update", data);
        } else if(type == 3) {
            bundle.putString("attributes_delete", data);
        } else
        {
            bundle.putString("explore_graph", data);
        }
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        firebaseAnalytics.logEvent("vitals",bundle);
    }

    public void callLogActivity(String activityName){
        Bundle bundle = new Bundle();
        bundle.putString("activity_name", activityName);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        firebaseAnalytics.logEvent("app_event_log",bundle);
    }

    /**
     * Gender codes 1 and 2 set male and female, and every other code sets other. Age is set only
     * when it is non-zero, and blood group and doctor type are set only when they are non-null.
     * Properties skipped here keep whatever value was set earlier. phone_model is always set from
     * getDeviceName.
     */
    public void setUserGeneralType(){
        if (ClassSharedPreference.getInstance().getGender() == 1) {
            firebaseAnalytics.setUserProperty("Gender","male");
        } else if (ClassSharedPreference.getInstance().getGender() == 2) {
            firebaseAnalytics.setUserProperty("Gender","female");
        } else {
            firebaseAnalytics.setUserProperty("Gender","other");
        }
        int age = ClassSharedPreference.getInstance().getAge();
        if (age != 0) {
            firebaseAnalytics.setUserProperty("Age",String.valueOf(age));
        }
        if (ClassSharedPreference.getInstance().getBloodGroup()!=null){
            firebaseAnalytics.setUserProperty("BloodGroup", ClassSharedPreference.getInstance().getBloodGroup());
        }
        if (ClassSharedPreference.getInstance().getDoctorType()!=null){
            firebaseAnalytics.setUserProperty("Doctor_Type", ClassSharedPreference.getInstance().getDoctorType());
        }
        firebaseAnalytics.setUserProperty("phone_model", getDeviceName());
    }


    public void callCameraFeature(String feature) {
        Bundle bundle = new Bundle();
        bundle.putString("feature", feature);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        firebaseAnalytics.logEvent("camera",bundle);
    }

    public void callCameraResult(String feature) {
        Bundle bundle = new Bundle();
        bundle.putString("result", feature);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        firebaseAnalytics.logEvent("camera",bundle);
    }

    /**
     * Logged under the "file" event, the same event name that callFiles uses, so the hardware key
     * is what separates these events.
     */
    public void callHardware(String hardware) {
        Bundle bundle = new Bundle();
        bundle.putString("hardware", hardware);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        firebaseAnalytics.logEvent("file",bundle);
    }

}
