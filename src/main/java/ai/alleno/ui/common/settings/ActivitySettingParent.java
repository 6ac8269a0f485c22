/*
 * Builds the main settings screen: a speech toggle, rows that open other screens or confirmation
 * dialogs, and direct actions such as clearing downloaded files and attachments. Each time it is
 * created, it also rewrites the four stored chat greeting messages using the user's first name.
 * Clearing the chat goes through a network request whose success notifies a statically bound
 * listener and wipes the DBMonster rows. Returning from the language screen with success refreshes
 * home through the same listener and restarts this activity. The three ActivitySettingChild modes
 * are opened with the "14" extra set to 0, 1 or 2.
 */
package ai.alleno.ui.common.settings;

import ai.alleno.R;
import ai.alleno.database.DBDownloadingFiles;
import ai.alleno.database.DBMonster;
import ai.alleno.database.DBRecordAttachment;
import ai.alleno.interfaces.CustomDialogInterface;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.ui.common.ActivityChangePassword;
import ai.alleno.ui.common.LanguageActivity;
import ai.alleno.ui.launch.others.forgot.ActivityForgot;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.helpers.HelperLogout;
import ai.alleno.utils.helpers.HelperRemoveDust;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.lib.CustomAlertDialog;
import ai.alleno.utils.utility.UtilityClass;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import tk.zalmelix.volley.classes.VolleyNetworkRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

