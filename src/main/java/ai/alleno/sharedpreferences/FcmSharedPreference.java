/*
 * Keeps device and app-level settings in a private SharedPreferences file separate from the user
 * file, so they survive ClassSharedPreference.logout. It holds the device id, the FCM token and
 * its status flag, the language choice, first-launch and language-picker flags, a set of activity
 * messages and a reward count. getInstance creates a single instance lazily from the first Context
 * passed in. Each setter opens a new editor and applies it. Some getters describe the device
 * itself rather than stored data.
 */
package ai.alleno.sharedpreferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

public class FcmSharedPreference {
    public static final String MODULE_UPDATE = "Update";
    public static final String MODULE_NEW = "New";

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Null until the first getInstance call; after that, every caller shares this one object and
     * its preferences file.
     */
    private static FcmSharedPreference instance = null;

    private FcmSharedPreference(Context context) {
        preferences = context.getSharedPreferences("TC_ZINI_FCM_APPS", Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context opens the file; later calls return the same instance whatever
     * context they pass.
     */
    public static FcmSharedPreference getInstance(Context context) {
        if (instance == null) {
            instance = new FcmSharedPreference(context);
        }
        return instance;
    }

    public String getActivityAccountMessage() {
        return preferences.getString("mAccount", null);
    }

    public String getActivityEmergencyMessage() {
        return preferences.getString("mEmergency", null);
    }

    public String getActivityHospitalMessage() {
        return preferences.getString("mHospital", null);
    }

    public String getActivityRateMessage() {
        return preferences.getString("mRate", null);
    }

    public String getActivityRecordMessage() {
        return preferences.getString("mRecord", null);
    }

    public String getActivityReferralMessage() {
        return preferences.getString("mReferral", null);
    }

    public int getActivityReward() {
        return preferences.getInt("mReward", 0);
    }

    public String getActivityShareRecordMessage() {
        return preferences.getString("mShareRecord", null);
    }

    public String getActivityShareVitalsMessage() {
        return preferences.getString("mShareVital", null);
    }

    public String getActivityUserMessage() {
        return preferences.getString("mUser", null);
    }

    public String getActivityVitalsMessage() {
        return preferences.getString("mVitals", null);
    }

    /**
     * Built from Build.VERSION at call time, with nothing stored. For example, SDK_INT 30 with
     * RELEASE "11" gives "Android SDK: 30 (11)".
     */
    public String getAndroidVersion() {
        return "Android SDK: " + android.os.Build.VERSION.SDK_INT + " (" + android.os.Build.VERSION.RELEASE + ")";
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the activity's content resolver on each call. It
     * neither reads nor writes the stored deviceId key that the no-argument overload returns.
     */
    public String getDeviceId(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Avoids repeating the maker. Manufacturer "Maker" with model "Maker 5" gives "Maker 5", while
     * model "X5" gives "Maker X5". The startsWith check is case-sensitive.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    public String getFcmToken() {
        return preferences.getString("FCM_TOKEN", null);
    }

    public String getLanguage() {
        return preferences.getString("setting_language", "English");
    }

    /**
     * savedLanguage writes this together with the language name in one apply, so the two stay
     * paired. The defaults are "English" and 0.
     */
    public int getLanguageId() {
        return preferences.getInt("setting_langId", 0);
    }

    /**
     * True until setLanguagePicker stores false; nothing in this class sets it back to true.
     */
    public boolean getLanguagePicker() {
        return preferences.getBoolean("language_picker", true);
    }

    /**
     * The boolean key has the same text as the file name. It defaults to true until
     * setFirstTimeLaunch stores a value.
     */
    public boolean isFirstTimeLaunch() {
        return preferences.getBoolean("TC_ZINI_FCM_APPS", true);
    }

    public void saveDeviceId(String deviceId) {
        editor = preferences.edit();
        editor.putString("deviceId", deviceId);
        editor.apply();
    }

    public void saveFcmToken(String fcmToken) {
        editor = preferences.edit();
        editor.putString("FCM_TOKEN", fcmToken);
        editor.apply();
    }

    /**
     * Paired with updateFCMStatus, which reads this flag and defaults to false.
     */
    public void saveFcmUpdate(boolean update) {
        editor = preferences.edit();
        editor.putBoolean("FCM_STATUS", update);
        editor.apply();
    }

    public void savedLanguage(String language, int languageId) {
        editor = preferences.edit();
        editor.putString("setting_language", language);
        editor.putInt("setting_langId", languageId);
        editor.apply();
    }

    public void setActivityAccountMessage(String message) {
        editor = preferences.edit();
        editor.putString("mAccount", message);
        editor.apply();
    }

    public void setActivityEmergencyMessage(String message) {
        editor = preferences.edit();
        editor.putString("mEmergency", message);
        editor.apply();
    }

    public void setActivityHospitalMessage(String message) {
        editor = preferences.edit();
        editor.putString("mHospital", message);
        editor.apply();
    }

    public void setActivityRateMessage(String message) {
        editor = preferences.edit();
        editor.putString("mRate", message);
        editor.apply();
    }

    public void setActivityRecordMessage(String message) {
        editor = preferences.edit();
        editor.putString("mRecord", message);
        editor.apply();
    }

    public void setActivityReferralMessage(String message) {
        editor = preferences.edit();
        editor.putString("mReferral", message);
        editor.apply();
    }

    public void setActivityReward(int reward) {
        editor = preferences.edit();
        editor.putInt("mReward", reward);
        editor.apply();
    }

    public void setActivityShareRecordMessage(String message) {
        editor = preferences.edit();
        editor.putString("mShareRecord", message);
        editor.apply();
    }

    public void setActivityShareVitalsMessage(String message) {
        editor = preferences.edit();
        editor.putString("mShareVital", message);
        editor.apply();
    }

    public void setActivityUserMessage(String message) {
        editor = preferences.edit();
        editor.putString("mUser", message);
        editor.apply();
    }

    public void setActivityVitalsMessage(String message) {
        editor = preferences.edit();
        editor.putString("mVitals", message);
        editor.apply();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor = preferences.edit();
        editor.putBoolean("TC_ZINI_FCM_APPS", isFirstTime);
        editor.apply();
    }

    public void setLanguagePicker() {
        preferences.edit().putBoolean("language_picker", false).apply();
    }

    public boolean updateFCMStatus() {
        return preferences.getBoolean("FCM_STATUS", false);
    }

    /**
     * Returns the value that saveDeviceId saved, or null. ClassSharedPreference puts this value
     * into its X-DeviceId header and into its volley header array.
     */
    public String getDeviceId() {
        return preferences.getString("deviceId", null);
    }
}
