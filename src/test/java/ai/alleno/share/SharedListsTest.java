package ai.alleno.share;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import ai.alleno.R;
import ai.alleno.TestSupport;
import ai.alleno.models.ui.ModelShareRecords;
import ai.alleno.models.ui.records.ModelSharedParent;
import ai.alleno.ui.main.profile.ActivityProfileEmergency;
import ai.alleno.ui.main.records.ActivityExploreMoreUsers;
import ai.alleno.ui.main.records.ActivityRecordExplore;
import ai.alleno.ui.main.records.shared.ActivitySharedExplore;
import ai.alleno.ui.main.records.shared.ActivitySharedParent;
import ai.alleno.ui.main.share.ActivityRecordShareOperation;
import ai.alleno.ui.main.share.ActivitySearchUsers;
import ai.alleno.ui.main.vitals.ActivityVitals;
import ai.alleno.ui.main.vitals.sharevitals.ActivitySharedVitalsParent;

import static ai.alleno.share.FindAndShareTest.started;
import static ai.alleno.share.FindAndShareTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J70-J73, J75, J76: lists of users and of shares, opening one person's shares, and revoking them. */
@RunWith(RobolectricTestRunner.class)
public class SharedListsTest {

    private static long id(String[] u) throws Exception {
        return TestSupport.call("GET", "getuserbyuhid/" + u[1] + "/2", u[0], null).getLong("id");
    }

    private static int record(String[] owner, String hospital) throws Exception {
        return TestSupport.call("POST", "postnewhealthcarerecord", owner[0], new JSONObject()
                .put("hospital", new JSONObject().put("fullName", hospital)).put("typeOfVisit", "1").put("typeOfReport", "1")
                .put("visitTimeStamp", "03/12/2026").put("doctorName", "Dr Iyer").put("note", "")).getInt("id");
    }

    private static void shareRecords(String[] owner, String[] to, int... records) throws Exception {
        JSONArray ids = new JSONArray();
        for (int r : records) ids.put(r);
        assertEquals(1, TestSupport.call("POST", "postrecordsharesingleuser", owner[0], new JSONObject().put("isAllRecords", false)
                .put("sharedUserId", id(to)).put("expireDays", 7).put("recordIds", ids)).getInt("status"));
    }

    private static void shareVitals(String[] owner, String[] to) throws Exception {
        TestSupport.call("POST", "postnewvital", owner[0], new JSONObject().put("data", new JSONArray().put(new JSONObject()
                .put("dateTime", "2026-01-05-09:30:00").put("attribute", new JSONArray().put(new JSONObject().put("tag", 4).put("value", "72"))))));
        assertTrue(TestSupport.call("POST", "postvitalsharepermanent", owner[0], new JSONObject().put("attributes", new JSONArray().put(4))
                .put("expireDays", 0).put("shareTo", id(to))).getBoolean("status"));
    }

