/*
 * Retries a failed setting update by calling updateSetting again with the id and state held by the
 * ChildErrorListener that created it.
 */
package ai.alleno.ui.common.settings;

import ai.alleno.interfaces.InterfaceParentApi;

class RestartCallback implements InterfaceParentApi.InterfaceGetRestartCall {

    final ChildErrorListener childListener;

    RestartCallback(ChildErrorListener childListener) {
        this.childListener = childListener;
    }

    @Override
    public void restartCall() {
        childListener.settingActivity.updateSetting(childListener.settingId, childListener.enabled);
    }

}
