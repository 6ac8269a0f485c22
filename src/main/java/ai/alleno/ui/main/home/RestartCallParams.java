package ai.alleno.ui.main.home;

import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.models.ModelChatParent;

/**
 * Restarts {@link ActivityMain#postNewMessage} with the captured arguments.
 *
 * @see InterfaceParentApi.InterfaceGetRestartCall
 */
class RestartCallParams implements InterfaceParentApi.InterfaceGetRestartCall {
    /**
     * All arguments are final, so a retry repeats exactly the request that was first made.
     */
    final ModelChatParent parent;
    final String text;
    final int pageIndex, pageSize;
    final ActivityMain activity;

    /**
     * @param activity  activity whose call is restarted
     * @param parent    chat model passed on
     * @param text      text passed on
     * @param pageIndex first number passed on
     * @param pageSize  second number passed on
     */
    RestartCallParams(ActivityMain activity, ModelChatParent parent,
                      String text, int pageIndex, int pageSize) {
        this.activity = activity;
        this.parent = parent;
        this.text = text;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public void restartCall() {
        // Each call posts again, so calling this twice sends the message twice.
        activity.postNewMessage(parent, text, pageIndex, pageSize);
    }
}
