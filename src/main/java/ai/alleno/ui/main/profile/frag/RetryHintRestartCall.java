/*
 * Retry action for a failed hint lookup: it reruns fetchHints on the fragment held by the given
 * HintErrorListener, using that listener's stored query.
 */
package ai.alleno.ui.main.profile.frag;

import ai.alleno.interfaces.InterfaceParentApi;

class RetryHintRestartCall implements InterfaceParentApi.InterfaceGetRestartCall {

    final HintErrorListener listener;

    RetryHintRestartCall(HintErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public void restartCall() {
        listener.medications.fetchHints(listener.query);
    }
}
