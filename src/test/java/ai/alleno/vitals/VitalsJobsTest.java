/*
 * Robolectric tests that drive the vitals screens end to end. Each test signs in through
 * TestSupport, saves readings through ActivityCreateVitals, and then checks what ActivityVitals
 * shows in its list tab, its chart WebViews and its day strip. Robolectric starts no activity
 * itself, so each screen is built by hand from the intent that was recorded for it. A result
 * reaches the vitals screen only when the test hands it over with receiveResult, as the system
 * would on finish. Server work arrives later, so every check waits with TestSupport.waitUntil.
 * Vitals screens are opened through openVitals so that closeVitals can destroy them after each
 * test.
 */
package ai.alleno.vitals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import ai.alleno.R;
import ai.alleno.TestSupport;
import ai.alleno.ui.main.extra.success.ActivitySuccessVitals;
import ai.alleno.ui.main.vitals.ActivityCreateVitals;
import ai.alleno.ui.main.vitals.ActivityVitals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording, editing and deleting vitals, their charts, and browsing them by day. */
@RunWith(RobolectricTestRunner.class)
public class VitalsJobsTest {

    /**
     * Robolectric's spinner calls onItemSelected on every setSelection, even to the position already
     * selected (a device calls it only when the selection changes), so under Robolectric the chart tab
     * fetches again after each response that names its vital. Each test closes its vitals screen, which
     * cancels the chart request, so nothing of it outlives the test.
     */
    private final java.util.List<org.robolectric.android.controller.ActivityController<ActivityVitals>> opened = new java.util.ArrayList<>();

    /**
     * setup() takes the screen through create, start and resume and makes it visible, so its tabs
     * and views exist when the test reads them. The controller is kept so the screen can be
     * destroyed later.
     */
    private ActivityVitals openVitals() {
        org.robolectric.android.controller.ActivityController<ActivityVitals> c = Robolectric.buildActivity(ActivityVitals.class).setup();
        opened.add(c);
        return c.get();
    }

    @org.junit.After
    public void closeVitals() {
        // JUnit runs this after every test, whether it passed or failed. Each screen is taken
        // through pause, stop and destroy in lifecycle order.
        for (org.robolectric.android.controller.ActivityController<ActivityVitals> c : opened) {
            c.pause().stop().destroy();
        }
    }

