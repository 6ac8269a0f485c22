/*
 * Stand-in for the Instamojo Android SDK (com.instamojo.android), which is not served here.
 * Only the members the app calls exist. No payment gateway is reached: orders are built locally
 * and PaymentDetailsActivity ends every payment unpaid unless a test asks otherwise.
 */
package com.instamojo.android;

import android.content.Context;

public final class Instamojo {

    private static Context context;
    private static String baseUrl;

    private Instamojo() {
    }

    /** Keeps the application context, as the SDK needs one before any order is built. */
    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
    }

    /** Kept only; nothing here goes over the network. */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }
}
