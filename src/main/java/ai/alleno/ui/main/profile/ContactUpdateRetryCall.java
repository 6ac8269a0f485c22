/*
 * Repeats a contact request by calling the activity's postNewContact with the dialog, utility,
 * value and body held by the ContactUpdateErrorListener it was built from, so nothing is rebuilt.
 */
package ai.alleno.ui.main.profile;

import ai.alleno.interfaces.InterfaceParentApi;

class ContactUpdateRetryCall implements InterfaceParentApi.InterfaceGetRestartCall {
    ContactUpdateErrorListener contactUpdateErrorListener;

    ContactUpdateRetryCall(ContactUpdateErrorListener contactUpdateErrorListener) {
        this.contactUpdateErrorListener = contactUpdateErrorListener;
    }

    @Override
    public void restartCall() {
        contactUpdateErrorListener.activity.postNewContact(contactUpdateErrorListener.dialog, contactUpdateErrorListener.utility, contactUpdateErrorListener.value, contactUpdateErrorListener.body);
    }
}
