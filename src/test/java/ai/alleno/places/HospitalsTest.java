/*
 * Drives the hospital map and the name search under Robolectric. Apps are installed into the
 * shadow package manager, a location is saved first, and the Geocoder is shadowed. The nearby path
 * selects a hospital, then checks call, navigate and share. The name path sends a picked
 * ModelGoogleSearch back to the map, which starts IntentGetAddress. The test runs that service by
 * hand with a chosen geocoder answer and reads the hospitals posted to the test server through
 * reflection. It then runs the indexing service that follows and checks the recent-search table.
 */
package ai.alleno.places;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.appindexing.FirebaseAppIndex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import ai.alleno.R;
import ai.alleno.TestSupport;
import ai.alleno.models.utility.ModelAddress;
import ai.alleno.models.utility.ModelGoogleSearch;
import ai.alleno.services.get.AppIndexingService;
import ai.alleno.services.get.IntentGetAddress;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.ui.main.hospitals.ActivitySearch;
import ai.alleno.ui.main.hospitals.ActivitySearchHospital;
import ai.alleno.utils.library.LibraryShareFiles;
import ai.alleno.utils.myapplication.MyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Hospitals near me, a hospital searched by name, its address posted and indexed, sharing it. */
@RunWith(RobolectricTestRunner.class)
public class HospitalsTest {

    @org.junit.Before
    public void freshFileProviderRoots() {
        ai.alleno.TestSupport.forgetFileProviderRoots();
    }

