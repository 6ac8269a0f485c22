/*
 * Stores and reads the app's per-user state in one private SharedPreferences file: session tokens
 * and a login flag, profile and address fields, subscription counts, intro counters, pop-up dates,
 * toggles and two parallel sets of shortcut flags. Every setter opens a fresh editor, writes one
 * or more keys and calls apply, so a later getter on the same file sees the new value at once. A
 * shared instance must be built with a Context and registered through setInstance before
 * getInstance is used. Writes that change the access token, and logout, also ask MyApplication to
 * refresh its Volley header credentials. getHeaderCredentials and getVolleyHeader build those
 * headers from the stored token plus the device id held by FcmSharedPreference.
 */
package ai.alleno.sharedpreferences;

import ai.alleno.R;
import ai.alleno.models.ui.launch.ModelRegistration;
import ai.alleno.models.ui.profile.ModelProfile;
import ai.alleno.models.utility.ModelAddress;
import ai.alleno.utils.helpers.HelperTime;
import ai.alleno.utils.myapplication.MyApplication;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

import tk.zalmelix.volley.model.ModelHeader;

public class ClassSharedPreference {
    private SharedPreferences preferences;
    /**
     * Holds the editor from the latest write. Each setter replaces it with a new
     * preferences.edit() before putting values, so no pending edit carries over between calls.
     */
    private SharedPreferences.Editor editor;

    /**
     * Process-wide instance that setInstance registers; the static getInstance hands back whatever
     * was last registered.
     */
    private static ClassSharedPreference instance;

    /**
     * Opens the private preferences file named here. FcmSharedPreference uses a separate file, so
     * clearing this one leaves its data intact.
     */
    public ClassSharedPreference(Context context) {
        preferences = context.getSharedPreferences("TC_ZINI_APPS", Context.MODE_PRIVATE);
    }

    /**
     * Returns null until setInstance has been called, so callers depend on registration happening
     * first.
     */
    public static ClassSharedPreference getInstance() {
        return instance;
    }

    public static void setInstance(ClassSharedPreference preference) {
        instance = preference;
    }

    /**
     * True once createUserIdSession or userRegisteredSuccessfully has run. False on a fresh file
     * or after logout clears it.
     */
    public boolean CheckForFinishLogin() {
        return preferences.getBoolean("LChec", false);
    }

    /**
     * Writes only. The matching no-argument overloads at the end of the class read these flags
     * back and default to true when unset.
     */
    public void commonDataHasAddress(boolean state) {
        editor = preferences.edit();
        editor.putBoolean("hasAddress", state);
        editor.apply();
    }

    public void commonDataHasRecord(boolean state) {
        editor = preferences.edit();
        editor.putBoolean("hasRecord", state);
        editor.apply();
    }

    public void commonDataHasVitals(boolean state) {
        editor = preferences.edit();
        editor.putBoolean("hasVital", state);
        editor.apply();
    }

    /**
     * Stores the three token strings and sets the login flag in one apply. Unlike
     * saveTempUserSession, it also marks login as finished.
     */
    public void createUserIdSession(String accessToken, String refreshToken, String expiryTime) {
        editor = preferences.edit();
        editor.putBoolean("LChec", true);
        editor.putString("accessToken", accessToken);
        editor.putString("refreshToken", refreshToken);
        editor.putString("expiryTime", expiryTime);
        editor.apply();
        // Called after apply, which updates the in-memory preferences immediately, so a header
        // rebuild at this point already sees the new access token.
        MyApplication.getInstance().setAndRefreshVolleyHeaderCredentials();
    }

    /**
     * Values are null for keys never written. Of the methods here, only setUserDetails writes
     * email and mobile.
     */
    public HashMap<String, String> feedbackCredentials() {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", preferences.getString("name", null));
        map.put("email", preferences.getString("email", null));
        map.put("mobile", preferences.getString("mobile", null));
        return map;
    }

    /**
     * Only setUserDetails fills these keys, and only when the profile has an address; otherwise
     * each entry maps to null. Keys are removed only by logout, so an earlier address survives a
     * later profile without one.
     */
    public HashMap<String, String> getAdd() {
        HashMap<String, String> map = new HashMap<>();
        map.put("city", preferences.getString("city", null));
        map.put("state", preferences.getString("state", null));
        map.put("country", preferences.getString("country", null));
        map.put("addressline", preferences.getString("addressline", null));
        map.put("pincode", preferences.getString("pincode", null));
        return map;
    }

