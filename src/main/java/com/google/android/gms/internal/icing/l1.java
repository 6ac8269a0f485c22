/*
 * Builds e2 schemas for message classes from u1 info obtained through a t1 factory. Each instance
 * takes the protobuf DescriptorMessageInfoFactory if it can be loaded by reflection, otherwise the
 * shared static default b. Method a returns w1.h when info.b() holds and x1.i otherwise, and each
 * branch picks its arguments by whether cls is a zzdx subclass. In the x1 case, b(info) decides
 * whether a v0 argument is passed or null.
 */
package com.google.android.gms.internal.icing;

final class l1 implements h2 {
    private static final t1 b = new o1();
    private final t1 a;

    public l1() {
        this(new n1(b1.b(), c()));
    }

    private l1(t1 factory) {
        zzeb.d(factory, "messageInfoFactory");
        this.a = factory;
    }

    @Override
    public final <T> e2<T> a(Class<T> cls) {
        g2.E(cls);
        u1 info = this.a.a(cls);
        if (info.b()) {
            if (zzdx.class.isAssignableFrom(cls)) {
                return w1.h(g2.x(), v0.b(), info.c());
            }
            return w1.h(g2.q(), v0.c(), info.c());
        } else if (zzdx.class.isAssignableFrom(cls)) {
            if (b(info)) {
                return x1.i(cls, info, z1.b(), i1.d(), g2.x(), v0.b(), r1.b());
            }
            return x1.i(cls, info, z1.b(), i1.d(), g2.x(), null, r1.b());
        } else if (b(info)) {
            return x1.i(cls, info, z1.a(), i1.c(), g2.q(), v0.c(), r1.a());
        } else {
            return x1.i(cls, info, z1.a(), i1.c(), g2.r(), null, r1.a());
        }
    }

    private static boolean b(u1 info) {
        return info.a() == zzdx.zze.zzku;
    }

    private static t1 c() {
        try {
            // Any failure of the reflective lookup, such as the class being absent, falls back to
            // b.
            return (t1) Class.forName("com.google.protobuf.DescriptorMessageInfoFactory").getDeclaredMethod("getInstance", new Class[0]).invoke((Object) null, new Object[0]);
        } catch (Exception unused) {
            return b;
        }
    }
}
