/*
 * Checks a runtime permission and asks for it when it is missing, driven by one of the class's
 * request-code constants. checkPermission maps the code to a Manifest permission and a rationale
 * message, then checkAndRequestPermission checks the grant on API 23 and above, showing an
 * explanation dialog first when the platform asks for one. True means the permission is already
 * held or the OS predates runtime permissions; false means a request was started, none was made,
 * or the code was not handled. The user's answer arrives later in the activity's permission-result
 * callback under the same request code.
 */
package ai.alleno.utils.utility;

import ai.alleno.utils.helpers.HelperCheckOs;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class UtilityCheckPermission {
    /**
     * Each code is both the selector for checkPermission and the requestCode echoed back in the
     * permission-result callback, so the values must stay distinct.
     */
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 121;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 122;
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 130;
    public static final int MY_PERMISSIONS_REQUEST_CONTACT = 125;
    public static final int MY_PERMISSIONS_REQUEST_FOR_CAMERA = 126;
    public static final int MY_PERMISSIONS_REQUEST_FOR_RECORD = 127;


    @TargetApi(16)
    private static boolean checkAndRequestPermission(final Context context, String message, final String permission, final int requestCode) {
        // Below API 23 permissions are granted at install time, so the method goes straight to
        // returning true.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                // The cast requires the context to be an Activity whenever the permission is
                // missing; any other Context throws ClassCastException here.
                Activity activity = (Activity) context;
                // True when the user has denied this permission before without choosing not to be
                // asked again; the dialog then shows the message before the system prompt.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    // Show an expanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // Cancelling or dismissing the dialog issues no request, so the call has
                    // returned false with nothing pending.
                    builder.setCancelable(true);
                    builder.setTitle("Permission necessary");
                    builder.setMessage(message);
                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @TargetApi(16)
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request is made only from the positive button, after the user
                            // has read the rationale.
                            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                }
                // False here does not mean denied; the grant is decided later by the user, whether
                // through the dialog path or the direct request.
                return false;
            }
        }
        return true;
    }

    public static boolean checkPermission(final Context context, int permission) {
        if (permission == MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION) {
            return checkAndRequestPermission(context,
                    "Network permission is necessary for Providing Better User Experience.", Manifest.permission.ACCESS_FINE_LOCATION, MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        } else if (permission == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            return checkAndRequestPermission(context, "External storage permission is necessary without it you Cannot Access Images from Gallery Or Other File Manager",
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        } else if (permission == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            // When this check returns false no request is made and control falls through to the
            // final return false.
            if (HelperCheckOs.checkForJellyBean())
                return checkAndRequestPermission(context, "Read storage permission is necessary without it you Cannot Access Images from Gallery Or Other File Manager",
                        Manifest.permission.READ_EXTERNAL_STORAGE, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        } else if (permission == MY_PERMISSIONS_REQUEST_CONTACT) {
            return checkAndRequestPermission(context, "Contact permission is necessary for Providing Better User Experience.", Manifest.permission.READ_CONTACTS, MY_PERMISSIONS_REQUEST_CONTACT);
        } else if (permission == MY_PERMISSIONS_REQUEST_FOR_CAMERA)
            return checkAndRequestPermission(context, "CAMERA permission is necessary for capturing Images.", Manifest.permission.CAMERA, MY_PERMISSIONS_REQUEST_FOR_CAMERA);
        else if (permission == MY_PERMISSIONS_REQUEST_FOR_RECORD) {
            return checkAndRequestPermission(context, "Permission is necessary for Voice Recorder.", Manifest.permission.RECORD_AUDIO, MY_PERMISSIONS_REQUEST_FOR_RECORD);
        }
        // Reached for any code not matched above, e.g. checkPermission(context, 123) returns false
        // without checking or requesting anything.
        return false;
    }
}
