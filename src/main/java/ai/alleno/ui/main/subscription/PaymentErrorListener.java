/*
 * Error listener for the confirmation POST. It keeps the transaction and payment ids, closes the
 * activity's progress dialog, and shows the error snackbar, whose retry reruns completeTransaction
 * with those ids through RestartCallback.
 */
package ai.alleno.ui.main.subscription;

import ai.alleno.volley.UtilityVolley;

import tk.zalmelix.volley.helpers.VolleyResponse;

class PaymentErrorListener implements VolleyResponse.ErrorListener {
    final String transactionId, paymentId;
    final ActivityPayment activity;

    PaymentErrorListener(ActivityPayment activity, String transactionId, String paymentId) {
        this.activity = activity;
        this.transactionId = transactionId;
        this.paymentId = paymentId;
    }

    @Override
    public void onErrorResponse(int statusCode, String errorMsg) {
        activity.utility.closeProgressDialog();
        UtilityVolley.setVolleyErrorSnack(
                activity,
                statusCode,
                errorMsg,
                activity.retryRequest,
                new RestartCallback(this)
        );
    }
}
