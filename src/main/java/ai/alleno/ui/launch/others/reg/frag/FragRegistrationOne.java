/*
 * First step of a registration flow that collects a contact number with a country code, an
 * optional email and a password, checks them, and posts them to a registration endpoint.
 * getInstance stores the step listener in a static field, and bindListener stores a second static
 * listener that receives the formatted number, so every instance shares both. onCreate builds the
 * model and country picker, and initViews (run from onViewCreated) reads them. A submit click runs
 * validateInputs, checks connectivity and calls submitRegistration, whose reply
 * handleRegistrationResponse routes by its status code. onDestroyView cancels the request.
 */
package ai.alleno.ui.launch.others.reg.frag;

import ai.alleno.R;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.ui.launch.ModelRegistration;
import ai.alleno.models.utility.ModelDialog;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.sharedpreferences.FcmSharedPreference;
import ai.alleno.ui.common.ActivityWebView;
import ai.alleno.ui.launch.others.reg.ActivityRegistration;
import ai.alleno.utils.custom.CustomTextInputEditText;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.lib.CountryPicker;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

public class FragRegistrationOne extends Fragment implements View.OnClickListener {

    /**
     * Set in onViewCreated, so it is null until the view exists.
     */
    private View rootView;
    /**
     * Built in onViewCreated from the inflated view, so every method that uses it must run after
     * that callback.
     */
    private UtilityClass utilityClass;
    private CountryPicker countryPicker;
    /**
     * Holds the country code, contact, email and password; validateInputs fills the last three,
     * and submitRegistration and the response handler read them.
     */
    private ModelRegistration registrationModel;
    /**
     * Static and overwritten by each getInstance call, so the most recent listener is the one used
     * by every instance.
     */
    private static InterfaceParentHelpers.InterfaceRegistration registrationListener;
    /**
     * Static and set only through bindListener; it must be bound before a success response calls
     * startWork on it.
     */
    private static InterfaceParentHelpers.InterfaceRegCalling regCallingListener;

    private CustomTextView countryCodeText;
    private EditText numberEditText, emailEditText;

    private CustomTextInputEditText passwordEditText;
    private CustomTextView numberErrorText, emailErrorText, passwordErrorText;

    /**
     * Kept so onDestroyView can cancel it; it stays null until the first submit.
     */
    private VolleyJsonObjectRequest registrationRequest;

    public static void bindListener(InterfaceParentHelpers.InterfaceRegCalling listener){
        regCallingListener = listener;
    }

    public static FragRegistrationOne getInstance(InterfaceParentHelpers.InterfaceRegistration listener){
        registrationListener = listener;
        return new FragRegistrationOne();
    }

    /**
     * True only when the object exists, has the key and its value is not JSON null; for example,
     * {"message": null} gives false, so the caller falls back to its default text.
     */
    private boolean hasNonNullKey(JSONObject jsonObject, String jsonKey) {
        return jsonObject != null && jsonObject.has(jsonKey) && !jsonObject.isNull(jsonKey);
    }

    /**
     * Writes the message inline and repeats it in a snackbar; unlike validateField, it does not
     * change the text view's visibility.
     */
    private void showError(TextView textView, String message){
        textView.setText(message);
        MySnackBar.showSnackBarForMessage(getActivity(), message);
    }

