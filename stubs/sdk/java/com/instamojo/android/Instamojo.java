/*
 * Stand-in for the Instamojo Android SDK (com.instamojo.android), which is not served here.
 * Only the members the app calls exist. Orders are built locally, and PaymentDetailsActivity ends
 * every payment unpaid unless a test asks otherwise; only such a payment is recorded with the
 * gateway at the base URL (the replacement server's gateway part, stubs/server Gateway).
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

    /** The gateway that PaymentDetailsActivity records a payment with. */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }
}