    public int getAge() {
        return preferences.getInt("age", 0);
    }

    public int getAssessmentCount() {
        return preferences.getInt("assessment", 0);
    }

    public int getAssessmentProgress() {
        return preferences.getInt("assessmentProgress", 0);
    }

    public int getAssessmentSpace() {
        return preferences.getInt("space", 0);
    }

    public String getBloodGroup() {
        return preferences.getString("bloodGroup", null);
    }

    /**
     * Reads the same key as the mobile entry in feedbackCredentials, but defaults to an empty
     * string rather than null.
     */
    public String getContact() {
        return preferences.getString("mobile", "");
    }

    /**
     * This default applies until setUserDetails stores the profile's country code.
     */
    public int getCountryCode() {
        return preferences.getInt("countryCode", 91);
    }

    public boolean getDataBackupDone() {
        return preferences.getBoolean("ChatBackup", false);
    }

    public String getDoctorType() {
        return preferences.getString("doctorTypeName", null);
    }

    public String getEmailPopDate() {
        return preferences.getString("emailPopDate", null);
    }

    public boolean getEmailStatusValue() {
        // The email and message flags default to true, while the notification flag defaults to
        // false.
        return preferences.getBoolean("eSt", true);
    }

    public String getFirstName() {
        // Example: a stored "Jane Doe" gives "Jane", and a missing or empty name gives "". A name
        // that begins with a space, such as " Jane", gives "" because split puts an empty string
        // first.
        String name = preferences.getString("name", "");
        if (name != null && !name.isEmpty()) {
            return name.split(" ")[0];
        } else {
            return "";
        }
    }

    /**
     * Returns 1 until saveDetails or setUserDetails writes the profile's gender.
     */
    public int getGender() {
        return preferences.getInt("gender", 1);
    }

    /**
     * Builds the headers in a fixed order. X-CallBy is always "1". Authorization is "Bearer " plus
     * the token and is added only when a token is stored. X-DeviceId comes from the id saved in
     * FcmSharedPreference and may be null if saveDeviceId never ran. After logout, the
     * Authorization entry drops out.
     */
    public ArrayList<ModelHeader> getHeaderCredentials() {
        ArrayList<ModelHeader> header = new ArrayList<>();
        header.add(new ModelHeader("X-CallBy", "1"));
        if (preferences.getString("accessToken", null) != null) {
            header.add(new ModelHeader("Authorization", "Bearer " + preferences.getString("accessToken", null)));
        }
        header.add(new ModelHeader("X-DeviceId", FcmSharedPreference.getInstance(MyApplication.getAppContext()).getDeviceId()));
        return header;
    }

    /**
     * The home-shortcut getters read the short keys. These are written by setHomeShortcuts* or by
     * setShortcuts* with a second argument other than 1, and all default to false.
     */
    public boolean getHomeShortcutsEmergency() {
        return preferences.getBoolean("skhe", false);
    }

    public boolean getHomeShortcutsRecordCreate() {
        return preferences.getBoolean("skhcr", false);
    }

    public boolean getHomeShortcutsRecordFileAttach() {
        return preferences.getBoolean("skhfa", false);
    }

    public boolean getHomeShortcutsSearchFacial() {
        return preferences.getBoolean("skhf", false);
    }

    public boolean getHomeShortcutsSearchHospital() {
        return preferences.getBoolean("skhsh", false);
    }

    public boolean getHomeShortcutsSearchQr() {
        return preferences.getBoolean("skhqr", false);
    }

    public boolean getHomeShortcutsSearchUser() {
        return preferences.getBoolean("skhsu", false);
    }

    public boolean getHomeShortcutsVitalsAdd() {
        return preferences.getBoolean("skhcv", false);
    }

    public boolean getHomeShortcutsVitalsExplore() {
        return preferences.getBoolean("skhev", false);
    }

    public String getISO() {
        return preferences.getString("iso", "IN");
    }

    /**
     * Both intro counters default to 0, the same value resetIntroSlides writes back.
     */
    public int getIntroSearch() {
        return preferences.getInt("search", 0);
    }

