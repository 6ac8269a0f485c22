/*
 * Publishes app shortcuts in one of two ways, chosen by a comeFrom flag: dynamic shortcuts through
 * ShortcutManager, or home-screen shortcuts through launcher install and uninstall broadcasts. On
 * the dynamic path, setShortcuts and setShortcutsDefault build ShortcutInfo objects through
 * createShortcutInfo, and each SC_ constant serves as both the id and the short label. On the home
 * path, installShortcut and uninstallShortcut first call configureShortcut, which writes three
 * instance fields that the broadcast then reads. The disable and remove methods address shortcuts
 * by the same SC_ ids.
 */
package ai.alleno.utils.helpers;

import ai.alleno.R;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.ui.launch.openning.ActivityDeepLauncher;
import ai.alleno.ui.main.hospitals.ActivitySearchHospital;
import ai.alleno.ui.main.profile.ActivityProfileEmergency;
import ai.alleno.ui.main.records.create.ActivityRecordCreate;
import ai.alleno.ui.main.share.ActivitySearchUsers;
import ai.alleno.ui.main.vitals.ActivityCreateVitals;
import ai.alleno.ui.main.vitals.ActivityVitalExplore;
import ai.alleno.ui.main.vitals.ActivityVitals;
import ai.alleno.utils.library.scanner.ActivityQrReader;
import ai.alleno.utils.library.tracker.ActivityCustomCamera;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import java.util.Arrays;
import java.util.Collections;

public class SetShortcuts {

    /**
     * These strings are at once shortcut ids, visible short labels and switch keys.
     * disableShorcutsAll and removeShorcuts match on the exact text, so changing one leaves
     * shortcuts already published under the old id in place.
     */
    public final static String SC_ADD_VITALS = "Add Vitals";
    public final static String SC_FILE_ATTACH = "Attach File";
    public final static String SC_CREATE_RECORD = "New Record";
    public final static String SC_SEARCH_HOSPITAL = "Hospitals";
    public final static String SC_SEARCH_USER = "Find User";
    public final static String SC_SEARCH_QR = "QR Scanner";
    public final static String SC_SEARCH_Facial = "Facial Recognizer";
    public final static String SC_EMERGENCY = "Emergency";
    public final static String SC_EXPLORE_VITALS = "Explore Vitals";

    /**
     * createShortcuts and removeShortcuts compare only against COME_FROM_SHORTCUTS, which selects
     * the dynamic ShortcutManager path; every other value, including COME_FROM_SHORTCUTS_HOME,
     * goes to the broadcast path.
     */
    public final static int COME_FROM_SHORTCUTS = 1;
    public final static int COME_FROM_SHORTCUTS_HOME = 2;

    /**
     * Scratch state for the home path: each install or uninstall call overwrites all three through
     * configureShortcut and then reads them back within the same call.
     */
    private String shortcutName;
    private int shortcutIconRes;
    private Intent shortcutIntent;


