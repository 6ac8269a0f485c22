/*
 * Undo button of the snackbar shown after a removal is confirmed: it cancels the adapter's pending
 * delayed request, so nothing reaches the server, then reinserts the record at its old position.
 */
package ai.alleno.adapter;

import ai.alleno.interfaces.InterfaceParentHelpers;

class UndoRemoveClickListener implements InterfaceParentHelpers.InterfaceClick {
    final DeleteConfirmListener listener;

    UndoRemoveClickListener(DeleteConfirmListener onClickListener) {
        this.listener = onClickListener;
    }

    @Override
    public void getOnClick() {
        listener.adapter.handler.removeCallbacks(listener.adapter.pendingRunnable);
        listener.adapter.insertItemAt(listener.patient, listener.adapterPosition);
    }

}