public class ActivitySettingParent extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Static, so it outlives activity instances, including the one relaunched after a language
     * change. bindListener must be called before a chat clear succeeds or a language result
     * arrives, since both paths call it without a null check.
     */
    private static InterfaceParentApi.InterfaceSettingClearDB clearListener;
    /**
     * Kept so that onBackPressed can cancel a pending clear request.
     */
    private VolleyNetworkRequest request;

    public static void bindListener(InterfaceParentApi.InterfaceSettingClearDB listener) {
        clearListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsFirebase.getInstance(this).callLogActivity(ActivitySettingParent.class.getSimpleName());
        setContentView(R.layout.common_activity_setting_parent);
        setupPlaceholder();
        setupActionBar();
        setupViews();
    }

    private void setupPlaceholder() {
    }

    private void setupViews() {

        SwitchCompat speechSwitch = findViewById(R.id.id_switch_speech);
        // The stored state is applied before the listener is attached, so setup does not write it
        // back. After that, each toggle writes straight to preferences with no network call.
        speechSwitch.setChecked(ClassSharedPreference.getInstance().isSpeechEnabled());
        speechSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ClassSharedPreference.getInstance().setSpeechEnabled(isChecked);
            }
        });

        findViewById(R.id.id_linear_clear_junk).setOnClickListener(this);
        findViewById(R.id.id_linear_noti).setOnClickListener(this);
        findViewById(R.id.id_linear_intro).setOnClickListener(this);
        findViewById(R.id.id_linear_clear_chat).setOnClickListener(this);
        findViewById(R.id.id_linear_change_password).setOnClickListener(this);
        findViewById(R.id.id_linear_forgot_password).setOnClickListener(this);
        findViewById(R.id.id_linear_logout).setOnClickListener(this);
        findViewById(R.id.id_linear_change_language).setOnClickListener(this);
        findViewById(R.id.id_linear_app_shortcuts).setOnClickListener(this);

        // Rewrites greeting slots 0 to 3 every time this screen is created, so they pick up the
        // current first name and string resources. Newlines become <br>, and the name and the last
        // line are wrapped in bold font markup before the text passes through
        // HelperRemoveDust.handleToSaveIntoDB.
        DBMonster db = new DBMonster(this);
        db.updateZiniMessage(0, HelperRemoveDust.handleToSaveIntoDB(getString(R.string.string_message_chat_welcome_first) + " " + "<font color='#420e58'><b>" + ClassSharedPreference.getInstance().getFirstName() + "</b></font>"));

        db.updateZiniMessage(1, HelperRemoveDust.handleToSaveIntoDB(getString(R.string.string_message_chat_welcome_second).replaceAll("\n", "<br>")));

        db.updateZiniMessage(2, HelperRemoveDust.handleToSaveIntoDB(getString(R.string.string_message_chat_welcome_third).replaceAll("\n", "<br>")));

        db.updateZiniMessage(3, HelperRemoveDust.handleToSaveIntoDB(getString(R.string.string_message_chat_welcome_forth).replaceAll("\n", "<br>") + "<font color='#420e58'><b>" + getString(R.string.string_message_chat_welcome_fifth) + "</b></font>"));
    }

    private void setupActionBar() {
        HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_setting, this);
    }

    /**
     * Required by the implemented interface but left empty; the speech switch uses its own
     * anonymous listener.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    /**
     * Shows a progress dialog, then sends the request, and both outcomes close the dialog. Only a
     * success with clear set notifies clearListener and then deletes every DBMonster row; failure
     * leaves local data as it was. The one caller passes true with the clear-chat URL.
     */
    private void requestClear(final boolean clear, String url) {
        final UtilityClass utility = new UtilityClass(this);
        utility.showProgressDialog();
        request = new VolleyNetworkRequest(1, url, null,
                new VolleyResponse.Listener<Integer>() {
                    @Override
                    public void onResponse(Integer response) {
                        utility.closeProgressDialog();
                        if (clear) {
                            clearListener.getClearHit();
                            DBMonster database = new DBMonster(ActivitySettingParent.this);
                            database.deleteAllRows();
                        }
                    }
                }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int mErrorCode, String mErrorMsg) {
                utility.closeProgressDialog();
            }
        });
        VolleyNeeds.getInstance().setVolleyExtraCalls(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 99 is the request code used when opening LanguageActivity. On success the result is set
        // for the caller, home is refreshed through clearListener, and this screen finishes and
        // starts a new instance so its views are built again.
        if (requestCode == 99 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            clearListener.refreshHome();
            finish();
            startActivity(new Intent(ActivitySettingParent.this, ActivitySettingParent.class));
            setResult(RESULT_OK);
        }
    }

    @Override
    public void onBackPressed() {
        // Cancels a pending clear request, if any, before leaving.
        VolleyCancel.closeDefaultObject(request);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {


            case R.id.id_linear_noti:
                // COME_FROM_NOTI makes the child open its notification panel.
                startActivity(new Intent(this, ActivitySettingChild.class).putExtra("14", ActivitySettingChild.COME_FROM_NOTI));
                break;

            // Deletes the downloaded-file and attachment records at once, with no confirmation
            // dialog and no network call.
            case R.id.id_linear_clear_junk:
                new DBDownloadingFiles(this).deleteAll();
                new DBRecordAttachment(this).deleteAll();
                break;

            case R.id.id_linear_change_password:
                startActivity(new Intent(this, ActivityChangePassword.class));
                break;

            case R.id.id_linear_forgot_password:
                startActivity(new Intent(this, ActivityForgot.class));
                break;

            case R.id.id_linear_logout:
                // Logout runs only from the positive button; the negative button dismisses the
                // dialog on its own.
                new CustomAlertDialog(this)
                        .setAutoCancelable()
                        .setMessage(R.string.string_are_you_want_to_logout)
                        .setPositiveButton(R.string.string_button_name_logout, new CustomDialogInterface.OnClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog alertDialog) {
                                new HelperLogout(ActivitySettingParent.this).logMeOut(1);
                                alertDialog.dismiss();
                            }
                        })
                        .setAutoNegativeButton(R.string.string_button_name_no)
                        .show();
                break;

            case R.id.id_linear_change_language:
                // Started for a result so that onActivityResult can react to request code 99.
                startActivityForResult(new Intent(this, LanguageActivity.class), 99);
                break;


            case R.id.id_linear_app_shortcuts:

                // Mode 1 opens the app shortcut panel.
                startActivity(new Intent(this, ActivitySettingChild.class).putExtra("14", 1));
                break;

            case R.id.id_linear_clear_chat:
                new CustomAlertDialog(this)
                        .setAutoCancelable()
                        .setMessage(R.string.string_are_you_want_to_clear_chat)
                        .setPositiveButton(R.string.string_button_name_yes_want, new CustomDialogInterface.OnClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog alertDialog) {
                                requestClear(true, "https://api.app.example/user/api/clearchat");
                                alertDialog.dismiss();
                            }
                        })
                        .setAutoNegativeButton(R.string.string_button_name_no)
                        .show();
                break;

            case R.id.id_linear_intro:
                // Confirming only resets the intro slide flags in preferences; nothing else
                // happens here.
                new CustomAlertDialog(this)
                        .setTitle(getString(R.string.string_text_setting_intro_title))
                        .setTitle(R.string.string_are_you_want_to_start_intro)
                        .setAutoCancelable()
                        .setPositiveButton(R.string.string_button_name_yes_want, new CustomDialogInterface.OnClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog alertDialog) {
                                ClassSharedPreference.getInstance().resetIntroSlides();
                                alertDialog.dismiss();
                            }
                        })
                        .setAutoNegativeButton(R.string.string_button_name_no)
                        .setMessage(R.string.string_text_setting_intro)
                        .show();
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant for the first permission in the result, whatever the request code, opens
        // ActivitySettingChild in mode 2, the home shortcut panel; this is the only place in this
        // file that launches mode 2.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, ActivitySettingChild.class).putExtra("14", 2));
        }
    }

}
