/*
 * Handles a failed assessment submission made from a SaveHolder in ActivityMain's RecyclerAdapter.
 * It keeps the holder, id and text so a retry can resend the identical request.
 */
package ai.alleno.ui.main.home;

import ai.alleno.volley.UtilityVolley;

import tk.zalmelix.volley.helpers.VolleyResponse;

class RecyclerRetryErrorListener implements VolleyResponse.ErrorListener {
    final ActivityMain.RecyclerAdapter.SaveHolder saveHolder;
    final int assessmentId;
    final String assessmentText;

    RecyclerRetryErrorListener(ActivityMain.RecyclerAdapter.SaveHolder saveHolder, int assessmentId, String assessmentText) {
        this.saveHolder = saveHolder;
        this.assessmentId = assessmentId;
        this.assessmentText = assessmentText;
    }

    @Override
    public void onErrorResponse(int error_code, String error_message) {
        // Closes the progress dialog first, then shows the error snack. The snack's retry action
        // is a RecyclerRetryCallback built around this listener.
        saveHolder.adapter.activity.utility.closeProgressDialog();
        UtilityVolley.setVolleyErrorSnack(saveHolder.adapter.activity, error_code, error_message, saveHolder.adapter.activity.retryRequest, new RecyclerRetryCallback(this));
    }
}
