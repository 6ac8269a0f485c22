/*
 * Handles a failed update request: it closes the progress dialog and lets UtilityVolley show the
 * error, with a PutRetryCall that resends the same JSON body through putRecord.
 */
package ai.alleno.ui.main.records.create;

import ai.alleno.volley.UtilityVolley;

import org.json.JSONObject;

import tk.zalmelix.volley.helpers.VolleyResponse;

class PutErrorListener implements VolleyResponse.ErrorListener {

    private final ActivityRecordCreate activity;
    private final JSONObject requestBody;

    PutErrorListener(ActivityRecordCreate activity, JSONObject requestBody) {
        this.activity = activity;
        this.requestBody = requestBody;
    }

    @Override
    public void onErrorResponse(int errorCode, String errorMessage) {
        activity.utility.closeProgressDialog();
        UtilityVolley.setVolleyErrorSnack(activity, errorCode, errorMessage, activity.pendingRequest, new PutRetryCall(activity, requestBody));
    }
}
