/*
 * Runs the second registration screen, where the user enters a one-time code for the phone number
 * passed in from the previous screen. The static factory stores the number in the fragment
 * arguments and the step callback in a static field. When the view is created, the views are
 * bound, an SMS listener is set to fill the code field, and a 60-second countdown starts that
 * hides the resend controls until it ends. Submitting posts the code and, on status 3, asks the
 * callback to move to step 2. Resending posts a resend request and restarts the countdown on
 * success. Teardown cancels both requests, disables the SMS receiver and stops the timer.
 */
package ai.alleno.ui.launch.others.reg.frag;

import ai.alleno.R;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.receivers.SMSReceiver;
import ai.alleno.receivers.StartAndStopReceivers;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.classes.VolleyNetworkRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

public class FragRegistrationTwo extends Fragment implements View.OnClickListener {
    private View rootView = null;
    private EditText otpInput = null;
    private UtilityClass utilityHelper = null;
    private Button resendButton = null;
    /**
     * Kept in a field so onDestroyView can cancel the verification request if it is still in
     * flight.
     */
    private VolleyJsonObjectRequest otpVerifyRequest = null;
    private CountDownTimer countDownTimer = null;
    private CustomTextView timerText = null;
    private CustomTextView numberText = null;
    /**
     * This field is static, so every instance shares it and each getInstance call replaces it.
     * verifyOtp calls it without a null check, so getInstance must have run before a code is
     * verified.
     */
    private static InterfaceParentHelpers.InterfaceRegistration registrationCallback;
    /**
     * Kept in a field so onDestroyView can cancel the resend request if it is still in flight.
     */
    private VolleyNetworkRequest resendRequest = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the screen name and reports registration step 1 to analytics each time the fragment
        // is created.
        AnalyticsFirebase.getInstance(getContext()).callLogActivity(FragRegistrationTwo.class.getSimpleName());
        AnalyticsFirebase.getInstance(getActivity()).callRegistrationsStep(1);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.launch_activity_registration_two, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its onTick and onFinish callbacks no longer touch the timer label
        // and resend views.
        cancelTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disabling the SMS receiver and cancelling both requests here keeps their callbacks from
        // writing into views that have been torn down.
        new StartAndStopReceivers().disableBroadcastReceiver(SMSReceiver.class);
        VolleyCancel.closeDefaultObject(otpVerifyRequest);
        VolleyCancel.closeDefaultObject(resendRequest);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The helper and rootView must be set before initViews and showClockAnimation, because
        // both read them.
        utilityHelper = new UtilityClass(view, getActivity());
        rootView = view;
        initViews();
        showClockAnimation();
        registerSmsReceiver();
        // The countdown starts only when a phone number was stored. For example, the int 44 and
        // the string "12345" are shown as "+44 - 12345".
        if (getArguments().getString("18") != null) {
            startThings("+" + getArguments().getInt("17") + " - " + getArguments().getString("18"));
        }
    }

    /**
     * Also runs through the listener bound in initViews, so a number sent later from the first
     * screen replaces the label and restarts the countdown.
     */
    public void startThings(String text) {
        numberText.setText(text);
        startCountDown();
    }

    @Override
    public void onClick(View v) {
        // Every click is ignored while offline. Submit checks the connection a second time after
        // validation passes.
        if (CheckConnection.checkConnection(getActivity())) {
            switch (v.getId()) {
                case R.id.id_button_submit:
                    utilityHelper.hideKeyboard(otpInput);
                    if (validateOtpInput() && CheckConnection.checkConnection(getActivity())) {
                        verifyOtp(otpInput.getText().toString());
                    }
                    break;
                case R.id.id_button_resend:
                    // The resend button stays disabled and the progress dialog stays open until
                    // one of the resend listeners undoes both.
                    showClockAnimation();
                    resendButton.setEnabled(false);
                    utilityHelper.showProgressDialog();
                    startVolleyToResendOTP();
                    break;
            }
        }
    }

    private void initViews() {
        NestedScrollView nestedScrollView = rootView.findViewById(R.id.id_scroll_view);
        // The scroll view takes focus before its children, so the code field does not grab focus
        // as soon as the screen opens.
        nestedScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        nestedScrollView.setFocusableInTouchMode(true);
        resendButton = rootView.findViewById(R.id.id_button_resend);
        timerText = rootView.findViewById(R.id.id_watch);
        numberText = rootView.findViewById(R.id.id_text_number);
        // When the first screen reports a number, this shows it, restarts the countdown and clears
        // any code already typed.
        FragRegistrationOne.bindListener(new InterfaceParentHelpers.InterfaceRegCalling() {
            @Override
            public void startWork(String phoneNumber) {
                startThings(phoneNumber);
                otpInput.setText("");
            }
        });
        rootView.findViewById(R.id.id_button_submit).setOnClickListener(this);
        resendButton.setOnClickListener(this);

        otpInput = rootView.findViewById(R.id.id_edit_otp);
        otpInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the code clears the field's selected state.
                otpInput.setSelected(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void showClockAnimation() {
        AppCompatImageView imageView = rootView.findViewById(R.id.id_image_animation);
        imageView.setImageResource(R.drawable.avd_clock_begin);
        utilityHelper.swapAnimation(imageView);
    }

    private void registerSmsReceiver() {
        SMSReceiver.setUpEverything(new SMSReceiver.SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                // Fills the code field with the received message text, which replaces anything the
                // user has typed.
                otpInput.setText("" + messageText);
            }
        });
    }

    //Method to start the countDown
    private void startCountDown() {
        // While the countdown runs, the clock row is shown and both the resend button and its text
        // are hidden. onFinish reverses this.
        rootView.findViewById(R.id.id_linear_watch).setVisibility(View.VISIBLE);
        resendButton.setVisibility(View.GONE);
        rootView.findViewById(R.id.id_text_resend).setVisibility(View.GONE);

        // Cancels any earlier timer first, so a restart never leaves two timers updating the same
        // label.
        cancelTimer();
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // For example, 45500 ms left gives 45 seconds, which is 0 minutes and 45 seconds
                // and shows as "00:45". At the full 60000 ms it shows "01:00".
                int seconds = (int) (millisUntilFinished / 1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;
                timerText.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
            }

            @Override
            public void onFinish() {
                // The last tick may not reach zero, so the label is set to "00:00" explicitly
                // before the resend controls are shown again.
                timerText.setText(String.format("%02d", 0) + ":" + String.format("%02d", 0));
                rootView.findViewById(R.id.id_linear_watch).setVisibility(View.GONE);
                resendButton.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.id_text_resend).setVisibility(View.VISIBLE);
            }
        }.start();
    }

    // Method to cancel the Timer
    public void cancelTimer() {
        // The timer is null until the first countdown starts, so a call before that does nothing.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    // Method to start when user presses the submit button
    private void verifyOtp(String otpNumberText) {
        utilityHelper.showProgressDialog();
        // Submit stays disabled while the request is pending, which prevents a second verification
        // being sent. Both listeners enable it again.
        rootView.findViewById(R.id.id_button_submit).setEnabled(false);
        // 1 = POST
        otpVerifyRequest = new
                VolleyJsonObjectRequest(1, "https://api.app.example/user/api/postotpverification/" + otpNumberText, null, new VolleyResponse.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                rootView.findViewById(R.id.id_button_submit).setEnabled(true);
                utilityHelper.closeProgressDialog();
                if (response != null) {
                    try {
                        // A response without a "status" key gives the generic error. Status 3
                        // advances to step 2. Any other status is reported as an incorrect code.
                        if (utilityHelper.dataCheck(response, "status")) {
                            if (response.getInt("status") == 3) {
                                registrationCallback.goForward(2);
                            } else {
                                MySnackBar.showSnackBarForMessage(getActivity(), R.string.string_message_error_incorrect_otp);
                            }
                        } else {
                            MySnackBar.showSnackBarForMessage(getActivity(), R.string.connection_something_went_wrong);
                        }
                    } catch (JSONException e) {

                    }
                }
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
                rootView.findViewById(R.id.id_button_submit).setEnabled(true);
                utilityHelper.closeProgressDialog();
                UtilityVolley.setVolleyErrorSnack(getActivity(), errorCode, errorMessage);
            }
        });
        // The request is only built above; it is handed to the shared VolleyNeeds instance here.
        VolleyNeeds.getInstance().setVolleyExtraCalls(otpVerifyRequest);
    }

    /**
     * Creates the fragment, stores the int under "17" and the phone number under "18", and sets
     * the shared static callback used by verifyOtp.
     */
    public static FragRegistrationTwo getInstance(InterfaceParentHelpers.InterfaceRegistration interfaceRegistration, int value, String phoneNumber) {
        FragRegistrationTwo fragmentRegistrationTwo = new FragRegistrationTwo();
        Bundle args = new Bundle();
        args.putInt("17", value);
        args.putString("18", phoneNumber);
        fragmentRegistrationTwo.setArguments(args);
        registrationCallback = interfaceRegistration;
        return fragmentRegistrationTwo;
    }

    // Method to validate the OTP Input text
    private boolean validateOtpInput() {
        // Validation fails when the field is empty or when the helper's minimum-length check with
        // 4 returns true. In either case focus goes back to the field.
        if (utilityHelper.checkEditTextEmpty(otpInput) || utilityHelper.checkEditTextMinLength(otpInput, 4)) {
            otpInput.requestFocus();
            return false;
        }
        return true;
    }

    //Method to resend the otp code
    public void startVolleyToResendOTP() {
        // 1 = POST
        resendRequest = new VolleyNetworkRequest(1, "https://api.app.example/user/api/postregistrationotpresend", null, new VolleyResponse.Listener<Integer>() {
            @Override
            public void onResponse(Integer response) {
                // Each outcome closes the progress dialog and re-enables the button that onClick
                // disabled.
                utilityHelper.closeProgressDialog();
                resendButton.setEnabled(true);
                // VolleyNeeds decides success from the integer response. On success the button is
                // hidden and a fresh 60-second countdown starts. Otherwise a snackbar offers a
                // retry that calls this method directly, without the clock animation, disabling
                // and progress dialog that onClick applies first.
                if (VolleyNeeds.getInstance().checkResponseCode(response)) {
                    MySnackBar.showSnackBarForMessage(getActivity(), R.string.string_toast_otp_sent);
                    resendButton.setVisibility(View.GONE);
                    startCountDown();
                } else {
                    MySnackBar.showSnackBarForMessage(getActivity(), R.string.connection_something_went_wrong, R.string.string_button_name_try_again, new InterfaceParentHelpers.InterfaceClick() {
                        @Override
                        public void getOnClick() {
                            startVolleyToResendOTP();
                        }
                    });
                }
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int errorCode, String errorMessage) {
                resendButton.setEnabled(true);
                utilityHelper.closeProgressDialog();
                UtilityVolley.setVolleyErrorSnack(getActivity(), errorCode, errorMessage);
            }
        });
        // The resend request is likewise handed to the shared VolleyNeeds instance after it is
        // built.
        VolleyNeeds.getInstance().setVolleyExtraCalls(resendRequest);
    }
}
