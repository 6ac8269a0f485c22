/*
 * Handles a failed message-review post from ActivityMain. It stores the activity, message id and
 * review flag. On failure it shows UtilityVolley's error snack, whose RetryCallback repeats the
 * same post.
 */
package ai.alleno.ui.main.home;

import ai.alleno.volley.UtilityVolley;

import tk.zalmelix.volley.helpers.VolleyResponse;

class RetryErrorListener implements VolleyResponse.ErrorListener {
    final ActivityMain activity;
    final long messageId;
    final boolean review;

    RetryErrorListener(ActivityMain activity, long messageId, boolean review) {
        this.activity = activity;
        this.messageId = messageId;
        this.review = review;
    }

    @Override
    public void onErrorResponse(int error_code, String error_message) {
        // Unlike the assessment listener, this one closes no progress dialog before showing the
        // snack.
        UtilityVolley.setVolleyErrorSnack(activity, error_code, error_message, activity.retryRequest, new RetryCallback(this));
    }
}
