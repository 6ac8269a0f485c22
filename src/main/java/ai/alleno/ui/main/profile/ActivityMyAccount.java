/*
 * Shows the signed-in user's profile and offers change password, forgot password, logout, email
 * verification and editing. The profile arrives as an intent extra, and without it the activity
 * finishes at once. Saved state can replace it after recreation, and so can a callback registered
 * with the edit screen. Because onResume re-renders from the field each time, whichever profile is
 * current is shown when the screen returns to the front.
 */
package ai.alleno.ui.main.profile;

import ai.alleno.R;
import ai.alleno.apis.VolleyCommonApis;
import ai.alleno.dialogs.DialogCommonStuff;
import ai.alleno.interfaces.CustomDialogInterface;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.ui.profile.ModelProfile;
import ai.alleno.models.utility.ModelAddress;
import ai.alleno.ui.common.ActivityChangePassword;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.helpers.HelperLogout;
import ai.alleno.utils.helpers.HelperTime;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.lib.CustomAlertDialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class ActivityMyAccount extends AppCompatActivity {
    /**
     * Set from the intent extra, from saved state under "S", or from the edit-screen callback;
     * cleared in onDestroy.
     */
    private ModelProfile profile;

    /**
     * Rewrites the views from the current profile on every call. The address and verify rows are
     * toggled both ways, while other rows are only filled or hidden.
     */
    private void showProfile() {
        TextView nameTv = findViewById(R.id.id_text_name);
        TextView emailTv = findViewById(R.id.id_text_email);
        TextView mobileTv = findViewById(R.id.id_text_contact);
        TextView genderTv = findViewById(R.id.id_text_gender);
        TextView addressTv = findViewById(R.id.id_text_address);
        TextView dobTv = findViewById(R.id.id_text_dob);

        String time;
        // A null date of birth leaves the date text as it already was.
        if (profile.getDob() != null) {
            time = HelperTime.getInstance().getDateInFormat(profile.getDob());
            dobTv.setText(time);
        }
        nameTv.setText(profile.getName());

        // Country code 1 and number 5551234 show as "+1 - 5551234"; a null number hides the
        // contact row.
        if (profile.getNumber() != null)
            mobileTv.setText("+" + profile.getCountryCode() + " - " + profile.getNumber());
        else
            findViewById(R.id.id_linear_contact).setVisibility(View.GONE);

        if (profile.getEmail() != null) {
            emailTv.setText(profile.getEmail());
            // An unverified email turns the error color and opens the verify dialog when tapped.
            // The color set here is replaced by the block further down.
            if (!profile.isVerified()) {
                emailTv.setTextColor(getResources().getColor(R.color.colorErrorMessage));
                emailTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new DialogCommonStuff(ActivityMyAccount.this).startDialogEmailVerify();
                    }
                });
            } else emailTv.setTextColor(getResources().getColor(R.color.colorTextBlack));
        } else {
            findViewById(R.id.id_view_email).setVisibility(View.GONE);
            findViewById(R.id.id_linear_email).setVisibility(View.GONE);
        }

        // 3 shows other, 2 shows female, and any other value, 0 or 1 included, shows male.
        if (profile.getGender() == 3)
            genderTv.setText(R.string.string_text_gender_other);
        else if (profile.getGender() == 2)
            genderTv.setText(R.string.string_text_gender_female);
        else genderTv.setText(R.string.string_text_gender_male);


        // A null or empty street hides the row. A state of exactly "NA" is left out, e.g. Main St,
        // Springfield, NA, US shows as "Main St, Springfield, US".
        if (profile.getModelAddress().getStreet() != null &&
                !profile.getModelAddress().getStreet().equals("")) {
            ModelAddress address = profile.getModelAddress();
            if (address.getState().equals("NA"))
                addressTv.setText(address.getStreet() + ", " + address.getCity() + ", " + address.getCountry());
            else
                addressTv.setText(address.getStreet() + ", " + address.getCity() + ", " + address.getState() + ", " + address.getCountry());
            findViewById(R.id.id_linear_address).setVisibility(View.VISIBLE);
        } else findViewById(R.id.id_linear_address).setVisibility(View.GONE);


        // This row is only made visible here, never hidden.
        if (profile.getModelMyDoctorType() != null) {
            findViewById(R.id.id_view_type).setVisibility(View.VISIBLE);
            findViewById(R.id.id_linear_type).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.id_text_type)).setText("" + profile.getModelMyDoctorType().getTitle());
        }
        // Runs after the email block, so its colors win: a verified email ends up
        // colorTextBlackTwo. It also shows the verify button only while unverified.
        if (!profile.isVerified()) {
            emailTv.setTextColor(getResources().getColor(R.color.colorErrorMessage));
            findViewById(R.id.id_button_verify).setVisibility(View.VISIBLE);
        } else {
            emailTv.setTextColor(getResources().getColor(R.color.colorTextBlackTwo));
            findViewById(R.id.id_button_verify).setVisibility(View.GONE);
        }
    }

    private void setupActionBar() {
        setSupportActionBar((Toolbar) findViewById(R.id.id_app_bar));
        HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_my_account, this);
    }

    /**
     * Reads the same "S" key that onSaveInstanceState writes.
     */
    private void restoreProfile(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            profile = savedInstanceState.getParcelable("S");
        }
    }

    public void onClickChange(View view) {
        startActivity(new Intent(this, ActivityChangePassword.class));
    }

    public void onClickFinger(View view) {
    }

    public void onClickForgot(View view) {
        startActivity(new Intent(this, ActivityForgotPass.class));
    }

    /**
     * Logs out only on the positive button and then dismisses the dialog; the negative button
     * closes the dialog itself.
     */
    public void onClickLogout(View view) {
        new CustomAlertDialog(this).setAutoCancelable().setMessage(R.string.string_are_you_want_to_logout).
                setPositiveButton(R.string.string_button_name_logout, new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog dialog) {
                        new HelperLogout(ActivityMyAccount.this).logMeOut(1);
                        dialog.dismiss();
                    }
                }).setAutoNegativeButton(R.string.string_button_name_no).show();
    }

    /**
     * Logs an analytics event and calls the verify API; the callback hides the button whatever
     * status it gets.
     */
    public void onClickVerify(View view) {
        AnalyticsFirebase.getInstance(this).callProfileActions("EmailVerify");
        new VolleyCommonApis(this).startVolleyToEmailVerify(new InterfaceParentApi.SetEmailApiResponse() {
            @Override
            public void getEmailApiResponse(int status) {
                findViewById(R.id.id_button_verify).setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsFirebase.getInstance(this).callLogActivity(ActivityMyAccount.class.getSimpleName());
        setContentView(R.layout.main_my_account);
        // The assignment sits inside the test; a missing extra finishes at once and skips the
        // setup below.
        if ((profile = getIntent().getParcelableExtra("13")) == null) {
            finish();
        } else {
            setupActionBar();
            // The callback only replaces the field, and the next onResume renders the new profile.
            ActivityProfilePublicEdit.bindListenerMyAccount(new InterfaceParentHelpers.InterfaceProfile() {
                @Override
                public void getProfileResponse(ModelProfile profile, boolean isUpdated) {
                    ActivityMyAccount.this.profile = profile;
                }
            });
            findViewById(R.id.id_button_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsFirebase.getInstance(ActivityMyAccount.this).callProfileActions("Edit");
                    startActivity(new Intent(ActivityMyAccount.this, ActivityProfilePublicEdit.class)
                            .putExtra("13", profile));
                }
            });
            // Runs last, so after recreation a saved profile overrides the intent extra.
            restoreProfile(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        profile = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow finishes the screen, and the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rendering here, not in onCreate, makes changes from the edit screen show once the user
        // comes back.
        showProfile();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("S", profile);
    }
}
