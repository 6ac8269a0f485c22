/*
 * Retry action for a failed logout reply: it calls logMeOut with the stored flag, showing a new
 * progress dialog and resending the request.
 */
package ai.alleno.utils.helpers;

import ai.alleno.interfaces.InterfaceParentHelpers;

class LogoutRetryClickListener implements InterfaceParentHelpers.InterfaceClick {

    final LogoutResponseListener responseListener;

    LogoutRetryClickListener(LogoutResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    @Override
    public void getOnClick() {
        responseListener.helper.logMeOut(responseListener.localLogout);
    }
}
