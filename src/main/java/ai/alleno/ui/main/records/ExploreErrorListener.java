/*
 * Handles a failed user list request for ActivityExploreMoreUsers. It hides both progress views,
 * then shows an error snack whose retry runs ExploreRestartCall, which reloads with the stored
 * request type.
 */
package ai.alleno.ui.main.records;

import ai.alleno.R;
import ai.alleno.volley.UtilityVolley;

import android.view.View;

import tk.zalmelix.volley.helpers.VolleyResponse;

/// Error Listener from api call
class ExploreErrorListener implements VolleyResponse.ErrorListener {
    final ActivityExploreMoreUsers activity;
    final int requestType;//request type used to trace the type of request.

    ExploreErrorListener(ActivityExploreMoreUsers activity, int requestType) {
        this.activity = activity;
        this.requestType = requestType;
    }

    @Override
    public void onErrorResponse(int errorCode, String errorMessage) {
        activity.findViewById(R.id.id_card_progress_bar).setVisibility(View.GONE);
        activity.utility.closeProgressBar();
        // The retry action holds this listener, so the repeated load uses the same request type.
        UtilityVolley.setVolleyErrorSnack(activity, errorCode, errorMessage, activity.mainRequest, new ExploreRestartCall(this));
    }
}
