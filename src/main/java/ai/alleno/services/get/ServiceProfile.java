/*
 * Downloads the logged-in user's profile, checks that the required fields are present, and builds
 * a ModelProfile with optional email, uhid, picture, doctor type and address, which it saves to
 * shared preferences. onHandleIntent calls fetchProfile, which hands the response to parseProfile.
 * parseProfile reports back only through the modelProfile field, which onHandleIntent reads
 * afterwards to choose between reply 1, with the profile under key "13", and reply 2. Without a
 * receiver the profile is still fetched and saved, but nothing is sent.
 */
package ai.alleno.services.get;

import ai.alleno.models.ui.profile.ModelProfile;
import ai.alleno.models.utility.ModelAddress;
import ai.alleno.models.utility.ModelMyDropDown;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.utils.imp.HelperAppIndexing;
import ai.alleno.utils.myapplication.MyApplication;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.annotation.Nullable;

import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyBackgroundServices;

public class ServiceProfile extends IntentService {

    /**
     * Assigned only after the required keys are found, so it stays null when the response is null,
     * unparsable or missing one of them.
     */
    private ModelProfile modelProfile;

    public ServiceProfile() {
        super(ServiceProfile.class.getSimpleName());
    }

    private boolean hasNonNullKey(JSONObject jsonObject, String key) {
        return jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key);
    }

    private void parseProfile(String response) {
        JSONObject user_details;
        if (response != null) {
            try {
                user_details = new JSONObject(response);
                // mobile, name, countryCode, dob and gender are all required; if any is absent,
                // nothing is built or saved.
                if (hasNonNullKey(user_details, "mobile") && hasNonNullKey(user_details, "name") && hasNonNullKey(user_details, "countryCode") && hasNonNullKey(user_details, "dob") && hasNonNullKey(user_details, "gender")) {
                    modelProfile = new ModelProfile();
                    modelProfile.setName(user_details.getString("name"));
                    modelProfile.setCountryCode(user_details.getInt("countryCode"));
                    modelProfile.setNumber(user_details.getString("mobile"));
                    modelProfile.setDob(user_details.getString("dob"));

                    // An empty email string is treated like no email.
                    if (hasNonNullKey(user_details, "email") && !user_details.getString("email").equals(""))
                        modelProfile.setEmail(user_details.getString("email"));
                    if (hasNonNullKey(user_details, "emailActivationStatus"))
                        modelProfile.setVerified(user_details.getBoolean("emailActivationStatus"));
                    if (hasNonNullKey(user_details, "uhid")) {
                        modelProfile.setUhid(user_details.getString("uhid"));
                        // The uhid is also handed to HelperAppIndexing, with this service as the
                        // context.
                        new HelperAppIndexing().uhidIndexing(this, user_details.getString("uhid"));
                    }
                    if (hasNonNullKey(user_details, "profilePic"))
                        modelProfile.setProfilePic(user_details.getString("profilePic"));
                    modelProfile.setGender(user_details.getInt("gender"));
                    // The doctor fields are applied only when all three keys exist and isDoctor is
                    // true; the drop-down gets the name first and the type second.
                    if (hasNonNullKey(user_details, "doctorType") && hasNonNullKey(user_details, "doctorTypeName") && hasNonNullKey(user_details, "isDoctor") && user_details.getBoolean("isDoctor")) {
                        modelProfile.setDoctor(true);
                        modelProfile.setModelMyDoctorType(new ModelMyDropDown(user_details.getString("doctorTypeName"), user_details.getString("doctorType")));
                    }
                    // Created every time, but attached to the profile only when an address object
                    // is present.
                    ModelAddress modelAddress1 = new ModelAddress();
                    if (hasNonNullKey(user_details, "address")) {
                        // The variable now points at the nested address, so every top-level field
                        // has to be read before this line.
                        user_details = user_details.getJSONObject("address");
                        if (hasNonNullKey(user_details, "addressId")) {
                            modelAddress1.setId(user_details.getLong("addressId"));
                        }
                        // Only a complete address, with all five fields, sets the shared address
                        // flag and fills the fields; otherwise the attached address holds at most
                        // its id. This method never sets the flag to false.
                        if (hasNonNullKey(user_details, "state") && hasNonNullKey(user_details, "streetName") && hasNonNullKey(user_details, "city") && hasNonNullKey(user_details, "country") && hasNonNullKey(user_details, "pincode")) {
                            ClassSharedPreference.getInstance().commonDataHasAddress(true);
                            modelAddress1.setState((user_details.getString("state")));
                            modelAddress1.setStreet((user_details.getString("streetName")));
                            modelAddress1.setCountry(user_details.getString("country"));
                            modelAddress1.setCity(user_details.getString("city"));
                            modelAddress1.setPinCode(user_details.getString("pincode"));
                            if (hasNonNullKey(user_details, "house")) {
                                modelAddress1.setHouse(user_details.getString("house"));
                            } else {
                                modelAddress1.setHouse("");
                            }
                        }
                        modelProfile.setModelAddress(modelAddress1);
                    }
                    // Saving happens only on this path; an exception thrown anywhere above skips
                    // it.
                    ClassSharedPreference.getInstance().setUserDetails(modelProfile);

                }
            } catch (Exception e) {

            }
        }

    }

    private void fetchProfile() {
        String response = VolleyBackgroundServices.getInstance().volleyToGetData("https://api.backend.example/user/api/getuserprofile", null);
        parseProfile(response);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The IntentService is destroyed once its queue is empty, and this then stops the
        // background Volley services reached through the same getInstance call.
        VolleyBackgroundServices.getInstance().stopServices();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // With no receiver the profile is refreshed silently. With one, a logged-out user gets no
        // reply at all.
        if (intent == null || (intent.getParcelableExtra("RECEIVER") == null)) {
            if (MyApplication.isLoggedIn())
                fetchProfile();
        } else {
            if (MyApplication.isLoggedIn()) {
                final ResultReceiver receiver = intent.getParcelableExtra("RECEIVER");
                Bundle bundle = new Bundle();
                fetchProfile();
                if (modelProfile != null) {
                    bundle.putParcelable("13", modelProfile);
                    receiver.send(1, bundle);
                } else {
                    receiver.send(2, bundle);
                }
            }
        }
    }
}
