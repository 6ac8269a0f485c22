/*
 * Collects a name, mobile number, email and message and posts them as JSON feedback. onCreate
 * creates the helper, model and country picker, wires the submit and country listeners, and then
 * bindViews fills the fields from saved preferences and sets the country code. On submit,
 * validateInputs copies the texts into model only when every check passes; the connection is then
 * checked before submitFeedback sends the request. countryCode is shared by the picker, the mobile
 * length limit and the request body. releaseRequests cancels the request fields and drops the
 * model on back and on destroy.
 */
package ai.alleno.ui.common;

import ai.alleno.R;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.other.ContactUsModel;
import ai.alleno.models.utility.ModelDialog;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.lib.CountryPicker;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.classes.VolleyNetworkRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

public class ActivityContactUs extends AppCompatActivity {

    private EditText nameField, mobileField, emailField;
    private VolleyJsonObjectRequest jsonRequest;
    private CountryPicker countryPicker;
    private ContactUsModel model;

    private CustomTextView countryCodeView;
    /**
     * Dialing code sent with the feedback and used to choose the mobile length limit; 91 is the
     * fallback.
     */
    private int countryCode = 91;
    /**
     * The request in flight, kept so a new submit or releaseRequests can cancel it.
     */
    private VolleyNetworkRequest networkRequest;
    private UtilityClass utility;

    protected void onCreate(Bundle b) {
        super.onCreate(b);
        AnalyticsFirebase.getInstance(this).callLogActivity(ActivityContactUs.class.getSimpleName());
        setContentView(R.layout.common_activity_feedback);
        utility = new UtilityClass(this);
        model = new ContactUsModel();
        countryPicker = new CountryPicker(this);
        setupToolbar();
        setupListeners();
        bindViews();
    }

    protected void onDestroy() {
        releaseRequests();
        super.onDestroy();
    }