    /**
     * Changes the caller's intent in place before building. The disabled message is what a
     * launcher shows for this id after disableShortcuts has been called on it.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    private static ShortcutInfo createShortcutInfo(Context context, Intent shortcutIntent, String shortcutId, String shortcutShortLabel,
                                                   String shortcutLongLabel, int shortcutIcon) {

        // ShortcutInfo.Builder.setIntent rejects an intent that has no action, so this must come
        // before the builder call.
        shortcutIntent.setAction(Intent.ACTION_VIEW); //required
        return new ShortcutInfo.Builder(context, shortcutId)
                .setIntent(shortcutIntent)
                .setShortLabel(shortcutShortLabel)
                .setLongLabel(shortcutLongLabel)
                .setDisabledMessage("Login to open this")
                .setIcon(Icon.createWithResource(context, shortcutIcon))
                .build();
    }


    /**
     * Any exception, including the NullPointerException from a null key, is swallowed, so a failed
     * install gives no shortcut and no signal. Setting "duplicate" to false asks the launcher not
     * to add a second copy; whether the broadcast has any effect is up to the launcher.
     */
    private void installShortcut(Context context, String shortcutKey) {

        try {
            configureShortcut(context, shortcutKey);
            // Uninstall sets the same ACTION_MAIN, so the intent it sends matches the one sent
            // here.
            shortcutIntent.setAction(Intent.ACTION_MAIN);

            Intent addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
            // The icon is sent as a resource reference resolved against the application package,
            // not as a bitmap.
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context.getApplicationContext(), shortcutIconRes));
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            addIntent.putExtra("duplicate", false);
            context.sendBroadcast(addIntent);
        } catch (Exception e) {

        }
    }


    /**
     * Launchers match the shortcut to remove by its name and intent, so this rebuilds both from
     * the same key through configureShortcut rather than taking them from the caller.
     */
    private void uninstallShortcut(Context context, String shortcutKey) {
        try {

            configureShortcut(context, shortcutKey);
            shortcutIntent.setAction(Intent.ACTION_MAIN);

            Intent addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
            addIntent.putExtra("duplicate", false);
            addIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");

            context.sendBroadcast(addIntent);
        } catch (Exception ignored) {
        }
    }


    /**
     * Starts from the Create Record values, so SC_CREATE_RECORD and any unmatched
     * key give a "Create Record" home shortcut. A null key throws NullPointerException, which
     * the install and uninstall callers swallow. The names here differ from the constants, for
     * example "Near by Hospital" against "Hospitals". Uninstall looks them up again here, so
     * changing a name strands shortcuts already installed under the old one.
     */
    private void configureShortcut(Context context, String shortcutKey) {

        shortcutIntent = new Intent(context.getApplicationContext(), ActivityRecordCreate.class);
        shortcutIconRes = R.drawable.icon_shortcut_record_create;
        shortcutName = "Create Record";

        switch (shortcutKey) {
            case SC_SEARCH_HOSPITAL:
                shortcutIconRes = R.drawable.icon_vd_nav_hospital;
                shortcutName = "Near by Hospital";
                shortcutIntent = new Intent(context.getApplicationContext(), ActivitySearchHospital.class);
                break;
            case SC_SEARCH_USER:
                shortcutIconRes = R.drawable.icon_vd_nav_search_user;
                shortcutName = "Search User";
                shortcutIntent = new Intent(context.getApplicationContext(), ActivitySearchUsers.class);
                break;
            case SC_ADD_VITALS:
                shortcutIconRes = R.drawable.icon_vd_vital_add;
                shortcutName = "Add Vitals";
                shortcutIntent = new Intent(context.getApplicationContext(), ActivityCreateVitals.class);
                break;
            case SC_EXPLORE_VITALS:
                shortcutIconRes = R.drawable.icon_vd_nav_vitals;
                shortcutName = "Explore Vitals";
                shortcutIntent = new Intent(context.getApplicationContext(), ActivityVitalExplore.class);
                break;
            case SC_FILE_ATTACH:
                shortcutIconRes = R.drawable.icon_vd_file;
                shortcutName = "Attach Files";
                // Both the home path and the dynamic Attach File shortcut open
                // ActivityDeepLauncher with no extras.
                shortcutIntent = new Intent(context.getApplicationContext(), ActivityDeepLauncher.class);
                break;
            case SC_SEARCH_QR:
                shortcutIconRes = R.drawable.icon_vd_qr_code;
                shortcutName = "Qr Scanner";
                shortcutIntent = new Intent(context.getApplicationContext(), ActivityQrReader.class);
                break;
            case SC_SEARCH_Facial:
                shortcutIconRes = R.drawable.icon_vd_facial;
                shortcutName = "Facial Recognizer";
                // Only this home-path entry carries an extra. For the same key, setShortcuts opens
                // ActivitySearchUsers instead of ActivityCustomCamera.
                shortcutIntent = new Intent(context.getApplicationContext(), ActivityCustomCamera.class).putExtra("14", 3);
                break;
            case SC_EMERGENCY:
                shortcutIconRes = R.drawable.icon_shortcut_emergency;
                shortcutName = "Emergency";
                shortcutIntent = new Intent(context.getApplicationContext(), ActivityProfileEmergency.class);
                break;
            case SC_CREATE_RECORD:
                break;
        }
    }

    /**
     * Example: with SC_EMERGENCY and COME_FROM_SHORTCUTS, this adds the dynamic shortcut with id
     * "Emergency". With COME_FROM_SHORTCUTS_HOME, it broadcasts a home shortcut named "Emergency"
     * that opens ActivityProfileEmergency. No version check is made here before reaching the N_MR1
     * path.
     */
    public void createShortcuts(Context context, String shortcutKey, int comeFrom) {
        if (comeFrom == COME_FROM_SHORTCUTS)
            setShortcuts(context, shortcutKey);
        else
            installShortcut(context, shortcutKey);
    }

    /**
     * Disable the shortcut.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public void disableShorcuts(Context context, String shortcutKey) {
        // When the service is unavailable, getSystemService returns null and the call does
        // nothing.
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager != null)
            shortcutManager.disableShortcuts(Collections.singletonList(shortcutKey));
    }

    /**
     * Disables all nine ids. A disabled dynamic shortcut is also dropped from the dynamic list,
     * and pinned copies show the "Login to open this" message from createShortcutInfo.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public void disableShorcutsAll(Context context) {
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager != null)
            shortcutManager.disableShortcuts(Arrays.asList(SC_ADD_VITALS, SC_CREATE_RECORD, SC_EMERGENCY, SC_EXPLORE_VITALS, SC_SEARCH_HOSPITAL, SC_SEARCH_USER,
                    SC_FILE_ATTACH, SC_SEARCH_QR, SC_SEARCH_Facial));
    }

    /**
     * Remove the app's launcher shortcut from the Home screen.
     */
    public void removeAllHomeShortcuts(Context context) {

        // This targets the app's own launcher-icon shortcut, not one built by configureShortcut.
        // It is identified by the package launch intent and the app label. When the package has no
        // launch intent, nothing is sent.
        try {
            Intent shortcutIntent;
            Intent addIntent;
            PackageManager manager = context.getPackageManager();
            ApplicationInfo app = manager.getApplicationInfo(context.getPackageName(), 0);
            if (app != null) {
                shortcutIntent = manager.getLaunchIntentForPackage(context.getPackageName());
                if (shortcutIntent != null) {
                    addIntent = new Intent();
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, app.loadLabel(manager));
                    addIntent.putExtra("duplicate", false);
                    addIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
                    context.sendBroadcast(addIntent);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException is the only caught exception; it is thrown only if the app's
            // own package name cannot be resolved.
            e.printStackTrace();
        }
    }

    /**
     * Remove a dynamic shortcut.
     *
     * @param context     App context
     * @param shortcutKey a shortcut key
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public void removeShorcuts(Context context, String shortcutKey) {
        // Removes the id only from the dynamic list; a copy already pinned on the launcher stays.
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager != null) {
            shortcutManager.removeDynamicShortcuts(Collections.singletonList(shortcutKey));
        }
    }

    /**
     * Remove all dynamic shortcuts.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public void removeShorcutsAll(Context context) {
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager != null) {
            shortcutManager.removeAllDynamicShortcuts();
        }
    }

    /**
     * Example: removeShortcuts(ctx, SC_SEARCH_QR, COME_FROM_SHORTCUTS_HOME) broadcasts an
     * uninstall for the home shortcut named "Qr Scanner", the name configureShortcut gives that
     * key.
     */
    public void removeShortcuts(Context context, String idShortcut, int comeFrom) {
        if (comeFrom == COME_FROM_SHORTCUTS)
            removeShorcuts(context, idShortcut);
        else
            uninstallShortcut(context, idShortcut);
    }


    /**
     * Adds the given shortcut to the app's dynamic shortcuts.
     *
     * @param context     App context
     * @param shortcutKey a shortcut key
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public void setShortcuts(Context context, String shortcutKey) {
        // Each case adds its one shortcut to the dynamic set (one with the same id is updated), so
        // the shortcuts turned on before stay. An unmatched key changes nothing. A null key throws
        // NullPointerException from the String switch.
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager != null) {
            switch (shortcutKey) {
                case SC_SEARCH_HOSPITAL: {

                    Intent hospitalIntent = new Intent(context, ActivitySearchHospital.class);
                    // The constant is passed as both id and short label, so the label shown on the
                    // launcher is the id text, for example "Hospitals".
                    ShortcutInfo shortcutInfo = createShortcutInfo(context, hospitalIntent, SC_SEARCH_HOSPITAL, SC_SEARCH_HOSPITAL,
                            context.getString(R.string.string_shortcuts_desc_hospitals), R.drawable.icon_shortcut_hospital);
                    shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcutInfo));

                    break;
                }
                case SC_SEARCH_USER: {

                    Intent findUserIntent = new Intent(context, ActivitySearchUsers.class);
                    ShortcutInfo shortcutInfo = createShortcutInfo(context, findUserIntent, SC_SEARCH_USER, SC_SEARCH_USER,
                            context.getString(R.string.string_shortcuts_desc_user), R.drawable.icon_shortcut_search_user);
                    shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcutInfo));

                    break;
                }
                case SC_FILE_ATTACH: {

                    Intent fileAttachIntent = new Intent(context, ActivityDeepLauncher.class);
                    ShortcutInfo shortcutInfo = createShortcutInfo(context, fileAttachIntent, SC_FILE_ATTACH, SC_FILE_ATTACH,
                            context.getString(R.string.string_shortcuts_desc_file), R.drawable.icon_shortcut_file_attach);
                    shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcutInfo));

                    break;
                }
                case SC_ADD_VITALS: {

                    // Two int extras are added under the keys "14" and "17". setShortcutsDefault
                    // publishes the same id without them, so which intent the launcher holds
                    // depends on which call ran last.
                    Intent addVitalsIntent = new Intent(context, ActivityCreateVitals.class).putExtra("14", 2).putExtra("17", 1);
                    ShortcutInfo shortcutInfo = createShortcutInfo(context, addVitalsIntent, SC_ADD_VITALS, SC_ADD_VITALS,
                            context.getString(R.string.string_shortcuts_desc_add_vitals), R.drawable.icon_shortcut_vitals);
                    shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcutInfo));

                    break;
                }
                case SC_EXPLORE_VITALS: {

                    // Opens ActivityVitals, while the home path for the same key opens
                    // ActivityVitalExplore.
                    Intent exploreVitalsIntent = new Intent(context, ActivityVitals.class);
                    ShortcutInfo shortcutInfo = createShortcutInfo(context, exploreVitalsIntent, SC_EXPLORE_VITALS, SC_EXPLORE_VITALS,
                            context.getString(R.string.string_shortcuts_desc_explore_vitals), R.drawable.icon_shortcut_vitals);
                    shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcutInfo));

                    break;
                }
                case SC_CREATE_RECORD: {

                    Intent createRecordIntent = new Intent(context, ActivityRecordCreate.class);
                    ShortcutInfo shortcutInfo = createShortcutInfo(context, createRecordIntent, SC_CREATE_RECORD, SC_CREATE_RECORD,
                            context.getString(R.string.string_shortcuts_desc_add_record), R.drawable.icon_shortcut_record_create);
                    shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcutInfo));

                    break;
                }
                case SC_EMERGENCY: {

                    Intent emergencyIntent = new Intent(context, ActivityProfileEmergency.class);
                    ShortcutInfo shortcutInfo = createShortcutInfo(context, emergencyIntent, SC_EMERGENCY, SC_EMERGENCY,
                            context.getString(R.string.string_shortcuts_desc_emergency), R.drawable.icon_shortcut_emergency);
                    shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcutInfo));

                    break;
                }
                case SC_SEARCH_QR: {

                    // This shortcut opens ActivitySearchUsers with 10 under "14"; the Facial case
                    // below opens the same activity with 12. The home path uses ActivityQrReader
                    // for this key.
                    Intent emergencyIntent = new Intent(context, ActivitySearchUsers.class).putExtra("14", 10);
                    ShortcutInfo shortcutInfo = createShortcutInfo(context, emergencyIntent, SC_SEARCH_QR, SC_SEARCH_QR,
                            context.getString(R.string.string_shortcuts_desc_qr), R.drawable.icon_shortcut_qr);
                    shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcutInfo));

                    break;
                }
                case SC_SEARCH_Facial: {

                    Intent emergencyIntent = new Intent(context, ActivitySearchUsers.class).putExtra("14", 12);
                    ShortcutInfo shortcutInfo = createShortcutInfo(context, emergencyIntent, SC_SEARCH_Facial, SC_SEARCH_Facial,
                            context.getString(R.string.string_shortcuts_desc_facial), R.drawable.icon_shortcut_facial_recognition);
                    shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcutInfo));

                    break;
                }
            }
        }
    }

    /**
     * Uses setDynamicShortcuts, which replaces the whole dynamic set. Shortcuts added earlier by
     * setShortcuts are dropped, leaving Create Record, Add Vitals, Attach File and Hospitals.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public void setShortcutsDefault(Context context) {
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager != null) {

            // This sits inside the null check, so the preference call is skipped whenever
            // ShortcutManager is unavailable.
            ClassSharedPreference.getInstance().setShortcutsDefaults();
            ShortcutInfo createRecord = createShortcutInfo(context, new Intent(context, ActivityRecordCreate.class), SC_CREATE_RECORD, SC_CREATE_RECORD,
                    context.getString(R.string.string_shortcuts_desc_add_record), R.drawable.icon_shortcut_record_create);
            ShortcutInfo addVitals = createShortcutInfo(context, new Intent(context, ActivityCreateVitals.class), SC_ADD_VITALS, SC_ADD_VITALS,
                    context.getString(R.string.string_shortcuts_desc_add_vitals), R.drawable.icon_shortcut_vitals);
            ShortcutInfo fileAttach = createShortcutInfo(context, new Intent(context, ActivityDeepLauncher.class), SC_FILE_ATTACH, SC_FILE_ATTACH,
                    context.getString(R.string.string_shortcuts_desc_file), R.drawable.icon_shortcut_file_attach);
            ShortcutInfo findHospital = createShortcutInfo(context, new Intent(context, ActivitySearchHospital.class), SC_SEARCH_HOSPITAL, SC_SEARCH_HOSPITAL,
                    context.getString(R.string.string_shortcuts_desc_hospitals), R.drawable.icon_shortcut_hospital);
            shortcutManager.setDynamicShortcuts(Arrays.asList(createRecord, addVitals, fileAttach, findHospital));
        }
    }


}
