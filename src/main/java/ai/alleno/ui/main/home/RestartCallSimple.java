package ai.alleno.ui.main.home;

import ai.alleno.interfaces.InterfaceParentApi;

/**
 * Restarts {@link ActivityMain#fetchUserCommonData}.
 *
 * @see InterfaceParentApi.InterfaceGetRestartCall
 */
class RestartCallSimple implements InterfaceParentApi.InterfaceGetRestartCall {
    final ActivityMain activity;

    /**
     * @param activity activity whose call is restarted
     */
    RestartCallSimple(ActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void restartCall() {
        // Takes no arguments, so every retry fetches the same common data as the first call.
        activity.fetchUserCommonData();
    }
}