    /** The value texts of the list tab's rows, after a frame has been laid out. */
    private static String rowsText(Activity a) {
        // Moves the main looper's clock on by 100 ms so that posted work and layout run first.
        // Without this, rows delivered since the last read would not yet be children of the list.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        StringBuilder sb = new StringBuilder();
        RecyclerView list = a.findViewById(R.id.id_recycler_view);
        // A list that is not inflated gives "". Only attached children are read. Each value ends
        // in ';' so that equals can match a whole list, as "110 mg/dl;" does for a single row.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView one = list.getChildAt(i).findViewById(R.id.id_text_one);
            sb.append(one.getText()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void recordTemperatureFromTheFabMenu() throws Exception {
        TestSupport.signIn("Vita Rao");
        ActivityVitals vitals = openVitals();
        TestSupport.tap(vitals.findViewById(R.id.id_text_word_add)); // the word opens the menu, as its + does
        assertTrue(((com.github.clans.fab.FloatingActionMenu) vitals.findViewById(R.id.id_float_parent)).isOpened());
        vitals.findViewById(R.id.id_fab_temp).performClick();
        // This call also consumes the recorded start, so a later call sees only starts made after
        // it.
        ShadowActivity.IntentForResult open = shadowOf(vitals).getNextStartedActivityForResult();
        assertEquals(ActivityCreateVitals.class.getName(), open.intent.getComponent().getClassName());
        // receiveResult below looks this request code up again through the same intent, so the
        // result is delivered under it.
        assertEquals(127, open.requestCode);

        ActivityCreateVitals create = Robolectric.buildActivity(ActivityCreateVitals.class, open.intent).setup().get();
        ((EditText) create.findViewById(R.id.id_edit_one)).setText("99.5");
        create.findViewById(R.id.id_button_save).performClick();
        // The save has not finished when performClick returns. Waiting until the create screen is
        // finishing makes sure its result and the activity it started are recorded before they are
        // read.
        TestSupport.waitUntil("vital saved", create::isFinishing, 10);
        Intent success = shadowOf(create).getNextStartedActivity();
        assertEquals(ActivitySuccessVitals.class.getName(), success.getComponent().getClassName());
        // Hands the creator's result code and intent back to the vitals screen, as the system
        // would on finish. Robolectric does not deliver it by itself.
        shadowOf(vitals).receiveResult(open.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());

        ((com.google.android.material.tabs.TabLayout) vitals.findViewById(R.id.id_tab_layout)).getTabAt(1).select();
        // The rows fill in from a later response, so the test waits for the formatted value
        // instead of reading once.
        TestSupport.waitUntil("list shows the reading", () -> rowsText(vitals).contains("99.5 deg. F"), 10);
    }

    /** A type switched on the create screen is the one the list reselects for the new reading. */
    @Test
    public void recordUnderATypeSwitchedOnTheCreateScreen() throws Exception {
        TestSupport.signIn("Vita Switch");
        // A temperature is saved first, so the list has a vital other than the pulse that the new
        // reading is saved under.
        record(ActivityCreateVitals.CONSTANT_TEMP, "99.5", null);
        ActivityVitals vitals = openVitals();
        vitals.findViewById(R.id.id_fab_temp).performClick();
        ShadowActivity.IntentForResult open = shadowOf(vitals).getNextStartedActivityForResult();
        ActivityCreateVitals create = Robolectric.buildActivity(ActivityCreateVitals.class, open.intent).setup().get();
        ((android.widget.Spinner) create.findViewById(R.id.id_spinner_attribute_parent)).setSelection(ActivityCreateVitals.CONSTANT_PULSE);
        // Runs the main looper's queued work, including the spinner's handling of the new
        // selection, before the value is typed. This way the save goes out for pulse.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) create.findViewById(R.id.id_edit_one)).setText("72");
        create.findViewById(R.id.id_button_save).performClick();
        TestSupport.waitUntil("vital saved", create::isFinishing, 10);
        shadowOf(vitals).receiveResult(open.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());

        ((com.google.android.material.tabs.TabLayout) vitals.findViewById(R.id.id_tab_layout)).getTabAt(1).select();
        // "72 per min." shows only if the list moved off the earlier temperature to the pulse.
        TestSupport.waitUntil("list shows the pulse", () -> rowsText(vitals).contains("72 per min."), 10);
    }

    /** Opens the first row of the list tab in the editor (the fragment's request 102) and returns its intent. */
    private static ShadowActivity.IntentForResult editFirstRow(ActivityVitals vitals) {
        settle(vitals);
        RecyclerView list = vitals.findViewById(R.id.id_recycler_view);
        TestSupport.tap(list.getChildAt(0));
        // Returns null if the tap started nothing, and the caller's next use of the result then
        // fails.
        return shadowOf(vitals).getNextStartedActivityForResult();
    }

    /**
     * Lets the pager finish sliding to the selected tab, so a tap lands where the tab shows: the slide moves on
     * when a frame is drawn, and no frame is drawn here, so the last step is taken as a frame would.
     */
    private static void settle(ActivityVitals vitals) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The pager is called here in place of a frame draw. The idle that follows runs the work
        // the finished scroll posts.
        vitals.findViewById(R.id.id_view_pager).computeScroll();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Records one entry through the create screen as the FAB menu opens it; returns the finished screen. */
    private static ActivityCreateVitals record(int type, String one, String two) {
        // The type goes in extra "17", and extra "14" is always 1 for the entries made here. No
        // screen receives the result; callers open the vitals screen afterwards, and it loads what
        // was saved.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ActivityCreateVitals.class)
                .putExtra("14", 1).putExtra("17", type);
        ActivityCreateVitals create = Robolectric.buildActivity(ActivityCreateVitals.class, intent).setup().get();
        ((EditText) create.findViewById(R.id.id_edit_one)).setText(one);
        // The second value is only for two-value vitals, as in record(1, "120", "80"), where the
        // list shows the first value as "120 mm of hg".
        if (two != null) {
            ((EditText) create.findViewById(R.id.id_edit_two)).setText(two);
        }
        create.findViewById(R.id.id_button_save).performClick();
        TestSupport.waitUntil("vital saved", create::isFinishing, 10);
        // The screen is returned already finished, so callers can still read its result through
        // shadowOf.
        return create;
    }

    /** Sugar from the FAB menu opens on its first sub-type, which the reading is saved as. */
    @Test
    public void recordSugarOnItsFirstSubType() throws Exception {
        TestSupport.signIn("Vita Sugar");
        record(4, "110", null);
        ActivityVitals vitals = openVitals();
        ((com.google.android.material.tabs.TabLayout) vitals.findViewById(R.id.id_tab_layout)).getTabAt(1).select();
        TestSupport.waitUntil("list shows the reading", () -> rowsText(vitals).contains("110 mg/dl"), 10);
        // The vitals spinner shows the sub-type's name rather than the sugar vital, so the list
        // followed the saved entry to that sub-type.
        assertEquals("Fasting Blood Sugar", ((android.widget.Spinner) vitals.findViewById(R.id.id_spinner_attribute)).getSelectedItem());
    }

    /** The time picker that a turn of the phone re-creates still sets the new entry's time. */
    @Test
    public void aTimePickedAfterATurnIsSet() throws Exception {
        TestSupport.signIn("Vita Time");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ActivityCreateVitals.class)
                .putExtra("14", 1).putExtra("17", 4);
        org.robolectric.android.controller.ActivityController<ActivityCreateVitals> create = Robolectric.buildActivity(ActivityCreateVitals.class, intent).setup();
        // The tap shows the picker as a DialogFragment tagged "timePicker". recreate then destroys
        // the screen and builds a new one from its saved state, as a turn of the phone does, and
        // the fragment manager restores the picker into the new screen.
        TestSupport.tap(create.get().findViewById(R.id.id_text_time));
        ActivityCreateVitals turned = create.recreate().get();
        // Runs the work posted while restoring the screen before the dialog is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) ((androidx.fragment.app.DialogFragment)
                turned.getSupportFragmentManager().findFragmentByTag("timePicker")).getDialog();
        // updateTime sets 7:05 in the dialog's own picker. The positive button then hands that
        // time to the recreated screen, which must write "07:05 AM" into its time text.
        picker.updateTime(7, 5);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("07:05 AM", ((TextView) turned.findViewById(R.id.id_text_time)).getText().toString());
    }