    /** Like TestSupport.waitUntil, but lets the main looper's clock run, for work posted with a delay. */
    static void until(String what, BooleanSupplier condition) {
        // Each poll first moves the main looper clock on by 50 ms, so runnables posted with a
        // delay get to fire; 20 is the limit handed to waitUntil.
        TestSupport.waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        }, 20);
    }

    /** An app of the device that takes the given action (and scheme), and can be launched. */
    static void install(String pkg, String action, String scheme) throws Exception {
        // Adds a package with one activity, "<pkg>.Main", and gives it two filters: the given
        // action with DEFAULT, plus MAIN/LAUNCHER so the app counts as launchable.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        pm.installPackage(info);
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A null scheme makes the filter match any MIME type instead of a URI scheme, which suits
        // a shared file.
        if (scheme != null) filter.addDataScheme(scheme); else filter.addDataType("*/*");
        pm.addIntentFilterForActivity(main, filter);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField only looks at the object's own class, not its superclasses, and
        // setAccessible lets a private field be read.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** What the server was told of searched hospitals (postsearchhostpital). */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> postedHospitals() throws Exception {
        // Walks from the test server object to its "db" field and then to "hospitals"; the cast is
        // unchecked, so a different shape only fails when an element is used.
        return (List<Map<String, Object>>) field(field(TestSupport.server(), "db"), "hospitals");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void nearbyHospitalsWithCallNavigateAndShare() throws Exception {
        TestSupport.signIn("Anu Menon");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        install("com.android.dialer", Intent.ACTION_DIAL, "tel");
        install("com.google.android.apps.maps", Intent.ACTION_VIEW, "google.navigation");
        install("com.whatsapp", Intent.ACTION_SEND, null);
        // The location is saved before the screen is built, because the nearby query starts during
        // setup.
        ClassSharedPreference.getInstance().saveLocation(12.9750, 77.6060); // beside City General, a clinic and a dentist
        ActivitySearchHospital screen = Robolectric.buildActivity(ActivitySearchHospital.class).setup().get();
        assertTrue(screen.findViewById(R.id.id_frame_intro).isShown());
        screen.findViewById(R.id.id_button_intro).performClick();
        assertFalse(screen.findViewById(R.id.id_frame_intro).isShown());
        // Dismissing the intro hides its frame and stores 1 for the search-hospital intro.
        assertEquals(1, ClassSharedPreference.getInstance().getIntroSearchHospital());

        RecyclerView list = screen.findViewById(R.id.id_recycler_view);
        TestSupport.waitUntil("nearby hospitals", () -> list.getChildCount() > 0, 20);
        assertEquals(1, list.getAdapter().getItemCount()); // the hospitals within 2 km only
        String nearest = ((TextView) list.getChildAt(0).findViewById(R.id.id_text_name)).getText().toString();
        assertEquals("City General Hospital", nearest);
        TestSupport.tap(list.getChildAt(0));
        assertEquals(nearest, text(screen, R.id.id_text_hospital));
        // The call icon shows only once the Places details have brought a phone number, so the
        // test waits for it.
        TestSupport.waitUntil("the phone from Places", () -> screen.findViewById(R.id.id_image_call).isShown(), 20);
        TestSupport.tap(screen.findViewById(R.id.id_image_call));
        assertEquals(Intent.ACTION_DIAL, shadowOf(screen).getNextStartedActivity().getAction());
        TestSupport.tap(screen.findViewById(R.id.id_image_navigate));
        // Navigation names the maps package explicitly, while dialing is a plain ACTION_DIAL.
        assertEquals("com.google.android.apps.maps", shadowOf(screen).getNextStartedActivity().getPackage());

        // share the location: a static map is saved and the share sheet sends it to the chosen app
        TestSupport.tap(screen.findViewById(R.id.id_image_share));
        // A one-slot array lets the lambda keep the fragment it finds.
        LibraryShareFiles[] sheet = new LibraryShareFiles[1];
        // until is used instead of waitUntil because the sheet appears only after delayed work.
        until("the share sheet", () -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments())
                if (f instanceof LibraryShareFiles) sheet[0] = (LibraryShareFiles) f;
            return sheet[0] != null;
        });
        RecyclerView apps = ((DialogFragment) sheet[0]).getDialog().findViewById(R.id.id_recycler_view);
        // The test waits for both app rows before clicking the first, which leads to the app that
        // accepts ACTION_SEND.
        until("the apps", () -> apps.getChildCount() == 2);
        apps.getChildAt(0).performClick();
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The static map is shared as a content URI under the app's FileProvider authority.
        assertTrue(stream.toString().startsWith("content://ai.alleno.fileprovider/"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(nearest));

        screen.findViewById(R.id.id_linear_search).performClick();
        assertEquals(ActivitySearch.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nearbyHospitalsOfflineSayThereIsNoConnection() throws Exception {
        TestSupport.signIn("Anu Menon");
        ClassSharedPreference.getInstance().saveLocation(12.9750, 77.6060);
        // Connectivity is switched off before the screen is built, so its first nearby request
        // already sees no network.
        ai.alleno.OfflineScreensTest.online(false);
        ActivitySearchHospital screen = Robolectric.buildActivity(ActivitySearchHospital.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.connection_check_no_internet), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.id_recycler_view)).getChildCount());
    }

    /** The platform's geocoder backend, which can't be had here: it answers with the address a test gives. */
    @Implements(Geocoder.class)
    public static class GeocoderAnswer {
        static List<Address> answer = List.of();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return answer;
        }
    }

    @Test
    @Config(shadows = GeocoderAnswer.class)
    public void searchAHospitalByNameAndKeepItAsRecent() throws Exception {
        TestSupport.signIn("Ila Shah");
        // The recent table and the index are emptied, so the later count of one recent row and the
        // indexed key can only come from this test.
        MyApplication.getWritableDbRecent().deleteAll();
        FirebaseAppIndex.getInstance().clear();
        ActivitySearchHospital map = Robolectric.buildActivity(ActivitySearchHospital.class).setup().get();
        map.findViewById(R.id.id_linear_search).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(map).getNextStartedActivityForResult();
        Activity search = Robolectric.buildActivity(ActivitySearch.class, opened.intent).setup().get();
        EditText query = search.findViewById(R.id.id_edit_search);
        RecyclerView found = search.findViewById(R.id.id_recycler_view_hospitals);
        // Two letters bring no predictions. waitUntil with an always-true condition and a limit of
        // 1 just lets pending work run once.
        query.setText("la");
        TestSupport.waitUntil("a quiet moment", () -> true, 1);
        assertEquals(0, found.getAdapter().getItemCount());
        query.setText("lake");
        TestSupport.waitUntil("predictions", () -> found.getChildCount() > 0, 20);
        assertEquals("Lakeside Multispeciality Hospital", ((TextView) found.getChildAt(0).findViewById(R.id.id_text_title)).getText().toString());
        TestSupport.tap(found.getChildAt(0));
        // Picking a prediction finishes the search screen, with the ModelGoogleSearch under "13".
        assertTrue(search.isFinishing());
        ModelGoogleSearch picked = shadowOf(search).getResultIntent().getParcelableExtra("13");
        assertEquals("stub-place-02", picked.getPlaceId());

        // the map screen opens the pick: Places details, a recent row, the address, the server and the index
        shadowOf(map).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        TestSupport.waitUntil("the place", () -> "Lakeside Multispeciality Hospital".equals(text(map, R.id.id_text_hospital)), 20);
        Intent lookup = null;
        // Drains every started service and keeps the last IntentGetAddress one.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (IntentGetAddress.class.getName().equals(i.getComponent().getClassName())) lookup = i;
        assertNotNull(lookup);
        Address found0 = new Address(Locale.ENGLISH);
        found0.setAddressLine(0, "45 Lake View Road, Bengaluru, Karnataka 560008, India");
        found0.setPostalCode("560008");
        found0.setLocality("Bengaluru");
        found0.setAdminArea("Karnataka");
        found0.setCountryName("India");
        found0.setCountryCode("IN");
        // The answer only has to be in place before handleIntent, because that is where
        // getFromLocation is called.
        GeocoderAnswer.answer = List.of(found0);
        // The size is taken beforehand, so the wait below notices a new post and not an older row.
        int before = postedHospitals().size();
        Robolectric.buildIntentService(IntentGetAddress.class, lookup).create().handleIntent();
        TestSupport.waitUntil("the hospital on the server", () -> {
            // BooleanSupplier cannot throw checked exceptions, so a reflection failure is rethrown
            // as an AssertionError.
            try { return postedHospitals().size() > before; } catch (Exception e) { throw new AssertionError(e); }
        }, 20);
        Map<String, Object> posted = postedHospitals().get(postedHospitals().size() - 1);
        assertEquals("stub-place-02", posted.get("placeId"));
        assertEquals("+91-80-2222-1002", posted.get("contact"));
        assertEquals("45 Lake View Road", posted.get("streetName").toString().trim());
        assertEquals("Bengaluru", posted.get("city"));
        // Posting the hospital starts the indexing service next; running it puts the hospital's
        // link into FirebaseAppIndex.
        Intent index = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(AppIndexingService.class, index).create().handleIntent();
        assertTrue(FirebaseAppIndex.getInstance().getIndexed().containsKey("https://health-app.example/app/hospital/search/stub-place-02"));

        // Built with no intent, the search screen only shows the recent table, which holds one row
        // from the pick above.
        Activity again = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        RecyclerView recent = again.findViewById(R.id.id_recycler_view_recent);
        assertEquals(1, recent.getAdapter().getItemCount());
        assertTrue(again.findViewById(R.id.id_card_recent).isShown());
        TestSupport.tap(recent.getChildAt(0)); // a recent search is picked again
        assertEquals("stub-place-02", ((ModelGoogleSearch) shadowOf(again).getResultIntent().getParcelableExtra("13")).getPlaceId());
        // Clear empties the table and hides the recent card.
        TestSupport.tap(again.findViewById(R.id.id_button_clear));
        assertTrue(MyApplication.getWritableDbRecent().isEmpty());
        assertFalse(again.findViewById(R.id.id_card_recent).isShown());
    }

    @Test
    public void addressLookupWithoutAMatchSendsNotFound() {
        TestSupport.server();
        int[] code = {0};
        // A ResultReceiver with a null handler runs onReceiveResult on the sending thread, so
        // code[0] is set by the time handleIntent returns.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle data) {
                code[0] = resultCode;
            }
        };
        Intent intent = new Intent(Intent.ACTION_SYNC, null, RuntimeEnvironment.getApplication(), IntentGetAddress.class)
                .putExtra("13", new ModelAddress(0.5, 0.5)).putExtra("RECEIVER", receiver);
        Robolectric.buildIntentService(IntentGetAddress.class, intent).create().handleIntent();
        // 2 is the result code the service sends when the geocoder returns no address; this test
        // names no Geocoder shadow.
        assertEquals(2, code[0]);
    }
}
