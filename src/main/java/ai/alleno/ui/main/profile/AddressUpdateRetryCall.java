/*
 * Repeats an address update by calling the activity's updateAddress with the dialog, address and
 * body held by the AddressUpdateErrorListener it was built from.
 */
package ai.alleno.ui.main.profile;

import ai.alleno.interfaces.InterfaceParentApi;

class AddressUpdateRetryCall implements InterfaceParentApi.InterfaceGetRestartCall {
    AddressUpdateErrorListener addressUpdateErrorListener;

    AddressUpdateRetryCall(AddressUpdateErrorListener addressUpdateErrorListener) {
        this.addressUpdateErrorListener = addressUpdateErrorListener;
    }

    @Override
    public void restartCall() {
        addressUpdateErrorListener.activity.updateAddress(addressUpdateErrorListener.dialog, addressUpdateErrorListener.address, addressUpdateErrorListener.body);
    }
}
