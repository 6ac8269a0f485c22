/*
 * Retry action for the error snack: it repeats loadUsers on the listener's activity with the
 * request type that failed.
 */
package ai.alleno.ui.main.records;

import ai.alleno.interfaces.InterfaceParentApi;

class ExploreRestartCall implements InterfaceParentApi.InterfaceGetRestartCall {
    final ExploreErrorListener errorListener;

    ExploreRestartCall(ExploreErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void restartCall() {
        errorListener.activity.loadUsers(errorListener.requestType);
    }
}
