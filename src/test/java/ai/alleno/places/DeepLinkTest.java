/*
 * Checks deep-link routing through ActivityDeepLauncher. The manifest filter must resolve
 * browsable VIEW links to the launcher, and only on the hosts it publishes. With no session the
 * launcher starts login for result and routes only after RESULT_OK comes back. When already signed
 * in, each path pattern ends at its own screen, carrying the ids taken from the path. link builds
 * the intent a browser would send, and open runs the launcher and returns the activity it started.
 */
package ai.alleno.places;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import ai.alleno.TestSupport;
import ai.alleno.keys.AppAttributes;
import ai.alleno.ui.launch.others.ActivityLogin;
import ai.alleno.ui.launch.openning.ActivityDeepConfirmation;
import ai.alleno.ui.launch.openning.ActivityDeepLauncher;
import ai.alleno.ui.main.hospitals.ActivitySearchHospital;
import ai.alleno.ui.main.profile.ActivityProfileEmergency;
import ai.alleno.ui.main.profile.ActivityProfilePublic;
import ai.alleno.ui.main.records.ActivityRecordExplore;
import ai.alleno.ui.main.vitals.sharevitals.ActivitySharedVitalsParent;
import ai.alleno.ui.main.vitals.ActivityVitals;
import ai.alleno.utils.myapplication.MyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The deep links of ActivityDeepLauncher: login first, then each path opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * ACTION_VIEW with CATEGORY_BROWSABLE is the form a browser hands over, so resolveActivity
     * tests the real manifest filter.
     */
    private static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    /**
     * Only meant for the signed-in case, where the launcher finishes during setup after starting
     * its target. It returns that started intent, or null if nothing was started.
     */
    private static Intent open(String url) {
        Activity launcher = Robolectric.buildActivity(ActivityDeepLauncher.class, link(url)).setup().get();
        // The url is the assertion message, so a failure names the link that did not close the
        // launcher.
        assertTrue(url, launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void linkAsksForLoginThenOpensItsScreen() throws Exception {
        TestSupport.server();
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link("https://app.example/app/hospital/search/stub-place-02"), 0);
        assertEquals(ActivityDeepLauncher.class.getName(), target.activityInfo.name);

        Activity launcher = Robolectric.buildActivity(ActivityDeepLauncher.class,
                link("https://app.example/app/hospital/search/stub-place-02")).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(ActivityLogin.class.getName(), login.intent.getComponent().getClassName());
        // 127 and the true extra "35" are what the launcher sends when it asks for login.
        assertEquals(127, login.requestCode);
        assertTrue(login.intent.getBooleanExtra("35", false));

        // The sign-in happens before the result is delivered, so the launcher finds a session when
        // it resumes routing.
        TestSupport.signIn("Kiran Rao");
        shadowOf(launcher).receiveResult(login.intent, Activity.RESULT_OK, null);
        Intent hospital = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ActivitySearchHospital.class.getName(), hospital.getComponent().getClassName());
        // The last path segment becomes extra "1" as a String.
        assertEquals("stub-place-02", hospital.getStringExtra("1"));
    }

    @Test
    public void filterTakesTheLinksTheLauncherHandlesOnEachPublishedHost() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // A link built from DEEP_URL_EMERGENCY_GHID matches no activity, so resolveActivity
        // returns null. The same kind of path on the published host does resolve to the launcher.
        assertNull(pm.resolveActivity(link(AppAttributes.DEEP_URL_EMERGENCY_GHID + "GH123"), 0));
        assertEquals(ActivityDeepLauncher.class.getName(),
                pm.resolveActivity(link("https://healthapp.example/app/profile/emergency/0"), 0).activityInfo.name);
    }

    @Test
    public void eachPathRoutesToItsScreen() throws Exception {
        TestSupport.signIn("Leela Iyer");
        assertTrue(MyApplication.isLoggedIn());
        // "emergency/0" opens the public profile, while a name followed by an id opens the
        // emergency profile.
        assertEquals(ActivityProfilePublic.class.getName(), open("https://app.example/app/profile/emergency/0").getComponent().getClassName());
        assertEquals(ActivityProfileEmergency.class.getName(),
                open("https://app.example/app/profile/emergency/Leela/GH123").getComponent().getClassName());
        assertEquals(ActivityVitals.class.getName(), open("https://app.example/app/vital/explore/Pulse/7").getComponent().getClassName());
        Intent record = open("https://app.example/app/record/explore/42");
        assertEquals(ActivityRecordExplore.class.getName(), record.getComponent().getClassName());
        // Here the record id is parsed to the int 42 under "1", and "14" is set to true.
        assertEquals(42, record.getIntExtra("1", 0));
        assertTrue(record.getBooleanExtra("14", false));
        Intent shared = open("https://app.example/app/sharedrecord/abc123/tok");
        assertEquals(ActivityDeepConfirmation.class.getName(), shared.getComponent().getClassName());
        // Everything after "sharedrecord/" is kept as one String under "1", slash included.
        assertEquals("abc123/tok", shared.getStringExtra("1"));
        Intent vital = open("https://app.example/app/sharevital/77");
        assertEquals(ActivitySharedVitalsParent.class.getName(), vital.getComponent().getClassName());
        // Unlike the record id, the shared vital id stays a String.
        assertEquals("77", vital.getStringExtra("1"));
    }
}
