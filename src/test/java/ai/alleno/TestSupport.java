package ai.alleno;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the replacement server in this JVM, and waiting for work that other threads hand
 * back to the main looper (Volley's deliveries, IntentServices' results).
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static BackendServer server() {
        return BackendServer.startShared();
    }

    /** Runs the main looper until the condition holds; fails after the given real-time seconds. */
    public static void waitUntil(String what, BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
