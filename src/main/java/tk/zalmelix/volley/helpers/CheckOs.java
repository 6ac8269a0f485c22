/*
 * Static helpers that answer whether the device runs at least a given Android version, and whether
 * a permission request came back fully granted.
 */
package tk.zalmelix.volley.helpers;

import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Static checks of the platform version and of permission results.
 */
public class CheckOs {

    public static boolean checkForJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean checkForNogout() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * True when there is at least one result and every one is granted.
     */
    public static boolean permissionRequestResult(int[] grantResults) {
        // An empty array counts as a refusal rather than as trivially all granted.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
