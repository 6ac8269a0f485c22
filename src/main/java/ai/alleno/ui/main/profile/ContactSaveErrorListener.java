/*
 * Reports a failed contact request: closes the activity's progress dialog and passes the error,
 * the activity's last request and a ContactSaveRetryCall to UtilityVolley.setVolleyErrorSnack.
 * That retry reads this listener's fields back and calls the activity's updateContact.
 */
package ai.alleno.ui.main.profile;

import ai.alleno.models.utility.ModelDualUtility;
import ai.alleno.volley.UtilityVolley;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;

import tk.zalmelix.volley.helpers.VolleyResponse;

class ContactSaveErrorListener implements VolleyResponse.ErrorListener {
    /**
     * Package-private so ContactSaveRetryCall can read the captured dialog, utility, value and
     * body when it repeats the call.
     */
    ActivityProfileEmergency activity;
    AlertDialog dialog;
    ModelDualUtility utility;
    String value;
    JSONObject body;

    ContactSaveErrorListener(ActivityProfileEmergency activity, AlertDialog dialog, ModelDualUtility utility, String value, JSONObject body) {
        this.activity = activity;
        this.dialog = dialog;
        this.utility = utility;
        this.value = value;
        this.body = body;
    }

    @Override
    public void onErrorResponse(int errorCode, String errorMessage) {
        activity.utility.closeProgressDialog();
        UtilityVolley.setVolleyErrorSnack(activity, errorCode, errorMessage, activity.lastRequest, new ContactSaveRetryCall(this));
    }
}
