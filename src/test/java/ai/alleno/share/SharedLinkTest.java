/*
 * Opens share links through the deep-link launcher and follows the screens it starts. open()
 * builds the launcher with a VIEW intent for a link; shared-record links go to a confirmation
 * screen that receives the part after the prefix under "1", and accepting it starts the
 * shared-records screen with the sharer's id; vital-share links go straight to the shared-vitals
 * screen. Users come from FindAndShareTest.user, so the person opening a link is the one created
 * last.
 */
package ai.alleno.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ai.alleno.R;
import ai.alleno.TestSupport;
import ai.alleno.ui.launch.openning.ActivityDeepConfirmation;
import ai.alleno.ui.launch.openning.ActivityDeepLauncher;
import ai.alleno.ui.main.records.shared.ActivitySharedExplore;
import ai.alleno.ui.main.records.shared.ActivitySharedParent;
import ai.alleno.ui.main.vitals.sharevitals.ActivitySharedVitalsParent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Opening a shared-record invitation link, and how the launcher splits share links. */
@RunWith(RobolectricTestRunner.class)
public class SharedLinkTest {

    /**
     * setup() runs onCreate, where the launcher reads the link and starts the next screen.
     */
    private static Activity open(String link) {
        return Robolectric.buildActivity(ActivityDeepLauncher.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    @Test
    public void openASharedRecordLinkAndSeeTheRecords() throws Exception {
        String[] owner = FindAndShareTest.user("Gita Sen");
        TestSupport.call("POST", "postnewhealthcarerecord", owner[0], new JSONObject()
                .put("hospital", new JSONObject().put("fullName", "Lake Hospital")).put("typeOfVisit", "1").put("typeOfReport", "1")
                .put("visitTimeStamp", "02/12/2026").put("doctorName", "Dr Paul").put("note", ""));
        // The link is made through the API for all records and 7 days; the record list is empty
        // because isAllRecords covers it.
        String link = TestSupport.call("POST", "postrecordsharebylink", owner[0], new JSONObject()
                .put("isAllRecords", true).put("expireDays", 7).put("recordIds", new org.json.JSONArray())).getString("link");
        // A second person becomes the session, so the link is opened by someone other than its
        // owner.
        FindAndShareTest.user("Hari Lal");

        Activity launcher = open(link);
        Intent confirmIntent = FindAndShareTest.started(launcher, ActivityDeepConfirmation.class);
        // 18 is the length of "/app/sharedrecord/" (1 + 3 + 1 + 12 + 1), so the expected extra is
        // everything after that prefix.
        assertEquals(link.substring(link.indexOf("/app/sharedrecord/") + 18), confirmIntent.getStringExtra("1"));
        Activity confirm = Robolectric.buildActivity(ActivityDeepConfirmation.class, confirmIntent).setup().get();
        confirm.findViewById(R.id.id_button_submit).performClick();
        Intent parentIntent = FindAndShareTest.started(confirm, ActivitySharedParent.class);
        // The sharer's id arrives as a long; -1 is only the default used when it is missing.
        long ownerId = parentIntent.getLongExtra("1", -1L);
        // Extra "35" set to true is what makes the shared-records screen move on to one person's
        // records by itself.
        assertTrue(ownerId > 0 && parentIntent.getBooleanExtra("35", false));
        // the shared-records screen goes straight on to that person's records
        Activity parent = Robolectric.buildActivity(ActivitySharedParent.class, parentIntent).setup().get();
        assertEquals(ownerId, FindAndShareTest.started(parent, ActivitySharedExplore.class).getLongExtra("1", -1L));
        // Read with the accepting person's token, which shows that accepting the link created the
        // share on the server.
        JSONObject mine = TestSupport.call("POST", "getsharerecordswithmev2/0/10", ai.alleno.sharedpreferences.ClassSharedPreference
                .getInstance().getVolleyHeader()[1], new JSONObject().put("searchBy", ""));
        assertEquals("Gita Sen", mine.getJSONArray("records").getJSONObject(0).getString("name"));
    }

    @Test
    public void shareLinksAreSplitAfterTheirPrefix() throws Exception {
        FindAndShareTest.user("Joy Das");
        // a one-segment record link is the sharer's id, handed on as the number the records screen reads
        Activity confirm = Robolectric.buildActivity(ActivityDeepConfirmation.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityDeepConfirmation.class).putExtra("1", "205")).setup().get();
        // The string "205" is handed on as the long 205.
        assertEquals(205L, FindAndShareTest.started(confirm, ActivitySharedParent.class).getLongExtra("1", -1L));
        // both vital-share prefixes hand over exactly what follows them
        assertEquals("77", FindAndShareTest.started(open("https://app.example/app/sharevital/77"), ActivitySharedVitalsParent.class).getStringExtra("1"));
        assertEquals("78", FindAndShareTest.started(open("https://app.example/app/sharedvital/78"), ActivitySharedVitalsParent.class).getStringExtra("1"));
    }
}
