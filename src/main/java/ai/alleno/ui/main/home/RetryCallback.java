/*
 * Retry action for a failed message review: restartCall calls ActivityMain.postMessageReview again
 * with the message id and review flag stored in its RetryErrorListener.
 */
package ai.alleno.ui.main.home;

import ai.alleno.interfaces.InterfaceParentApi;

class RetryCallback implements InterfaceParentApi.InterfaceGetRestartCall {
    final RetryErrorListener listener;

    RetryCallback(RetryErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void restartCall() {
        listener.activity.postMessageReview(listener.messageId, listener.review);
    }
}