    public int getIntroSearchHospital() {
        return preferences.getInt("sHos", 0);
    }

    public String getLastAssessmentTimeStamp() {
        return preferences.getString("endTimeStamp", null);
    }

    /**
     * saveLocation stores the coordinate as text via String.valueOf, and it is parsed back here.
     * The fallback string applies until a location is saved. A stored value that is not a number
     * would make parseDouble throw NumberFormatException.
     */
    public Double getLat() {
        return Double.parseDouble(preferences.getString("latitude", "28.644800"));
    }
    public Double getLong() {
        return Double.parseDouble(preferences.getString("longitude", "77.216721"));
    }

    /**
     * A value saved under shared_map_key wins; otherwise the google_maps_key string resource is
     * returned. Nothing in this class writes shared_map_key.
     */
    public String getMapKey() {
        return preferences.getString("shared_map_key", MyApplication.getAppContext().getString(R.string.google_maps_key));
    }

    public boolean getMessageStatusValue() {
        return preferences.getBoolean("mSt", true);
    }

    /**
     * Reads the same key as getFirstName, getUserName and loginCredentials. Only the defaults
     * differ: "" here and a fixed non-empty string in getUserName.
     */
    public String getName() {
        return preferences.getString("name", "");
    }

    public boolean getNotiStatusValue() {
        return preferences.getBoolean("nSt", false);
    }

    public String getProfilePicture() {
        return preferences.getString("profilePic", null);
    }

    public String getReferral() {
        return preferences.getString("referralCode", null);
    }

    public boolean getShortcutsDefaults() {
        return preferences.getBoolean("shortcutsdefa", false);
    }

    /**
     * These getters read the keys that setShortcuts* writes when its second argument is 1. New
     * Record, Attach File, Hospitals and Add Vitals default to true; the rest default to false.
     */
    public boolean getShortcutsEmergency() {
        return preferences.getBoolean("Emergency", false);
    }

    public boolean getShortcutsRecordCreate() {
        return preferences.getBoolean("New Record", true);
    }

    public boolean getShortcutsRecordFileAttach() {
        return preferences.getBoolean("Attach File", true);
    }

    public boolean getShortcutsSearchFacial() {
        return preferences.getBoolean("Facial Recognizer", false);
    }

    public boolean getShortcutsSearchHospital() {
        return preferences.getBoolean("Hospitals", true);
    }

    public boolean getShortcutsSearchQr() {
        return preferences.getBoolean("QR Scanner", false);
    }

    public boolean getShortcutsSearchUser() {
        return preferences.getBoolean("Find User", false);
    }

    public boolean getShortcutsVitalsAdd() {
        return preferences.getBoolean("Add Vitals", true);
    }

    public boolean getShortcutsVitalsExplore() {
        return preferences.getBoolean("Explore Vitals", false);
    }

    /**
     * The fallback is HelperTime.getTimeStamp(), evaluated on every call even when a stored value
     * exists.
     */
    public String getSubscriptionExpiryDate() {
        return preferences.getString("subscriptionExpiryTimeStamp", HelperTime.getTimeStamp());
    }

    public String getUHID() {
        return preferences.getString("uhid", "");
    }

    public String getUpdatePopDate() {
        return preferences.getString("updatePopDate", null);
    }

    public String getUserEmail() {
        return preferences.getString("email", null);
    }

    public String getUserId() {
        return preferences.getString("userId", null);
    }

    /**
     * Uses the same name key as getName but falls back to a fixed string instead of "".
     */
    public String getUserName() {
        return preferences.getString("name", "Zini");
    }

    public int getUserType() {
        return preferences.getInt("type", 0);
    }

    /**
     * Positional counterpart of getHeaderCredentials: index 0 is "1", index 1 is the access token
     * or null, and index 2 is the stored device id. The array always has three slots, nulls
     * included.
     */
    public String[] getVolleyHeader() {
        String[] stringArr = new String[3];
        stringArr[0] = "1";
        stringArr[1] = preferences.getString("accessToken", null);
        stringArr[2] = FcmSharedPreference.getInstance(MyApplication.getAppContext()).getDeviceId();
        return stringArr;
    }

