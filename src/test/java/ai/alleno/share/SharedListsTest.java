/*
 * Tests the lists of people who share with the user and whom the user shares with, for records and
 * for vitals, and what happens on opening a person, paging, searching and revoking. Shares are
 * created directly through the API (record, shareRecords, shareVitals), and then a parent screen
 * with two tab fragments is built; page() picks a tab's view and list() waits until its adapter
 * holds the expected number of rows. Removals are confirmed through yes(), then appear at once on
 * screen but reach the server only after an undo window, so tests advance the looper with later(4)
 * before checking the server with count() or waitFor(). Users come from FindAndShareTest.user, so
 * the person created last is the signed-in user.
 */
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

/** Lists of users and of shares, opening one person's shares, and revoking them. */
@RunWith(RobolectricTestRunner.class)
public class SharedListsTest {

    /**
     * Looks the person up by GHID with their own token and returns the numeric id that share calls
     * and screen extras use.
     */
    private static long id(String[] u) throws Exception {
        return TestSupport.call("GET", "getuserbyuhid/" + u[1] + "/2", u[0], null).getLong("id");
    }

    /**
     * Creates a record with fixed visit details; only the hospital name varies, and it is what the
     * record rows show.
     */
    private static int record(String[] owner, String hospital) throws Exception {
        return TestSupport.call("POST", "postnewhealthcarerecord", owner[0], new JSONObject()
                .put("hospital", new JSONObject().put("fullName", hospital)).put("typeOfVisit", "1").put("typeOfReport", "1")
                .put("visitTimeStamp", "03/12/2026").put("doctorName", "Dr Iyer").put("note", "")).getInt("id");
    }

    /**
     * Shares the listed records (not all records) with one person for 7 days; a status other than
     * 1 fails the test at setup rather than later on screen.
     */
    private static void shareRecords(String[] owner, String[] to, int... records) throws Exception {
        JSONArray ids = new JSONArray();
        for (int r : records) ids.put(r);
        assertEquals(1, TestSupport.call("POST", "postrecordsharesingleuser", owner[0], new JSONObject().put("isAllRecords", false)
                .put("sharedUserId", id(to)).put("expireDays", 7).put("recordIds", ids)).getInt("status"));
    }

    /**
     * Posts one vital dated today with tag 4 and value 72, then shares attribute 4 with the person
     * using expireDays 0; each call adds another entry for today.
     */
    private static void shareVitals(String[] owner, String[] to) throws Exception {
        TestSupport.call("POST", "postnewvital", owner[0], new JSONObject().put("data", new JSONArray().put(new JSONObject()
                .put("dateTime", java.time.LocalDate.now() + "-09:30:00").put("attribute", new JSONArray().put(new JSONObject().put("tag", 4).put("value", "72"))))));
        assertTrue(TestSupport.call("POST", "postvitalsharepermanent", owner[0], new JSONObject().put("attributes", new JSONArray().put(4))
                .put("expireDays", 0).put("shareTo", id(to))).getBoolean("status"));
    }

    /**
     * Waits until the adapter reports exactly rows items and, when rows is above zero, at least
     * one child is laid out, so getChildAt can be used afterwards; with rows 0 only the adapter
     * count is checked.
     */
    private static RecyclerView list(View root, int rows) {
        RecyclerView list = root.findViewById(R.id.id_recycler_view);
        TestSupport.waitUntil(rows + " rows", () -> {
            FindAndShareTest.idle();
            return list.getAdapter() != null && list.getAdapter().getItemCount() == rows && (rows == 0 || list.getChildCount() > 0);
        }, 10);
        return list;
    }

