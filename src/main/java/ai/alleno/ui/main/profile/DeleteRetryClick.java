/*
 * Try-again action for the snackbar DeleteResponseListener shows on a failed status; it calls
 * deleteAddressOrContact with that listener's dialog, kind and id.
 */
package ai.alleno.ui.main.profile;

import ai.alleno.interfaces.InterfaceParentHelpers;

class DeleteRetryClick implements InterfaceParentHelpers.InterfaceClick {
    DeleteResponseListener deleteResponseListener;

    DeleteRetryClick(DeleteResponseListener deleteResponseListener) {
        this.deleteResponseListener = deleteResponseListener;
    }

    @Override
    public void getOnClick() {
        deleteResponseListener.activity.deleteAddressOrContact(deleteResponseListener.dialog, deleteResponseListener.kind, deleteResponseListener.id);
    }
}
