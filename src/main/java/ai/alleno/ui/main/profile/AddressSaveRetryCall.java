/*
 * Repeats an address save by calling the activity's postNewAddress with the dialog, address and
 * body kept in the AddressSaveErrorListener it was built from.
 */
package ai.alleno.ui.main.profile;

import ai.alleno.interfaces.InterfaceParentApi;

class AddressSaveRetryCall implements InterfaceParentApi.InterfaceGetRestartCall {
    AddressSaveErrorListener addressSaveErrorListener;

    AddressSaveRetryCall(AddressSaveErrorListener addressSaveErrorListener) {
        this.addressSaveErrorListener = addressSaveErrorListener;
    }

    @Override
    public void restartCall() {
        addressSaveErrorListener.activity.postNewAddress(addressSaveErrorListener.dialog, addressSaveErrorListener.address, addressSaveErrorListener.body);
    }
}