    /**
     * Uses on-screen child positions, which only match adapter rows while the list has not
     * scrolled away from the top.
     */
    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.id_text_name)).getText().toString();
    }

    /** The page of a two-tab parent screen. */
    private static View page(FragmentActivity a, int tab) {
        // The fragment is found by its "6" argument equal to the tab index; get() throws if no
        // fragment has that tab.
        Fragment f = a.getSupportFragmentManager().getFragments().stream()
                .filter(x -> x.getArguments() != null && x.getArguments().getInt("6", -1) == tab).findFirst().get();
        return f.getView();
    }

    /** Confirms the latest question; returns what it asked. */
    private static String yes() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is read before the press because the dialog is dismissed by it.
        String asked = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return asked;
    }

    /**
     * Idling first lets the snackbar appear before its action view is looked up.
     */
    private static void undo(Activity a) {
        FindAndShareTest.idle();
        a.findViewById(R.id.snackbar_action).performClick();
    }

    /**
     * Four seconds is what the tests use to get past the undo window so the removal is sent.
     */
    private static void later(int seconds) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Like a boolean supplier but allowed to throw, since the checks make API calls.
     */
    interface Check {
        boolean holds() throws Exception;
    }

    private static void waitFor(String what, Check check) {
        TestSupport.waitUntil(what, () -> {
            try {
                return check.holds();
            } catch (Exception e) {
                // Wrapped in an AssertionError so a failing API call ends the wait as a test
                // failure.
                throw new AssertionError(e);
            }
        }, 10);
    }

    /**
     * Counts the entries in the named array of a list call made with an empty search.
     */
    private static int count(String path, String[] who, String key) throws Exception {
        return TestSupport.call("POST", path, who[0], new JSONObject().put("searchBy", "")).getJSONArray(key).length();
    }

    @Test
    public void exploreMoreFrequentlySearchedUsersAndShareWithOne() throws Exception {
        // Seven people exist before the signed-in user, who is created last so the searches below
        // count as theirs.
        String[][] friends = new String[7][];
        for (int i = 0; i < 7; i++) friends[i] = user("Friend " + (char) ('A' + i));
        String[] me = user("Mona Shah");
        // The first six are looked up twice and the seventh once (n starts at 1 only for i = 6),
        // so the seventh ranks lowest.
        for (int i = 0; i < 7; i++)
            for (int n = i == 6 ? 1 : 2; n > 0; n--) TestSupport.call("GET", "getuserbyuhid/" + friends[i][1] + "/1", me[0], null);
        ModelShareRecords model = new ModelShareRecords();
        model.setArrayList(new ArrayList<>(Arrays.asList((long) record(me, "Hill Clinic"))));
        // Days and link are set on the model because the share screens read them from it rather
        // than from a duration step.
        model.setExpireDays(7);
        model.setUrl("https://app.example/app/sharedrecord/1/x");
        ActivitySearchUsers search = Robolectric.buildActivity(ActivitySearchUsers.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivitySearchUsers.class).putExtra("14", 1).putExtra("13", model)).setup().get();
        TestSupport.waitUntil("explore row", () -> search.findViewById(R.id.id_linear_explore).getVisibility() == View.VISIBLE, 10);
        // The search screen lists the more frequent users and offers one more, which is the person
        // looked up once.
        assertEquals("Explore 1 More", ((TextView) search.findViewById(R.id.id_text_explore)).getText().toString());
        search.findViewById(R.id.id_linear_explore).performClick();

        org.robolectric.android.controller.ActivityController<ActivityExploreMoreUsers> opened =
                Robolectric.buildActivity(ActivityExploreMoreUsers.class, started(search, ActivityExploreMoreUsers.class)).setup();
        // The explore screen lists only that remaining person.
        assertEquals("Friend G", name(list(opened.get().getWindow().getDecorView(), 1), 0));
        // a turn of the phone keeps the list
        ActivityExploreMoreUsers more = opened.recreate().get();
        RecyclerView users = list(more.getWindow().getDecorView(), 1);
        assertEquals("Friend G", name(users, 0));
        users.getChildAt(0).performClick();
        // Tapping a row asks first; yes() returns the question so its wording can be checked.
        assertEquals("Are you sure you want to share your records with Friend G?", yes());
        Intent done = started(more, ActivityRecordShareOperation.class);
        assertEquals("Friend G", done.getStringExtra("name"));
        // The 7 days come from the model given to the search screen.
        assertEquals(7, done.getIntExtra("days", 0));
        // Read with the seventh person's token to prove the share exists on the server.
        assertEquals("Mona Shah", TestSupport.call("POST", "getsharerecordswithmev2/0/10", friends[6][0], new JSONObject().put("searchBy", ""))
                .getJSONArray("records").getJSONObject(0).getString("name"));
    }

    @Test
    public void recordsSharedWithMeAndByMe() throws Exception {
        // Three people: the owner shares with the signed-in user, who shares with the reader, so
        // each tab has one person.
        String[] owner = user("Asha Rao");
        String[] reader = user("Bala Krishnan");
        String[] me = user("Chitra Das");
        shareRecords(owner, me, record(owner, "North Clinic"), record(owner, "South Clinic"));
        shareRecords(me, reader, record(me, "East Clinic"));

        ActivitySharedParent parent = Robolectric.buildActivity(ActivitySharedParent.class).setup().get();
        RecyclerView withMe = list(page(parent, 0), 1);
        assertEquals("Asha Rao", name(withMe, 0));
        // The count shows how many records that person shared, two here.
        assertEquals("2", ((TextView) withMe.getChildAt(0).findViewById(R.id.id_text_count)).getText().toString());
        assertEquals("Bala Krishnan", name(list(page(parent, 1), 1), 0));
        TestSupport.tap(withMe.getChildAt(0).findViewById(R.id.id_linear_data));
        Intent explore = started(parent, ActivitySharedExplore.class);
        assertEquals(id(owner), explore.getLongExtra("1", -1));
        // Extra "14" is true on this route, as it is for an accepted link.
        assertTrue(explore.getBooleanExtra("14", false));
    }

    @Test
    public void openTheRecordsOnePersonShared() throws Exception {
        String[] owner = user("Deepa Joshi");
        String[] me = user("Eshan Gill");
        int record = record(owner, "River Hospital");
        // Without the "1" and "35" extras below the parent would stay on its own lists.
        shareRecords(owner, me, record);
        // the shared-records screen opens one person's records at once when asked (as an accepted invitation does)
        ActivitySharedParent parent = Robolectric.buildActivity(ActivitySharedParent.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivitySharedParent.class).putExtra("1", id(owner)).putExtra("35", true)).setup().get();
        ActivitySharedExplore explore = Robolectric.buildActivity(ActivitySharedExplore.class, started(parent, ActivitySharedExplore.class)).setup().get();
        RecyclerView records = list(explore.getWindow().getDecorView(), 1);
        assertEquals("River Hospital", ((TextView) records.getChildAt(0).findViewById(R.id.id_text_hospital)).getText().toString());
        TestSupport.tap(records.getChildAt(0).findViewById(R.id.id_linear_data));
        Intent open = started(explore, ActivityRecordExplore.class);
        // The record screen receives the record's int id under "1", and "14" true as well.
        assertEquals(record, open.getIntExtra("1", -1));
        assertTrue(open.getBooleanExtra("14", false));
    }

    @Test
    public void revokeFromOnePersonsRecordsOneThenSelected() throws Exception {
        String[] owner = user("Neel Das");
        String[] me = user("Omana Pillai");
        // Three records shared, so one removal by icon and one by selection leave two and then
        // one.
        shareRecords(owner, me, record(owner, "A Clinic"), record(owner, "B Clinic"), record(owner, "C Clinic"));
        ActivitySharedExplore explore = Robolectric.buildActivity(ActivitySharedExplore.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivitySharedExplore.class).putExtra("1", id(owner)).putExtra("14", true)).setup().get();
        RecyclerView records = list(explore.getWindow().getDecorView(), 3);
        // Extra idle so all three rows are bound before the first one's delete icon is clicked.
        FindAndShareTest.idle();
        records.getChildAt(0).findViewById(R.id.id_linear_delete).performClick();
        assertEquals(explore.getString(R.string.string_are_you_delete_shared_records_list), yes());
        later(4);
        // The removal is checked on the server, read from the receiving side.
        waitFor("one revoked", () -> count("getsharerecordsfromperticularuserv2/" + id(owner) + "/0/10", me, "records") == 2);
        // a long press starts selection; the tapped row is then revoked from the menu and the screen closes
        records.getChildAt(0).findViewById(R.id.id_linear_data).performLongClick();
        FindAndShareTest.idle();
        TestSupport.tap(records.getChildAt(0).findViewById(R.id.id_linear_data));
        // The menu delete acts on the selected row only, so one record remains afterwards.
        shadowOf(explore).clickMenuItem(R.id.id_menu_delete);
        yes();
        TestSupport.waitUntil("closed", explore::isFinishing, 10);
        assertEquals(1, count("getsharerecordsfromperticularuserv2/" + id(owner) + "/0/10", me, "records"));
        // The screen closes with RESULT_OK, which the screen that opened it can use to reload.
        assertEquals(Activity.RESULT_OK, shadowOf(explore).getResultCode());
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
        // Tab 1 lists the two people the signed-in user shares with.
        RecyclerView byMe = list(page(parent, 1), 2);
        // a long press asks, the row goes at once and undo brings it back before anything is sent
        byMe.getChildAt(0).findViewById(R.id.id_linear_data).performLongClick();
        yes();
        // The row goes at once, before anything is sent.
        list(page(parent, 1), 1);
        undo(parent);
        later(4);
        // After undo and the waiting time both rows are back and nothing reached the server.
        list(page(parent, 1), 2);
        assertEquals(2, count("getsharerecordswithotherv2/0/10", me, "records"));
        // confirmed and left alone, the removal reaches the server after the undo window
        String gone = name(byMe, 0);
        TestSupport.tap(byMe.getChildAt(0).findViewById(R.id.id_linear_remove));
        assertEquals("Stop sharing your records with " + gone + "?", yes());
        later(4);
        waitFor("revoked", () -> count("getsharerecordswithotherv2/0/10", me, "records") == 1);
        // The remaining row belongs to the other person.
        assertFalse(gone.equals(name(list(page(parent, 1), 1), 0)));
        // delete all empties the list on the server and on the screen
        shadowOf(parent).clickMenuItem(R.id.id_menu_delete_all);
        yes();
        // The empty view shows once the list is empty; the server count confirms both records are
        // gone.
        TestSupport.waitUntil("empty state", () -> page(parent, 1).findViewById(R.id.id_linear_inbox_empty).getVisibility() == View.VISIBLE, 10);
        assertEquals(0, count("getsharerecordswithotherv2/0/10", me, "records"));
    }

    @Test
    public void vitalsSharedWithMeAndByMeAndOpenSomeonesVitals() throws Exception {
        String[] owner = user("Indu Paul");
        String[] reader = user("Jai Mehta");
        String[] me = user("Kavya Nair");
        // Two vital shares set up the two tabs, one person each.
        shareVitals(owner, me);
        shareVitals(me, reader);
        ActivitySharedVitalsParent parent = Robolectric.buildActivity(ActivitySharedVitalsParent.class).setup().get();
        RecyclerView withMe = list(page(parent, 0), 1);
        assertEquals("Indu Paul", name(withMe, 0));
        assertEquals("Jai Mehta", name(list(page(parent, 1), 1), 0));
        withMe.getChildAt(0).findViewById(R.id.id_linear_data).performClick();
        Intent vitals = started(parent, ActivityVitals.class);
        // Opened through the share: "14" true and the sharer's row model under "13".
        assertTrue(vitals.getBooleanExtra("14", false));
        assertEquals("Indu Paul", ((ModelSharedParent) vitals.getParcelableExtra("13")).getName());
        // their vitals open read-only through the share: today's entry is on the day strip
        ActivityVitals shown = Robolectric.buildActivity(ActivityVitals.class, vitals).setup().get();
        RecyclerView days = shown.findViewById(R.id.id_recycler_view_date);
        // One vital entry for today gives one day on the strip, which is only loaded if the share
        // gives access.
        TestSupport.waitUntil("shared day", () -> {
            FindAndShareTest.idle();
            return days.getChildCount() == 1;
        }, 10);
    }

    @Test
    public void revokeAVitalShare() throws Exception {
        String[] owner = user("Lata Bose");
        String[] me = user("Manoj Iyer");
        shareVitals(owner, me);
        ActivitySharedVitalsParent parent = Robolectric.buildActivity(ActivitySharedVitalsParent.class).setup().get();
        RecyclerView withMe = list(page(parent, 0), 1);
        // On the with-me tab a long press asks to drop the share from the list.
        withMe.getChildAt(0).findViewById(R.id.id_linear_data).performLongClick();
        assertEquals("Remove the vitals shared with you by Lata Bose from your list?", yes());
        later(4);
        // After the waiting time the recipient no longer has the share on the server, and the tab
        // shows its empty view.
        waitFor("access dropped", () -> count("getvitalsharedwithme/0/10", me, "data") == 0);
        TestSupport.waitUntil("empty state", () -> page(parent, 0).findViewById(R.id.id_linear_inbox_empty).getVisibility() == View.VISIBLE, 10);
    }

    @Test
    public void exploreMorePagesOnAndOpensProfilesWhenSearching() throws Exception {
        // Seventeen people; the first six are looked up twice and the other eleven once.
        String[][] users = new String[17][];
        for (int i = 0; i < 17; i++) users[i] = user("Person " + (i + 10));
        String[] me = user("Pooja Sen");
        for (int i = 0; i < 17; i++)
            for (int n = i < 6 ? 2 : 1; n > 0; n--) TestSupport.call("GET", "getuserbyuhid/" + users[i][1] + "/2", me[0], null);
        ActivityExploreMoreUsers more = Robolectric.buildActivity(ActivityExploreMoreUsers.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityExploreMoreUsers.class).putExtra("14", ActivityExploreMoreUsers.COME_FROM_SEARCH)).setup().get();
        View root = more.getWindow().getDecorView();
        // In search mode the first page shows ten rows, and the label offers the one left.
        list(root, 10);
        assertEquals("View 1 More", ((TextView) more.findViewById(R.id.id_text_explore)).getText().toString());
        more.findViewById(R.id.id_linear_explore).performClick();
        RecyclerView users11 = list(root, 11);
        // Rows are collected by scrolling, because eleven rows may not all be laid out at once.
        java.util.Set<String> names = names(users11);
        // The eleven found are the ones looked up once; the six looked up twice are not among
        // them.
        for (int i = 6; i < 17; i++) assertTrue(names.contains("Person " + (i + 10)));
        assertTrue(more.findViewById(R.id.id_linear_explore).getVisibility() != View.VISIBLE);
        // when searching, a row opens that person's emergency profile
        users11.scrollToPosition(0);
        FindAndShareTest.idle();
        users11.getChildAt(0).performClick();
        // The profile gets a 16-character GHID, the length the search screen requires.
        assertEquals(16, started(more, ActivityProfileEmergency.class).getStringExtra("1").length());
    }

    @Test
    public void removeAccessFromTheMoreUsersOfARecord() throws Exception {
        // without the list it is given, the screen closes
        user("Qadir Khan");
        // Without the list extra the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(ActivityExploreMoreUsers.class).setup().get().isFinishing());

        String[] friend = user("Rekha Menon");
        String[] me = user("Sunil Varma");
        int record = record(me, "Town Clinic");
        shareRecords(me, friend, record);
        // The share id is read from the sharer's list of records shared with this person.
        JSONObject shared = TestSupport.call("POST", "getsharerecordswithperticularuserv2/" + id(friend) + "/0/10", me[0],
                new JSONObject().put("searchBy", "")).getJSONArray("records").getJSONObject(0);
        // A row built by hand with the share id, which is what the screen's remove action uses.
        ModelSharedParent row = new ModelSharedParent();
        row.setId(shared.getLong("ShareId"));
        row.setName("Rekha Menon");
        int[] removed = {0};
        // The listener bound statically counts removals that the screen reports.
        ActivityExploreMoreUsers.bindListener(code -> removed[0]++);
        ActivityExploreMoreUsers more = Robolectric.buildActivity(ActivityExploreMoreUsers.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityExploreMoreUsers.class).putParcelableArrayListExtra("34", new ArrayList<>(Arrays.asList(row)))).setup().get();
        RecyclerView users = list(more.getWindow().getDecorView(), 1);
        users.getChildAt(0).findViewById(R.id.id_linear_remove).performClick();
        yes();
        later(4);
        // The counter rises once the removal was sent after the undo window.
        waitFor("access removed", () -> removed[0] == 1);
        assertEquals(View.VISIBLE, more.findViewById(R.id.id_linear_inbox_empty).getVisibility());
        // The friend's list of records from the sharer is empty afterwards.
        assertEquals(0, count("getsharerecordsfromperticularuserv2/" + id(me) + "/0/10", friend, "records"));
    }

    @Test
    public void searchSharedRecordsByName() throws Exception {
        String[] a = user("Tara Singh");
        String[] b = user("Uday Kiran");
        String[] me = user("Vani Rao");
        shareRecords(a, me, record(a, "One Clinic"));
        shareRecords(b, me, record(b, "Two Clinic"));
        shareRecords(me, a, record(me, "My Clinic"));
        // Tab 0 has two sharers and tab 1 one person, the layout search() waits for.
        ActivitySharedParent parent = Robolectric.buildActivity(ActivitySharedParent.class).setup().get();
        androidx.appcompat.widget.SearchView search = search(parent, "uday", "Uday Kiran");
        // An empty query brings back both rows on tab 0.
        search.setQuery("", false);
        list(page(parent, 0), 2);
        // the up arrow, dark on the white bar, closes the search and brings the blue bar back; the next one leaves
        androidx.appcompat.widget.Toolbar bar = parent.findViewById(R.id.id_app_bar);
        View up = up(parent);
        // The first tap on the up arrow only closes the search.
        TestSupport.tap(up);
        assertTrue(search.isIconified());
        later(1);
        // After a second the bar is back on the primary colour; the screen is still open.
        assertEquals(parent.getColor(R.color.colorPrimary), ((android.graphics.drawable.ColorDrawable) bar.getBackground()).getColor());
        assertFalse(parent.isFinishing());
        searchThenTouchTheOtherTab(parent, "uday", "Uday Kiran", "Tara Singh");
        // With no search open the up arrow finishes the screen.
        TestSupport.tap(up);
        assertTrue(parent.isFinishing());
    }

    /** The toolbar's up arrow. */
    private static View up(Activity a) {
        // The up arrow is found as the toolbar's ImageButton showing the navigation icon; no such
        // button fails the test.
        androidx.appcompat.widget.Toolbar bar = a.findViewById(R.id.id_app_bar);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof android.widget.ImageButton && ((android.widget.ImageButton) bar.getChildAt(i)).getDrawable() == bar.getNavigationIcon()) return bar.getChildAt(i);
        throw new AssertionError("no up arrow");
    }

    @Test
    public void closingTheSharedVitalsSearchShowsEveryoneAgain() throws Exception {
        String[] a = user("Wasim Ali");
        String[] b = user("Yamini Das");
        String[] me = user("Zoya Khan");
        shareVitals(a, me);
        shareVitals(b, me);
        // The signed-in user also shares with one person so tab 1 has one row for search().
        shareVitals(me, a);
        ActivitySharedVitalsParent parent = Robolectric.buildActivity(ActivitySharedVitalsParent.class).setup().get();
        search(parent, "yamini", "Yamini Das");
        TestSupport.tap(up(parent));
        // After closing the search both sharers are shown again.
        list(page(parent, 0), 2);
        searchThenTouchTheOtherTab(parent, "yamini", "Yamini Das", "Wasim Ali");
    }

    /**
     * Once both tabs have loaded (two rows on the first, one on the other), opens the first tab's search by its word
     * and finds one person; returns the search view.
     */
    private static androidx.appcompat.widget.SearchView search(FragmentActivity parent, String query, String found) {
        // Waits for both tabs first, so the search only filters lists that are already loaded.
        list(page(parent, 0), 2);
        list(page(parent, 1), 1);
        // The search widget is the action view of the search menu item.
        androidx.appcompat.widget.SearchView search = (androidx.appcompat.widget.SearchView) shadowOf(parent).getOptionsMenu()
                .findItem(R.id.id_menu_search).getActionView();
        // Tapping the search text opens the search before the query is set.
        TestSupport.tap(parent.findViewById(R.id.id_text_word_search));
        search.setQuery(query, false);
        // Only the one matching person remains on tab 0.
        assertEquals(found, name(list(page(parent, 0), 1), 0));
        return search;
    }

    /** Touching the other tab while searching closes this tab's search; each tab shows its own rows. */
    private static void searchThenTouchTheOtherTab(FragmentActivity parent, String query, String found, String otherTabsRow) {
        search(parent, query, found);
        // Touching tab 1 while searching closes tab 0's search.
        TestSupport.tap(tab(parent, 1));
        assertEquals(otherTabsRow, name(list(page(parent, 1), 1), 0));
        TestSupport.tap(tab(parent, 0));
        // Back on tab 0 both rows are there, so its search did not stay applied.
        list(page(parent, 0), 2);
    }

    /**
     * Returns the view of a tab so it can be tapped like a user would.
     */
    private static View tab(Activity a, int index) {
        return ((com.google.android.material.tabs.TabLayout) a.findViewById(R.id.id_tab_layout)).getTabAt(index).view;
    }

    @Test
    public void aRevokeTheServerRefusesPutsTheRowBack() throws Exception {
        String[] reader = user("Wasim Akhtar");
        String[] me = user("Yamini Joshi");
        shareVitals(me, reader);
        ActivitySharedVitalsParent parent = Robolectric.buildActivity(ActivitySharedVitalsParent.class).setup().get();
        RecyclerView byMe = list(page(parent, 1), 1);
        // meanwhile the reader gives the access up
        long share = TestSupport.call("POST", "getvitalsharedwithme/0/10", reader[0], new JSONObject().put("searchBy", ""))
                .getJSONArray("data").getJSONObject(0).getLong("id");
        TestSupport.call("DELETE", "deletesharevitalaccessself/" + share, reader[0], null);
        byMe.getChildAt(0).findViewById(R.id.id_linear_data).performLongClick();
        yes();
        // The row goes at once, as for any revoke.
        list(page(parent, 1), 0);
        later(4);
        // After the waiting time the server refuses, and the row is put back.
        list(page(parent, 1), 1);
    }

    /** The names of every row, scrolling through the list. */
    private static java.util.Set<String> names(RecyclerView list) {
        // A set, so its size counts distinct names.
        java.util.Set<String> names = new java.util.HashSet<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling to each position makes its view holder exist before it is read.
            list.scrollToPosition(i);
            FindAndShareTest.idle();
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.id_text_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void sharedListsPageOnByTen() throws Exception {
        String[][] owners = new String[11][];
        // Eleven owners each share a record and a vital with the signed-in user, one more than a
        // page.
        for (int i = 0; i < 11; i++) owners[i] = user("Owner " + (i + 10));
        String[] me = user("Zoya Khan");
        for (String[] o : owners) {
            shareRecords(o, me, record(o, "Clinic"));
            shareVitals(o, me);
        }
        ActivitySharedParent records = Robolectric.buildActivity(ActivitySharedParent.class).setup().get();
        ActivitySharedVitalsParent vitals = Robolectric.buildActivity(ActivitySharedVitalsParent.class).setup().get();
        for (View page : new View[]{page(records, 0), page(vitals, 0)}) {
            // Ten rows first; the list is scrolled to the last row before the label is read.
            list(page, 10).scrollToPosition(9);
            FindAndShareTest.idle();
            assertEquals("View 1 More", ((TextView) page.findViewById(R.id.id_text_explore)).getText().toString());
            page.findViewById(R.id.id_linear_explore).performClick();
            // After the click there are eleven distinct names, so the second page added the
            // missing person on both screens.
            assertEquals(11, names(list(page, 11)).size());
        }
    }
}
