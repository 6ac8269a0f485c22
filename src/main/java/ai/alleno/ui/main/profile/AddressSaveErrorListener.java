/*
 * Reports a failed address save: closes the activity's progress dialog and passes the error, the
 * activity's last request and an AddressSaveRetryCall to UtilityVolley.setVolleyErrorSnack. That
 * retry reads this listener's fields back to repeat the save.
 */
package ai.alleno.ui.main.profile;

import ai.alleno.models.utility.ModelAddress;
import ai.alleno.volley.UtilityVolley;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;

import tk.zalmelix.volley.helpers.VolleyResponse;

class AddressSaveErrorListener implements VolleyResponse.ErrorListener {
    /**
     * Package-private so AddressSaveRetryCall can read the captured dialog, address and body
     * directly.
     */
    ActivityProfileEmergency activity;
    AlertDialog dialog;
    ModelAddress address;
    JSONObject body;

    AddressSaveErrorListener(ActivityProfileEmergency activity, AlertDialog dialog, ModelAddress address, JSONObject body) {
        this.activity = activity;
        this.dialog = dialog;
        this.address = address;
        this.body = body;
    }

    @Override
    public void onErrorResponse(int errorCode, String errorMessage) {
        activity.utility.closeProgressDialog();
        UtilityVolley.setVolleyErrorSnack(activity, errorCode, errorMessage, activity.lastRequest, new AddressSaveRetryCall(this));
    }
}
