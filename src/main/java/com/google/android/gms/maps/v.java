/*
 * Lazily creates the delegate behind a map fragment from androidx.fragment. It needs both the
 * Activity, delivered through access$700, and the creation listener, delivered through
 * createDelegate. Each setter runs g, so creation happens when the second one arrives, and only
 * once, since g stops as soon as getDelegate() is non-null. Map-ready callbacks given to h in the
 * meantime wait in the list h.
 */
package com.google.android.gms.maps;

import android.app.Activity;
import android.os.RemoteException;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.dynamic.OnDelegateCreatedListener;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.zzca;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.ArrayList;
import java.util.List;

@VisibleForTesting
final class v extends DeferredLifecycleHelper<u> {
    Activity g;
    protected OnDelegateCreatedListener<u> f;
    private final Fragment e;
    private final List<OnMapReadyCallback> h = new ArrayList<>();

    @VisibleForTesting
    v(Fragment fragment2) {
        this.e = fragment2;
    }

    static void access$700(v helper, Activity activity) {
        helper.g = activity;
        helper.g();
    }

    @Override
    protected final void createDelegate(OnDelegateCreatedListener<u> onDelegateCreatedListener) {
        this.f = onDelegateCreatedListener;
        g();
    }

    public final void g() {
        if (this.g != null && this.f != null && getDelegate() == null) {
            try {
                MapsInitializer.initialize(this.g);
                IMapFragmentDelegate delegate = zzca.zza(this.g).zzd(ObjectWrapper.wrap(this.g));
                // With a null delegate nothing is created and the queued callbacks are kept.
                if (delegate != null) {
                    this.f.onDelegateCreated(new u(this.e, delegate));
                    for (OnMapReadyCallback mapAsync : this.h) {
                        getDelegate().getMapAsync(mapAsync);
                    }
                    // The queue is emptied after replay; from then on, h forwards callbacks
                    // straight to the delegate.
                    this.h.clear();
                }
            } catch (RemoteException e) {
                // RemoteException is rethrown as the unchecked RuntimeRemoteException. If Play
                // services is unavailable, the exception is caught and the helper keeps waiting.
                throw new RuntimeRemoteException(e);
            } catch (GooglePlayServicesNotAvailableException unused) {
            }
        }
    }

    public final void h(OnMapReadyCallback onMapReadyCallback) {
        if (getDelegate() != null) {
            getDelegate().getMapAsync(onMapReadyCallback);
        } else {
            this.h.add(onMapReadyCallback);
        }
    }
}