    private void setupListeners() {
        findViewById(R.id.id_button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation fills model first. The connection check runs only after the inputs
                // pass, and with no connection a toast is shown instead of sending.
                if (validateInputs()) {
                    if (CheckConnection.checkConnection(ActivityContactUs.this)) {
                        submitFeedback();
                    } else {
                        L.toastCon(ActivityContactUs.this);
                    }
                }
            }
        });
        findViewById(R.id.id_linear_country).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap binds the listener again before showing the picker. The chosen country
                // updates the shown code, countryCode and the mobile limit: 10 characters for 91,
                // and 20 for any other code.
                countryPicker.bindListener(new InterfaceParentHelpers.CountryPicker() {
                    @Override
                    public void getData(ModelDialog modelDialog) {
                        countryCodeView.setText(modelDialog.getCountryCodeWithPlus());
                        countryCode = modelDialog.getCountryCode();
                        if (countryCode == 91) {
                            utility.setEditTextMaxLength(mobileField, 10);
                        } else {
                            utility.setEditTextMaxLength(mobileField, 20);
                        }
                    }
                }).show();
            }
        });
    }

    /**
     * Called from both onBackPressed and onDestroy. It cancels both held requests and drops the
     * model.
     */
    private void releaseRequests() {
        VolleyCancel.closeDefaultObject(networkRequest);
        VolleyCancel.closeDefaultObject(jsonRequest);
        model = null;
    }

    private void bindViews() {
        countryCodeView = findViewById(R.id.id_linear_country_code);
        nameField = findViewById(R.id.id_name);
        mobileField = findViewById(R.id.id_mobile);
        emailField = findViewById(R.id.id_email);
        // Prefills each field only when its saved value is non-null, so missing preferences leave
        // the layout's text in place.
        HashMap<String, String> data = ClassSharedPreference.getInstance().feedbackCredentials();
        if (data.get("mobile") != null) {
            mobileField.setText(data.get("mobile"));
        }
        if (data.get("name") != null) {
            nameField.setText(data.get("name"));
        }
        if (data.get("email") != null) {
            emailField.setText(data.get("email"));
        }
        // Restores the saved country through the picker's lookup; when the lookup finds nothing,
        // the code falls back to 91.
        ModelDialog dialog = countryPicker.findCountryData(ClassSharedPreference.getInstance().getCountryCode());
        if (dialog != null) {
            countryCode = dialog.getCountryCode();
        } else {
            countryCode = 91;
        }
        // The mobile field limit follows the restored country code: 10 characters for 91, else 20.
        utility.setEditTextMaxLength(mobileField, countryCode == 91 ? 10 : 20);
        // Shown with a leading plus, in the same form as getCountryCodeWithPlus.
        countryCodeView.setText("+" + countryCode);

    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.id_app_bar));
        // The title comes from intent extra "10" and is passed to the action bar helper.
        HelperActionBar.getActionBar(getSupportActionBar(), getIntent().getStringExtra("10"));
    }

    private void submitFeedback() {
        // The body is built from the validated model, and countryCode is sent as a number. A
        // JSONException is ignored, which leaves out any fields that were not yet put.
        JSONObject params = new JSONObject();
        try {
            params.put("name", model.getName());
            params.put("email", model.getEmail());
            params.put("mobile", model.getContact());
            params.put("countryCode", countryCode);
            params.put("message", model.getMessage());
        } catch (JSONException ignored) {
        }
        // Cancels an earlier request so that a retry does not leave two in flight.
        if (networkRequest != null) {
            networkRequest.cancel();
        }
        utility.showProgressDialog();
        networkRequest = new VolleyNetworkRequest(Request.Method.POST, "https://api.app.example/user/api/postfeedback",
                params.toString(), new VolleyResponse.Listener<Integer>() {
            @Override
            public void onResponse(Integer integer) {
                utility.closeProgressDialog();
                // Shows the success toast and closes the screen only when the response code passes
                // the check. Otherwise a snackbar offers a retry that rebuilds and resends the
                // request.
                if (VolleyNeeds.getInstance().checkResponseCode(integer)) {
                    L.toast(ActivityContactUs.this, getString(R.string.string_toast_success_sent), Toast.LENGTH_LONG);
                    finish();
                } else {
                    MySnackBar.showSnackBarForMessage(ActivityContactUs.this,
                            R.string.connection_something_went_wrong,
                            R.string.string_button_name_try_again,
                            new InterfaceParentHelpers.InterfaceClick() {
                                @Override
                                public void getOnClick() {
                                    submitFeedback();
                                }
                            });
                }
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int code, String error) {
                // The error helper receives a restart callback that calls submitFeedback again;
                // the progress dialog is closed after it.
                UtilityVolley.setVolleyErrorSnack(ActivityContactUs.this,
                        code, error, jsonRequest, new InterfaceParentApi.InterfaceGetRestartCall() {
                            @Override
                            public void restartCall() {
                                submitFeedback();
                            }
                        });
                utility.closeProgressDialog();
            }
        });
        VolleyNeeds.getInstance().setVolleyExtraCalls(networkRequest);
    }

    /**
     * The checks run in field order and stop at the first failure, so only the first bad field is
     * flagged; the mobile check uses countryCode for its rules. model is written only after all
     * four checks pass.
     */
    private boolean validateInputs() {
        if (utility.checkEditTextEmpty(nameField)) {
            return false;
        }
        if (utility.checkContactEditTextEmpty(null, mobileField, countryCode)) {
            return false;
        }
        mobileField.setSelected(false);
        if (utility.checkEmailEditTextEmpty(null, emailField)) {
            return false;
        }
        EditText message = findViewById(R.id.id_msg);
        if (utility.checkEditTextEmpty(message)) {
            return false;
        }
        model.setName(nameField.getText().toString());
        model.setContact(mobileField.getText().toString());
        model.setEmail(emailField.getText().toString());
        model.setMessage(message.getText().toString());
        return true;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the soft keyboard on every touch anywhere on the screen, then dispatches the event
        // as usual.
        utility.hideSoftKeyboard();
        return super.dispatchTouchEvent(ev);
    }

    public void onBackPressed() {
        releaseRequests();
        super.onBackPressed();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes the activity directly without calling releaseRequests; onDestroy
                // still runs it.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