    /**
     * Reads the flag that saveSubscription stores from its isActive argument.
     */
    public boolean hasAssessment() {
        return preferences.getBoolean("hasSubscription", false);
    }

    public boolean isSpeechEnabled() {
        return preferences.getBoolean("key_speech", true);
    }

    /**
     * Goes through getUHID, so a missing uhid appears as "" while a missing profilePic appears as
     * null.
     */
    public HashMap<String, String> loginCredentials() {
        HashMap<String, String> map = new HashMap<>();
        map.put("name", preferences.getString("name", ""));
        map.put("uhid", this.getUHID());
        map.put("profilePic", preferences.getString("profilePic", null));
        return map;
    }

    /**
     * Clears every key in this file (tokens, login flag, profile, shortcuts, intro counters), so
     * all getters return their defaults. The device id, FCM token and language live in
     * FcmSharedPreference's file and survive. The header refresh runs after the clear, so it no
     * longer sees a token.
     */
    public void logout() {
        editor = preferences.edit();
        editor.clear();
        editor.apply();
        MyApplication.getInstance().setAndRefreshVolleyHeaderCredentials();
    }

    /**
     * False until saveToPreferences sets "nav" to true. Only logout's clear brings it back to
     * false.
     */
    public boolean readFromPreferences() {
        return preferences.getBoolean("nav", false);
    }

    public void resetIntroSlides() {
        editor = preferences.edit();
        editor.putInt("search", 0);
        editor.putInt("sHos", 0);
        editor.apply();
    }

    public void saveAge(int age) {
        editor = preferences.edit();
        editor.putInt("age", age);
        editor.apply();
    }

    public void saveBloodGroup(String bloodGroup) {
        editor = preferences.edit();
        editor.putString("bloodGroup", bloodGroup);
        editor.apply();
    }

    /**
     * Writes the registration fields in one apply. doctorTypeName is written only when a doctor
     * type is present, so an older value stays otherwise. Email, mobile and address are not
     * touched here.
     */
    public void saveDetails(ModelRegistration user, String uhid) {
        editor = preferences.edit();
        editor.putString("name", user.getFirstName());
        editor.putString("profilePic", user.getProfilePic());
        editor.putString("dob", user.getDob());
        editor.putInt("gender", user.getGender());
        if (user.getModelMyDoctorType() != null) {
            editor.putString("doctorTypeName", user.getModelMyDoctorType().getTitle());
        }
        editor.putString("uhid", uhid);
        editor.apply();
    }

    /**
     * Stored as strings so that getLat and getLong can parse them back; for example, 12.5 is
     * written as "12.5".
     */
    public void saveLocation(double latitude, double longitude) {
        editor = preferences.edit();
        editor.putString("latitude", String.valueOf(latitude));
        editor.putString("longitude", String.valueOf(longitude));
        editor.apply();
    }

    /**
     * All four values go into a single editor and are applied together. setAssessment can later
     * overwrite just the count.
     */
    public void saveSubscription(boolean isActive, int assessment, int space, String expiryTimeStamp) {
        editor = preferences.edit();
        editor.putString("subscriptionExpiryTimeStamp", expiryTimeStamp);
        editor.putInt("assessment", assessment);
        editor.putInt("space", space);
        editor.putBoolean("hasSubscription", isActive);
        editor.apply();
    }

    /**
     * Performs the same token writes and header refresh as createUserIdSession but leaves the
     * login flag unchanged, so CheckForFinishLogin keeps its earlier value.
     */
    public void saveTempUserSession(String accessToken, String refreshToken, String expiryTime) {
        editor = preferences.edit();
        editor.putString("accessToken", accessToken);
        editor.putString("refreshToken", refreshToken);
        editor.putString("expiryTime", expiryTime);
        editor.apply();
        MyApplication.getInstance().setAndRefreshVolleyHeaderCredentials();
    }

    public void saveToPreferences() {
        editor = preferences.edit();
        editor.putBoolean("nav", true);
        editor.apply();
    }

    public void setAssessment(int assessment) {
        editor = preferences.edit();
        editor.putInt("assessment", assessment);
        editor.apply();
    }

    public void setAssessmentProgress(int assessmentProgress) {
        editor = preferences.edit();
        editor.putInt("assessmentProgress", assessmentProgress);
        editor.apply();
    }

