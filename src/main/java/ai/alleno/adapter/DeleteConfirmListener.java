/*
 * Handles the yes button of the remove-access dialog by hiding the row, scheduling the removal
 * through the adapter's handler and offering an undo snackbar. The runnable is stored in the
 * adapter's pendingRunnable before it is posted, so the undo listener can cancel that exact
 * callback.
 */
package ai.alleno.adapter;

import ai.alleno.R;
import ai.alleno.interfaces.CustomDialogInterface;
import ai.alleno.models.ui.records.ModelSharedParent;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.lib.CustomAlertDialog;

class DeleteConfirmListener implements CustomDialogInterface.OnClickListener {
    final ModelSharedParent patient;
    final RecyclerAdapterMostlySearchedUser.ViewHolder mViewHolder;
    final RecyclerAdapterMostlySearchedUser adapter;
    /**
     * Position captured when the dialog opened; the same index is used to drop the row now and to
     * put it back on undo.
     */
    final int adapterPosition;

    DeleteConfirmListener(RecyclerAdapterMostlySearchedUser adapter, RecyclerAdapterMostlySearchedUser.ViewHolder viewHolder, ModelSharedParent patient, int adapterPosition) {
        this.adapter = adapter;
        this.mViewHolder = viewHolder;
        this.patient = patient;
        this.adapterPosition = adapterPosition;
    }

    @Override
    public void onClick(CustomAlertDialog dialog) {
        dialog.dismiss();
        // The removal is sent to the server after a delay unless the user undoes it
        this.adapter.pendingRunnable = new RestoreItemRunnable(this);
        this.adapter.handler.postDelayed(this.adapter.pendingRunnable, 3000);
        this.adapter.removeItemAt(adapterPosition);
        MySnackBar.showSnackBarForMessage(adapter.activity, R.string.string_snack_bar_do_you_want_to_restore_access, R.string.string_button_name_undo, new UndoRemoveClickListener(this));
    }
}
