/*
 * Retry callback for the error snackbar. restartCall runs startVolleyToGet again with the failed
 * request's mode and the activity's current searchText, not the text sent originally.
 */
package ai.alleno.ui.main.records;

import ai.alleno.interfaces.InterfaceParentApi;

// repeats the failed records request with the same mode
class RestartCallListener implements InterfaceParentApi.InterfaceGetRestartCall {
    final VolleyErrorListener errorListener;

    RestartCallListener(VolleyErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void restartCall() {
        errorListener.attachment.startVolleyToGet(errorListener.mode, errorListener.attachment.searchText);
    }
}
