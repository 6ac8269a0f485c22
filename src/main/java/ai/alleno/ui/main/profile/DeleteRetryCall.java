/*
 * Repeats a failed delete by calling the activity's deleteAddressOrContact with the dialog, kind
 * and id held by the DeleteErrorListener it was built from.
 */
package ai.alleno.ui.main.profile;

import ai.alleno.interfaces.InterfaceParentApi;

class DeleteRetryCall implements InterfaceParentApi.InterfaceGetRestartCall {
    DeleteErrorListener deleteErrorListener;

    DeleteRetryCall(DeleteErrorListener deleteErrorListener) {
        this.deleteErrorListener = deleteErrorListener;
    }

    @Override
    public void restartCall() {
        deleteErrorListener.activity.deleteAddressOrContact(deleteErrorListener.dialog, deleteErrorListener.kind, deleteErrorListener.id);
    }
}
