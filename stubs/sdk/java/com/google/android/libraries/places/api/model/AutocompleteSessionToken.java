/*
 * Stand-in for the old Google Places SDK API surface (com.google.android.libraries.places.api),
 * whose members the served Places 6.x lacks. A random token grouping the queries of one search;
 * sent to the web service as "sessiontoken".
 */
package com.google.android.libraries.places.api.model;

import java.util.UUID;

public final class AutocompleteSessionToken {

    private final String token;

    private AutocompleteSessionToken(String token) {
        this.token = token;
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken(UUID.randomUUID().toString());
    }

    @Override
    public String toString() {
        return token;
    }
}
