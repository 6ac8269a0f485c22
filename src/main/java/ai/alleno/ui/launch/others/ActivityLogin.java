/*
 * Collects a user name and password, checks them as the user types and again when login is tapped,
 * then posts them with device details as JSON and acts on the status in the reply. Two text
 * watchers keep the isUserValid and isPasswordValid flags current, and validateForm succeeds only
 * when both are set, so a login depends on each field having been edited into a valid state.
 * loginModel carries the chosen country code, user name and password from the form into the
 * request body and into the stored profile. A successful reply stores the session and profile,
 * then either reports RESULT_OK to the caller or opens the main screen; the other statuses hand
 * off to registration or show a message.
 */
package ai.alleno.ui.launch.others;

import ai.alleno.R;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.ui.launch.ModelLogin;
import ai.alleno.models.ui.profile.ModelProfile;
import ai.alleno.models.utility.ModelDialog;
import ai.alleno.services.get.ServiceProfile;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.sharedpreferences.FcmSharedPreference;
import ai.alleno.ui.common.LanguageActivity;
import ai.alleno.ui.launch.others.forgot.ActivityForgot;
import ai.alleno.ui.launch.others.reg.ActivityRegistration;
import ai.alleno.ui.main.home.ActivityMain;
import ai.alleno.utils.custom.CustomTextInputEditText;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.helpers.SetShortcuts;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.lib.CountryPicker;
import ai.alleno.utils.myapplication.MyApplication;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;

public class ActivityLogin extends AppCompatActivity implements View.OnClickListener {

