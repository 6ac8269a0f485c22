/*
 * Gives the Robolectric tests one way to reach the in-JVM server and to drive the app as a user
 * would. signIn and call talk to the server directly over HTTP to build state, and newMobile keeps
 * numbers unique across runs. waitUntil, tap and viaSystem let a test wait on the main looper,
 * touch what is actually drawn and pass intents through a parcel. Every helper that touches views
 * idles the main looper first, so queued posts and deliveries land before it reads or dispatches.
 */
package ai.alleno;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.utils.myapplication.MyApplication;

import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the replacement server in this JVM, and waiting for work that other threads hand
 * back to the main looper (Volley's deliveries, IntentServices' results).
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Seeded from the clock so each run starts elsewhere: millis ending 123456 give 123456000. The
     * seed is at most 999_999_000, below the modulus used in newMobile.
     */
    private static final AtomicLong MOBILES = new AtomicLong(System.currentTimeMillis() % 1_000_000L * 1000L);
    private static final String API = "https://api.app.example/user/api/";

    /** A mobile number that no earlier test registered. */
    public static String newMobile() {
        // Adds 9_000_000_000 to a remainder below 999_999_999, so every number has ten digits from
        // 9000000000 up; the seed above gives 9123456001 first.
        return String.valueOf(9_000_000_000L + MOBILES.incrementAndGet() % 999_999_999L);
    }

    /**
     * Registers a new account with the server (number, OTP, profile) and stores its session the way
     * the app does after registration, so a test can start from a signed-in user. Returns the mobile.
     */
    public static String signIn(String name) throws Exception {
        // Starts the shared server before the first request so call has something to reach. The
        // OTP and profile steps authenticate with the registration's temporary token, and only the
        // token returned by the profile step becomes the stored session.
        server();
        String mobile = newMobile();
        JSONObject reg = call("POST", "postregistration", null, new JSONObject().put("countryCode", 91)
                .put("mobileNumber", mobile).put("password", "secret12").put("email", "").put("deviceId", "test"));
        String temp = reg.getJSONObject("token").getString("accessToken");
        call("POST", "postotpverification/" + server().lastOtp(mobile), temp, null);
        JSONObject done = call("POST", "postregistrationprofile", temp, new JSONObject().put("name", name)
                .put("dob", "01/02/1990").put("gender", 1).put("isDoctor", false).put("doctorType", "").put("profilePic", "")
                .put("referralCode", "").put("address", new JSONObject()));
        JSONObject token = done.getJSONObject("token");
        ClassSharedPreference.getInstance().createUserIdSession(token.getString("accessToken"),
                token.getString("refreshToken"), token.getString("expiryTime"));
        MyApplication.checkForLogin();
        return mobile;
    }

    /** A plain JSON call to the server outside the app, for a test's set-up. */
    public static JSONObject call(String method, String path, String bearer, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-CallBy", "1");
        if (bearer != null) {
            c.setRequestProperty("Authorization", "Bearer " + bearer);
        }
        // Without a body no output stream is opened, so the bodiless OTP POST sends nothing.
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // Statuses of 400 and up are read from the error stream, so a server refusal still comes
        // back as parsed JSON instead of an IOException; a body that isn't JSON throws
        // JSONException.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * FileProvider keeps each authority's roots in a static cache, while Robolectric gives every test its own
     * storage folders: a root cached by an earlier test would point into that test's folder.
     */
    public static void forgetFileProviderRoots() {
        try {
            // Reads the private static field by name; if it is not found, the test fails with an
            // AssertionError rather than running with stale roots.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static BackendServer server() {
        return BackendServer.startShared();
    }

    /** Runs the main looper until the condition holds; fails after the given real-time seconds. */
    public static void waitUntil(String what, BooleanSupplier condition, int seconds) {
        // A wall-clock deadline, not looper time, because the awaited work runs on real threads:
        // 20 seconds gives now plus 20000 ms.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            // Idles before testing so results already posted from other threads are delivered; the
            // condition is checked at least once, even with zero seconds.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // Gives real time to network and worker threads between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text of the parent's view with this id (such as the word under an icon), or null while it does not show. */
    public static String shownText(View parent, int id) {
        android.widget.TextView t = parent.findViewById(id);
        return t.isShown() ? t.getText().toString() : null;
    }

    /**
     * Taps the screen where the view shows, as a finger does: the view is scrolled into sight, and the touch goes
     * to its window at the view's centre, so it reaches whatever is drawn there, not the view itself.
     */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        // A zero-size or hidden view has no centre that shows, so the tap would land on something
        // else or nowhere.
        if (view.getWidth() == 0 || view.getHeight() == 0 || !view.isShown()) {
            throw new AssertionError("nothing shows to tap: " + view);
        }
        // Asks the parents to scroll the whole view into sight at once; the next idle settles that
        // layout before coordinates are read.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre in window coordinates: a view at (40, 300) that is 200 by 60 is touched at
        // (140, 330).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        // DOWN and UP share one timestamp, so the pair counts as a short tap; dispatching to the
        // root view sends it through normal hit-testing, and each event is recycled once
        // dispatched.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An intent as another activity receives it from the system: written to a parcel and read back. */
    public static Intent viaSystem(Intent in) {
        Parcel p = Parcel.obtain();
        in.writeToParcel(p, 0);
        // Rewinds so the read starts at what was just written.
        p.setDataPosition(0);
        Intent out = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        // Lets Parcelable extras of the app's classes be unparcelled when the copy's extras are
        // read.
        out.setExtrasClassLoader(TestSupport.class.getClassLoader());
        return out;
    }
}
