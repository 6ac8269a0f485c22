/*
 * Receives the failure of the remove-access request: it closes the progress dialog, shows the
 * error snackbar with a retry that resends the same removal, and puts the hidden row back.
 */
package ai.alleno.adapter;

import ai.alleno.models.ui.records.ModelSharedParent;
import ai.alleno.volley.UtilityVolley;

import tk.zalmelix.volley.helpers.VolleyResponse;

class DeleteErrorListener implements VolleyResponse.ErrorListener {
    final ModelSharedParent patient;
    final RecyclerAdapterMostlySearchedUser.ViewHolder mViewHolder;
    final RecyclerAdapterMostlySearchedUser adapter;
    final int adapterPosition;


    DeleteErrorListener(RecyclerAdapterMostlySearchedUser adapter, RecyclerAdapterMostlySearchedUser.ViewHolder viewHolder, ModelSharedParent patient, int adapterPosition) {
        this.adapter = adapter;
        this.mViewHolder = viewHolder;
        this.patient = patient;
        this.adapterPosition = adapterPosition;
    }

    @Override
    public void onErrorResponse(int code, String description) {
        adapter.utility.closeProgressDialog();
        UtilityVolley.setVolleyErrorSnack(adapter.activity, code, description, adapter.jsonRequest, new RetryDeleteCallListener(this));
        // For code 401 the row stays removed; every other error code reinserts the record at its
        // captured position.
        if (code != 401) {
            adapter.insertItemAt(patient, adapterPosition);
        }
    }
}
