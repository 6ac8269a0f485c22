/*
 * Runs the one-time-code step of password recovery: it needs a ModelForgotPassword in the intent
 * extra "13" and shows four single-digit fields, a 60-second countdown and the phone number. The
 * digits, typed or filled in by SMSReceiver, are joined into an int, stored in the model and
 * posted with the model's token for verification. A true status with a token puts the updated
 * model back into extra "13" and ends the screen with RESULT_OK. The resend button is hidden while
 * the countdown runs; it posts the token again and restarts the countdown. The `request` field
 * holds the latest request so that leaving the screen can cancel it along with the timer.
 */
package ai.alleno.ui.launch.others.forgot;

import ai.alleno.R;
import ai.alleno.interfaces.CustomDialogInterface;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.ui.launch.ModelForgotPassword;
import ai.alleno.receivers.SMSReceiver;
import ai.alleno.receivers.StartAndStopReceivers;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.lib.CustomAlertDialog;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

public class ActivityForgotOtp extends AppCompatActivity implements View.OnClickListener {

    /**
     * Stays null until startCountdown runs, so cancelTimer checks for null before cancelling; each
     * countdown replaces the reference.
     */
    private CountDownTimer timer = null;
    private EditText code0, code1, code2, code3;
    private UtilityClass utility;
    private ModelForgotPassword model;
    /**
     * Holds only the most recent verify or resend request, which the exit dialog and onDestroy
     * hand to VolleyCancel.
     */
    private VolleyJsonObjectRequest request;

    /**
     * Hides the soft keyboard on every touch anywhere on the screen, then dispatches the event as
     * usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        utility.hideSoftKeyboard();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The system back press and the on-screen back button (onClickBack) both go through the same
     * confirmation dialog instead of closing at once.
     */
    @Override
    public void onBackPressed() {
        showExitConfirmation();
    }

    public void onClickBack(View view) {
        showExitConfirmation();
    }

