/*
 * Lazily creates the delegate behind a Street View panorama fragment built on a framework
 * android.app.Fragment. The Activity arrives through access$700 and the creation listener through
 * createDelegate. Both call g, which proceeds only when both are set and no delegate exists yet.
 * OnStreetViewPanoramaReadyCallback objects given to h before then are queued in the list h and
 * handed to getStreetViewPanoramaAsync once the delegate is built.
 */
package com.google.android.gms.maps;

import android.app.Activity;
import android.app.Fragment;
import android.os.RemoteException;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.dynamic.OnDelegateCreatedListener;
import com.google.android.gms.maps.internal.IStreetViewPanoramaFragmentDelegate;
import com.google.android.gms.maps.internal.zzca;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.ArrayList;
import java.util.List;

@VisibleForTesting
final class o extends DeferredLifecycleHelper<n> {
    Activity g;
    protected OnDelegateCreatedListener<n> f;
    private final Fragment e;
    private final List<OnStreetViewPanoramaReadyCallback> h = new ArrayList<>();

    @VisibleForTesting
    o(Fragment fragment2) {
        this.e = fragment2;
    }

    static void access$700(o helper, Activity activity) {
        helper.g = activity;
        helper.g();
    }

    @Override
    protected final void createDelegate(OnDelegateCreatedListener<n> onDelegateCreatedListener) {
        this.f = onDelegateCreatedListener;
        g();
    }

    public final void g() {
        if (this.g != null && this.f != null && getDelegate() == null) {
            try {
                MapsInitializer.initialize(this.g);
                // Whatever zzj returns is wrapped with the fragment e in a new n and handed to the
                // listener.
                IStreetViewPanoramaFragmentDelegate delegate = zzca.zza(this.g).zzj(ObjectWrapper.wrap(this.g));
                this.f.onDelegateCreated(new n(this.e, delegate));
                for (OnStreetViewPanoramaReadyCallback streetViewPanoramaAsync : this.h) {
                    getDelegate().getStreetViewPanoramaAsync(streetViewPanoramaAsync);
                }
                // Once the queue is cleared after replay, later callbacks go directly through the
                // getDelegate() branch of h instead.
                this.h.clear();
            } catch (RemoteException e) {
                // Remote failures become the unchecked RuntimeRemoteException. If Play services is
                // unavailable, no delegate is created and the queued callbacks wait.
                throw new RuntimeRemoteException(e);
            } catch (GooglePlayServicesNotAvailableException unused) {
            }
        }
    }

    public final void h(OnStreetViewPanoramaReadyCallback onStreetViewPanoramaReadyCallback) {
        if (getDelegate() != null) {
            getDelegate().getStreetViewPanoramaAsync(onStreetViewPanoramaReadyCallback);
        } else {
            this.h.add(onStreetViewPanoramaReadyCallback);
        }
    }
}