    public void setDataBackupDone() {
        editor = preferences.edit();
        editor.putBoolean("ChatBackup", true);
        editor.apply();
    }

    /**
     * Stores HelperTime.getTimeStamp() at call time, whereas setUpdatePopDate takes the caller's
     * value. getEmailPopDate returns null until this has run once.
     */
    public void setEmailPopDate() {
        editor = preferences.edit();
        editor.putString("emailPopDate", HelperTime.getTimeStamp());
        editor.apply();
    }

    public void setEmailStatus(boolean val) {
        editor = preferences.edit();
        editor.putBoolean("eSt", val);
        editor.apply();
    }

    public void setHomeShortcutsEmergency(boolean state) {
        editor = preferences.edit();
        editor.putBoolean("skhe", state);
        editor.apply();
    }

    public void setHomeShortcutsRecordCreate(boolean state) {
        editor = preferences.edit();
        editor.putBoolean("skhcr", state);
        editor.apply();
    }

    public void setHomeShortcutsRecordFileAttach(boolean state) {
        editor = preferences.edit();
        editor.putBoolean("skhfa", state);
        editor.apply();
    }

    public void setHomeShortcutsSearchFacial(boolean state) {
        editor = preferences.edit();
        editor.putBoolean("skhf", state);
        editor.apply();
    }

    public void setHomeShortcutsSearchHospital(boolean state) {
        editor = preferences.edit();
        editor.putBoolean("skhsh", state);
        editor.apply();
    }

    public void setHomeShortcutsSearchQR(boolean state) {
        editor = preferences.edit();
        editor.putBoolean("skhqr", state);
        editor.apply();
    }

    public void setHomeShortcutsSearchUser(boolean state) {
        editor = preferences.edit();
        editor.putBoolean("skhsu", state);
        editor.apply();
    }

    public void setHomeShortcutsVitalsAdd(boolean state) {
        editor = preferences.edit();
        editor.putBoolean("skhcv", state);
        editor.apply();
    }

    public void setHomeShortcutsVitalsExplore(boolean state) {
        editor = preferences.edit();
        editor.putBoolean("skhev", state);
        editor.apply();
    }

    public void setIntroSearch(int introSearch) {
        editor = preferences.edit();
        editor.putInt("search", introSearch);
        editor.apply();
    }

    public void setIntroSearchHospital(int introSearch) {
        editor = preferences.edit();
        editor.putInt("sHos", introSearch);
        editor.apply();
    }

    public void setLastAssessmentTimeStamp(String timeStamp) {
        editor = preferences.edit();
        editor.putString("endTimeStamp", timeStamp);
        editor.apply();
    }

    public void setMessageStatus(boolean val) {
        editor = preferences.edit();
        editor.putBoolean("mSt", val);
        editor.apply();
    }

    public void setNotifcationStatus(boolean val) {
        editor = preferences.edit();
        editor.putBoolean("nSt", val);
        editor.apply();
    }

    public void setProfilePic(String profilePic) {
        editor = preferences.edit();
        editor.putString("profilePic", profilePic);
        editor.apply();
    }

    public void setReferralCode(String referralCode) {
        editor = preferences.edit();
        editor.putString("referralCode", referralCode);
        editor.apply();
    }

    public void setShortcutsDefaults() {
        editor = preferences.edit();
        editor.putBoolean("shortcutsdefa", true);
        editor.apply();
    }

    /**
     * A validForShortcut of 1 writes the long key read by getShortcutsEmergency. Any other value,
     * such as 0 or 2, writes the skhe key read by getHomeShortcutsEmergency. The other
     * setShortcuts* methods split the same way.
     */
    public void setShortcutsEmergency(boolean value, int validForShortcut) {
        editor = preferences.edit();
        if (validForShortcut == 1)
            editor.putBoolean("Emergency", value);
        else editor.putBoolean("skhe", value);
        editor.apply();
    }

    public void setShortcutsRecordCreate(boolean value, int validForShortcut) {
        editor = preferences.edit();
        if (validForShortcut == 1)
            editor.putBoolean("New Record", value);
        else editor.putBoolean("skhcr", value);
        editor.apply();
    }

