/*
 * Follows an emergency item through app indexing: HelperAppIndexing starts AppIndexingService,
 * which publishes an Indexable to FirebaseAppIndex and keeps a row in the app's indexing table.
 * AppIndexingUpdateService later publishes every kept row again, and the indexed link resolves to
 * ActivityDeepLauncher, which forwards to the emergency profile screen. The index and table are
 * emptied first so counts start from zero.
 */
package ai.alleno.places;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;

import ai.alleno.TestSupport;
import ai.alleno.services.get.AppIndexingService;
import ai.alleno.services.post.AppIndexingUpdateService;
import ai.alleno.ui.launch.openning.ActivityDeepLauncher;
import ai.alleno.ui.main.profile.ActivityProfileEmergency;
import ai.alleno.utils.imp.HelperAppIndexing;
import ai.alleno.utils.myapplication.MyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An emergency item is indexed, kept, published again by the update job, and its link opens the app. */
@RunWith(RobolectricTestRunner.class)
public class AppIndexingTest {

    /**
     * The link is built from the item name and code passed to emergencyIndexing.
     */
    private static final String URL = "https://health-app.example/app/profile/emergency/Penicillin/GH-42";

    @Test
    public void emergencyItemIsIndexedKeptRepublishedAndOpensItsScreen() throws Exception {
        TestSupport.signIn("Tara Nair");
        FirebaseAppIndex.getInstance().clear();
        // Emptying the table makes the later count of one row exact.
        MyApplication.getWritableDbAppIndexing().deleteAll();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Indexing is only queued here; the started service does the work.
        new HelperAppIndexing().emergencyIndexing(host, "Penicillin", "GH-42");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AppIndexingService.class.getName(), started.getComponent().getClassName());
        // The queued intent is run synchronously so the index can be read straight after.
        Robolectric.buildIntentService(AppIndexingService.class, started).create().handleIntent();

        Indexable item = FirebaseAppIndex.getInstance().getIndexed().get(URL);
        // The indexed name joins the item name and code with the app's suffix.
        assertEquals("Penicillin - GH-42 :- Medora", item.get("name"));
        assertTrue(Arrays.asList((String[]) item.get("keywords")).contains("GH-42"));
        assertEquals(1, MyApplication.getWritableDbAppIndexing().getAllData().size());

        // the update job publishes every kept row again
        FirebaseAppIndex.getInstance().clear();
        AppIndexingUpdateService update = Robolectric.buildService(AppIndexingUpdateService.class).create().get();
        // onHandleWork is called through reflection, so the job's work runs directly on this
        // thread.
        Method work = AppIndexingUpdateService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(update, new Intent());
        assertTrue(FirebaseAppIndex.getInstance().getIndexed().containsKey(URL));

        // a tap on the search result comes back to the app's deep-link screen
        Intent tap = new Intent(Intent.ACTION_VIEW, Uri.parse(URL)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving the browsable view intent checks that the app's intent filters claim the link.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tap, 0);
        assertEquals(ActivityDeepLauncher.class.getName(), target.activityInfo.name);
        Activity launcher = Robolectric.buildActivity(ActivityDeepLauncher.class, tap).setup().get();
        assertEquals(ActivityProfileEmergency.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
