/*
 * Receives the result code of the remove-access request. A code rejected by checkResponseCode puts
 * the row back and offers a retry snackbar that resends the removal; an accepted code logs an
 * analytics event and tells the adapter's owner which position was removed.
 */
package ai.alleno.adapter;

import ai.alleno.R;
import ai.alleno.models.ui.records.ModelSharedParent;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.imp.AnalyticsFirebase;

import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

class DeleteResponseListener implements VolleyResponse.Listener<Integer> {
    final ModelSharedParent patient;
    final RecyclerAdapterMostlySearchedUser.ViewHolder mViewHolder;
    final RecyclerAdapterMostlySearchedUser adapter;
    final int adapterPosition;

    DeleteResponseListener(RecyclerAdapterMostlySearchedUser adapter, RecyclerAdapterMostlySearchedUser.ViewHolder viewHolder, ModelSharedParent patient, int adapterPosition) {
        this.adapter = adapter;
        this.mViewHolder = viewHolder;
        this.patient = patient;
        this.adapterPosition = adapterPosition;
    }

    @Override
    public void onResponse(Integer response) {
        adapter.utility.closeProgressDialog();
        // The row was already removed when the user confirmed, so only the failure branch has to
        // touch the list again.
        if (!VolleyNeeds.getInstance().checkResponseCode(response)) {
            adapter.insertItemAt(patient, adapterPosition);
            MySnackBar.showSnackBarForMessage(adapter.activity, R.string.connection_something_went_wrong, R.string.string_button_name_try_again, new RetryDeleteClickListener(this));
        } else {
            AnalyticsFirebase.getInstance(adapter.activity).callSharedRecordsOther("Delete");
            // The position reported is the one captured at confirmation, not a fresh lookup.
            adapter.responseListener.getResponse(adapterPosition);
        }
    }
}
