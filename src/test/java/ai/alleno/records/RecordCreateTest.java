/*
 * Drives record creation end to end against the server: the create form gets its drop-down lists
 * from a list service that the test runs by hand, then picks a hospital through the search screen
 * and a date through a picker. Robolectric does not route activity results between the screens, so
 * the test hands each one back itself. It then reads the stored record back over the API, walks
 * the attachments and "record saved" screens back to the form, and reopens the record on the
 * detail screen to edit it. Each step relies on the result or intent captured in the step before
 * it.
 */
package ai.alleno.records;

import android.app.Activity;
import android.app.Application;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import ai.alleno.R;
import ai.alleno.TestSupport;
import ai.alleno.models.ui.records.ModelRecord;
import ai.alleno.models.utility.ModelGoogleSearch;
import ai.alleno.services.get.ServiceUtilityList;
import ai.alleno.ui.main.extra.success.ActivityRecordSuccessfully;
import ai.alleno.ui.main.hospitals.ActivitySearch;
import ai.alleno.ui.main.records.ActivityRecordExplore;
import ai.alleno.ui.main.records.create.ActivityRecordAttachement;
import ai.alleno.ui.main.records.create.ActivityRecordCreate;
import ai.alleno.utils.library.calendar.model.ModelDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Create a record (hospital picked by search), the "record saved" screen, then edit the record. */
@RunWith(RobolectricTestRunner.class)
public class RecordCreateTest {