    private static RecyclerView list(View root, int rows) {
        RecyclerView list = root.findViewById(R.id.id_recycler_view);
        TestSupport.waitUntil(rows + " rows", () -> {
            FindAndShareTest.idle();
            return list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() == rows;
        }, 10);
        return list;
    }

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.id_text_name)).getText().toString();
    }

    /** The page of a two-tab parent screen. */
    private static View page(FragmentActivity a, int tab) {
        Fragment f = a.getSupportFragmentManager().getFragments().stream()
                .filter(x -> x.getArguments() != null && x.getArguments().getInt("6", -1) == tab).findFirst().get();
        return f.getView();
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void undo(Activity a) {
        FindAndShareTest.idle();
        a.findViewById(R.id.snackbar_action).performClick();
    }

    private static void later(int seconds) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static int count(String path, String[] who, String key) throws Exception {
        return TestSupport.call("POST", path, who[0], new JSONObject().put("searchBy", "")).getJSONArray(key).length();
    }

    @Test
    public void exploreMoreFrequentlySearchedUsersAndShareWithOne() throws Exception {
        String[][] friends = new String[7][];
        for (int i = 0; i < 7; i++) friends[i] = user("Friend " + (char) ('A' + i));
        String[] me = user("Mona Shah");
        for (int i = 0; i < 7; i++)
            for (int n = i == 6 ? 1 : 2; n > 0; n--) TestSupport.call("GET", "getuserbyuhid/" + friends[i][1] + "/1", me[0], null);
        ModelShareRecords model = new ModelShareRecords();
        model.setArrayList(new ArrayList<>(Arrays.asList((long) record(me, "Hill Clinic"))));
        model.setExpireDays(7);
        model.setUrl("https://app.example/app/sharedrecord/1/x");
        ActivitySearchUsers search = Robolectric.buildActivity(ActivitySearchUsers.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivitySearchUsers.class).putExtra("14", 1).putExtra("13", model)).setup().get();
        TestSupport.waitUntil("explore row", () -> search.findViewById(R.id.id_linear_explore).getVisibility() == View.VISIBLE, 10);
        assertEquals("Explore 1 More", ((TextView) search.findViewById(R.id.id_text_explore)).getText().toString());
        search.findViewById(R.id.id_linear_explore).performClick();

        ActivityExploreMoreUsers more = Robolectric.buildActivity(ActivityExploreMoreUsers.class, started(search, ActivityExploreMoreUsers.class)).setup().get();
        RecyclerView users = list(more.getWindow().getDecorView(), 1);
        assertEquals("Friend G", name(users, 0));
        users.getChildAt(0).performClick();
        yes();
        Intent done = started(more, ActivityRecordShareOperation.class);
        assertEquals("Friend G", done.getStringExtra("name"));
        assertEquals(7, done.getIntExtra("days", 0));
        assertEquals("Mona Shah", TestSupport.call("POST", "getsharerecordswithmev2/0/10", friends[6][0], new JSONObject().put("searchBy", ""))
                .getJSONArray("records").getJSONObject(0).getString("name"));
    }

    @Test
    public void recordsSharedWithMeAndByMe() throws Exception {
        String[] owner = user("Asha Rao");
        String[] reader = user("Bala Krishnan");
        String[] me = user("Chitra Das");
        shareRecords(owner, me, record(owner, "North Clinic"), record(owner, "South Clinic"));
        shareRecords(me, reader, record(me, "East Clinic"));

        ActivitySharedParent parent = Robolectric.buildActivity(ActivitySharedParent.class).setup().get();
        RecyclerView withMe = list(page(parent, 0), 1);
        assertEquals("Asha Rao", name(withMe, 0));
        assertEquals("2", ((TextView) withMe.getChildAt(0).findViewById(R.id.id_text_count)).getText().toString());
        assertEquals("Bala Krishnan", name(list(page(parent, 1), 1), 0));
        withMe.getChildAt(0).findViewById(R.id.id_linear_data).performClick();
        Intent explore = started(parent, ActivitySharedExplore.class);
        assertEquals(id(owner), explore.getLongExtra("1", -1));
        assertTrue(explore.getBooleanExtra("14", false));
    }

    @Test
    public void openTheRecordsOnePersonShared() throws Exception {
        String[] owner = user("Deepa Joshi");
        String[] me = user("Eshan Gill");
        int record = record(owner, "River Hospital");
        shareRecords(owner, me, record);
        ActivitySharedExplore explore = Robolectric.buildActivity(ActivitySharedExplore.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivitySharedExplore.class).putExtra("1", id(owner)).putExtra("14", true)).setup().get();
        RecyclerView records = list(explore.getWindow().getDecorView(), 1);
        assertEquals("River Hospital", ((TextView) records.getChildAt(0).findViewById(R.id.id_text_hospital)).getText().toString());
        records.getChildAt(0).findViewById(R.id.id_linear_data).performClick();
        Intent open = started(explore, ActivityRecordExplore.class);
        assertEquals(record, open.getIntExtra("1", -1));
        assertTrue(open.getBooleanExtra("14", false));
    }

    @Test
    public void revokeRecordSharesWithUndo() throws Exception {
        String[] a = user("Farah Ali");
        String[] b = user("Gopal Sen");
        String[] me = user("Hema Roy");
        shareRecords(me, a, record(me, "Lake Clinic"));
        shareRecords(me, b, record(me, "Park Clinic"));
        ActivitySharedParent parent = Robolectric.buildActivity(ActivitySharedParent.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivitySharedParent.class).putExtra("14", 1)).setup().get();
        RecyclerView byMe = list(page(parent, 1), 2);
        // a long press asks, the row goes at once and undo brings it back before anything is sent
        byMe.getChildAt(0).findViewById(R.id.id_linear_data).performLongClick();
        yes();
        list(page(parent, 1), 1);
        undo(parent);
        later(4);
        list(page(parent, 1), 2);
        assertEquals(2, count("getsharerecordswithotherv2/0/10", me, "records"));
        // confirmed and left alone, the removal reaches the server after the undo window
        String gone = name(byMe, 0);
        byMe.getChildAt(0).findViewById(R.id.id_linear_data).performLongClick();
        yes();
        later(4);
        TestSupport.waitUntil("revoked", () -> {
            try {
                return count("getsharerecordswithotherv2/0/10", me, "records") == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10);
        assertFalse(gone.equals(name(list(page(parent, 1), 1), 0)));
        // delete all empties the list on the server and on the screen
        shadowOf(parent).clickMenuItem(R.id.id_menu_delete_all);
        yes();
        TestSupport.waitUntil("empty state", () -> page(parent, 1).findViewById(R.id.id_linear_inbox_empty).getVisibility() == View.VISIBLE, 10);
        assertEquals(0, count("getsharerecordswithotherv2/0/10", me, "records"));
    }

    @Test
    public void vitalsSharedWithMeAndByMeAndOpenSomeonesVitals() throws Exception {
        String[] owner = user("Indu Paul");
        String[] reader = user("Jai Mehta");
        String[] me = user("Kavya Nair");
        shareVitals(owner, me);
        shareVitals(me, reader);
        ActivitySharedVitalsParent parent = Robolectric.buildActivity(ActivitySharedVitalsParent.class).setup().get();
        RecyclerView withMe = list(page(parent, 0), 1);
        assertEquals("Indu Paul", name(withMe, 0));
        assertEquals("Jai Mehta", name(list(page(parent, 1), 1), 0));
        withMe.getChildAt(0).findViewById(R.id.id_linear_data).performClick();
        Intent vitals = started(parent, ActivityVitals.class);
        assertTrue(vitals.getBooleanExtra("14", false));
        assertEquals("Indu Paul", ((ModelSharedParent) vitals.getParcelableExtra("13")).getName());
    }

    @Test
    public void revokeAVitalShare() throws Exception {
        String[] owner = user("Lata Bose");
        String[] me = user("Manoj Iyer");
        shareVitals(owner, me);
        ActivitySharedVitalsParent parent = Robolectric.buildActivity(ActivitySharedVitalsParent.class).setup().get();
        RecyclerView withMe = list(page(parent, 0), 1);
        withMe.getChildAt(0).findViewById(R.id.id_linear_data).performLongClick();
        yes();
        later(4);
        TestSupport.waitUntil("access dropped", () -> {
            try {
                return count("getvitalsharedwithme/0/10", me, "data") == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10);
        TestSupport.waitUntil("empty state", () -> page(parent, 0).findViewById(R.id.id_linear_inbox_empty).getVisibility() == View.VISIBLE, 10);
    }
}
