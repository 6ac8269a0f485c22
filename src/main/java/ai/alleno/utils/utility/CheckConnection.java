/*
 * Asks the system connectivity service for the active network and reports whether it is connected;
 * both methods give the same answer.
 */
package ai.alleno.utils.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network. Shows nothing; callers give their own
 * feedback when offline.
 */
public class CheckConnection {

    public static boolean checkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service the device is treated as offline.
        if (manager == null) {
            return false;
        }
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // The active network is null when no network is up, for example in airplane mode.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Same check as checkConnection, used by the services with the application context.
     */
    public static boolean checkCon(Context context) {
        return checkConnection(context);
    }
}
