/*
 * Robolectric tests of the screen listing the user's own health records, run against the
 * TestSupport server. Helpers create records and query the list on the server with the stored
 * session token, force a layout so rows have bound view holders, and confirm the latest dialog.
 * The first test walks paging, search, pull to refresh, opening, creating, sharing and deleting;
 * the second swipes a row away, undoes it and leaves, then checks that the server still holds the
 * record. Row 0 of the list is the create row, so item counts are one above the number of records
 * shown.
 */
package ai.alleno.records;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import ai.alleno.R;
import ai.alleno.TestSupport;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.ui.main.records.ActivityRecordExplore;
import ai.alleno.ui.main.records.ActivityRecordParent;
import ai.alleno.ui.main.records.create.ActivityRecordCreate;
import ai.alleno.ui.main.share.ActivitySelectDuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The own-records list: paging, search, pull to refresh, open, create, share, delete with undo. */
@RunWith(RobolectricTestRunner.class)
public class RecordListTest {

    static String token() {
        // Index 1 of the request header pair holds the token value that TestSupport.call sends.
        return ClassSharedPreference.getInstance().getVolleyHeader()[1];
    }

    /** A record made on the server for the signed-in user (set-up); returns its id. */
    static int record(String hospital, String doctor) throws Exception {
        JSONObject body = new JSONObject().put("hospital", new JSONObject().put("placeId", "000").put("fullName", hospital))
                .put("typeOfVisit", "1").put("typeOfReport", "2").put("visitTimeStamp", "05/03/2024")
                .put("doctorName", doctor).put("note", "");
        // The server answers with the new record's id, which the tests compare with what the
        // detail screen is opened for.
        return TestSupport.call("POST", "postnewhealthcarerecord", token(), body).getInt("id");
    }

    private static JSONObject list(String search) throws Exception {
        // Asks for up to 50 records from offset 0; an empty search lists all of them, and total
        // counts them.
        return TestSupport.call("POST", "getallhealthcareuserrecordsv2/0/50", token(), new JSONObject().put("searchBy", search));
    }

