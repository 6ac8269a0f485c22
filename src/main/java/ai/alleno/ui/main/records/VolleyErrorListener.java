/*
 * Error callback for one records request. It keeps the activity and that request's mode, closes
 * the progress bar, and passes the error to the snackbar helper with a RestartCallListener that
 * repeats the same mode.
 */
package ai.alleno.ui.main.records;

import ai.alleno.volley.UtilityVolley;

import tk.zalmelix.volley.helpers.VolleyResponse;

class VolleyErrorListener implements VolleyResponse.ErrorListener {
    final ActivityRecordDirectFileAttachment attachment;
    final int mode;

    VolleyErrorListener(ActivityRecordDirectFileAttachment attachment, int mode) {
        this.attachment = attachment;
        this.mode = mode;
    }

    @Override
    public void onErrorResponse(int errorCode, String message) {
        attachment.utilityClass.closeProgressBar();
        UtilityVolley.setVolleyErrorSnack(attachment, errorCode, message, attachment.pendingRequest, new RestartCallListener(this));
    }
}
