/*
 * Handles a failed medication-hint request by showing the error snackbar in the fragment's
 * activity. Its retry action, through RetryHintRestartCall, repeats fetchHints with the query text
 * stored in this listener.
 */
package ai.alleno.ui.main.profile.frag;

import ai.alleno.volley.UtilityVolley;

import tk.zalmelix.volley.helpers.VolleyResponse;

class HintErrorListener implements VolleyResponse.ErrorListener {

    final FragmentMedications medications;
    final String query;

    HintErrorListener(FragmentMedications medications, String query) {
        this.medications = medications;
        this.query = query;
    }

    @Override
    public void onErrorResponse(int errorCode, String errorMessage) {
        UtilityVolley.setVolleyErrorSnack(medications.getActivity(),
                errorCode,
                errorMessage, medications.objectRequest,
                new RetryHintRestartCall(this));
    }
}
