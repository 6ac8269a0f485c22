/*
 * Stand-in for the old Google Places SDK API surface (com.google.android.libraries.places.api),
 * whose members the served Places 6.x lacks. A lat/lng rectangle that biases autocomplete
 * results; sent to the web service as "locationbias=rectangle:south,west|north,east".
 */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class RectangularBounds {

    private final LatLng southwest;
    private final LatLng northeast;

    private RectangularBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static RectangularBounds newInstance(LatLng southwest, LatLng northeast) {
        return new RectangularBounds(southwest, northeast);
    }

    public LatLng getSouthwest() {
        return southwest;
    }

    public LatLng getNortheast() {
        return northeast;
    }
}
