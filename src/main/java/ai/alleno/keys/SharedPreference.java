/*
 * Preference store name, mode and entry keys as constants; SHARED_MODE is 0, the same value as
 * Context.MODE_PRIVATE.
 */
package ai.alleno.keys;

public interface SharedPreference {
    int SHARED_MODE = 0;
    String SHARED_NOTIFICATION_STATUS = "nSt";
    String SHARED_EMAIL_STATUS = "eSt";
    String SHARED_MESSAGE_STATUS = "mSt";
    String SHARED_SETTING_ANIMATE = "mSt";
    String SHARED_INTRO_SEARCH = "search";
    String SHARED_INTRO_SEARCH_HOSPITAL = "sHos";
    String SHARED_NAME = "TC_ZINI_APPS";
    String SHARED_NAV = "nav";
    String SHARED_FCM_SUBMITTED = "fcSub";
}
