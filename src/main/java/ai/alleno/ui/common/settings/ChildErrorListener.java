/*
 * Handles a failed setting update from ActivitySettingChild. It keeps the setting id and requested
 * state, closes the progress dialog, and passes the error, the activity's current request and a
 * RestartCallback to UtilityVolley, whose retry sends the same update again.
 */
package ai.alleno.ui.common.settings;

import ai.alleno.volley.UtilityVolley;

import tk.zalmelix.volley.helpers.VolleyResponse;

class ChildErrorListener implements VolleyResponse.ErrorListener {

    final ActivitySettingChild settingActivity;

    final int settingId;
    final boolean enabled;

    ChildErrorListener(ActivitySettingChild settingActivity, int settingId, boolean enabled) {
        this.settingActivity = settingActivity;
        this.settingId = settingId;
        this.enabled = enabled;
    }

    @Override
    public void onErrorResponse(int mErrorCode, String mErrorMsg) {
        settingActivity.utility.closeProgressDialog();

        UtilityVolley.setVolleyErrorSnack(settingActivity,
                mErrorCode, mErrorMsg, settingActivity.request,
                new RestartCallback(this));
    }

}
