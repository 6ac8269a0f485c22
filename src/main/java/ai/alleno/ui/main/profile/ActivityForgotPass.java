/*
 * Runs the forgot-password flow for an account that is already signed in. The phone number and
 * country code come locked from shared preferences, and a submit sends them in the path of a POST
 * request. A reply with a true status and a token stores the token in the shared model and opens
 * the OTP screen. The model returned from that screen is passed to the change-password screen, and
 * success there finishes this activity. Back, the toolbar back action and destroy all cancel the
 * pending request and drop the model.
 */
package ai.alleno.ui.main.profile;

import ai.alleno.R;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.ui.launch.ModelForgotPassword;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.ui.launch.others.forgot.ActivityForgotChange;
import ai.alleno.ui.launch.others.forgot.ActivityForgotOtp;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

public class ActivityForgotPass extends AppCompatActivity {
    /**
     * Carries the country code, number and token from screen to screen; created in onCreate and
     * set to null by cancelRequest.
     */
    private ModelForgotPassword forgotPasswordModel;
    private VolleyJsonObjectRequest forgotRequest;
    private UtilityClass utilityHelper;
    private EditText numberField;

    /**
     * Closes the in-flight request through the Volley helper and releases the model, so it must
     * not run while the flow still needs the model.
     */
    private void cancelRequest() {
        VolleyCancel.closeDefaultObject(forgotRequest);
        forgotPasswordModel = null;
    }

    /**
     * True only when the key exists and is not JSON null, e.g. {"status":null} gives false, so no
     * later getter meets a null.
     */
    private boolean dataCheck(JSONObject jsonObject, String key) {
        return jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key);
    }

    private void setupViews() {
        numberField = findViewById(R.id.id_edit_number);
        // The field is disabled, so the number read in onClickSubmit is always the stored contact.
        numberField.setEnabled(false);
        numberField.setText(ClassSharedPreference.getInstance().getContact());
        // The code has to go into the model here, because onClickSubmit sets only the number and
        // sendForgotRequest builds the URL from both.
        forgotPasswordModel.setCode(ClassSharedPreference.getInstance().getCountryCode());
        ((TextView) findViewById(R.id.id_country_code)).setText("+" + forgotPasswordModel.getCode());
        // Hides two views of the launch layout, leaving only the locked number and its code.
        findViewById(R.id.id_linear_bottom).setVisibility(View.GONE);
        findViewById(R.id.id_image_arrow).setVisibility(View.GONE);
    }

    /**
     * No status key means nothing is shown. A true status with a token shows a toast and opens the
     * OTP screen under request code 0. A false status shows the server message, or a retry
     * snackbar that sends the request again. JSON errors are swallowed.
     */
    private void handleResponse(JSONObject response) {
        try {
            if (response != null && dataCheck(response, "status")) {
                if (response.getBoolean("status")) {
                    if (dataCheck(response, "token")) {
                        L.toast(this, R.string.string_toast_otp_sent);
                        forgotPasswordModel.setToken(response.getString("token"));
                        startActivityForResult(new Intent(this, ActivityForgotOtp.class).
                                putExtra("13", forgotPasswordModel), 0);
                    }
                } else if (dataCheck(response, "message"))
                    MySnackBar.showSnackBarForMessage(this, response.getString("message"));
                else MySnackBar.showSnackBarForMessage(this,
                        R.string.connection_something_went_wrong, R.string.string_button_name_try_again, new InterfaceParentHelpers.InterfaceClick() {
                            @Override
                            public void getOnClick() {
                                sendForgotRequest();
                            }
                        });
            }
        } catch (JSONException ignored) {
        }
    }

    private void sendForgotRequest() {
        utilityHelper.showProgressDialog();
        // Code and number go into the path with no body, e.g. code 91 and number 9876543210 end
        // the URL with /91/9876543210.
        String url = "https://api.service.example/user/api/postforgotpassword/" + forgotPasswordModel.getCode() + "/" + forgotPasswordModel.getNumber();
        // method 1 = POST
        forgotRequest = new VolleyJsonObjectRequest(1, url, null,
                new VolleyResponse.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The progress dialog is closed on both the success and error paths before
                        // the result is handled.
                        utilityHelper.closeProgressDialog();
                        handleResponse(response);
                    }
                }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
                utilityHelper.closeProgressDialog();
                UtilityVolley.setVolleyErrorSnack(ActivityForgotPass.this, errorCode, errorMessage);
            }
        });
        // Hands the built request to the shared VolleyNeeds instance; the field keeps it so
        // cancelRequest can close it.
        VolleyNeeds.getInstance().setVolleyExtraCalls(forgotRequest);
    }

    // 0: OTP screen returned, go on to change the password; 1: password changed
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                // Forwards the model the OTP screen returned in its result, not the local one,
                // under the same extra key.
                startActivityForResult(new Intent(this, ActivityForgotChange.class).
                        putExtra("13", (ModelForgotPassword) data.getParcelableExtra("13")), 1);
            }
        } else if (requestCode == 1) if (resultCode == Activity.RESULT_OK) {
            L.toast(this, R.string.string_snack_bar_password_change, 1);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Cancels before leaving so a late reply cannot show dialogs or open the OTP screen.
        cancelRequest();
        super.onBackPressed();
    }

    public void onClickBack(View view) {
        cancelRequest();
        finish();
    }

    public void onClickContactUs(View view) {
    }

    public void onClickCountry(View view) {
    }

    public void onClickSubmit(View view) {
        // The keyboard is hidden even when the connection check fails and nothing is sent.
        utilityHelper.hideKeyboard(numberField);
        if (CheckConnection.checkConnection(this)) {
            forgotPasswordModel.setNumber(numberField.getText().toString());
            sendForgotRequest();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_activity_forgot);
        AnalyticsFirebase.getInstance(this).callLogActivity(ActivityForgotPass.class.getSimpleName());
        // Must come before setupViews, which writes the country code into this model.
        forgotPasswordModel = new ModelForgotPassword();
        utilityHelper = new UtilityClass(this);
        setupViews();
    }

    @Override
    protected void onDestroy() {
        cancelRequest();
        super.onDestroy();
    }
}
