/*
 * Handles a failed single-day request of FragListVIew. It stops the progress bar and shows the
 * shared error snack, with a RestartCallListener whose retry fetches the same day again.
 */
package ai.alleno.ui.main.vitals.frag;

import ai.alleno.volley.UtilityVolley;

import tk.zalmelix.volley.helpers.VolleyResponse;

class VolleyErrorListener implements VolleyResponse.ErrorListener {
    final FragListVIew fragment;
    final int position;

    VolleyErrorListener(FragListVIew fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }


    @Override
    public void onErrorResponse(int error, String errorMessage) {

        fragment.utility.closeProgressBar();
        UtilityVolley.setVolleyErrorSnack(fragment.getActivity(), error, errorMessage, fragment.jsonRequest, new RestartCallListener(this));


    }
}