    @Test
    public void editThenDeleteAnEntryFromTheList() throws Exception {
        TestSupport.signIn("Vita Edit");
        // Pressure carries two values, 120 and 80. The list shows the first of them, so the test
        // waits for "120 mm of hg".
        record(1, "120", "80");
        ActivityVitals vitals = openVitals();
        ((com.google.android.material.tabs.TabLayout) vitals.findViewById(R.id.id_tab_layout)).getTabAt(1).select();
        TestSupport.waitUntil("list shows the entry", () -> rowsText(vitals).contains("120 mm of hg"), 10);

        // The row opens the editor with the entry; new values go out as time stamp, then values
        ShadowActivity.IntentForResult edit = editFirstRow(vitals);
        ActivityCreateVitals editor = Robolectric.buildActivity(ActivityCreateVitals.class, edit.intent).setup().get();
        EditText upper = editor.findViewById(R.id.id_edit_one);
        // The editor opens already filled from the row's entry.
        assertEquals("120", upper.getText().toString());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.id_image_delete).getVisibility());
        upper.setText("135");
        editor.findViewById(R.id.id_button_save).performClick();
        TestSupport.waitUntil("edit saved", editor::isFinishing, 10);
        // Without this hand-over the vitals screen is never told of the edit, and "135 mm of hg"
        // would not appear.
        shadowOf(vitals).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        TestSupport.waitUntil("list shows the new value", () -> rowsText(vitals).contains("135 mm of hg"), 10);

        // Delete from the editor's toolbar after confirming; the row leaves the list. The row's Edit word opens it, as the row does
        settle(vitals);
        // The tap goes to the row's Edit word rather than to the row itself; it must reach the
        // same editor.
        TestSupport.tap(((RecyclerView) vitals.findViewById(R.id.id_recycler_view)).getChildAt(0).findViewById(R.id.id_text_word_edit));
        ShadowActivity.IntentForResult delete = shadowOf(vitals).getNextStartedActivityForResult();
        ActivityCreateVitals deleter = Robolectric.buildActivity(ActivityCreateVitals.class, delete.intent).setup().get();
        // The delete icon first asks for confirmation in an AlertDialog, and only its positive
        // button sends the delete.
        deleter.findViewById(R.id.id_image_delete).performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("entry deleted", deleter::isFinishing, 10);
        // After a delete the result carries 3 under extra "14", where a new entry's start carried
        // 1. A missing extra would read as -1 and fail the assert.
        assertEquals(3, shadowOf(deleter).getResultIntent().getIntExtra("14", -1));
        shadowOf(vitals).receiveResult(delete.intent, shadowOf(deleter).getResultCode(), shadowOf(deleter).getResultIntent());
        TestSupport.waitUntil("row removed", () -> rowsText(vitals).isEmpty(), 10);
        // Asks the server directly with the signed-in token, so the check covers the saved data
        // and not only the list. An empty data array means no day has an entry left.
        assertTrue(TestSupport.call("GET", "getvitalentrydays/0/0", token(), null).getJSONArray("data").length() == 0);
    }

    /** The page last handed to a WebView of the screen, or "" before one was loaded. */
    private static String page(Activity a, int webView) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL load = shadowOf((android.webkit.WebView) a.findViewById(webView)).getLastLoadDataWithBaseURL();
        return load == null ? "" : load.baseUrl + "\n" + load.data;
    }

    @Test
    public void trendsAreChartPagesDrawnByTheAssetScript() throws Exception {
        TestSupport.signIn("Vita Chart");
        // Two temperatures, saved in this order. The line chart lists them in the same order, as
        // "data: [99.5,103]".
        record(0, "99.5", null);
        record(0, "103", null);
        ActivityVitals vitals = openVitals();
        TestSupport.waitUntil("line chart", () -> page(vitals, R.id.id_web_view_one).contains("data: [99.5,103]"), 10);
        String line = page(vitals, R.id.id_web_view_one);
        // The asset folder is the page's base, so the relative script src "javascript.js" resolves
        // to the app's own asset.
        assertTrue(line.startsWith("file:///android_asset/\n"));
        assertTrue(line.contains("<script type=\"text/javascript\" src=\"javascript.js\"></script>"));
        assertTrue(line.contains("label: \"Body Temperature Value\"") && line.contains("type: 'line'"));
        // the pie counts the readings by condition, coloured as Attribute names them
        String pie = page(vitals, R.id.id_web_view_two);
        // The page is passed as the assert message so that a failure prints it. "data:[1,1]" means
        // the two readings fall under two conditions, one reading each.
        assertTrue(pie, pie.contains("type: 'pie'") && pie.contains("data:[1,1]") && pie.contains("\"#69148C\""));
        // the asset the pages load defines the Chart they call
        String script = new String(vitals.getAssets().open("javascript.js").readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(script.contains("window.Chart = Chart") && script.contains("Chart.defaults = {scale: {ticks: {beginAtZero"));
    }

    @Test
    public void exploreOneVitalFullScreen() throws Exception {
        TestSupport.signIn("Vita Explore");
        record(1, "120", "80");
        record(1, "150", "95");
        ActivityVitals vitals = openVitals();
        // The explore button is pressed only once the chart shows pressure, which is recognised by
        // its second series label, so it opens blood pressure.
        TestSupport.waitUntil("pressure chart", () -> page(vitals, R.id.id_web_view_one).contains("label: 'Lower Value'"), 10);
        vitals.findViewById(R.id.id_button_explore_one).performClick();
        // The explore screen is started with startActivity, not for a result, so
        // getNextStartedActivity finds it.
        Intent explore = shadowOf(vitals).getNextStartedActivity();
        assertEquals(ai.alleno.ui.main.vitals.ActivityVitalExplore.class.getName(), explore.getComponent().getClassName());
        Activity full = Robolectric.buildActivity(ai.alleno.ui.main.vitals.ActivityVitalExplore.class, explore).setup().get();
        assertEquals("Blood Pressure", ((androidx.appcompat.app.AppCompatActivity) full).getSupportActionBar().getTitle());
        String line = page(full, R.id.id_web_view_one);
        // Each series keeps the saving order: the first values are 120 and 150, the second values
        // are 80 and 95.
        assertTrue(line, line.contains("data: [120,150]") && line.contains("data: [80,95]"));
        // one pie per pressure value, the second under its own title
        assertTrue(page(full, R.id.id_web_view_two).contains("type: 'pie'"));
        assertTrue(page(full, R.id.id_web_view_three).contains("type: 'pie'"));
        assertEquals(View.VISIBLE, full.findViewById(R.id.id_linear_web_view_two).getVisibility());
    }

    @Test
    public void browseVitalsByCalendarDay() throws Exception {
        TestSupport.signIn("Vita Days");
        // Two days back puts the reading on a day other than today. Near a month's start this
        // falls in the previous month, for example two days before the 1st, and the month picker
        // below follows that date.
        java.time.LocalDate earlier = java.time.LocalDate.now().minusDays(2);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ActivityCreateVitals.class)
                .putExtra("14", 1).putExtra("17", 0);
        ActivityCreateVitals temperature = Robolectric.buildActivity(ActivityCreateVitals.class, intent).setup().get();
        // The date text opens a calendar screen for a result. The test feeds its answer back by
        // hand as a ModelDate.
        temperature.findViewById(R.id.id_text_date).performClick();
        ShadowActivity.IntentForResult calendar = shadowOf(temperature).getNextStartedActivityForResult();
        // The month goes in as getMonthValue() - 1, so March goes in as 2.
        shadowOf(temperature).receiveResult(calendar.intent, Activity.RESULT_OK, new Intent().putExtra("data",
                new ai.alleno.utils.library.calendar.model.ModelDate(earlier.getDayOfMonth(), earlier.getMonthValue() - 1, earlier.getYear())));
        ((EditText) temperature.findViewById(R.id.id_edit_one)).setText("99.5");
        temperature.findViewById(R.id.id_button_save).performClick();
        TestSupport.waitUntil("earlier temperature saved", temperature::isFinishing, 10);
        // A pulse for today, so today's list holds a vital the earlier day lacks.
        record(2, "88", null);

        ActivityVitals vitals = openVitals();
        ((com.google.android.material.tabs.TabLayout) vitals.findViewById(R.id.id_tab_layout)).getTabAt(1).select();
        TestSupport.waitUntil("today's pulse", () -> rowsText(vitals).contains("88 per min."), 10);
        // a sugar added beside the pulse is the vital the reloaded list shows, though its entry bears the sub-type's name
        vitals.findViewById(R.id.id_fab_sugar).performClick();
        ShadowActivity.IntentForResult open = shadowOf(vitals).getNextStartedActivityForResult();
        ActivityCreateVitals sugar = Robolectric.buildActivity(ActivityCreateVitals.class, open.intent).setup().get();
        ((EditText) sugar.findViewById(R.id.id_edit_one)).setText("110");
        sugar.findViewById(R.id.id_button_save).performClick();
        TestSupport.waitUntil("sugar saved", sugar::isFinishing, 10);
        shadowOf(vitals).receiveResult(open.intent, shadowOf(sugar).getResultCode(), shadowOf(sugar).getResultIntent());
        // equals, not contains: after the reload the list must show the sugar reading alone.
        TestSupport.waitUntil("today's sugar", () -> rowsText(vitals).equals("110 mg/dl;"), 10);
        // the month picker opens on the label; choosing the earlier reading's month loads its days
        settle(vitals);
        TestSupport.tap(vitals.findViewById(R.id.id_linear_date));
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The month views are listed in calendar order, so index getMonthValue() - 1 picks the
        // earlier date's month; March is index 2.
        int[] months = {R.id.id_text_jan, R.id.id_text_feb, R.id.id_text_mar, R.id.id_text_apr, R.id.id_text_may, R.id.id_text_jun,
                R.id.id_text_jul, R.id.id_text_aug, R.id.id_text_sept, R.id.id_text_oct, R.id.id_text_nov, R.id.id_text_dec};
        TestSupport.tap(picker.findViewById(months[earlier.getMonthValue() - 1]));
        TestSupport.tap(picker.findViewById(R.id.id_button_submit));
        RecyclerView days = vitals.findViewById(R.id.id_recycler_view_date);
        // The condition both waits and acts. Each pass idles through rowsText, then taps the day
        // once it shows and returns true, so the tap happens only once.
        TestSupport.waitUntil("the earlier day in the strip", () -> {
            rowsText(vitals);
            for (int i = 0; i < days.getChildCount(); i++) {
                TextView day = days.getChildAt(i).findViewById(R.id.id_text_date);
                // Children that have no adapter position (-1) are skipped. The day text must equal
                // the unpadded day of the month, such as "5".
                if (days.getChildAdapterPosition(days.getChildAt(i)) >= 0 && day.getText().toString().equals(String.valueOf(earlier.getDayOfMonth()))) {
                    TestSupport.tap(day);
                    return true;
                }
            }
            return false;
        }, 10);
        // the list was on today's sugar, which that day lacks: it shows that day's vital
        TestSupport.waitUntil("that day's temperature", () -> rowsText(vitals).equals("99.5 deg. F;"), 10);
    }

    private static String token() {
        // The second entry of the array getVolleyHeader returns. It is read only after the test
        // has signed in.
        return ai.alleno.sharedpreferences.ClassSharedPreference.getInstance().getVolleyHeader()[1];
    }
}
