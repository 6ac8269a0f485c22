/*
 * Adds two static API-level checks on top of CheckOs: one reads Build.VERSION.SDK_INT directly,
 * and the other forwards to the inherited check.
 */
package ai.alleno.utils.helpers;

import android.os.Build;

import tk.zalmelix.volley.helpers.CheckOs;

/**
 * The app's platform checks: checkForJellyBean comes from CheckOs, and checkForNougat is CheckOs's
 * checkForNogout under the app's name.
 */
public class HelperCheckOs extends CheckOs {

    /**
     * API 18 and up, where Intent.EXTRA_ALLOW_MULTIPLE is honoured.
     */
    public static boolean checkForJellyBeanHighest() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean checkForNougat() {
        return checkForNogout();
    }
}
