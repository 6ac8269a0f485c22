/*
 * Success callback for the delete request. An accepted code shows a deleted toast and finishes
 * with outcome 3, which on the edit screen returns the result without opening the success screen.
 * Any other code shows an error toast plus a snackbar whose retry repeats the delete through
 * DeleteRetryClick.
 */
package ai.alleno.ui.main.vitals;

import ai.alleno.R;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.utility.L;

import android.widget.Toast;

import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

class DeleteResponseListener implements VolleyResponse.Listener<Integer> {
    final ActivityCreateVitals vitals;
    final long vitalId;

    DeleteResponseListener(ActivityCreateVitals activityCreateVitals, long vId) {
        vitals = activityCreateVitals;
        vitalId = vId;
    }

    @Override
    public void onResponse(Integer integer) {
        vitals.utilityClass.closeProgressDialog();
        if (VolleyNeeds.getInstance().checkResponseCode(integer)) {
            L.toast(vitals, R.string.string_snack_bar_success_deleted, Toast.LENGTH_LONG);
            vitals.finishWithResult(3);
            return;
        }
        L.toast(vitals, R.string.connection_something_went_wrong, Toast.LENGTH_SHORT);
        MySnackBar.showSnackBarForMessage(vitals, R.string.connection_something_went_wrong, R.string.string_button_name_try_again, new DeleteRetryClick(this));
    }
}
