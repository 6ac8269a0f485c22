/*
 * Error callback for the delete request. It closes the activity's progress dialog and shows the
 * shared error snackbar, whose restart retries the delete for the same id through
 * DeleteRestartCall.
 */
package ai.alleno.ui.main.vitals;

import ai.alleno.volley.UtilityVolley;

import tk.zalmelix.volley.helpers.VolleyResponse;

class DeleteErrorListener implements VolleyResponse.ErrorListener {
    final ActivityCreateVitals vitals;
    final long vitalId;

    DeleteErrorListener(ActivityCreateVitals activityCreateVitals, long vId) {
        vitals = activityCreateVitals;
        vitalId = vId;
    }

    @Override
    public void onErrorResponse(int errorType, String errorResponse) {
        vitals.utilityClass.closeProgressDialog();
        UtilityVolley.setVolleyErrorSnack(vitals, errorType, errorResponse, vitals.pendingRequest, new DeleteRestartCall(this));
    }
}