    private void initViews(){
        NestedScrollView scrollView = rootView.findViewById(R.id.id_scroll_view);
        // FOCUS_BEFORE_DESCENDANTS together with focusable-in-touch-mode lets the scroll view
        // itself take focus ahead of the input fields.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusableInTouchMode(true);

        numberErrorText = rootView.findViewById(R.id.id_text_number);
        emailErrorText = rootView.findViewById(R.id.id_text_email);
        passwordErrorText = rootView.findViewById(R.id.id_text_password);

        rootView.findViewById(R.id.id_button_submit).setOnClickListener(this);

        // Looks up the stored country code in the picker; with no match the code falls back to 91,
        // so the label reads "+91".
        ModelDialog md = countryPicker.findCountryData(ClassSharedPreference.getInstance().getCountryCode());
        if(md != null) {
            registrationModel.setCode(md.getCountryCode());
        } else {
            registrationModel.setCode(91);
        }
        countryCodeText = rootView.findViewById(R.id.id_country_code);
        countryCodeText.setText("+"+registrationModel.getCode());

        passwordEditText = rootView.findViewById(R.id.id_edit_password);
        numberEditText = rootView.findViewById(R.id.id_edit_number);
        emailEditText = rootView.findViewById(R.id.id_edit_email);

        // The password watcher uses these colors to recolor its text once it is longer than five
        // characters.
        final int colorShortText = getResources().getColor(R.color.colorWhite);
        final int colorLongText = getResources().getColor(R.color.colorWhite);


        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change first clears the error and the selected state, then re-validates any
                // non-empty text; "abcde" (5 chars) gets the short color and "abcdef" (6) gets the
                // long one.
                passwordErrorText.setVisibility(View.GONE);
                passwordEditText.setSelected(false);
                if(s != null && s.length() > 0){
                    validateField(s.toString(),passwordErrorText);
                    if(s.length() > 5){
                        passwordEditText.setTextColor(colorLongText);
                    } else {
                        passwordEditText.setTextColor(colorShortText);
                    }
                }
            }
        });

        numberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                numberErrorText.setVisibility(View.GONE);
                numberEditText.setSelected(false);
                if(s != null && s.length() > 0){
                    validateField(s.toString(),numberErrorText);
                    // Sets the activity's static freeToGoBack flag to true while the number field
                    // has text and to false once it is emptied.
                    ActivityRegistration.freeToGoBack = true;
                } else {
                    ActivityRegistration.freeToGoBack = false;
                }
            }
        });

        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Unlike the other two watchers, this one leaves the field's selected state alone.
                emailErrorText.setVisibility(View.GONE);
                if(s != null && s.length() > 0){
                    validateField(s.toString(),emailErrorText);
                }
            }
        });

        // Modify the max length to 10
        utilityClass.setEditTextMaxLength(numberEditText, 10);
        // The country-code row and both links share this fragment's onClick.
        rootView.findViewById(R.id.id_linear_country_code).setOnClickListener(this);
        rootView.findViewById(R.id.id_privacy_policy).setOnClickListener(this);
        rootView.findViewById(R.id.id_terms).setOnClickListener(this);
    }

    /**
     * This method handles the response from the registration API.
     * @param response the JSON response from the server
     */
    private void handleRegistrationResponse(JSONObject response){
        try {
            // Branches on status: 1 is success, 0 is a general error, 3 is a taken email, 2 is a
            // taken contact, and any other value goes to the final branch; a reply without a
            // usable status does nothing.
            if (response != null && hasNonNullKey(response, "status")) {
                if (response.getInt("status") == 1) {

                    // Saving the tmp access token
                    if (hasNonNullKey(response, "token")) {
                        JSONObject token = response.getJSONObject("token");

                        if (hasNonNullKey(token, "accessToken") && hasNonNullKey(token, "refreshToken")) {

                            // The token is saved only when both access and refresh tokens are
                            // non-null; expiryTime is read with getString, which throws
                            // JSONException when the key is absent, and the catch below then ends
                            // handling.
                            ClassSharedPreference.getInstance().saveTempUserSession(token.getString("accessToken"),
                                    token.getString("refreshToken"),token.getString("expiryTime"));

                            // Navigation runs 100 ms later on the calling thread's looper; the
                            // listener receives a string such as "+91 - 9876543210", then the flow
                            // moves to step 1.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    regCallingListener.startWork("+"+registrationModel.getCode()+" - "+registrationModel.getContact());
                                    registrationListener.goForward(1);
                                }
                            }, 100); // 100 is milliseconds
                        }
                    }
                } else if (response.getInt("status") == 0) {
                    // API error show messages if provided
                    if (hasNonNullKey(response, "message")) {
                        // A status-0 server message is shown under the email field, while the
                        // generic fallback is shown under the password field.
                        showError(emailErrorText, response.getString("message"));
                    } else {
                        showError(passwordErrorText, getString(R.string.string_snack_bar_please_check_the_fields));
                    }
                } else if (response.getInt("status") == 3) {

                    // Email id is already registered
                    // Show the message if provided, else default message
                    if (hasNonNullKey(response, "message")) {
                        showError(emailErrorText, response.getString("message"));
                    } else {
                        showError(emailErrorText, getString(R.string.string_snack_bar_already_email));
                    }
                } else if (response.getInt("status") == 2) {

                    // Contact number is already registered
                    // Show the message if provided, else default message
                    if (hasNonNullKey(response, "message")) {
                        showError(numberErrorText, response.getString("message"));
                    } else {
                        showError(numberErrorText, getString(R.string.string_snack_bar_already_contact));
                    }
                } else {

                    // Saving the tmp access token
                    if (hasNonNullKey(response, "token")) {
                        // Statuses 5 and 6 save the token like success; 5 notifies both listeners
                        // at once without the delay, and 6 only moves to step 2.
                        JSONObject token = response.getJSONObject("token");

                        if (hasNonNullKey(token, "accessToken") && hasNonNullKey(token, "refreshToken")) {

                            ClassSharedPreference.getInstance().saveTempUserSession(token.getString("accessToken"),
                                    token.getString("refreshToken"),token.getString("expiryTime"));

                            if(response.getInt("status") == 5) {
                                regCallingListener.startWork("+"+registrationModel.getCode()+" - "+registrationModel.getContact());
                                registrationListener.goForward(1);
                            } else if(response.getInt("status") == 6) {
                                registrationListener.goForward(2);
                            }
                        }
                    }

                    // Other stuff is pending
                    // Show the message if provided else default message
                    if (hasNonNullKey(response, "message")) {
                        showError(passwordErrorText, response.getString("message"));
                    } else {
                        showError(passwordErrorText, getString(R.string.string_api_data_pending));
                    }
                }
            }
        } catch(JSONException jsonException){
        }
    }

    /**
     * This method is responsible for submit registration API
     */
    private void submitRegistration(){
        // Builds the request body from device data held by FcmSharedPreference and the model that
        // validateInputs filled.
        JSONObject dataParams = new JSONObject();

        try {
            dataParams.put("deviceName", FcmSharedPreference.getInstance(getContext()).getDeviceName());
            dataParams.put("deviceId", FcmSharedPreference.getInstance(getContext()).getDeviceId());
            dataParams.put("appVersion", 85);
            dataParams.put("osVersion", FcmSharedPreference.getInstance(getContext()).getAndroidVersion());
            dataParams.put("countryCode",registrationModel.getCode());
            dataParams.put("mobileNumber",registrationModel.getContact());
            // validateInputs stores the field text, so an empty email field arrives here as an
            // empty string rather than null.
            if(registrationModel.getEmail()!=null) {
                dataParams.put("email", registrationModel.getEmail());
            } else {
                dataParams.put("email", JSONObject.NULL);
            }
            dataParams.put("password",registrationModel.getPassword());
            String fcmToken = FcmSharedPreference.getInstance(getActivity()).getFcmToken();
            // A missing or empty FCM token is sent as "Default".
            if(fcmToken != null && !fcmToken.equals("")) {
                dataParams.put("fcm", FcmSharedPreference.getInstance(getActivity()).getFcmToken());
            } else {
                dataParams.put("fcm", "Default");
            }
        } catch(JSONException jsonException){
        }

        // The non-cancelable dialog stays up until either the success or the error listener closes
        // it.
        utilityClass.setProgressDialogCancelable(false);
        utilityClass.showProgressDialog();
        // 1 is the POST method
        registrationRequest = new VolleyJsonObjectRequest(1, "https://api.app.example/user/api/postregistration",
                dataParams.toString(), new VolleyResponse.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The reply is handled before the dialog closes, so any snackbar from the handler
                // appears while the dialog is still being dismissed.
                handleRegistrationResponse(response);
                utilityClass.closeProgressDialog();
            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(int errorCode, String message) {
                utilityClass.closeProgressDialog();
                UtilityVolley.setVolleyErrorSnack(getActivity(), errorCode, message);
            }
        });
        // Hands the request to the VolleyNeeds singleton.
        VolleyNeeds.getInstance().setVolleyExtraCalls(registrationRequest);
    }

    /**
     * This method is responsible to validate the data for checking empty and only spaces.
     *
     * @param data string from input fields
     * @param errorTextView error textview for the input
     */
    private void validateField(String data, CustomTextView errorTextView){

        // checkSpace returns a string resource id for a problem, or 0 when there is none, so only
        // non-zero results show an error.
        int stringResId = utilityClass.checkSpace(data);

        if(stringResId != 0){
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText(stringResId);
            MySnackBar.showSnackBarForMessage(getActivity(), stringResId);
        }
    }

    /**
     * This method is main to validate the input before the api hit
     * @return success or failure of the validation.
     */
    private boolean validateInputs(){

        // Checks run in order: number, then email (only if filled), then password; the first
        // failure returns false, and the model is written only when all of them pass.
        if(utilityClass.checkContactEditTextEmpty(null, numberEditText, registrationModel.getCode(), numberErrorText)){
            rootView.findViewById(R.id.id_linear_contact).setSelected(true);
            return false;
        } else {
            rootView.findViewById(R.id.id_linear_contact).setSelected(false);
            numberEditText.setTextColor(getResources().getColor(R.color.colorWhite));
        }

        // Email is optional: an empty field skips its check and still passes.
        if(!TextUtils.isEmpty(emailEditText.getText())) {
            if (utilityClass.checkEmailEditTextEmpty(null, emailEditText, emailErrorText)) {
                return false;
            }
        }
        emailEditText.setTextColor(getResources().getColor(R.color.colorWhite));

        if(utilityClass.checkPasswordEditTextEmpty(passwordEditText, passwordErrorText)){
            passwordEditText.setTextColor(getResources().getColor(R.color.colorWhite));
            return false;
        } else {
            passwordEditText.setTextColor(getResources().getColor(R.color.colorWhite));
        }

        registrationModel.setEmail(emailEditText.getText().toString());
        registrationModel.setPassword(passwordEditText.getText().toString());
        registrationModel.setContact(numberEditText.getText().toString());

        return true;
    }

    @Override
    public void onClick(View view) {

        // Routes the submit button, the country-code row and the two links.
        switch (view.getId()){
            case R.id.id_button_submit:

                // Hides the keyboard for whichever field has focus before validation starts.
                if(emailEditText.hasFocus()){
                    utilityClass.hideKeyboard(emailEditText);
                }

                if(numberEditText.hasFocus()){
                    utilityClass.hideKeyboard(numberEditText);
                }

                if(passwordEditText.hasFocus()) {
                    utilityClass.hideKeyboard(passwordEditText);
                }

                if(validateInputs()) {
                    // The request is sent only when validation and the connectivity check both
                    // pass; otherwise the click ends here.
                    if (CheckConnection.checkConnection(getActivity())){
                        submitRegistration();
                    }
                }

                break;

            case R.id.id_linear_country_code:

                // The picker callback updates the label and the model code, and sets the number
                // limit to 10 characters for code 91 and 20 for any other; text already in the
                // field is left as is.
                countryPicker.bindListener(new InterfaceParentHelpers.CountryPicker() {
                    @Override
                    public void getData(ModelDialog modelDialog) {
                        countryCodeText.setText(modelDialog.getCountryCodeWithPlus());
                        int code = modelDialog.getCountryCode();
                        registrationModel.setCode(code);
                        if (code == 91) {
                            utilityClass.setEditTextMaxLength(numberEditText, 10);
                        } else {
                            utilityClass.setEditTextMaxLength(numberEditText, 20);
                        }
                    }
                }).show();
                break;

            case R.id.id_privacy_policy:
            case R.id.id_terms:
                // Privacy and terms both open the same web view with the same extra.
                startActivity(new Intent(getContext(), ActivityWebView.class).putExtra("14", 0));
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs this screen and registration step 1 to analytics.
        AnalyticsFirebase.getInstance(getContext()).callLogActivity(FragRegistrationOne.class.getSimpleName());
        AnalyticsFirebase.getInstance(getActivity()).callRegistrationsStep(1);
        // The model and picker are created here because initViews, which runs later in
        // onViewCreated, reads both.
        registrationModel = new ModelRegistration();
        countryPicker = new CountryPicker(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated unattached; the fragment manager adds it to the container.
        return inflater.inflate(R.layout.launch_activity_registration_one, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any request that is still pending, so its listeners do not run against the
        // released views.
        VolleyCancel.closeDefaultObject(registrationRequest);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // utilityClass and rootView must be assigned before initViews, which uses both.
        utilityClass = new UtilityClass(view, getActivity());
        rootView = view;
        initViews();
    }
}