    @Override
    public void onClick(View v) {

        // The switch runs only when CheckConnection.checkConnection returns true, so both buttons
        // do nothing here without a connection.
        if (CheckConnection.checkConnection(this))
            switch (v.getId()) {

                case R.id.id_button_submit:

                    hideKeyboard();

                    if (isOtpFilled()) {
                        // The four digits are joined as text before parsing, so 0, 1, 2, 3 become
                        // "0123" and are stored as the int 123.
                        model.setCode(Integer.parseInt(code0.getText() + "" +code1.getText() + "" +code2.getText() + "" + code3.getText()));
                        verifyOtp();
                    }

                    break;

                case R.id.id_button_resend:
                    resendOtp();

                    break;
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AnalyticsFirebase.getInstance(this).callLogActivity(ActivityForgotOtp.class.getSimpleName());

        // Without the extra the layout is never set, so the screen shows a toast and closes before
        // any view is used.
        if ((model = getIntent().getParcelableExtra("13")) != null) {

            setContentView(R.layout.launch_activity_forgot_otp);
            // Must exist before setupViews, which ends by calling hideKeyboard through utility;
            // setupViews must also run before listenForSms, whose callback writes into the code
            // fields.
            utility = new UtilityClass(this);

            setupViews();
            listenForSms();
            showClockAnimation();
            startCountdown();
            showPhoneNumber();

        } else {

            L.toastSom(this);
            finish();
        }
    }


    /**
     * Shows the model's code after a plus sign and ahead of the number; it runs in onCreate,
     * before any entered digits are stored in the model.
     */
    private void showPhoneNumber() {

        ((TextView) findViewById(R.id.id_text_number)).setText("+" + model.getCode() + " - " + model.getNumber());
    }

    private void setupViews() {

        findViewById(R.id.id_button_submit).setOnClickListener(this);
        findViewById(R.id.id_button_resend).setOnClickListener(this);

        code0 = findViewById(R.id.id_code0);
        code0.requestFocus();
        code0.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each watcher passes moveFocus a next and a previous field: typing a digit in
                // code1 moves focus to code2, and clearing code1 moves it back to code0.
                moveFocus(s, code1,code0);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        code1 = findViewById(R.id.id_code1);
        code1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                moveFocus(s, code2,code0);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        code2 = findViewById(R.id.id_code2);
        code2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                moveFocus(s, code3,code1);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        code3 = findViewById(R.id.id_code3);
        code3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // code3 is its own next field, so focus stays there once the last digit is typed.
                moveFocus(s, code3,code2);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        hideKeyboard();
    }



    /**
     * Hides the keyboard through whichever of the four fields holds focus; if none does, nothing
     * is hidden.
     */
    private void hideKeyboard(){

        if (code0.hasFocus())
            utility.hideKeyboard(code0);

        if (code1.hasFocus())
            utility.hideKeyboard(code1);

        if (code2.hasFocus())
            utility.hideKeyboard(code2);

        if (code3.hasFocus())
            utility.hideKeyboard(code3);
    }

    /**
     * Only a true "status" with a non-null "token" finishes the screen; a true status without a
     * token, a missing status or a JSONException leaves the screen unchanged with no message.
     */
    private void handleVerifyResponse(JSONObject response){

        try {
            if (response != null)
                if (dataCheck(response, "status"))
                    if (response.getBoolean("status")) {

                        if (dataCheck(response, "token")) {

                            model.setToken(response.getString("token"));

                            setResult(RESULT_OK,new Intent().putExtra("13",model));
                            finish();
                        }

                    } else
                        if (dataCheck(response, "message"))
                            MySnackBar.showSnackBarForMessage(this, response.getString("message"));
                        else
                            MySnackBar.showSnackBarForMessage(this, R.string.connection_something_went_wrong, R.string.string_button_name_try_again, new InterfaceParentHelpers.InterfaceClick() {
                                @Override
                                public void getOnClick() {
                                    verifyOtp();
                                }
                            });

        } catch (JSONException ignored) { }
    }


    private void handleResendResponse(JSONObject response){

        try {
            if (response != null)
                if (dataCheck(response, "status"))
                    if (response.getBoolean("status")) {

                        // A fresh 60-second countdown hides the resend button again until it runs
                        // out.
                        startCountdown();
                        MySnackBar.showSnackBarForMessage(this, R.string.string_toast_otp_sent);

                    } else
                        if (dataCheck(response, "message"))
                            MySnackBar.showSnackBarForMessage(this, response.getString("message"));
                        else
                            MySnackBar.showSnackBarForMessage(this, R.string.connection_something_went_wrong, R.string.string_button_name_try_again, new InterfaceParentHelpers.InterfaceClick() {
                                @Override
                                public void getOnClick() {
                                    resendOtp();
                                }
                            });

        } catch (JSONException ignored) { }
    }


    /**
     * Returns true only when the key is present and its value is not JSON null, so a key holding
     * null is treated like a missing one.
     */
    private boolean dataCheck(JSONObject jsonObject, String name) {

        return jsonObject != null && jsonObject.has(name) && !jsonObject.isNull(name);
    }

    private void showClockAnimation() {

        AppCompatImageView imageView = findViewById(R.id.id_image_animation);
        imageView.setImageResource(R.drawable.avd_clock_begin);
        utility.swapAnimation(imageView);
    }

    private void listenForSms() {

        // The SMS text must hold at least four characters, since characters 0 to 3 are read
        // without a length check.
        SMSReceiver.setUpEverything(new SMSReceiver.SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                // Each setText fires that field's TextWatcher, so focus steps through the fields
                // as they are filled.
                code0.setText("" + messageText.charAt(0));
                code1.setText("" + messageText.charAt(1));
                code2.setText("" + messageText.charAt(2));
                code3.setText("" + messageText.charAt(3));

                hideKeyboard();

                // The code is sent at once once all four fields are filled.
                if (isOtpFilled()) {
                    model.setCode(Integer.parseInt(code0.getText() + "" +code1.getText() + "" +code2.getText() + "" + code3.getText()));
                    verifyOtp();
                }
            }
        });
    }


    /**
     * Moves focus forward when the field holds text and back when it has been cleared.
     */
    private void moveFocus(CharSequence sequence, EditText next, EditText prev){

        if (sequence.length() > 0)
            next.requestFocus();
        else
            prev.requestFocus();
    }


    /**
     * Nothing is cancelled until the user confirms; "no" only closes the dialog.
     */
    private void showExitConfirmation() {

        new CustomAlertDialog(this)
                .setAutoCancelable()
                .setTitle(R.string.string_alert_title_warning)
                .setMessage(getString(R.string.string_message_alert_are_you_sure_go_back))
                .setAutoNegativeButton(R.string.string_button_name_no)
                .setPositiveButton(R.string.string_button_name_yes_want, new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog alertDialog) {

                        cancelTimer();
                        alertDialog.dismiss();
                        // Confirming stops the timer, disables the SMSReceiver broadcast receiver
                        // and cancels any pending request before finishing, so no late SMS or
                        // response reaches a closed screen.
                        new StartAndStopReceivers().disableBroadcastReceiver(SMSReceiver.class);
                        VolleyCancel.closeDefaultObject(request);
                        finish();
                    }
                })
                .show();
    }

    private void startCountdown() {

        final CustomTextView watchText = findViewById(R.id.id_watch);
        findViewById(R.id.id_linear_watch).setVisibility(View.VISIBLE);
        findViewById(R.id.id_button_resend).setVisibility(View.GONE);

        // Counts down 60000 ms in 1000 ms steps.
        timer = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {

                // Integer division truncates, so 59400 ms left gives 59 seconds, minute 0 and
                // second 59, shown as "00:59".
                final int totalSecond = ((int) (millisUntilFinished / 1000)),
                          minute = totalSecond / 60,
                          second = totalSecond % 60;

                watchText.setText(String.format("%02d", minute) + ":" + String.format("%02d", second));
            }

            // When the countdown ends it shows "00:00", hides the clock row and shows the resend
            // button.
            public void onFinish() {

                watchText.setText(String.format("%02d", 0) + ":" + String.format("%02d", 0));
                findViewById(R.id.id_linear_watch).setVisibility(View.GONE);
                findViewById(R.id.id_button_resend).setVisibility(View.VISIBLE);
            }
         }.start();
    }


    /**
     * Also called from onDestroy.
     */
    public void cancelTimer() {

        if (timer != null)
            timer.cancel();
    }


    /**
     * The body carries the model's token and the int code; JSONException from put is ignored, so
     * the request is sent either way.
     */
    private void verifyOtp(){

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("token", model.getToken());
            jsonObject.put("otp", model.getCode());

        } catch (final JSONException ignored) { }


        // The progress dialog opened here is closed in both the success and the error listener.
        utility.showProgressDialog();
        // method 1 = POST
        request = new VolleyJsonObjectRequest(1, "https://api.service.example/user/api/postforgotpasswordotpverification", jsonObject.toString(), new VolleyResponse.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                utility.closeProgressDialog();

                handleVerifyResponse(response);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {

                utility.closeProgressDialog();
                UtilityVolley.setVolleyErrorSnack(ActivityForgotOtp.this, errorCode, errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Every request takes its headers from VolleyNeeds rather than setting its own.
                return VolleyNeeds.getInstance().setVolleyHeader();
            }
        };

        VolleyNeeds.getInstance().setVolleyExtraCalls(request);
    }


    /**
     * Same request pattern as verifyOtp, but sends only the token and passes the reply to
     * handleResendResponse.
     */
    private void resendOtp(){

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("token", model.getToken());

        } catch (final JSONException ignored) { }


        utility.showProgressDialog();
        // method 1 = POST
        request = new VolleyJsonObjectRequest(1, "https://api.service.example/user/api/postforgotpasswordotpresent", jsonObject.toString(), new VolleyResponse.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                utility.closeProgressDialog();

                handleResendResponse(response);
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {

                utility.closeProgressDialog();
                UtilityVolley.setVolleyErrorSnack(ActivityForgotOtp.this, errorCode, errorMessage);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return VolleyNeeds.getInstance().setVolleyHeader();
            }
        };

        VolleyNeeds.getInstance().setVolleyExtraCalls(request);
    }


    /**
     * True only when utility.checkEditTextEmpty reports none of the four fields empty; one empty
     * field is enough to block sending.
     */
    private boolean isOtpFilled() {

        return !(
                utility.checkEditTextEmpty(code0) ||
                utility.checkEditTextEmpty(code1) ||
                utility.checkEditTextEmpty(code2) ||
                utility.checkEditTextEmpty(code3)
        );
    }


    /**
     * The timer and any pending request are cancelled before super.onDestroy so their callbacks do
     * not update a destroyed activity.
     */
    @Override
    protected void onDestroy() {

        cancelTimer();
        VolleyCancel.closeDefaultObject(request);
        super.onDestroy();
    }

}
