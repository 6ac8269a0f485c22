package ai.alleno.utils.myapplication;

import java.lang.reflect.Field;

import ai.alleno.sharedpreferences.FcmSharedPreference;

/**
 * The application under Robolectric, which uses this class in place of MyApplication. On a device each
 * start is a new process; here the tests share one, so the app's singletons that keep an earlier test's
 * preferences or counts are cleared before the app starts again.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        clear(FcmSharedPreference.class, "instance", null);
        clear(MyApplication.class, "startedActivities", 0);
        super.onCreate();
    }

    private static void clear(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
