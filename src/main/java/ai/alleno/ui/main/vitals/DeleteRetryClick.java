/*
 * Retry action for the snackbar shown after a rejected delete. It calls deleteVital again with the
 * activity and id kept by its DeleteResponseListener.
 */
package ai.alleno.ui.main.vitals;

import ai.alleno.interfaces.InterfaceParentHelpers;

class DeleteRetryClick implements InterfaceParentHelpers.InterfaceClick {
    final DeleteResponseListener listener;

    DeleteRetryClick(DeleteResponseListener deleteResponseListener) {
        listener = deleteResponseListener;
    }

    @Override
    public void getOnClick() {
        DeleteResponseListener deleteResponseListener = this.listener;
        deleteResponseListener.vitals.deleteVital(deleteResponseListener.vitalId);
    }
}
