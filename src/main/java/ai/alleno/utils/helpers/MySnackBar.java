/*
 * Shows a long snackbar in app colours on the view R.id.id_coordinator_layout of the given
 * activity. The message comes from a string resource or literal text, and one overload adds an
 * action button. Each overload wraps building and showing in a catch-all. If the snackbar cannot
 * be made, for example because the activity has no such view, the same message appears as a short
 * toast through L.toast.
 */
package ai.alleno.utils.helpers;

import ai.alleno.R;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.utils.utility.L;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

public class MySnackBar {

    public static void showSnackBarForMessage(Activity activity, int messageId) {
        try {
            final Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.id_coordinator_layout), activity.getString(messageId), Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            // Background and text colours come from app resources; R.id.snackbar_text is the
            // material library's id for the message view.
            snackbarView.setBackgroundColor(activity.getResources().getColor(R.color.colorSnackBar));
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(activity.getResources().getColor(R.color.colorTextPrimary));
            snackbar.show();
        } catch (Exception e) {
            L.toast(activity, activity.getString(messageId), Toast.LENGTH_SHORT);
        }
    }

    public static void showSnackBarForMessage(Activity activity, String message) {
        try {
            final Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.id_coordinator_layout), message, Snackbar.LENGTH_LONG);
            View sanckbarView = snackbar.getView();
            sanckbarView.setBackgroundColor(activity.getResources().getColor(R.color.colorSnackBar));
            TextView textView = sanckbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(activity.getResources().getColor(R.color.colorTextPrimary));
            snackbar.show();
        } catch (Exception e) {
            L.toast(activity, message, Toast.LENGTH_SHORT);
        }
    }

    public static void showSnackBarForMessage(Activity activity, int messageId, int buttonTextId, final InterfaceParentHelpers.InterfaceClick click) {
        try {
            final Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.id_coordinator_layout), activity.getString(messageId), Snackbar.LENGTH_LONG);
            View sanckbarView = snackbar.getView();
            sanckbarView.setBackgroundColor(activity.getResources().getColor(R.color.colorSnackBar));
            TextView textView = sanckbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(activity.getResources().getColor(R.color.colorTextPrimary));
            // The label is a string resource; a click calls the caller's
            // InterfaceClick.getOnClick.
            snackbar.setAction(activity.getString(buttonTextId), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   click.getOnClick();
                }
            });
            snackbar.setActionTextColor(activity.getResources().getColor(R.color.colorTextPrimary));
            snackbar.show();
        } catch (Exception e) {
            // The fallback toast carries only the message, so the action button is lost in that
            // case.
            L.toast(activity, activity.getString(messageId), Toast.LENGTH_SHORT);
        }
    }
}
