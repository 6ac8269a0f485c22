/*
 * Collects a phone number with its dialing code and posts it to request a password-reset OTP, then
 * drives the next two screens of the reset flow. A successful response opens ActivityForgotOtp
 * with request code 0. On success that screen returns a model, which is forwarded to
 * ActivityForgotChange with request code 1, and success there ends this screen with a toast. One
 * ModelForgotPassword instance carries the state: onCreate creates it, setupCountryCode and the
 * country picker set its code, submit sets the number, and the response adds the token before it
 * is passed on. Any pending request is closed on back press, on the back button and on destroy.
 */
package ai.alleno.ui.launch.others.forgot;

import ai.alleno.R;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.ui.launch.ModelForgotPassword;
import ai.alleno.models.utility.ModelDialog;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.ui.common.ActivityContactUs;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.lib.CountryPicker;
import ai.alleno.utils.myapplication.MyApplication;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

public class ActivityForgot extends AppCompatActivity {

    private UtilityClass utility;
    private ModelForgotPassword model;
    private CountryPicker countryPicker;
    private EditText numberEdit;
    private CustomTextView countryCodeText;
    /**
     * Holds the most recent OTP request so cancelRequest can close it; each requestOtp call
     * replaces it.
     */
    private VolleyJsonObjectRequest request;

    /**
     * Runs on every exit path (system back, on-screen back, destroy), so a pending OTP request is
     * closed when the screen goes away.
     */
    private void cancelRequest() {
        VolleyCancel.closeDefaultObject(request);
        model = null;
    }

