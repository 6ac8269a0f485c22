/*
 * Lazily creates the delegate behind a map fragment. Creation needs two things that arrive
 * separately: the Activity, set through access$700, and the creation listener, set through
 * createDelegate. Each setter calls g, so whichever comes last triggers creation.
 * OnMapReadyCallback objects passed to h before a delegate exists are queued in the list h and
 * replayed once it is built.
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
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.zzca;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.ArrayList;
import java.util.List;

@VisibleForTesting
final class e extends DeferredLifecycleHelper<d> {
    Activity g;
    protected OnDelegateCreatedListener<d> f;
    private final Fragment e;
    private final List<OnMapReadyCallback> h = new ArrayList<>();

    @VisibleForTesting
    e(Fragment fragment2) {
        this.e = fragment2;
    }

    static void access$700(e helper, Activity activity) {
        helper.g = activity;
        helper.g();
    }

    @Override
    protected final void createDelegate(OnDelegateCreatedListener<d> onDelegateCreatedListener) {
        this.f = onDelegateCreatedListener;
        g();
    }

    public final void g() {
        // The getDelegate() == null test keeps repeated calls from creating a second delegate once
        // one exists.
        if (this.g != null && this.f != null && getDelegate() == null) {
            try {
                MapsInitializer.initialize(this.g);
                IMapFragmentDelegate delegate = zzca.zza(this.g).zzd(ObjectWrapper.wrap(this.g));
                // A null delegate leaves the queue untouched, so its callbacks can still be
                // replayed by a later successful call.
                if (delegate != null) {
                    this.f.onDelegateCreated(new d(this.e, delegate));
                    for (OnMapReadyCallback mapAsync : this.h) {
                        getDelegate().getMapAsync(mapAsync);
                    }
                    this.h.clear();
                }
            } catch (RemoteException exception) {
                // RemoteException is rethrown unchecked as RuntimeRemoteException. If Google Play
                // services is unavailable, no delegate is created and the queue stays pending.
                throw new RuntimeRemoteException(exception);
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