    /** Runs the drop-down list services the create screen started, as the system would. */
    static void runListServices() {
        // Every started service is taken off the application's queue, but only list-service
        // intents are run, synchronously, in the loop order; other started services are dropped
        // from the queue unrun.
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.getComponent().getClassName().equals(ServiceUtilityList.class.getName()))
                Robolectric.buildIntentService(ServiceUtilityList.class, i).create().handleIntent();
    }

    /**
     * Taps the row of a drop-down list whose text equals title, once the list's adapter holds at
     * least one item; fails if no laid-out row matches.
     */
    static void pick(Activity a, int list, String title) {
        RecyclerView r = a.findViewById(list);
        TestSupport.waitUntil("list " + title, () -> r.getAdapter() != null && r.getAdapter().getItemCount() > 0, 10);
        // The host never lays out the window, so the list is measured and laid out by hand; the
        // 5000-pixel height gives room for every row to be bound as a child.
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 5000);
        // Only rows bound as children are searched, so a title past the laid-out height would fail
        // here even if the adapter holds it.
        for (int k = 0; k < r.getChildCount(); k++) {
            View row = r.getChildAt(k);
            if (title.equals(((TextView) row.findViewById(R.id.id_text)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void createWithSearchedHospitalThenSavedScreenThenEdit() throws Exception {
        TestSupport.signIn("Kavya Nair");
        ActivityRecordCreate create = Robolectric.buildActivity(ActivityRecordCreate.class).setup().get();
        runListServices();
        pick(create, R.id.id_recycler_view_visit, "Consultation");
        pick(create, R.id.id_recycler_view_types, "Lab Report");
        assertEquals("Consultation", ((TextView) create.findViewById(R.id.id_text_visit)).getText().toString());

        // hospital from the search screen: the place's details come from Places
        create.findViewById(R.id.id_image_hospital_name).performClick();
        ShadowActivity.IntentForResult search = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(ActivitySearch.class.getName(), search.intent.getComponent().getClassName());
        ModelGoogleSearch place = new ModelGoogleSearch();
        place.setPlaceId("stub-place-01");
        // The picked place carries only its id under extra "13"; the hospital name is filled in
        // later from a lookup on that id, hence the wait below.
        shadowOf(create).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("13", place));
        EditText hospital = create.findViewById(R.id.id_edit_hospital_name);
        TestSupport.waitUntil("place", () -> "City General Hospital".equals(hospital.getText().toString()), 10);
        TestSupport.tap(create.findViewById(R.id.id_image_arrow_date));
        ShadowActivity.IntentForResult date = shadowOf(create).getNextStartedActivityForResult();
        // The month argument counts from zero: 2 here becomes the "-03-" in the stored timestamp
        // asserted below.
        shadowOf(create).receiveResult(date.intent, Activity.RESULT_OK, new Intent().putExtra("data", new ModelDate(5, 2, 2024)));
        ((EditText) create.findViewById(R.id.id_edit_name)).setText("Dr. Menon");
        ((EditText) create.findViewById(R.id.id_edit_note)).setText("Blood test: fasting sugar, lipid profile, thyroid panel and a complete blood count, taken before breakfast.");

        create.findViewById(R.id.id_linear_next).performClick();
        // peek, not get, so polling leaves the attachments intent queued for the next line to
        // take.
        TestSupport.waitUntil("attachments screen", () -> shadowOf(create).peekNextStartedActivityForResult() != null, 20);
        ShadowActivity.IntentForResult attach = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(ActivityRecordAttachement.class.getName(), attach.intent.getComponent().getClassName());
        // The record was already created on the server by Next; it reaches the attachments screen
        // as a parcelable under "13", and its id drives the read-back.
        ModelRecord made = attach.intent.getParcelableExtra("13");
        JSONObject onServer = TestSupport.call("GET", "getrecorddata/" + made.getId(), RecordListTest.token(), null);
        assertEquals("City General Hospital", onServer.getString("hospitalName"));
        // The title prefix typed with the doctor's name is not stored; trim allows for spacing
        // left around the bare surname.
        assertEquals("Menon", onServer.getString("doctorName").trim());
        assertEquals("Lab Report", onServer.getString("typeOfRecord"));
        assertTrue(onServer.getString("visitTimeStamp").startsWith("2024-03-05"));

        // Save on the attachments screen opens "record saved"; its View returns the id
        ActivityRecordAttachement files = Robolectric.buildActivity(ActivityRecordAttachement.class, attach.intent).setup().get();
        files.findViewById(R.id.id_linear_save).performClick();
        // The attachments screen's result is replayed into the form by hand, and the form responds
        // by starting the "record saved" screen.
        shadowOf(create).receiveResult(attach.intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        ShadowActivity.IntentForResult saved = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(ActivityRecordSuccessfully.class.getName(), saved.intent.getComponent().getClassName());
        ActivityRecordSuccessfully done = Robolectric.buildActivity(ActivityRecordSuccessfully.class, saved.intent).setup().get();
        assertEquals("Record saved", ((TextView) done.findViewById(R.id.id_text_title)).getText().toString());
        done.findViewById(R.id.id_button_view).performClick();
        assertTrue(done.isFinishing());
        // The View button's result, replayed into the form, makes the form finish with the new
        // record's id under "1".
        shadowOf(create).receiveResult(saved.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        assertTrue(create.isFinishing());
        assertEquals((int) made.getId(), shadowOf(create).getResultIntent().getIntExtra("1", -1));

        // The detail screen's "Edit details" opens the form with the record; Save sends a PUT
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // The controller is kept so the screen can be paused, stopped and destroyed at the end.
        org.robolectric.android.controller.ActivityController<ActivityRecordExplore> screen = Robolectric.buildActivity(ActivityRecordExplore.class,
                new Intent().putExtra("1", (int) made.getId()).putExtra("30", 1)).setup();
        ActivityRecordExplore explore = screen.get();
        TextView shown = explore.findViewById(R.id.id_text_hospital_name);
        TestSupport.waitUntil("record shown", () -> "City General Hospital".equals(shown.getText().toString()), 20);
        TestSupport.tap(explore.findViewById(R.id.id_text_note)); // the long note opens whole in a card, which its Cancel closes
        android.app.Dialog note = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // its window is see-through, so the card paints its own opaque ground under the note
        android.view.View card = ((android.view.ViewGroup) note.findViewById(R.id.id_text_title).getParent());
        // An alpha of 255 is fully opaque, so the card's own background covers the see-through
        // dialog window.
        assertEquals(255, card.getBackground().getAlpha());
        TestSupport.tap(note.findViewById(R.id.id_text_cancel));
        assertFalse(note.isShowing());
        TestSupport.tap(explore.findViewById(R.id.id_button_edit_details));
        ShadowActivity.IntentForResult edit = shadowOf(explore).getNextStartedActivityForResult();
        ActivityRecordCreate form = Robolectric.buildActivity(ActivityRecordCreate.class, edit.intent).setup().get();
        runListServices();
        assertEquals("City General Hospital", ((EditText) form.findViewById(R.id.id_edit_hospital_name)).getText().toString());
        ((EditText) form.findViewById(R.id.id_edit_name)).setText("Pillai");
        form.findViewById(R.id.id_linear_next).performClick();
        // The edited form saves with a PUT and then finishes itself; polling on isFinishing waits
        // for that round trip.
        TestSupport.waitUntil("edit saved", form::isFinishing, 20);
        shadowOf(explore).receiveResult(edit.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // After the edit result, the detail screen's own result carries 3 under "14".
        assertEquals(3, shadowOf(explore).getResultIntent().getIntExtra("14", 0));
        // The detail screen adds the title prefix back in front of the bare surname it stores.
        assertEquals("Dr. Pillai", ((TextView) explore.findViewById(R.id.id_text_doctor_name)).getText().toString());
        JSONObject edited = TestSupport.call("GET", "getrecorddata/" + made.getId(), RecordListTest.token(), null);
        assertEquals("Pillai", edited.getString("doctorName"));
        // Only the doctor's name was changed, so the visit date survives the update unchanged.
        assertTrue(edited.getString("visitTimeStamp").startsWith("2024-03-05"));
        screen.pause().stop().destroy();
    }
}
