/*
 * Shows a cancelable dialog saying a permission is needed. One button opens the system details
 * page for this app, and the other only shows a denial toast. Cancelling with back or an outside
 * touch runs neither listener.
 */
package ai.alleno.utils.helpers;

import ai.alleno.R;
import ai.alleno.utils.utility.L;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

public class PermissionMessageDialog {
    public static void startPermissionMessageDialog(final Context activity) {

        new AlertDialog.Builder(activity)
                .setCancelable(true)
                .setTitle(R.string.string_permission_title)
                .setMessage(R.string.string_permission_navigate_me)
                .setPositiveButton(R.string.string_permission_button_navigate, new DialogInterface.OnClickListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onClick(DialogInterface dialog, int id) {

                        Intent intent = new Intent();
                        // This action string is the one
                        // Settings.ACTION_APPLICATION_DETAILS_SETTINGS holds; the "package" URI
                        // carrying this app's package name picks which app's page opens.
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.string_permission_button_deny, new DialogInterface.OnClickListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void onClick(DialogInterface dialog, int id) {
                        // Deny shows a toast and nothing else.
                        L.toast(activity, activity.getString(R.string.string_message_denied_permission));
                    }
                })
                .show();
    }
}
