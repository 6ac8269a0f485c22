/*
 * Lazily creates the delegate behind a map view embedded in the ViewGroup e. Unlike the fragment
 * helpers, it receives the Context and the optional GoogleMapOptions through the constructor, so g
 * only waits for the creation listener set by createDelegate. OnMapReadyCallback objects handed to
 * h before the delegate exists are held in i. Once the delegate is built, they are passed to
 * getMapAsync in insertion order.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.RemoteException;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.dynamic.OnDelegateCreatedListener;
import com.google.android.gms.maps.internal.IMapViewDelegate;
import com.google.android.gms.maps.internal.zzca;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.ArrayList;
import java.util.List;

@VisibleForTesting
final class h extends DeferredLifecycleHelper<g> {
    protected OnDelegateCreatedListener<g> g;
    private final Context f;
    private final ViewGroup e;
    @Nullable
    private final GoogleMapOptions h;
    private final List<OnMapReadyCallback> i = new ArrayList<>();

    @VisibleForTesting
    h(ViewGroup viewGroup, Context context2, @Nullable GoogleMapOptions googleMapOptions) {
        this.e = viewGroup;
        this.f = context2;
        this.h = googleMapOptions;
    }

    @Override
    protected final void createDelegate(OnDelegateCreatedListener<g> onDelegateCreatedListener) {
        this.g = onDelegateCreatedListener;
        g();
    }

    public final void g() {
        if (this.g != null && getDelegate() == null) {
            try {
                MapsInitializer.initialize(this.f);
                // The options in h are passed as they are, including when null.
                IMapViewDelegate delegate = zzca.zza(this.f).zze(ObjectWrapper.wrap(this.f), this.h);
                // If no delegate comes back, the queued callbacks are kept for a later attempt.
                if (delegate != null) {
                    this.g.onDelegateCreated(new g(this.e, delegate));
                    for (OnMapReadyCallback mapAsync : this.i) {
                        getDelegate().getMapAsync(mapAsync);
                    }
                    this.i.clear();
                }
            } catch (RemoteException e) {
                // A failed remote call surfaces as the unchecked RuntimeRemoteException. When
                // Google Play services is unavailable, nothing is created and the callbacks stay
                // queued.
                throw new RuntimeRemoteException(e);
            } catch (GooglePlayServicesNotAvailableException unused) {
            }
        }
    }

    public final void h(OnMapReadyCallback onMapReadyCallback) {
        if (getDelegate() != null) {
            getDelegate().getMapAsync(onMapReadyCallback);
        } else {
            this.i.add(onMapReadyCallback);
        }
    }
}
