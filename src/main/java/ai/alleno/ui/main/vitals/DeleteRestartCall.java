/*
 * Restart action for the error snackbar. It calls deleteVital again on the activity and id held by
 * the DeleteErrorListener it was built from.
 */
package ai.alleno.ui.main.vitals;

import ai.alleno.interfaces.InterfaceParentApi;

class DeleteRestartCall implements InterfaceParentApi.InterfaceGetRestartCall {
    final DeleteErrorListener listener;

    DeleteRestartCall(DeleteErrorListener deleteErrorListener) {
        listener = deleteErrorListener;
    }

    @Override
    public void restartCall() {
        DeleteErrorListener deleteErrorListener = this.listener;
        deleteErrorListener.vitals.deleteVital(deleteErrorListener.vitalId);
    }
}
