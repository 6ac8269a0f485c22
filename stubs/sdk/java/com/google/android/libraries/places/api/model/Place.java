/*
 * Stand-in for the old Google Places SDK API surface (com.google.android.libraries.places.api),
 * whose members the served Places 6.x lacks. A place as fetched by PlacesClient.fetchPlace from
 * the web service's details answer. Only the fields the request asked for are filled; the rest
 * are null.
 */
package com.google.android.libraries.places.api.model;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

public final class Place {

    /** The fields a fetch may ask for. */
    public enum Field {
        /**
         * Nothing fills ADDRESS in this stub, and Place has no address getter, unlike the SDK's
         * Place, which offers the address.
         */
        ADDRESS,
        LAT_LNG,
        NAME,
        PHONE_NUMBER,
        WEBSITE_URI
    }

    private final String name;
    private final LatLng latLng;
    private final String phoneNumber;
    private final Uri websiteUri;

    /** Made by PlacesClient. */
    public Place(String name, LatLng latLng, String phoneNumber, Uri websiteUri) {
        this.name = name;
        this.latLng = latLng;
        this.phoneNumber = phoneNumber;
        this.websiteUri = websiteUri;
    }

    public String getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Uri getWebsiteUri() {
        return websiteUri;
    }
}