    private void setupCountryCode() {
        // A stored country code that the picker recognises is used with a 20-character limit;
        // otherwise the code falls back to 91 with a 10-character limit, so the label then reads
        // "+91". This needs model, utility and countryPicker to exist, which is why onCreate calls
        // it last.
        ModelDialog dialog = countryPicker.findCountryData(ClassSharedPreference.getInstance().getCountryCode());
        numberEdit = findViewById(R.id.id_edit_number);
        if (dialog != null) {
            model.setCode(dialog.getCountryCode());
            utility.setEditTextMaxLength(numberEdit, 20);
        } else {
            utility.setEditTextMaxLength(numberEdit, 10);
            model.setCode(91);
        }
        countryCodeText = findViewById(R.id.id_country_code);
        countryCodeText.setText("+" + model.getCode());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the keyboard on every touch before normal dispatch, so tapping anywhere on the
        // screen dismisses it.
        utility.hideSoftKeyboard();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the OTP screen started from handleResponse. On RESULT_OK its returned
        // model, under the same extra key, is passed to the change screen as request 1. Other
        // result codes do nothing.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                ModelForgotPassword model = data.getParcelableExtra("13");
                startActivityForResult(new Intent(this, ActivityForgotChange.class)
                        .putExtra("13", model), 1);
            }
        } else if (requestCode == 1) {
            // Request 1 returning RESULT_OK means the password was changed, so the flow ends here
            // with a toast.
            if (resultCode == RESULT_OK) {
                L.toast(this, R.string.string_snack_bar_password_change, Toast.LENGTH_LONG);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        cancelRequest();
        super.onBackPressed();
    }

    public void onClickBack(View view) {
        cancelRequest();
        finish();
    }

    public void onClickContactUs(View view) {
        startActivity(new Intent(this, ActivityContactUs.class).putExtra
                ("10", getString(R.string.string_activity_name_contact_us)));
    }

    public void onClickCountry(View view) {
        // A chosen country updates the label, the model code and the length limit. Code 91 gets 10
        // characters and any other code 20, so picking a code of 44 allows 20.
        countryPicker.bindListener(new InterfaceParentHelpers.CountryPicker() {
            @Override
            public void getData(ModelDialog modelCountry) {
                countryCodeText.setText(modelCountry.getCountryCodeWithPlus());
                int code = modelCountry.getCountryCode();
                model.setCode(code);
                if (code == 91) {
                    utility.setEditTextMaxLength(numberEdit, 10);
                } else {
                    utility.setEditTextMaxLength(numberEdit, 20);
                }
            }
        }).show();
    }

    public void onClickSubmit(View view) {
        utility.hideKeyboard(numberEdit);
        // The connectivity check comes first and validation runs only when it passes. The number
        // is stored only when both pass, and requestOtp reads it right after.
        if (CheckConnection.checkConnection(this))
            if (validateNumber()) {
                model.setNumber(numberEdit.getText().toString());
                requestOtp();
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_activity_forgot);
        AnalyticsFirebase.getInstance(this).callLogActivity(ActivityForgot.class.getSimpleName());
        model = new ModelForgotPassword();
        utility = new UtilityClass(this);
        countryPicker = new CountryPicker(this);
        setupCountryCode();
    }

    @Override
    protected void onDestroy() {
        cancelRequest();
        super.onDestroy();
    }

    /**
     * True only when the key exists and is not JSON null, so the getBoolean and getString calls
     * that follow do not throw on a missing key.
     */
    private boolean dataCheck(JSONObject response, String what) {
        return response != null && response.has(what) && !response.isNull(what);
    }

    private void handleResponse(JSONObject response) {
        try {
            // With status true and a token, the token is stored and the OTP screen opens; with
            // status true and no token, nothing happens. With status false, the server message is
            // shown, or else a generic error whose retry resends requestOtp with the same model. A
            // missing status or a JSONException is silently ignored.
            if (response != null && dataCheck(response, "status")) {
                if (response.getBoolean("status")) {
                    if (dataCheck(response, "token")) {
                        L.toast(this, R.string.string_toast_otp_sent);
                        model.setToken(response.getString("token"));
                        startActivityForResult(new Intent(this, ActivityForgotOtp.class)
                                .putExtra("13", model), 0);
                    }
                } else if (dataCheck(response, "message")) {
                    MySnackBar.showSnackBarForMessage(this, response.getString("message"));
                } else {
                    MySnackBar.showSnackBarForMessage(this, R.string.connection_something_went_wrong,
                            R.string.string_button_name_try_again, new InterfaceParentHelpers.InterfaceClick() {
                                @Override
                                public void getOnClick() {
                                    requestOtp();
                                }
                            });
                }
            }
        } catch (JSONException ignored) {
        }
    }

    private void requestOtp() {
        // The progress dialog opened here is closed in both the success and the error callback.
        utility.showProgressDialog();
        MyApplication.getInstance().setAndRefreshVolleyHeaderCredentials();
        StringBuilder builder = new StringBuilder();
        builder.append("https://api.app.example/user/api/postforgotpassword");
        // The code and number are appended as path segments, so code 91 and number 9876543210 make
        // the endpoint end in /91/9876543210. No body is sent.
        builder.append("/").append(model.getCode());
        builder.append("/").append(model.getNumber());
        // method 1 is POST
        request = new VolleyJsonObjectRequest(1, builder.toString(), null,
                new VolleyResponse.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        utility.closeProgressDialog();
                        handleResponse(response);
                    }
                }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int code, String message) {
                utility.closeProgressDialog();
                UtilityVolley.setVolleyErrorSnack(ActivityForgot.this, code, message);
            }
        }
        );
        // Hands the request to the shared Volley helper; results come back through the two
        // listeners above.
        VolleyNeeds.getInstance().setVolleyExtraCalls(request);
    }

    private boolean validateNumber() {
        // The checker returns true when the number is invalid for the current code. The contact
        // container's selected state is set on error and cleared on success.
        boolean error = utility.checkContactEditTextEmpty(null, numberEdit, model.getCode());
        if (error) {
            numberEdit.setTextColor(getResources().getColor(R.color.colorWhite));
            findViewById(R.id.id_linear_contact).setSelected(true);
            return false;
        }
        numberEdit.setTextColor(getResources().getColor(R.color.colorWhite));
        findViewById(R.id.id_linear_contact).setSelected(false);
        return true;
    }

}
