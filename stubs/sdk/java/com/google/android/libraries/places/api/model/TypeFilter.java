/*
 * Stand-in for the old Google Places SDK API surface (com.google.android.libraries.places.api),
 * whose members the served Places 6.x lacks. The place type an autocomplete query is limited to;
 * sent to the web service as "types=establishment".
 */
package com.google.android.libraries.places.api.model;

/**
 * Only ESTABLISHMENT exists here, unlike the SDK's TypeFilter, which also has ADDRESS, CITIES,
 * GEOCODE and REGIONS.
 */
public enum TypeFilter {
    ESTABLISHMENT
}
