/*
 * Starts the test server, then walks the app's own chain of screens from MainLauncherActivity, up
 * to 10 of them, saving a PNG of each to target/screens. Each activity is built, given 20
 * simulated seconds with short real sleeps, drawn into a bitmap and written to disk; the next
 * screen is the intent it started, or failing that one started through the application. The walk
 * stops when no screen starts another.
 */
package ai.alleno.run;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import ai.alleno.TestSupport;
import ai.alleno.ui.launch.openning.MainLauncherActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way the README says: the replacement server, then Robolectric (the host here) builds
 * the launcher activity and each screen that the app opens by itself after it, and saves a PNG of each
 * screen under target/screens/. Not part of the test suite: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Must run before the launcher is built, since the screens make network calls as soon as
        // they start.
        TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent next = new Intent(app, MainLauncherActivity.class);
        for (int i = 1; next != null && i <= 10; i++) {
            // The started intent names the class only as a string, so it is loaded and checked as
            // an Activity subclass before building.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            // let the screen's animations, timers and network calls run
            for (int s = 0; s < 20; s++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // The real sleep gives background threads, such as network calls, time to deliver
                // results that the next idle can process.
                Thread.sleep(100);
            }
            View root = activity.getWindow().getDecorView();
            // Bitmap.createBitmap rejects zero sizes, so a root that was never laid out is drawn
            // into a 1 by 1 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Files sort in the order shown, for example "01-MainLauncherActivity.png" for the
            // first screen.
            File png = new File(dir, String.format("%02d-%s.png", i, type.getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen " + i + ": " + type.getName() + " -> " + png);
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Screens started through the application context land on the application's shadow, so
            // it is checked when the activity started none.
            next = started != null ? started : shadowOf(app).getNextStartedActivity();
        }
    }
}
