/*
 * Robolectric tests for the single-date and date-range calendar screens, the month picker dialog
 * and the time picker of a new vitals reading. Each test starts the TestSupport server or signs
 * in, opens the picker with intent extras or a direct call, clicks its controls and reads the
 * choice back from the result intent as ModelDate parcelables, from a callback, or from the text
 * the screen shows. Expected years are relative to the current year, so the assertions hold in any
 * year.
 */
package ai.alleno.places;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import ai.alleno.R;
import ai.alleno.TestSupport;
import ai.alleno.utils.library.CustomMonthPicker;
import ai.alleno.utils.library.calendar.ActivityCalenderDual;
import ai.alleno.utils.library.calendar.ActivityCalenderSingle;
import ai.alleno.utils.library.calendar.model.ModelDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The date, date-range and month pickers, with their limits. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /**
     * Read once when the class loads, from the device clock; every year in the tests is an offset
     * from it.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    @Test
    public void singleDateUpToTodayIsReturned() {
        TestSupport.server();
        // The month is zero-based like Calendar, so 2 is March; minY and maDaTo bound the year
        // list, as the year count below shows.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), ActivityCalenderSingle.class)
                .putExtra("y", YEAR - 1).putExtra("m", 2).putExtra("d", 14).putExtra("maDaTo", true).putExtra("minY", YEAR - 2).putExtra("t", "Date of birth");
        Activity calendar = Robolectric.buildActivity(ActivityCalenderSingle.class, pick).setup().get();
        assertEquals("14 Mar, " + (YEAR - 1), ((TextView) calendar.findViewById(R.id.id_text_date_selected)).getText().toString());
        RecyclerView years = calendar.findViewById(R.id.id_recycler_view_year);
        // With minY two years back and maDaTo set, the list runs from YEAR-2 to YEAR: three rows.
        assertEquals(3, years.getAdapter().getItemCount()); // YEAR-2 .. YEAR: never after this year
        calendar.findViewById(R.id.id_float_submit).performClick();
        // Submitting without changes returns the start date as given, month still zero-based.
        ModelDate date = shadowOf(calendar).getResultIntent().getParcelableExtra("data");
        assertEquals(Activity.RESULT_OK, shadowOf(calendar).getResultCode());
        assertEquals(14, date.getDate());
        assertEquals(2, date.getMonth());
        assertEquals(YEAR - 1, date.getYear());
    }

    @Test
    public void dateRangeReturnsBothEnds() {
        TestSupport.server();
        // opened with no range, Submit shows only once both ends are picked
        assertFalse(Robolectric.buildActivity(ActivityCalenderDual.class).setup().get().findViewById(R.id.id_text_word_submit).isShown());
        // The yf, mf, df extras give the start date and yt, mt, dt the end date, both months
        // zero-based.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), ActivityCalenderDual.class)
                .putExtra("yf", YEAR - 1).putExtra("mf", 6).putExtra("df", 5).putExtra("yt", YEAR - 1).putExtra("mt", 7).putExtra("dt", 20);
        Activity range = Robolectric.buildActivity(ActivityCalenderDual.class, pick).setup().get();
        // it opens at the chosen month, not at January
        RecyclerView months = range.findViewById(R.id.id_recycler_view);
        // The scroll to the start month is posted, so the looper must run before the first visible
        // row is read; the position equals mf.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(6, ((androidx.recyclerview.widget.LinearLayoutManager) months.getLayoutManager()).findFirstVisibleItemPosition());
        assertTrue(range.findViewById(R.id.id_float_submit).isShown());
        range.findViewById(R.id.id_float_submit).performClick();
        Intent result = shadowOf(range).getResultIntent();
        // The start comes back under do and the end under dt.
        assertEquals(5, ((ModelDate) result.getParcelableExtra("do")).getDate());
        assertEquals(YEAR - 1, ((ModelDate) result.getParcelableExtra("do")).getYear());
        assertEquals(7, ((ModelDate) result.getParcelableExtra("dt")).getMonth());
        assertEquals(20, ((ModelDate) result.getParcelableExtra("dt")).getDate());
    }

    @Test
    public void monthPickerGoesBackThreeYearsAtMost() {
        TestSupport.server();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The bare host activity gets the app theme before the picker inflates its dialog.
        host.setTheme(R.style.AppTheme);
        int[] picked = new int[2];
        new CustomMonthPicker().startPicker(host, 1, 3, YEAR, (month, year) -> { picked[0] = month; picked[1] = year; });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Five presses against a three-year limit: the year stops at YEAR-3 instead of reaching
        // YEAR-5.
        for (int i = 0; i < 5; i++) dialog.findViewById(R.id.id_image_left).performClick();
        assertEquals(String.valueOf(YEAR - 3), ((TextView) dialog.findViewById(R.id.id_text_years)).getText().toString());
        dialog.findViewById(R.id.id_text_jan).performClick();
        dialog.findViewById(R.id.id_button_submit).performClick();
        assertFalse(dialog.isShowing());
        // Unlike the calendar screens, this picker reports January as 1.
        assertEquals(1, picked[0]);
        assertEquals(YEAR - 3, picked[1]);
    }

    /** The time picker of a new reading replaces only its hour and minute. */
    @Test
    public void timePickerSetsTheReadingsTime() throws Exception {
        TestSupport.signIn("Tara Bose");
        ai.alleno.ui.main.vitals.ActivityCreateVitals create = Robolectric.buildActivity(ai.alleno.ui.main.vitals.ActivityCreateVitals.class).setup().get();
        TextView time = create.findViewById(R.id.id_text_time);
        time.performClick();
        // The click posts the dialog, so the looper runs before the latest dialog is taken.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 7);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // 21:07 is shown in 12-hour form as 09:07 PM.
        assertEquals("09:07 PM", time.getText().toString());
    }
}
