/*
 * Turns Volley errors into reactions the user sees. For a 401 on an ordinary call, the
 * five-argument overload sends a refresh request. When the refresh returns both tokens, it saves
 * the new session and restarts the failed call. A refresh that itself fails goes to the
 * three-argument overload, where a 401 logs the user out and any other code shows a snackbar.
 */
package ai.alleno.volley;

import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.utils.helpers.HelperLogout;
import ai.alleno.utils.helpers.MySnackBar;

import android.app.Activity;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.helpers.VolleyNeeds;

public class UtilityVolley {
    private static boolean hasNonNullValue(JSONObject jsonObject, String key) {
        return jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key);
    }

    public static void setVolleyErrorSnack(Activity activity, int errorCode, String msg,
                                           Request<?> objectRequest, InterfaceParentApi.InterfaceGetRestartCall restartCall) {
        if (errorCode == 401) {
            // Unauthorized: refresh the session tokens, then restart the failed call
            VolleyJsonObjectRequest newRequest = new VolleyJsonObjectRequest(0, "https://api.backend.example/api/refreshtoken", null, jsonObjectResponse -> {
                try {
                    if (jsonObjectResponse != null && hasNonNullValue(jsonObjectResponse, "accessToken") && hasNonNullValue(jsonObjectResponse, "refreshToken")) {
                        ClassSharedPreference sharedPreference = ClassSharedPreference.getInstance();
                        // expiryTime is read with getString even though it is not checked above.
                        // If it is missing, the JSONException is thrown before createUserIdSession
                        // runs, so no session is saved and the call is not restarted.
                        sharedPreference.createUserIdSession(jsonObjectResponse.getString("accessToken"), jsonObjectResponse.getString("refreshToken"), jsonObjectResponse.getString("expiryTime"));
                        restartCall.restartCall();

                    }
                } catch (JSONException e) {

                }
            }, (errorCode1, message) -> setVolleyErrorSnack(activity, errorCode1, message));
            VolleyNeeds.getInstance().setVolleyExtraCalls(newRequest);
        } else {
            // Passes 200 instead of errorCode so the logout branch cannot trigger here; only msg
            // is shown.
            setVolleyErrorSnack(activity, 200, msg);
        }
    }

    public static void setVolleyErrorSnack(Activity activity, int errorCode, String msg) {
        if (errorCode == 401) {
            HelperLogout helperLogout = new HelperLogout(activity);
            helperLogout.logMeOut(0);
        } else if (msg != null && !msg.equals("")) {
            MySnackBar.showSnackBarForMessage(activity, msg);
        } else {
            // A null msg also lands here, so the snackbar never receives null.
            MySnackBar.showSnackBarForMessage(activity, "");
        }
    }
}
