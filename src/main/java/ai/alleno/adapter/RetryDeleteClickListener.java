/*
 * Retry button of the snackbar shown when DeleteResponseListener gets a rejected code; a click
 * resends the remove-access request for the same record and position.
 */
package ai.alleno.adapter;

import ai.alleno.interfaces.InterfaceParentHelpers;

class RetryDeleteClickListener implements InterfaceParentHelpers.InterfaceClick {
    final DeleteResponseListener onClickListener;

    RetryDeleteClickListener(DeleteResponseListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void getOnClick() {
        onClickListener.mViewHolder.removeAccess(onClickListener.patient, onClickListener.adapterPosition);
    }
}
