/*
 * Shows one of three settings panels, picked by the "14" intent extra: notification switches, or
 * one shared set of shortcut switches backed by either the app or the home shortcut preferences.
 * Each switch change is first compared with the stored preference, so the setChecked calls made
 * during setup do nothing. A real change either writes the preference and sends the setting to the
 * server through updateSetting, or creates or removes a shortcut through SetShortcuts and records
 * the new state. The latest network request is kept in a field that back navigation cancels and
 * that ChildErrorListener reads.
 */
package ai.alleno.ui.common.settings;

import ai.alleno.R;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.helpers.SetShortcuts;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.utility.UtilityClass;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import tk.zalmelix.volley.classes.VolleyNetworkRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

public class ActivitySettingChild extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Mode value 0, also the default when the extra is absent; ActivitySettingParent passes it to
     * open the notification panel.
     */
    protected static final int COME_FROM_NOTI = 0;

    /**
     * Most recent update request, package-visible because ChildErrorListener hands it to the error
     * snack. Each updateSetting call replaces it, so only the latest request can be cancelled.
     */
    VolleyNetworkRequest request;

    // 0: notification settings, 1: app shortcuts, 2: home shortcuts
    private int mode;

    /**
     * Package-visible so ChildErrorListener can close the progress dialog that updateSetting
     * opens.
     */
    UtilityClass utility;
    private SetShortcuts shortcuts;

    /**
     * Called from onBackPressed so that an update still in flight is dropped when the screen
     * closes.
     */
    private void cancelRequest() {
        VolleyCancel.closeDefaultObject(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_setting_child);

        shortcuts = new SetShortcuts();

        // Any value other than 0 selects a shortcut panel; only 1 reads the app shortcut
        // preferences, and every other value reads the home ones.
        mode = getIntent().getIntExtra("14", COME_FROM_NOTI);

        // The title and the analytics name depend on mode, so mode must be read before this call.
        setupActionBar();
        // Created before setupSwitches because a switch change can reach updateSetting, which uses
        // it.
        utility = new UtilityClass(this);
        setupSwitches();
    }

    private void setupSwitches() {
        // Listeners are attached before setChecked, so each initial setChecked that changes a
        // switch's state calls onCheckedChanged. The handler sees that the value equals the stored
        // preference and does nothing. Example: email is stored as true and the switch starts off;
        // setChecked(true) fires with isChecked true, which matches, so no request is sent.
        if (mode == COME_FROM_NOTI) {
            SwitchCompat switchEmail = findViewById(R.id.id_switch_email);
            switchEmail.setOnCheckedChangeListener(this);
            SwitchCompat switchMessage = findViewById(R.id.id_switch_message);
            switchMessage.setOnCheckedChangeListener(this);
            SwitchCompat switchInApp = findViewById(R.id.id_switch_in_app);
            switchInApp.setOnCheckedChangeListener(this);

            switchInApp.setChecked(ClassSharedPreference.getInstance().getNotiStatusValue());
            switchEmail.setChecked(ClassSharedPreference.getInstance().getEmailStatusValue());
            switchMessage.setChecked(ClassSharedPreference.getInstance().getMessageStatusValue());
        } else {

            // The shortcut modes swap the notification block for the shortcut block; modes 1 and 2
            // share the same nine switches.
            findViewById(R.id.id_linear_app_shortcuts).setVisibility(View.VISIBLE);
            findViewById(R.id.id_linear_noti).setVisibility(View.GONE);

            SwitchCompat mQR = findViewById(R.id.id_switch_qr);
            mQR.setOnCheckedChangeListener(this);
            SwitchCompat mHospitals = findViewById(R.id.id_switch_hospital);
            mHospitals.setOnCheckedChangeListener(this);
            SwitchCompat mFindUser = findViewById(R.id.id_switch_search_user);
            mFindUser.setOnCheckedChangeListener(this);
            SwitchCompat mFacialSearch = findViewById(R.id.id_switch_search_facial);
            mFacialSearch.setOnCheckedChangeListener(this);
            SwitchCompat mFileCreate = findViewById(R.id.id_switch_records_add);
            mFileCreate.setOnCheckedChangeListener(this);
            SwitchCompat mFileAttach = findViewById(R.id.id_switch_records_attach);
            mFileAttach.setOnCheckedChangeListener(this);
            SwitchCompat mVitalsAdd = findViewById(R.id.id_switch_vitals_add);
            mVitalsAdd.setOnCheckedChangeListener(this);
            SwitchCompat mVitalsExplore = findViewById(R.id.id_switch_vitals_explore);
            mVitalsExplore.setOnCheckedChangeListener(this);
            SwitchCompat mEmergency = findViewById(R.id.id_switch_profile);
            mEmergency.setOnCheckedChangeListener(this);

            // Mode 1 loads the app shortcut preferences; any other non-zero value reaches the else
            // branch and loads the home shortcut ones.
            if (mode == 1) {

                mQR.setChecked(ClassSharedPreference.getInstance().getShortcutsSearchQr());
                mHospitals.setChecked(ClassSharedPreference.getInstance().getShortcutsSearchHospital());
                mFindUser.setChecked(ClassSharedPreference.getInstance().getShortcutsSearchUser());
                mFacialSearch.setChecked(ClassSharedPreference.getInstance().getShortcutsSearchFacial());
                mFileCreate.setChecked(ClassSharedPreference.getInstance().getShortcutsRecordCreate());
                mFileAttach.setChecked(ClassSharedPreference.getInstance().getShortcutsRecordFileAttach());
                mVitalsAdd.setChecked(ClassSharedPreference.getInstance().getShortcutsVitalsAdd());
                mVitalsExplore.setChecked(ClassSharedPreference.getInstance().getShortcutsVitalsExplore());
                mEmergency.setChecked(ClassSharedPreference.getInstance().getShortcutsEmergency());
            } else {

                mQR.setChecked(ClassSharedPreference.getInstance().getHomeShortcutsSearchQr());
                mHospitals.setChecked(ClassSharedPreference.getInstance().getHomeShortcutsSearchHospital());
                mFindUser.setChecked(ClassSharedPreference.getInstance().getHomeShortcutsSearchUser());
                mFacialSearch.setChecked(ClassSharedPreference.getInstance().getHomeShortcutsSearchFacial());
                mFileCreate.setChecked(ClassSharedPreference.getInstance().getHomeShortcutsRecordCreate());
                mFileAttach.setChecked(ClassSharedPreference.getInstance().getHomeShortcutsRecordFileAttach());
                mVitalsAdd.setChecked(ClassSharedPreference.getInstance().getHomeShortcutsVitalsAdd());
                mVitalsExplore.setChecked(ClassSharedPreference.getInstance().getHomeShortcutsVitalsExplore());
                mEmergency.setChecked(ClassSharedPreference.getInstance().getHomeShortcutsEmergency());
            }

        }

    }

    private void setupActionBar() {
        // Starts from the notification title as a default, then each branch sets the title for the
        // current mode. The bar may be null, and analytics is logged either way.
        ActionBar bar = HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_notification_setting, this);

        if (mode == COME_FROM_NOTI) {
            if (bar != null) {
                bar.setTitle(R.string.string_activity_name_notification_setting);
            }

            AnalyticsFirebase.getInstance(this).callLogActivity(getString(R.string.string_activity_name_notification_setting));
        } else if (mode == 2) {
            if (bar != null) {
                bar.setTitle(R.string.string_activity_name_home_shortcuts);
            }

            AnalyticsFirebase.getInstance(this).callLogActivity(getString(R.string.string_activity_name_home_shortcuts));
        } else {

            // Mode 1 and any unexpected value fall here and use the shortcut settings title.
            if (bar != null) {
                bar.setTitle(R.string.string_activity_name_shortcuts_setting);
            }

            AnalyticsFirebase.getInstance(this).callLogActivity(getString(R.string.string_activity_name_shortcuts_setting));

        }
    }

    /**
     * Shows a progress dialog and builds a request whose path ends in the setting id: 1 for email,
     * 2 for message and 3 for in-app, as sent by onCheckedChanged. On success the dialog closes,
     * and for ids 1 and 2 the requested state is written to preferences again; id 3 only closes
     * the dialog. Failure goes to ChildErrorListener, which can call this method again with the
     * same arguments.
     */
    final void updateSetting(final int settingId, final boolean enabled) {
        utility.showProgressDialog();
        request = new VolleyNetworkRequest(1, "https://api.app.example/user/api/setting/" + settingId, null,
                new VolleyResponse.Listener<Integer>() {
                    @Override
                    public void onResponse(Integer response) {
                        if (settingId == 2) {
                            if (enabled) {
                                ClassSharedPreference.getInstance().setMessageStatus(true);
                            } else {
                                ClassSharedPreference.getInstance().setMessageStatus(false);
                            }
                        } else if (settingId == 1) {
                            if (enabled) {
                                ClassSharedPreference.getInstance().setEmailStatus(true);
                            } else {
                                ClassSharedPreference.getInstance().setEmailStatus(false);
                            }
                        }
                        // Closes the dialog opened at the start of updateSetting; on failure
                        // ChildErrorListener closes it instead.
                        utility.closeProgressDialog();
                    }
                }, new ChildErrorListener(this, settingId, enabled));
        // The request is queued through VolleyNeeds and held in the field that cancelRequest reads.
        VolleyNeeds.getInstance().setVolleyExtraCalls(request);
    }

    @Override
    public void onBackPressed() {
        // Cancels the pending update before the activity finishes.
        cancelRequest();
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each case acts only when isChecked differs from the stored value. This filters out the
        // setChecked calls made during setup and any repeated event for the same state.
        switch (buttonView.getId()) {
            case R.id.id_switch_message:

                // The preference is written before updateSetting runs, so the stored value already
                // matches the switch while the request is pending.
                if (isChecked != ClassSharedPreference.getInstance().getMessageStatusValue()) {

                    ClassSharedPreference.getInstance().setMessageStatus(isChecked);
                    updateSetting(2, isChecked);
                }
                break;

            case R.id.id_switch_email:

                if (isChecked != ClassSharedPreference.getInstance().getEmailStatusValue()) {

                    ClassSharedPreference.getInstance().setEmailStatus(isChecked);
                    updateSetting(1, isChecked);
                }

                break;

            case R.id.id_switch_in_app:

                if (isChecked != ClassSharedPreference.getInstance().getNotiStatusValue()) {

                    // In-app notifications use id 3. The success branch of updateSetting writes no
                    // preference for this id, so this line is the only write.
                    ClassSharedPreference.getInstance().setNotifcationStatus(isChecked);
                    updateSetting(3, isChecked);

                }
                break;

            case R.id.id_switch_qr:

                // The ternary picks the stored flag to compare with: the app shortcut flag in mode
                // 1, the home one otherwise. Example: in mode 2 with the home QR flag stored as
                // false, isChecked true passes the guard, so the QR shortcut is created and the
                // flag is set.
                if(mode== 1?(isChecked!=ClassSharedPreference.getInstance().getShortcutsSearchQr()):(isChecked!=ClassSharedPreference.getInstance().getHomeShortcutsSearchQr())){
                    if(isChecked){
                        // The label and mode go to SetShortcuts, and the setter below also
                        // receives mode, so both the shortcut and the stored flag follow the
                        // current panel.
                        shortcuts.createShortcuts(this,"QR Scanner",mode);
                    }else {
                        shortcuts.removeShortcuts(this,"QR Scanner",mode);
                    }
                    ClassSharedPreference.getInstance().setShortcutsSearchQR(isChecked,mode);
                }
                break;

            case R.id.id_switch_search_user:

                if(mode== 1?(isChecked!=ClassSharedPreference.getInstance().getShortcutsSearchUser()):(isChecked!=ClassSharedPreference.getInstance().getHomeShortcutsSearchUser())){
                    if(isChecked){
                        shortcuts.createShortcuts(this,"Find User",mode);
                    }else {
                        shortcuts.removeShortcuts(this,"Find User",mode);
                    }
                    ClassSharedPreference.getInstance().setShortcutsSearchUser(isChecked,mode);
                }

                break;

            case R.id.id_switch_hospital:

                if(mode== 1?(isChecked!=ClassSharedPreference.getInstance().getShortcutsSearchHospital()):(isChecked!=ClassSharedPreference.getInstance().getHomeShortcutsSearchHospital())){
                    if(isChecked){
                        shortcuts.createShortcuts(this,"Hospitals",mode);
                    }else {
                        shortcuts.removeShortcuts(this,"Hospitals",mode);
                    }
                    ClassSharedPreference.getInstance().setShortcutsSearchHospital(isChecked,mode);
                }

                break;

            case R.id.id_switch_search_facial:

                if(mode== 1?(isChecked!=ClassSharedPreference.getInstance().getShortcutsSearchFacial()):(isChecked!=ClassSharedPreference.getInstance().getHomeShortcutsSearchFacial())){
                    if(isChecked){
                        shortcuts.createShortcuts(this,"Facial Recognizer",mode);
                    }else {
                        shortcuts.removeShortcuts(this,"Facial Recognizer",mode);
                    }
                    ClassSharedPreference.getInstance().setShortcutsSearchFacial(isChecked,mode);
                }

                break;

            case R.id.id_switch_records_add:

                if(mode== 1?(isChecked!=ClassSharedPreference.getInstance().getShortcutsRecordCreate()):(isChecked!=ClassSharedPreference.getInstance().getHomeShortcutsRecordCreate())){
                    if(isChecked){
                        shortcuts.createShortcuts(this,"New Record",mode);
                    }else {
                        shortcuts.removeShortcuts(this,"New Record",mode);
                    }
                    ClassSharedPreference.getInstance().setShortcutsRecordCreate(isChecked,mode);
                }

                break;

            case R.id.id_switch_records_attach:

                if(mode== 1?(isChecked!=ClassSharedPreference.getInstance().getShortcutsRecordFileAttach()):(isChecked!=ClassSharedPreference.getInstance().getHomeShortcutsRecordFileAttach())){
                    if(isChecked){
                        shortcuts.createShortcuts(this,"Attach File",mode);
                    }else {
                        shortcuts.removeShortcuts(this,"Attach File",mode);
                    }
                    ClassSharedPreference.getInstance().setShortcutsRecordFileAttach(isChecked,mode);
                }

                break;

            case R.id.id_switch_vitals_add:

                if(mode== 1?(isChecked!=ClassSharedPreference.getInstance().getShortcutsVitalsAdd()):(isChecked!=ClassSharedPreference.getInstance().getHomeShortcutsVitalsAdd())){
                    if(isChecked){
                        shortcuts.createShortcuts(this,"Add Vitals",mode);
                    }else {
                        shortcuts.removeShortcuts(this,"Add Vitals",mode);
                    }
                    ClassSharedPreference.getInstance().setShortcutsVitalsAdd(isChecked,mode);
                }

                break;

            case R.id.id_switch_vitals_explore:

                if(mode== 1?(isChecked!=ClassSharedPreference.getInstance().getShortcutsVitalsExplore()):(isChecked!=ClassSharedPreference.getInstance().getHomeShortcutsVitalsExplore())){
                    // Unlike the other shortcut cases, this one stores the flag before creating or
                    // removing the shortcut.
                    ClassSharedPreference.getInstance().setShortcutsVitalsExplore(isChecked,mode);

                    if(isChecked){
                        shortcuts.createShortcuts(this,"Explore Vitals",mode);
                    }else {
                        shortcuts.removeShortcuts(this,"Explore Vitals",mode);
                    }


                }

                break;


            case R.id.id_switch_profile:

                if(mode== 1?(isChecked!=ClassSharedPreference.getInstance().getShortcutsEmergency()):(isChecked!=ClassSharedPreference.getInstance().getHomeShortcutsEmergency())){
                    if(isChecked){
                        shortcuts.createShortcuts(this,"Emergency",mode);
                    }else {
                        shortcuts.removeShortcuts(this,"Emergency",mode);
                    }
                    ClassSharedPreference.getInstance().setShortcutsEmergency(isChecked,mode);
                }

                break;


        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes the activity, and super is still called for every item.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


}
