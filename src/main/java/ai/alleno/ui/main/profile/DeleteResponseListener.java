/*
 * Applies a finished delete of an address or contact to the profile screen. A status that passes
 * VolleyNeeds.checkResponseCode removes the item at activity.selectedIndex from the matching
 * profile list, rearranges the rows and add button, and shows a success message. Any other status
 * shows a try-again message whose DeleteRetryClick resends the same delete. The progress dialog is
 * closed and the passed dialog dismissed in both cases.
 */
package ai.alleno.ui.main.profile;

import ai.alleno.R;
import ai.alleno.utils.helpers.MySnackBar;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;

class DeleteResponseListener implements VolleyResponse.Listener<Integer> {
    ActivityProfileEmergency activity;
    int kind;
    AlertDialog dialog;
    long id;

    DeleteResponseListener(ActivityProfileEmergency activity, int kind, AlertDialog dialog, long id) {
        this.activity = activity;
        this.kind = kind;
        this.dialog = dialog;
        this.id = id;
    }

    @Override
    public void onResponse(Integer status) {
        if (VolleyNeeds.getInstance().checkResponseCode(status)) {
            // Kind 0 edits the address list and rows; every other kind is treated as a contact.
            if (kind == 0) {
                activity.profile.getArrayListAddress().remove(activity.selectedIndex);
                // Row two is hidden in either case; deleting index 1 restores image one and offers
                // a second address, any other index offers a first.
                activity.findViewById(R.id.id_linear_address_two).setVisibility(View.GONE);
                TextView textViewButton = activity.findViewById(R.id.id_text_address_add);
                if (activity.selectedIndex == 1) {
                    activity.findViewById(R.id.id_image_address_one).setVisibility(View.VISIBLE);
                    textViewButton.setText(R.string.string_texy_add_your_second_address);
                } else
                    textViewButton.setText(R.string.string_texy_add_your_first_address);
                activity.findViewById(R.id.id_view_address_one).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.id_linear_address_add).setVisibility(View.VISIBLE);
            } else {
                activity.profile.getArrayListNumber().remove(activity.selectedIndex);
                TextView textViewButton = activity.findViewById(R.id.id_text_contact_add);
                // Only slots 1 and 2 hide a row. Index 0 hides nothing and offers a second
                // contact. A third contact moves up into row two, and row three hides.
                if (activity.selectedIndex == 1 && activity.profile.getArrayListNumber().size() > 1) {
                    activity.findViewById(R.id.id_linear_contact_three).setVisibility(View.GONE);
                    activity.bindContact(1, activity.profile.getArrayListNumber().get(1));
                } else if (activity.selectedIndex == 1) {
                    activity.findViewById(R.id.id_view_contact_two).setVisibility(View.GONE);
                    activity.findViewById(R.id.id_linear_contact_two).setVisibility(View.GONE);
                    textViewButton.setText(R.string.string_texy_add_your_second_contact);
                } else if (activity.selectedIndex == 2) {
                    activity.findViewById(R.id.id_linear_contact_three).setVisibility(View.GONE);
                    textViewButton.setText(R.string.string_texy_add_your_third_contact);
                } else
                    textViewButton.setText(R.string.string_texy_add_your_second_contact);
                // Every successful contact delete leaves room for another, so the add row is
                // always shown.
                activity.findViewById(R.id.id_linear_contact_add).setVisibility(View.VISIBLE);
            }
            MySnackBar.showSnackBarForMessage(activity, R.string.string_snack_bar_success_deleted);
        } else {
            // The retry click keeps this listener, reusing its dialog, kind and id for
            // deleteAddressOrContact.
            MySnackBar.showSnackBarForMessage(activity, R.string.connection_something_went_wrong, R.string.string_button_name_try_again, new DeleteRetryClick(this));
        }
        // Runs after either branch, so the progress dialog closes even when the status check
        // fails.
        activity.utility.closeProgressDialog();
        dialog.dismiss();
    }
}