    public static final int COME_FROM_SHARE = 2;
    private CustomTextView textCountryCode, textUser, textPassword;
    private CountryPicker countryPicker;
    private EditText editUser;
    private CustomTextInputEditText editPassword;
    /**
     * Kept so onBackPressed can cancel a request that is still in flight; it stays null until the
     * first login attempt.
     */
    private VolleyJsonObjectRequest loginRequest;
    /**
     * Gets its country code in initViews or from the picker; validateForm copies the user name and
     * password into it just before sendLoginRequest reads all three.
     */
    private ModelLogin loginModel;
    private UtilityClass utilityClass;
    /**
     * Written only by the two text watchers in initViews and read by validateForm; both start
     * false, so a field that was never typed into blocks the login.
     */
    private boolean isUserValid, isPasswordValid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check if user is already logged in
        if (!MyApplication.isLoggedIn()) {

            // Calling FireBase Analytics
            AnalyticsFirebase.getInstance(this).callLogActivity(ActivityLogin.class.getSimpleName());

            // Setting up Window View
            setContentView(R.layout.launch_activity_login);

            // These helpers and views are created only when nobody is logged in; otherwise
            // onCreate leaves them unset and onResume finishes the activity straight away.
            utilityClass = new UtilityClass(this);
            countryPicker = new CountryPicker(this);

            // Creating new object of Login Model
            loginModel = new ModelLogin();

            // Initializing Views
            initViews();

            // Setting up Click Listeners
            setClickListeners();

            // Set message activity messages
            FcmSharedPreference.getInstance(this).setActivityReferralMessage("New");
            FcmSharedPreference.getInstance(this).setActivityHospitalMessage("New");
            FcmSharedPreference.getInstance(this).setActivityRateMessage("New");
            FcmSharedPreference.getInstance(this).setActivityEmergencyMessage("New");
            FcmSharedPreference.getInstance(this).setActivityVitalsMessage("New");
            FcmSharedPreference.getInstance(this).setActivityRecordMessage("New");

            // Stores the id returned by getDeviceId(this) through saveDeviceId, which happens
            // before any login request can be built.
            FcmSharedPreference.getInstance(this).saveDeviceId(FcmSharedPreference.getInstance(this).getDeviceId(this));
        }

    }

    /**
     * Returns true only when the object is non-null, has the key, and the key does not hold JSON
     * null; the response handlers use it to guard every optional field.
     */
    private boolean hasNonNullKey(JSONObject jsonObject, String key) {


        boolean hasNonNullKey = false;
        if (jsonObject != null && jsonObject.has(key)) {
            if (!jsonObject.isNull(key)) {
                hasNonNullKey = true;
            }
        }
        return hasNonNullKey;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the keyboard on every touch anywhere on the screen, then passes the event on
        // unchanged so normal touch handling still runs.
        utilityClass.hideSoftKeyboard();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Check if user is already logged in
        if (MyApplication.isLoggedIn()) {
            // Closes this screen whenever it comes back into view while a session exists, for
            // example after a login finished on another screen.
            finish();
        }
    }

    /**
     * Setting On Click Listeners
     */
    private void setClickListeners() {

        findViewById(R.id.id_button_login).setOnClickListener(this);
        findViewById(R.id.id_button_forgot).setOnClickListener(this);
        findViewById(R.id.id_button_register).setOnClickListener(this);
        findViewById(R.id.id_linear_country_code).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 99 pairs with onClickChangeLanguage; on RESULT_OK the screen is replaced by
        // a fresh instance, so all of its views are inflated and set up again.
        if (requestCode == 99) {
            if (resultCode == RESULT_OK) {
                finish();
                startActivity(new Intent(ActivityLogin.this, ActivityLogin.class));
            }
        }
    }

    /**
     * Initializing views
     */
    private void initViews() {

        // Falls back to code 91 when the stored country code matches no picker entry.
        ModelDialog dialog = countryPicker.findCountryData(ClassSharedPreference.getInstance().getCountryCode());
        if (dialog != null) {
            loginModel.setCode(dialog.getCountryCode());
        } else {
            loginModel.setCode(91);
        }

        textCountryCode = findViewById(R.id.id_country_code);
        // With the fallback the label reads "+91".
        textCountryCode.setText("+" + loginModel.getCode());
        textUser = findViewById(R.id.id_text_user);
        textPassword = findViewById(R.id.id_text_password);


        editUser = findViewById(R.id.id_edit_user);
        editUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                //Hide user error text
                textUser.setVisibility(View.GONE);
                // A non-empty entry that passes validateUser sets the flag, and the country-code
                // row is shown only if the text is all digits (an email-like entry hides it). An
                // empty field hides the row and clears the flag.
                if (s != null && s.length() > 0) {
                    if (!validateUser(s.toString())) {
                        if (utilityClass.isNumeric(s.toString())) {
                            findViewById(R.id.id_linear_country_code).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.id_linear_country_code).setVisibility(View.GONE);
                        }
                        isUserValid = true;
                    } else {
                        isUserValid = false;
                    }
                } else {
                    findViewById(R.id.id_linear_country_code).setVisibility(View.GONE);
                    isUserValid = false;
                }

            }
        });


        editPassword = findViewById(R.id.id_edit_password);
        editPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                //Hide password error text
                textPassword.setVisibility(View.GONE);
                // At least six characters are needed before the space check runs; "secret" passes
                // and sets the flag, while "abc12" leaves it false without any error being shown.
                if (s != null && s.length() > 5) {
                    if (!validatePassword(s.toString())) {
                        isPasswordValid = true;
                    } else {
                        isPasswordValid = false;
                    }
                } else {
                    isPasswordValid = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Handling Response From Login Request
     *
     * @param response Response Object from Login Request
     */

    private void handleLoginResponse(JSONObject response) {
        try {
            // Replies without a non-null "status" are ignored. Status 8 stores a full session, 6
            // and 7 store a temporary session and open registration, and any other status shows
            // the server message.
            if (response != null && hasNonNullKey(response, "status")) {

                if (response.getInt("status") == 8) { //Logged in Successfully


                    if (hasNonNullKey(response, "token")) {
                        JSONObject objectToken = response.getJSONObject("token");

                        if (hasNonNullKey(objectToken, "accessToken") &&
                                hasNonNullKey(objectToken, "refreshToken")) {


                            // expiryTime is read with getString and no presence check, so a token
                            // object without it throws before anything is stored, and the catch at
                            // the end ends handling silently.
                            ClassSharedPreference.getInstance().createUserIdSession(objectToken.getString("accessToken"),
                                    objectToken.getString("refreshToken"),
                                    objectToken.getString("expiryTime"));


                            // Runs only after the session has been written, so it sees the new
                            // tokens.
                            MyApplication.checkForLogin();

                            if (hasNonNullKey(response, "data")) {
                                ModelProfile profile = new ModelProfile();
                                JSONObject data = response.getJSONObject("data");

                                // Each profile field is optional; missing or null keys leave the
                                // ModelProfile default in place.
                                if (hasNonNullKey(data, "profilePic")) {
                                    profile.setProfilePic(data.getString("profilePic"));
                                }

                                if (hasNonNullKey(data, "uhid")) {
                                    profile.setUhid(data.getString("uhid"));
                                }


                                if (hasNonNullKey(data, "name")) {
                                    profile.setName(data.getString("name"));
                                }

                                if (hasNonNullKey(data, "isDoctor")) {
                                    profile.setDoctor(data.getBoolean("isDoctor"));
                                }

                                // The country code comes from the form, not from the reply.
                                profile.setCountryCode(loginModel.getCode());
                                ClassSharedPreference.getInstance().setUserDetails(profile);

                                // Subscription details are saved only when all four keys are
                                // present and non-null; otherwise none of them are stored.
                                if (hasNonNullKey(data, "hasSubscription") &&
                                        hasNonNullKey(data, "expireTimeStamp") &&
                                        hasNonNullKey(data, "assessment") &&
                                        hasNonNullKey(data, "space")) {

                                    ClassSharedPreference.getInstance().saveSubscription(
                                            data.getBoolean("hasSubscription"),
                                            data.getInt("assessment"),
                                            data.getInt("space"),
                                            data.getString("expireTimeStamp"));
                                }

                            }

                            // When the caller passed the "35" extra as true, the result is only
                            // reported back and no new screen is opened.
                            if (getIntent().getBooleanExtra("35", false)) {
                                setResult(RESULT_OK);
                            } else {
                                Intent intent = new Intent(ActivityLogin.this, ActivityMain.class);
                                startService(new Intent(this, ServiceProfile.class));
                                // CLEAR_TOP lets an ActivityMain already in the back stack be
                                // reused, with the screens above it removed; the profile service
                                // is started alongside.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("14", true);
                                startActivity(intent);
                            }

                            // App shortcuts exist from API 25 (N_MR1) on; the stored flag makes
                            // the defaults be set up once.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                                if (!ClassSharedPreference.getInstance().getShortcutsDefaults()) {
                                    new SetShortcuts().setShortcutsDefault(ActivityLogin.this);
                                }
                            }

                            // Reached in both branches above, so the caller always gets RESULT_OK
                            // and this screen closes after a successful login.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                } else if (response.getInt("status") == 6) { //MobileNumber Not Verified


                    if (hasNonNullKey(response, "token")) {
                        JSONObject objectToken = response.getJSONObject("token");

                        if (hasNonNullKey(objectToken, "accessToken") &&
                                hasNonNullKey(objectToken, "refreshToken")) {
                            // Unlike status 8, this stores a temporary session and does not finish
                            // this screen; registration opens with mode 1 and the country code and
                            // mobile from the reply.
                            ClassSharedPreference.getInstance().saveTempUserSession(objectToken.getString("accessToken"),
                                    objectToken.getString("refreshToken"),
                                    objectToken.getString("expiryTime"));

                            Intent intent = new Intent(ActivityLogin.this, ActivityRegistration.class)
                                    .putExtra("14", 1)
                                    .putExtra("17", response.getInt("countryCode"))
                                    .putExtra("18", response.getString("mobile"));
                            setResult(RESULT_OK);

                            startActivity(intent);
                            L.toast(ActivityLogin.this, getString(R.string.string_error_verfi_pending), 2);
                        }
                    }
                } else if (response.getInt("status") == 7) { //Profile not completed
                    if (hasNonNullKey(response, "token")) {
                        JSONObject objectToken = response.getJSONObject("token");

                        if (hasNonNullKey(objectToken, "accessToken") &&
                                hasNonNullKey(objectToken, "refreshToken")) {
                            ClassSharedPreference.getInstance().saveTempUserSession(objectToken.getString("accessToken"),
                                    objectToken.getString("refreshToken"),
                                    objectToken.getString("expiryTime"));

                            // Same temporary session as status 6, but registration opens in mode 2
                            // with no phone details.
                            Intent intent = new Intent(this, ActivityRegistration.class)
                                    .putExtra("14", 2);
                            startActivity(intent);

                            L.toast(this, getString(R.string.string_error_profile_incomplete), 2);
                            setResult(RESULT_OK);
                        }
                    }
                } else {
                    // Shows the server's message when one is given; otherwise falls back to the
                    // no-internet string.
                    if (hasNonNullKey(response, "message")) {
                        MySnackBar.showSnackBarForMessage(this, response.getString("message"));
                    } else {
                        MySnackBar.showSnackBarForMessage(this, R.string.connection_check_no_internet);
                    }
                }
            }
        } catch (JSONException e) {
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after the default back handling, so any pending login request is cancelled as the
        // screen closes.
        VolleyCancel.closeDefaultObject(loginRequest);
    }

    /**
     * Sending Login Request
     */

    private void sendLoginRequest() {
        // Both response callbacks below close this dialog, so it stays up for the whole request.
        utilityClass.showProgressDialog();
        JSONObject object = new JSONObject();
        try {
            object.put("userName", loginModel.getUsername());
            object.put("Password", loginModel.getPassword());
            object.put("fingerPrint", "");
            object.put("deviceName", FcmSharedPreference.getInstance(this).getDeviceName());
            object.put("deviceId", FcmSharedPreference.getInstance(this).getDeviceId());
            object.put("appVersion", 85);
            object.put("osVersion", FcmSharedPreference.getInstance(this).getAndroidVersion());
            object.put("countryCode", loginModel.getCode());
            String token = FcmSharedPreference.getInstance(this).getFcmToken();
            // A null or empty FCM token is sent as "Default" so the field is never empty.
            if (token != null && !token.equals("")) {
                object.put("fcm", FcmSharedPreference.getInstance(this).getFcmToken());
            } else {
                object.put("fcm", "Default");
            }
        } catch (JSONException e) {

        }

        // 1 is the POST request method
        loginRequest = new VolleyJsonObjectRequest(1,
                "https://api.service.example/user/api/postlogin", object.toString(), response -> {
            // The dialog is closed before the reply is handled, because handling may finish this
            // screen or start another one.
            utilityClass.closeProgressDialog();
            handleLoginResponse(response);
        }, (errorCode, errorMessage) -> {
            utilityClass.closeProgressDialog();
            UtilityVolley.setVolleyErrorSnack(ActivityLogin.this, errorCode, errorMessage);
        });

        // The request is handed to the shared VolleyNeeds instance here; the callbacks above run
        // when it completes or fails.
        VolleyNeeds.getInstance().setVolleyExtraCalls(loginRequest);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_button_login:

                utilityClass.hideSoftKeyboard();
                // The connection check runs only after the form passes, so form errors still show
                // when the device is offline.
                if (validateForm() && CheckConnection.checkConnection(this)) {
                    sendLoginRequest();
                }
                break;

            case R.id.id_button_register:
                startActivity(new Intent(ActivityLogin.this, ActivityRegistration.class));
                break;
            case R.id.id_button_forgot:
                startActivity(new Intent(ActivityLogin.this, ActivityForgot.class));
                break;

            case R.id.id_linear_country_code:
                // Each tap binds a new listener before showing the picker; choosing code 91 limits
                // the user field to 10 characters, and any other code allows 20.
                countryPicker.bindListener(new InterfaceParentHelpers.CountryPicker() {
                    @Override
                    public void getData(ModelDialog data) {
                        textCountryCode.setText(data.getCountryCodeWithPlus());
                        int code = data.getCountryCode();
                        loginModel.setCode(code);
                        if (code == 91) {
                            utilityClass.setEditTextMaxLength(editUser, 10);
                        } else {
                            utilityClass.setEditTextMaxLength(editUser, 20);
                        }
                    }
                }).show();
                break;

            default:
                break;
        }

    }

    /**
     * @param password Editext Field Password
     * @return boolean True if an error was found, false otherwise
     */
    private boolean validatePassword(String password) {
        // Returns true when checkSpace reports a problem; its nonzero result is shown as the
        // field's error text and in a snackbar, and the field is marked selected.
        int returnVal = utilityClass.checkSpace(password);
        if (returnVal != 0) {
            textPassword.setVisibility(View.VISIBLE);
            textPassword.setText(returnVal);
            editPassword.setSelected(true);
            MySnackBar.showSnackBarForMessage(ActivityLogin.this, returnVal);
            return true;
        } else {
            editPassword.setSelected(false);
            return false;
        }
    }

    /**
     * Opens the Change Language Screen
     *
     * @param v View clicked
     */
    public void onClickChangeLanguage(View v) {
        // The result comes back to onActivityResult under the same request code 99.
        startActivityForResult(new Intent(ActivityLogin.this, LanguageActivity.class), 99);
    }

    /**
     * Validating User In Edit Text
     *
     * @param user String Reference Label For User
     * @return boolean Change In UI Errors Present or Not
     */
    private boolean validateUser(String user) {
        // Two checks run in order, spaces first and then special characters; the first one that
        // fails sets the error and returns true, and false means the user name is acceptable.
        int returnVal = utilityClass.checkSpace(user);

        if (returnVal != 0) {
            textUser.setVisibility(View.VISIBLE);
            textUser.setText(returnVal);
            findViewById(R.id.id_linear_contact).setSelected(true);
            MySnackBar.showSnackBarForMessage(ActivityLogin.this, returnVal);
            return true;
        }


        returnVal = utilityClass.checkSpecial(user);
        if (returnVal != 0) {
            textUser.setVisibility(View.VISIBLE);
            textUser.setText(returnVal);
            findViewById(R.id.id_linear_contact).setSelected(true);
            MySnackBar.showSnackBarForMessage(ActivityLogin.this, returnVal);
            return true;
        }

        findViewById(R.id.id_linear_contact).setSelected(false);
        return false;

    }

    private boolean validateForm() {
        // An empty field takes focus and shows the "can't be empty" error; the watchers never set
        // an error for this case.
        if (TextUtils.isEmpty(editUser.getText())) {

            editUser.requestFocus();
            textUser.setVisibility(View.VISIBLE);
            textUser.setText(R.string.string_message_cant_empty);
            findViewById(R.id.id_linear_contact).setSelected(true);
            return false;
        }


        findViewById(R.id.id_linear_contact).setSelected(false);


        // Entries shorter than six characters are rejected, so "abc12" fails here even when its
        // watcher flag was set.
        if (editUser.getText().length() < 6) {
            textUser.setVisibility(View.VISIBLE);
            textUser.setText(R.string.string_message_error_number_length);
            findViewById(R.id.id_linear_contact).setSelected(true);
            return false;
        }

        findViewById(R.id.id_linear_contact).setSelected(false);


        // The helper reports an empty or whitespace-only password and returns true, which stops
        // the login.
        if (utilityClass.checkPasswordEditTextEmptyWhite(editPassword, textPassword)) {
            return false;
        }

        // The watcher flags still have to be true; only then are the field values copied into
        // loginModel for sendLoginRequest.
        if (isUserValid && isPasswordValid) {
            loginModel.setPassword(editPassword.getText().toString());
            loginModel.setUsername(editUser.getText().toString());
            return true;
        } else {
            return false;
        }
    }
}
