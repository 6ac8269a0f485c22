/*
 * Stand-in for the old Google Places SDK API surface (com.google.android.libraries.places.api),
 * whose members the served Places 6.x lacks. Keeps the API key and hands out a PlacesClient that
 * calls the Places web service (maps.googleapis.com, answered here by the local replacement
 * server) instead of Google's Places backend.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.Objects;

public final class Places {

    private static volatile String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String key) {
        Objects.requireNonNull(context, "context");
        apiKey = Objects.requireNonNull(key, "API key");
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }

    /** Throws IllegalStateException before initialize. */
    public static PlacesClient createClient(Context context) {
        String key = apiKey;
        if (key == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new PlacesClient(key);
    }
}
