/*
 * Repeats a contact request by calling the activity's updateContact with the dialog, utility,
 * value and body held by the ContactSaveErrorListener it was built from.
 */
package ai.alleno.ui.main.profile;

import ai.alleno.interfaces.InterfaceParentApi;

class ContactSaveRetryCall implements InterfaceParentApi.InterfaceGetRestartCall {
    ContactSaveErrorListener contactSaveErrorListener;

    ContactSaveRetryCall(ContactSaveErrorListener contactSaveErrorListener) {
        this.contactSaveErrorListener = contactSaveErrorListener;
    }

    @Override
    public void restartCall() {
        contactSaveErrorListener.activity.updateContact(contactSaveErrorListener.dialog, contactSaveErrorListener.utility, contactSaveErrorListener.value, contactSaveErrorListener.body);
    }
}
