/*
 * Retry action for the error snackbar; it reruns the activity's completeTransaction with the ids
 * stored in its PaymentErrorListener.
 */
package ai.alleno.ui.main.subscription;

import ai.alleno.interfaces.InterfaceParentApi;

class RestartCallback implements InterfaceParentApi.InterfaceGetRestartCall {
    final PaymentErrorListener listener;

    RestartCallback(PaymentErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void restartCall() {
        listener.activity.completeTransaction(listener.transactionId, listener.paymentId);
    }
}