    public void setShortcutsRecordFileAttach(boolean value, int validForShortcut) {
        editor = preferences.edit();
        if (validForShortcut == 1)
            editor.putBoolean("Attach File", value);
        else editor.putBoolean("skhfa", value);
        editor.apply();
    }

    public void setShortcutsSearchFacial(boolean value, int validForShortcut) {
        editor = preferences.edit();
        if (validForShortcut == 1)
            editor.putBoolean("Facial Recognizer", value);
        else editor.putBoolean("skhf", value);
        editor.apply();
    }

    public void setShortcutsSearchHospital(boolean value, int validForShortcut) {
        editor = preferences.edit();
        if (validForShortcut == 1)
            editor.putBoolean("Hospitals", value);
        else editor.putBoolean("skhsh", value);
        editor.apply();
    }

    public void setShortcutsSearchQR(boolean value, int validForShortcut) {
        editor = preferences.edit();
        if (validForShortcut == 1)
            editor.putBoolean("QR Scanner", value);
        else editor.putBoolean("skhqr", value);
        editor.apply();
    }

    public void setShortcutsSearchUser(boolean value, int validForShortcut) {
        editor = preferences.edit();
        if (validForShortcut == 1)
            editor.putBoolean("Find User", value);
        else editor.putBoolean("skhsu", value);
        editor.apply();
    }

    public void setShortcutsVitalsAdd(boolean value, int validForShortcut) {
        editor = preferences.edit();
        if (validForShortcut == 1)
            editor.putBoolean("Add Vitals", value);
        else editor.putBoolean("skhcv", value);
        editor.apply();
    }

    public void setShortcutsVitalsExplore(boolean value, int validForShortcut) {
        editor = preferences.edit();
        if (validForShortcut == 1)
            editor.putBoolean("Explore Vitals", value);
        else editor.putBoolean("skhev", value);
        editor.apply();
    }

    /**
     * Same effect as the other setters, but the edit is built inline and the editor field is left
     * untouched.
     */
    public void setSpeechEnabled(boolean isEnabled) {
        preferences.edit().putBoolean("key_speech", isEnabled).apply();
    }

    public void setUpdatePopDate(String updateDate) {
        editor = preferences.edit();
        editor.putString("updatePopDate", updateDate);
        editor.apply();
    }

    /**
     * Copies the whole profile in one apply. doctorTypeName and the five address keys are written
     * only when present, so earlier values persist when the profile omits them.
     */
    public void setUserDetails(ModelProfile profile) {
        editor = preferences.edit();
        editor.putString("email", profile.getEmail());
        editor.putString("name", profile.getName());
        editor.putString("profilePic", profile.getProfilePic());
        editor.putBoolean("emailActivationStatus", profile.isVerified());
        editor.putString("uhid", profile.getUhid());
        editor.putString("mobile", profile.getNumber());
        editor.putString("dob", profile.getDob());
        editor.putInt("gender", profile.getGender());
        editor.putInt("countryCode", profile.getCountryCode());
        if (profile.getModelMyDoctorType() != null) {
            editor.putString("doctorTypeName", profile.getModelMyDoctorType().getTitle());
        }
        ModelAddress address = profile.getModelAddress();
        if (address != null) {
            editor.putString("city", address.getCity());
            editor.putString("state", address.getState());
            editor.putString("country", address.getCountry());
            editor.putString("addressline", address.getStreet());
            editor.putString("pincode", address.getPinCode());
        }
        editor.apply();
    }

    public void setUserId(String userId) {
        editor = preferences.edit();
        editor.putString("userId", userId);
        editor.apply();
    }

    /**
     * Sets the login flag without storing any tokens; createUserIdSession sets the same flag
     * together with them.
     */
    public void userRegisteredSuccessfully() {
        editor = preferences.edit();
        editor.putBoolean("LChec", true);
        editor.apply();
    }

    /**
     * Defaults to true, so a flag never written by commonDataHasAddress(boolean) reads as present;
     * the record and vitals readers below behave the same way.
     */
    public boolean commonDataHasAddress() {
        return preferences.getBoolean("hasAddress", true);
    }

    public boolean commonDataHasRecord() {
        return preferences.getBoolean("hasRecord", true);
    }

    public boolean commonDataHasVitals() {
        return preferences.getBoolean("hasVital", true);
    }
}
