/*
 * Singleton check that accepts an int when zzfi.zzj.zza.zza returns non-null for it.
 */
package com.google.android.gms.internal.vision;

final class l1 implements zzjg {
    static final zzjg a = new l1();

    private l1() {
    }

    @Override
    public final boolean zza(int i) {
        return zzfi.zzj.zza.zza(i) != null;
    }
}
