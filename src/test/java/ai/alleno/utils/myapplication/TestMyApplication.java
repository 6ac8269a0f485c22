/*
 * Gives each Robolectric test a fresh start by writing static fields back to their defaults
 * through reflection, then running MyApplication's own onCreate last, so the app rebuilds its
 * state after the reset and never before it. Fields are named by class and field name, which lets
 * this reach private fields and classes of other libraries. The Volley singleton is the one case
 * that needs work before its field is cleared, and only when an instance exists.
 */
package ai.alleno.utils.myapplication;

import java.lang.reflect.Field;

import ai.alleno.sharedpreferences.FcmSharedPreference;
import tk.zalmelix.volley.main.VolleySingleton;

/**
 * The application under Robolectric, which uses this class in place of MyApplication. On a device each
 * start is a new process; here the tests share one, so the singletons that keep an earlier test's
 * preferences, counts or snackbar queue are cleared, and an earlier test's requests still in flight are
 * cancelled with their queue, before the app starts again.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        clear(FcmSharedPreference.class.getName(), "instance", null);
        clear(MyApplication.class.getName(), "startedActivities", 0);
        // a snackbar of an earlier test's screen would hold back the next one until it is dismissed
        clear("com.google.android.material.snackbar.SnackbarManager", "snackbarManager", null);
        // an earlier test's screens, never destroyed, would still receive this test's local broadcasts
        clear("androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance", null);
        // Every pending request is dropped first, using a filter that accepts all of them. The
        // queue is then stopped, and only after that is the field cleared, so the superclass start
        // finds none of the earlier test's Volley state.
        if (VolleySingleton.getInstance() != null) {
            VolleySingleton.getInstance().getRequestQueue().cancelAll(request -> true);
            // its image loader would wait for answers batched on an earlier test's main looper
            VolleySingleton.getInstance().getRequestQueue().stop();
            clear(VolleySingleton.class.getName(), "instance", null);
        }
        super.onCreate();
    }

    /**
     * Writes a static field, passing null as the receiver. A class or field that cannot be found
     * throws AssertionError, which fails the application's start rather than letting a test run on
     * state that was left behind.
     */
    private static void clear(String owner, String name, Object value) {
        try {
            Field field = Class.forName(owner).getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
