package ai.alleno.ui.main.home;

import ai.alleno.interfaces.CustomDialogInterface;
import ai.alleno.utils.lib.CustomAlertDialog;

/**
 * Helper class to dismiss a {@link CustomAlertDialog}
 *
 * @see CustomDialogInterface.OnClickListener
 */
class DismissDialogListener implements CustomDialogInterface.OnClickListener {

    DismissDialogListener(ActivityMain activity) {
    }

    /**
     * Dismisses the dialog
     *
     * @param dialog dialog to dismiss
     */
    @Override
    public void onClick(CustomAlertDialog dialog) {
        // Dismisses whichever dialog is passed, so one instance can serve any number of dialogs.
        dialog.dismiss();
    }
}
