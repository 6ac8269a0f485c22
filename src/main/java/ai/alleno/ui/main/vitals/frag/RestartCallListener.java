/*
 * Retries a failed single-day load: when the error snack's retry fires, it refetches the day held
 * by its VolleyErrorListener.
 */
package ai.alleno.ui.main.vitals.frag;

import ai.alleno.interfaces.InterfaceParentApi;

class RestartCallListener implements InterfaceParentApi.InterfaceGetRestartCall {
    final VolleyErrorListener errorListener;

    RestartCallListener(VolleyErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void restartCall() {
        errorListener.fragment.startVolleyToGet(errorListener.position);
    }
}
