/*
 * Bridges a GoogleMap.InfoWindowAdapter to the zzh callback. Each call wraps the incoming zzx in a
 * new Marker and asks the adapter for a full info window (zzb) or only its contents (zzc). The
 * resulting view is returned inside an ObjectWrapper.
 */
package com.google.android.gms.maps;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzx;
import com.google.android.gms.maps.internal.zzh;
import com.google.android.gms.maps.model.Marker;

final class d0 extends zzh {
    final GoogleMap.InfoWindowAdapter a;

    d0(GoogleMap googleMap, GoogleMap.InfoWindowAdapter infoWindowAdapter2) {
        this.a = infoWindowAdapter2;
    }

    @Override
    public final IObjectWrapper zzb(zzx markerDelegate) {
        return ObjectWrapper.wrap(this.a.getInfoWindow(new Marker(markerDelegate)));
    }

    @Override
    public final IObjectWrapper zzc(zzx markerDelegate) {
        return ObjectWrapper.wrap(this.a.getInfoContents(new Marker(markerDelegate)));
    }
}
