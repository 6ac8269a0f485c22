/*
 * Handles the server's reply to the logout request: on a success code it clears the session
 * through HelperLogout and empties the app indexing table, otherwise it shows a snackbar whose
 * retry button resends the request.
 */
package ai.alleno.utils.helpers;

import ai.alleno.R;
import ai.alleno.utils.myapplication.MyApplication;

import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

class LogoutResponseListener implements VolleyResponse.Listener<Integer> {

    final HelperLogout helper;
    final int localLogout;

    LogoutResponseListener(HelperLogout helperLogout, int localLogout) {
        this.helper = helperLogout;
        this.localLogout = localLogout;
    }

    @Override
    public void onResponse(Integer getLoginRes) {
        if (VolleyNeeds.getInstance().checkResponseCode(getLoginRes)) {
            helper.logoutUser();
            MyApplication.getWritableDbAppIndexing().deleteAll();
        } else {
            MySnackBar.showSnackBarForMessage(helper.activity,
                    R.string.connection_something_went_wrong, R.string.string_button_name_try_again,
                    new LogoutRetryClickListener(this));
        }
        // Runs on both branches, after logoutUser has already started the login screen.
        helper.dismissDialog();
    }
}
