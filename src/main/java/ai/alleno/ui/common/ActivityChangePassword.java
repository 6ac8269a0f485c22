/*
 * Changes the signed-in user's password. Submit clears the error line, checks the connection and
 * the three fields in turn, then sends the old and new passwords. The reply handler closes the
 * screen on success, shows the server's message when one is given, and otherwise offers a retry
 * with the same two values. A network failure goes to the shared Volley error snack with a restart
 * callback. Only one request is kept: each new submit, and leaving by up or back, cancels the
 * previous one.
 */
package ai.alleno.ui.common;

import ai.alleno.R;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.keys.ApiKeys;
import ai.alleno.utils.custom.CustomTextInputEditText;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

/**
 * Changes the password of the logged-in user: current, new and confirm fields, sent with PUT
 * changepassword as {"oldPassword", "password"}. A true status shows a toast and closes.
 */
public class ActivityChangePassword extends AppCompatActivity {

    private UtilityClass utility;
    private CustomTextInputEditText passwordOldEdit, passwordNewEdit, passwordConfirmEdit;
    private CustomTextView errorText;
    /**
     * The one request in flight. It is cancelled before a resend and when the screen is left.
     */
    private VolleyJsonObjectRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsFirebase.getInstance(this).callLogActivity(ActivityChangePassword.class.getSimpleName());
        setContentView(R.layout.common_activity_change_password);
        utility = new UtilityClass(this);
        Toolbar toolbar = findViewById(R.id.id_app_bar);
        setSupportActionBar(toolbar);
        HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_change_password, this);
        passwordOldEdit = findViewById(R.id.id_edit_password_old);
        passwordNewEdit = findViewById(R.id.id_edit_password_new);
        passwordConfirmEdit = findViewById(R.id.id_edit_password_confirm);
        errorText = findViewById(R.id.id_text_confirm);
        findViewById(R.id.id_button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickSubmit();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch anywhere on the screen hides the keyboard before normal dispatch.
        utility.hideSoftKeyboard();
        return super.dispatchTouchEvent(ev);
    }

    private void onClickSubmit() {
        // Clears the error text left by an earlier attempt before validating again.
        errorText.setVisibility(View.GONE);
        // Short-circuits: with no connection the fields are not validated and nothing is sent.
        if (CheckConnection.checkConnection(this) && validatePasswords()) {
            submitChange(passwordOldEdit.getText().toString(), passwordNewEdit.getText().toString());
        }
    }

    /**
     * The current password only has to be filled. The new and confirm fields follow the rules of
     * the forgot-password change screen and must match exactly.
     */
    private boolean validatePasswords() {
        // Each check returns true on failure, so validation stops at the first bad field, in the
        // order old, new, confirm.
        if (utility.checkEditTextEmpty(passwordOldEdit)) {
            return false;
        }
        if (utility.checkPasswordEditTextEmptyWhite(passwordNewEdit, errorText)) {
            return false;
        }
        if (utility.checkPasswordEditTextEmptyWhite(passwordConfirmEdit, errorText)) {
            return false;
        }
        // The comparison is exact with no trimming, so "abc " and "abc" do not match.
        if (!passwordNewEdit.getText().toString().equals(passwordConfirmEdit.getText().toString())) {
            MySnackBar.showSnackBarForMessage(this, R.string.string_snack_bar_password_not_match);
            return false;
        }
        return true;
    }

    /**
     * True only when the key exists and is not JSON null, so the getBoolean and getString calls
     * below never meet a missing or null field.
     */
    private boolean dataCheck(JSONObject response, String key) {
        return response != null && response.has(key) && !response.isNull(key);
    }

    private void handleResponse(JSONObject response, final String oldPassword, final String newPassword) {
        try {
            // A status that is present but false falls through to the message branch; for example
            // {"status":false,"message":"x"} shows x.
            if (dataCheck(response, "status") && response.getBoolean("status")) {
                L.toast(this, R.string.string_snack_bar_password_change, Toast.LENGTH_LONG);
                finish();
            } else if (dataCheck(response, "message")) {
                MySnackBar.showSnackBarForMessage(this, response.getString("message"));
            } else {
                // With neither a true status nor a message, the retry button resends the two
                // passwords captured at submit, not the fields' current text.
                MySnackBar.showSnackBarForMessage(this, R.string.connection_something_went_wrong,
                        R.string.string_button_name_try_again, new InterfaceParentHelpers.InterfaceClick() {
                            @Override
                            public void getOnClick() {
                                submitChange(oldPassword, newPassword);
                            }
                        });
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Takes the passwords as arguments instead of reading the fields, so every retry sends exactly
     * the values that passed validation.
     */
    private void submitChange(final String oldPassword, final String newPassword) {
        JSONObject object = new JSONObject();
        try {
            object.put("oldPassword", oldPassword);
            object.put("password", newPassword);
        } catch (JSONException ignored) {
        }
        utility.showProgressDialog();
        // Cancels any earlier request first, so after a double tap only the latest request
        // remains.
        VolleyCancel.closeDefaultObject(request);
        // method 2 is PUT
        request = new VolleyJsonObjectRequest(2, ApiKeys.Urls.URL_PUT_CHANGE_PASSWORD, object.toString(),
                new VolleyResponse.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog opened before sending is closed on both the reply and error
                        // paths before anything else is shown.
                        utility.closeProgressDialog();
                        handleResponse(response, oldPassword, newPassword);
                    }
                }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int code, String message) {
                utility.closeProgressDialog();
                // The restart callback rebuilds the request with the same two passwords.
                UtilityVolley.setVolleyErrorSnack(ActivityChangePassword.this, code, message, request, new InterfaceParentApi.InterfaceGetRestartCall() {
                    @Override
                    public void restartCall() {
                        submitChange(oldPassword, newPassword);
                    }
                });
            }
        });
        VolleyNeeds.getInstance().setVolleyExtraCalls(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The pending request is cancelled on both ways out, toolbar up here and back below.
            VolleyCancel.closeDefaultObject(request);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        VolleyCancel.closeDefaultObject(request);
        super.onBackPressed();
    }
}