    private static RecyclerView rows(ActivityRecordParent a) {
        RecyclerView r = a.findViewById(R.id.id_recycler_view);
        // A 20000-pixel height lets every row be bound at once; findViewHolderForAdapterPosition
        // gives null for rows that are not laid out.
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 20000);
        return r;
    }

    /** A row's view where the screen itself lays it out (the tests' own layout is wider than the window), for a tap. */
    static View onScreen(RecyclerView r, int position, int id) {
        // Scrolls to the row and lets the screen's own layout pass run on the looper, so the
        // returned view sits where a tap lands.
        r.scrollToPosition(position);
        r.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        return r.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String hospital(RecyclerView r, int position) {
        return ((TextView) r.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.id_text_hospital)).getText().toString();
    }

    @Test
    public void browseSearchPageRefreshOpenShareAndDelete() throws Exception {
        TestSupport.signIn("Meera Iyer");
        // Twelve records in all, so the first page of 10 plus the create row gives 11 items, the
        // link offers the remaining 2, and the second page gives 13.
        for (int i = 1; i <= 11; i++) {
            record("Clinic " + i, "");
        }
        int lakeside = record("Lakeside Hospital", "Rao");

        ActivityRecordParent a = Robolectric.buildActivity(ActivityRecordParent.class).setup().get();
        TestSupport.waitUntil("first page", () -> a.findViewById(R.id.id_recycler_view).isShown()
                && ((RecyclerView) a.findViewById(R.id.id_recycler_view)).getAdapter().getItemCount() == 11, 20);
        RecyclerView r = rows(a);
        assertEquals("View 2 More", ((TextView) a.findViewById(R.id.id_text_explore)).getText().toString());
        a.findViewById(R.id.id_linear_explore).performClick();
        TestSupport.waitUntil("second page", () -> r.getAdapter().getItemCount() == 13, 20);
        // The explore row hides once every record is loaded.
        assertEquals(View.GONE, a.findViewById(R.id.id_linear_explore).getVisibility());

        // search by doctor, then clear
        EditText search = a.findViewById(R.id.id_edit_search);
        search.setText("rao");
        a.findViewById(R.id.id_image_submit).performClick();
        // The lowercase query matches doctor Rao, so the list holds the create row plus one
        // record: 2 items.
        TestSupport.waitUntil("search", () -> r.getAdapter().getItemCount() == 2, 20);
        // the clear icon shows with its word
        assertEquals(View.VISIBLE, a.findViewById(R.id.id_text_clear).getVisibility());
        rows(a);
        assertEquals("Lakeside Hospital", hospital(r, 1));
        assertEquals("Dr. Rao", ((TextView) r.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.id_text_name)).getText().toString());

        // pull to refresh reloads what is shown, with a record added meanwhile on the server
        record("Rao Eye Care", "");
        SwipeRefreshLayout swipe = a.findViewById(R.id.id_swipe_refresh);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) org.robolectric.util.ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // Rao Eye Care matches by hospital name, so the refreshed result is the create row plus
        // two records: 3 items.
        TestSupport.waitUntil("refresh", () -> r.getAdapter().getItemCount() == 3, 20);

        // open a record: the detail screen for its id and position
        rows(a);
        // The two matching records may come in either order, so the row is picked by its hospital.
        int openAt = "Lakeside Hospital".equals(hospital(r, 1)) ? 1 : 2;
        TestSupport.tap(onScreen(r, openAt, R.id.id_linear_data));
        ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ActivityRecordExplore.class.getName(), open.intent.getComponent().getClassName());
        // The record id travels in the extra keyed "1".
        assertEquals(lakeside, open.intent.getIntExtra("1", -1));
        // the detail screen reports the record deleted: the row goes
        shadowOf(a).receiveResult(open.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("14", 1).putExtra("30", openAt));
        // The row is removed from the list only; no delete is sent, so Lakeside still counts on
        // the server later.
        assertEquals(2, r.getAdapter().getItemCount());

        // the create row opens the create screen
        rows(a);
        // Position 0 is the create row, not a record.
        TestSupport.tap(onScreen(r, 0, R.id.id_linear_create));
        assertEquals(ActivityRecordCreate.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // long press selects a row; share sends its id to the duration screen
        View data = r.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.id_linear_data);
        data.performLongClick();
        shadowOf(a).clickMenuItem(R.id.id_menu_share);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivitySelectDuration.class.getName(), share.getComponent().getClassName());
        // The extra keyed "14" is expected to hold 1 for this single selected record.
        assertEquals(1, share.getIntExtra("14", 0));

        // select again and delete: one PUT with the ids, the row leaves
        rows(a);
        r.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.id_linear_data).performLongClick();
        shadowOf(a).clickMenuItem(R.id.id_menu_delete);
        confirm();
        TestSupport.waitUntil("deleted", () -> r.getAdapter().getItemCount() == 1, 20);
        // Thirteen records were created and only this delete reached the server, so 12 remain.
        assertEquals(12, list("").getInt("total"));
    }

    @Test
    public void aSwipedRecordThatIsUndoneStaysAfterLeaving() throws Exception {
        TestSupport.signIn("Kavya Das");
        record("Hill Clinic", "");
        ActivityController<ActivityRecordParent> screen = Robolectric.buildActivity(ActivityRecordParent.class).setup();
        ActivityRecordParent a = screen.get();
        // One record plus the create row gives 2 items.
        TestSupport.waitUntil("list", () -> ((RecyclerView) a.findViewById(R.id.id_recycler_view)).getAdapter().getItemCount() == 2, 20);
        RecyclerView r = rows(a);
        // a swipe to the left asks, the row goes, and undo puts it back
        View row = onScreen(r, 1, R.id.id_linear_data);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        float y = at[1] + row.getHeight() / 2f;
        // Eleven events 10 ms apart: DOWN at the right edge, nine MOVEs, UP at the left edge; x
        // falls by a tenth of the width each step, so step 5 is at mid-row.
        for (int step = 0; step <= 10; step++) {
            MotionEvent e = MotionEvent.obtain(now, now, step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    at[0] + (row.getWidth() - 1) * (10 - step) / 10f, y, 0);
            row.getRootView().dispatchTouchEvent(e);
            e.recycle();
            now += 10;
        }
        // One second of looper time lets the swipe settle and the confirmation dialog appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        confirm();
        assertEquals(1, r.getAdapter().getItemCount());
        a.findViewById(R.id.snackbar_action).performClick();
        assertEquals(2, r.getAdapter().getItemCount());
        // leaving at once sends no delete
        screen.pause().stop().destroy();
        // Real time passes after the screen is destroyed, so a deferred delete would have had time
        // to reach the server; a total of 1 shows none was sent.
        long end = System.currentTimeMillis() + 2000;
        TestSupport.waitUntil("time", () -> System.currentTimeMillis() > end, 10);
        assertEquals(1, list("").getInt("total"));
    }

    /** Taps the positive button of the latest dialog. */
    static void confirm() {
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the looper lets the work posted by the button's click handler finish before the
        // caller checks the list.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
