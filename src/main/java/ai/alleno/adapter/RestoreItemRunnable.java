/*
 * Runs when the undo delay ends and sends the remove-access request for the row captured by the
 * confirming DeleteConfirmListener, through its view holder.
 */
package ai.alleno.adapter;

class RestoreItemRunnable implements Runnable {
    final DeleteConfirmListener onClickListener;

    RestoreItemRunnable(DeleteConfirmListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void run() {
        onClickListener.mViewHolder.removeAccess(onClickListener.patient, onClickListener.adapterPosition);
    }
}
