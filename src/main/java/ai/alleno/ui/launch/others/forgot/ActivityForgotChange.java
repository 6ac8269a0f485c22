/*
 * Last step of the password reset: takes the ModelForgotPassword holding the reset token, asks for
 * a new password twice, and posts the token and password as a JSON body. On success it sets
 * RESULT_OK, which ActivityForgot handles as request code 1, and finishes. When the intent carries
 * no model, it toasts and finishes at once without setting a layout or creating utility, which is
 * why onDestroy checks utility for null. A pending request is closed on back press, on the back
 * button and on destroy.
 */
package ai.alleno.ui.launch.others.forgot;

import ai.alleno.R;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.ui.launch.ModelForgotPassword;
import ai.alleno.ui.common.ActivityContactUs;
import ai.alleno.utils.custom.CustomTextInputEditText;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

public class ActivityForgotChange extends AppCompatActivity {

    private UtilityClass utility;
    private CustomTextInputEditText passwordNewEdit, passwordConfirmEdit;

    private ModelForgotPassword model;
    /**
     * Holds the latest change request so cancelRequest can close it; each submitChange call
     * replaces it.
     */
    private VolleyJsonObjectRequest request;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        utility.hideSoftKeyboard();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Called on every exit path, so a pending change request is closed when the screen goes away.
     */
    private void cancelRequest() {
        VolleyCancel.closeDefaultObject(request);
        model = null;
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

    public void onClickContactUs(View v) {
        startActivity(new Intent(this, ActivityContactUs.class).putExtra
                ("10", getString(R.string.string_activity_name_contact_us)));
    }

    public void onClickSubmit(View v) {
        // Hides the keyboard only for whichever password field currently has focus.
        if (passwordNewEdit.hasFocus())
            utility.hideKeyboard(passwordNewEdit);
        if (passwordConfirmEdit.hasFocus())
            utility.hideKeyboard(passwordConfirmEdit);
        // Short-circuit order means validation, and so storing the password in the model, happens
        // only when a connection exists.
        if (CheckConnection.checkConnection(this) && validatePasswords()) {
            submitChange();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsFirebase.getInstance(this).callLogActivity(ActivityForgotChange.class.getSimpleName());
        // Reads the model under the same extra key ActivityForgot uses; without it the screen ends
        // early.
        model = getIntent().getParcelableExtra("13");
        if (model != null) {
            setContentView(R.layout.launch_activity_forgot_change);
            utility = new UtilityClass(this);
            bindViews();
        } else {
            L.toastSom(this);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        cancelRequest();
        // utility is null when onCreate returned early. Otherwise the progress dialog is closed so
        // it is not left open if the screen dies mid-request.
        if (utility != null)
            utility.closeProgressDialog();
        super.onDestroy();
    }

    private boolean dataCheck(JSONObject response, String what) {
        // True only for a present, non-null key, which guards the getBoolean and getString calls
        // in handleResponse.
        return response != null && response.has(what) && !response.isNull(what);
    }

    private void bindViews() {
        passwordNewEdit = findViewById(R.id.id_edit_password_new);
        passwordConfirmEdit = findViewById(R.id.id_edit_password_confirm);
    }

    private void handleResponse(JSONObject response) {
        try {
            if (response != null && dataCheck(response, "status")) {
                // Status true reports RESULT_OK to ActivityForgot and finishes. Status false shows
                // the server message, or else a generic error whose retry resends submitChange
                // with the same token and password. A missing status is ignored.
                if (response.getBoolean("status")) {
                    setResult(RESULT_OK);
                    finish();
                } else if (dataCheck(response, "message")) {
                    MySnackBar.showSnackBarForMessage(this, response.getString("message"));
                } else {
                    MySnackBar.showSnackBarForMessage(this, R.string.connection_something_went_wrong,
                            R.string.string_button_name_try_again, new InterfaceParentHelpers.InterfaceClick() {
                                @Override
                                public void getOnClick() {
                                    submitChange();
                                }
                            });
                }
            }
        } catch (JSONException ignored) {
        }
    }

    private void submitChange() {
        // Builds the body from the token set in ActivityForgot and the password set by
        // validatePasswords; put failures are ignored.
        JSONObject object = new JSONObject();
        try {
            object.put("token", model.getToken());
            object.put("password", model.getPassword());
        } catch (JSONException ignored) {
        }
        utility.showProgressDialog();
        // method 1 is POST
        request = new VolleyJsonObjectRequest(1, "https://api.app.example/user/api/postforgotpasswordchange", object.toString(),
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
                UtilityVolley.setVolleyErrorSnack(ActivityForgotChange.this, code, message);
            }
        }
        );
        VolleyNeeds.getInstance().setVolleyExtraCalls(request);
    }

    private boolean validatePasswords() {
        // Each field is checked in turn against the same label view, and the checker returns true
        // on a problem, so the first failing field stops submission.
        if (utility.checkPasswordEditTextEmptyWhite(passwordNewEdit, (CustomTextView) findViewById(R.id.id_text_confirm))) {
            return false;
        }
        if (utility.checkPasswordEditTextEmptyWhite(passwordConfirmEdit, (CustomTextView) findViewById(R.id.id_text_confirm))) {
            return false;
        }
        // Exact string comparison, so "pass1" and "pass1 " do not match and show the mismatch
        // message.
        if (!passwordNewEdit.getText().toString().equals(passwordConfirmEdit.getText().toString())) {
            MySnackBar.showSnackBarForMessage(this, R.string.string_snack_bar_password_not_match);
            return false;
        }
        // Both fields are equal here, so storing the confirm value is the same as storing the new
        // one.
        model.setPassword(passwordConfirmEdit.getText().toString());
        return true;
    }

}
