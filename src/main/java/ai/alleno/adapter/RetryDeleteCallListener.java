/*
 * Retry action for the error snackbar built in DeleteErrorListener; restarting resends the
 * remove-access request with the same record and captured position through the original view
 * holder.
 */
package ai.alleno.adapter;

import ai.alleno.interfaces.InterfaceParentApi;

class RetryDeleteCallListener implements InterfaceParentApi.InterfaceGetRestartCall {
    final DeleteErrorListener onClickListener;

    RetryDeleteCallListener(DeleteErrorListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void restartCall() {
        onClickListener.mViewHolder.removeAccess(onClickListener.patient, onClickListener.adapterPosition);
    }
}
