/*
 * Reports a failed delete: closes the activity's progress dialog and passes the error, the
 * activity's last request and a DeleteRetryCall to UtilityVolley.setVolleyErrorSnack, which can
 * repeat the delete.
 */
package ai.alleno.ui.main.profile;

import ai.alleno.volley.UtilityVolley;

import androidx.appcompat.app.AlertDialog;

import tk.zalmelix.volley.helpers.VolleyResponse;

class DeleteErrorListener implements VolleyResponse.ErrorListener {
    ActivityProfileEmergency activity;
    AlertDialog dialog;
    /**
     * Kind and id are kept only so DeleteRetryCall can resend the same delete.
     */
    int kind;
    long id;

    DeleteErrorListener(ActivityProfileEmergency activity, AlertDialog dialog, int kind, long id) {
        this.activity = activity;
        this.dialog = dialog;
        this.kind = kind;
        this.id = id;
    }

    @Override
    public void onErrorResponse(int errorCode, String errorMessage) {
        activity.utility.closeProgressDialog();
        UtilityVolley.setVolleyErrorSnack(activity, errorCode, errorMessage, activity.lastRequest, new DeleteRetryCall(this));
    }
}
