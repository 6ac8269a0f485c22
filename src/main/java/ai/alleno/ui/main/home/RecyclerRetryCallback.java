/*
 * Retry action for a failed assessment submission: restartCall resubmits the same assessment id
 * and text through the SaveHolder kept by the error listener that created it.
 */
package ai.alleno.ui.main.home;

import ai.alleno.interfaces.InterfaceParentApi;

class RecyclerRetryCallback implements InterfaceParentApi.InterfaceGetRestartCall {
    final RecyclerRetryErrorListener listener;

    RecyclerRetryCallback(RecyclerRetryErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void restartCall() {
        listener.saveHolder.submitAssessment(listener.assessmentId, listener.assessmentText);
    }
}
