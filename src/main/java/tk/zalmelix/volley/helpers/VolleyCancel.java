/*
 * Cancels a Volley request when one exists, so callers can pass a field that is still null.
 */
package tk.zalmelix.volley.helpers;

import com.android.volley.Request;

/**
 * Cancels requests that may not have been created yet.
 */
public class VolleyCancel {

    public static void closeDefaultObject(Request<?> request) {
        if (request != null) {
            request.cancel();
        }
    }
}
