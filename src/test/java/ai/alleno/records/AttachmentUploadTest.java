/*
 * Robolectric tests for adding files, photos and voice notes to a record in
 * ActivityRecordAttachement. They cover uploading through MonsterUploadRecordImage, deleting
 * uploaded files, and retrying a refused upload from ActivityRecordAttachmentPending. Robolectric
 * only records started services, so runUploads finds the upload service's intent and runs it by
 * hand, then waits for the app's upload flag. Pending uploads live in DBRecordAttachment until the
 * server accepts them, and the server's file list is read back to confirm each outcome. Static
 * helpers build the record model, test files and permissions, and lay out RecyclerViews so row
 * views can be inspected.
 */
package ai.alleno.records;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import ai.alleno.R;
import ai.alleno.TestSupport;
import ai.alleno.database.DBRecordAttachment;
import ai.alleno.models.ui.records.ModelAttachment;
import ai.alleno.models.ui.records.ModelRecord;
import ai.alleno.models.utility.ModelGoogleSearch;
import ai.alleno.models.utility.ModelMyDropDown;
import ai.alleno.services.post.MonsterUploadRecordImage;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.ui.main.records.create.ActivityRecordAttachement;
import ai.alleno.ui.main.records.create.ActivityRecordAttachmentPending;
import ai.alleno.utils.myapplication.MyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add files and upload them, behind the storage gate; delete an uploaded file; retry a refused upload. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentUploadTest {

    /** Buys the first pack through the app's payment screen, then stores the subscription as the home screen does from the common data. */
    static void buyPack() throws Exception {
        // Buys through the payment flow, then reads the common data and saves the subscription
        // into preferences. Without the save, the attachment screen would still read the old
        // storage state from preferences.
        String token = RecordListTest.token();
        ai.alleno.subscription.SubscriptionTest.buyPack();
        JSONObject common = TestSupport.call("GET", "getusercommondata/85", token, null);
        ClassSharedPreference.getInstance().saveSubscription(common.getBoolean("hasSubscription"), common.getInt("assessment"),
                common.getInt("space"), common.getString("expireTimeStamp"));
    }

    /**
     * A minimal record for the attachment screen: type, visit time, place and an empty attachment
     * list. The id must be that of a record that exists on the server, so uploads attach to it.
     */
    static ModelRecord model(int id) {
        ModelRecord r = new ModelRecord();
        r.setId(id);
        r.setModelMyDropDownType(new ModelMyDropDown("Lab Report"));
        r.setVisitTimeStamp("2024-03-05-00:00:00");
        ModelGoogleSearch g = new ModelGoogleSearch();
        g.setFullName("Clinic");
        r.setModelGoogleSearch(g);
        r.setArrayList(new ArrayList<>());
        return r;
    }

    /**
     * Writes exactly size bytes cycling a to z, so the server's fileSize can be compared exactly.
     * For example, 3000 bytes is 115 full alphabets followed by a to j.
     */
    static File file(String name, int size) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) b[i] = (byte) ('a' + i % 26);
        Files.write(f.toPath(), b);
        return f;
    }

    static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Runs the upload service the screen started, as the system would, until its queue is done. */
    static void runUploads() {
        // Drains the whole started-service queue and keeps the last upload-service intent,
        // discarding others. A later call therefore sees only starts made after this one, and
        // asserts that at least one upload start happened.
        Application app = RuntimeEnvironment.getApplication();
        Intent started = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.getComponent().getClassName().equals(MonsterUploadRecordImage.class.getName())) started = i;
        assertNotNull("upload service started", started);
        // create runs before handleIntent so the service is set up as the system would do. The
        // work runs on the test thread.
        Robolectric.buildIntentService(MonsterUploadRecordImage.class, started).create().handleIntent();
        TestSupport.waitUntil("uploads done", MyApplication::isServiceUploadRecord, 30);
    }

    static JSONArray serverFiles(int record) throws Exception {
        return TestSupport.call("GET", "getrecorddata/" + record, RecordListTest.token(), null).getJSONArray("files");
    }

    /**
     * A RecyclerView creates no row views until it is measured and laid out. A fixed 1080 by 5000
     * pass gives the first rows view holders that findViewHolderForAdapterPosition can return.
     */
    static RecyclerView laidOut(Activity a, int id) {
        RecyclerView r = a.findViewById(id);
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 5000);
        return r;
    }

    /** The drawable resource that a mark shows now. */
    static int picture(View row, int mark) {
        // Reads, through the shadow, the resource id that the mark's current drawable was created
        // from, so tests can compare it with R.drawable ids.
        return shadowOf(((android.widget.ImageView) row.findViewById(mark)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void gateThenPickFileUploadItAndDeleteIt() throws Exception {
        TestSupport.signIn("Arjun Mehta");
        grant();
        int id = RecordListTest.record("City Clinic", "");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityRecordAttachement.class).putExtra("13", model(id));
        ActivityRecordAttachement a = Robolectric.buildActivity(ActivityRecordAttachement.class, start).setup().get();

        // no storage bought: the subscription dialog instead of a picker
        a.findViewById(R.id.id_float_file).performClick();
        // Without storage bought, the file button shows the subscription dialog and starts no
        // picker.
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        assertNotNull(gate.findViewById(R.id.id_linear_subscription));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        // The gate is dismissed so that later checks on the latest dialog do not see it.
        gate.dismiss();

        buyPack();
        a.findViewById(R.id.id_float_file).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // A 3000-byte PDF is returned as the picker's result, which adds one pending row.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("report.pdf", 3000))));
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.id_recycler_view)).getAdapter().getItemCount());
        View pending = laidOut(a, R.id.id_recycler_view).findViewHolderForAdapterPosition(0).itemView;
        // each mark says what it does: while the file uploads, both stop it
        assertEquals("Cancel", TestSupport.shownText(pending, R.id.id_text_word_first));
        assertEquals("Cancel", TestSupport.shownText(pending, R.id.id_text_word_second));
        // a stop (touched on the word) leaves a stopped row's marks, then Upload starts it again
        TestSupport.tap(pending.findViewById(R.id.id_text_word_first));
        RecordListTest.confirm();
        assertEquals("Upload", TestSupport.shownText(pending, R.id.id_text_word_first));
        assertEquals("Delete", TestSupport.shownText(pending, R.id.id_text_word_second));
        // The first mark of a stopped row starts the upload again, so the second mark turns back
        // into Cancel.
        TestSupport.tap(pending.findViewById(R.id.id_image_first));
        assertEquals("Cancel", TestSupport.shownText(pending, R.id.id_text_word_second));
        assertEquals(R.drawable.icon_vd_cancel, picture(pending, R.id.id_image_second));

        runUploads();
        RecyclerView uploaded = a.findViewById(R.id.id_recycler_view_uploaded);
        // A finished upload moves from the pending list to the uploaded list, and the test waits
        // for that move.
        TestSupport.waitUntil("moved to uploaded", () -> uploaded.getAdapter().getItemCount() == 1, 10);
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.id_recycler_view)).getAdapter().getItemCount());
        JSONArray files = serverFiles(id);
        assertEquals(1, files.length());
        // The PDF is stored with fileType 3 and the exact 3000 bytes written.
        assertEquals(3, files.getJSONObject(0).getInt("fileType"));
        assertEquals(3000, files.getJSONObject(0).getLong("fileSize"));
        // An empty attachment table shows that the finished upload left no pending row behind.
        assertTrue(new DBRecordAttachment(a).isEmpty());

        // From the uploaded list: the row goes at once, the server delete after the undo window
        View done = RecordListTest.onScreen(uploaded, 0, R.id.id_linear_parent);
        // The uploaded row expects no shown word on its first mark, and offers Delete on its
        // second.
        assertNull(TestSupport.shownText(done, R.id.id_text_word_first));
        assertEquals("Delete", TestSupport.shownText(done, R.id.id_text_word_second));
        TestSupport.tap(done.findViewById(R.id.id_image_second));
        RecordListTest.confirm();
        assertEquals(0, uploaded.getAdapter().getItemCount());
        // The row has already gone from the list, but the server still has the file during the
        // undo window.
        assertEquals(1, serverFiles(id).length());
        // Advancing the main looper 3 seconds ends the undo window, which lets the server delete
        // go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSupport.waitUntil("deleted on server", () -> {
            try { return serverFiles(id).length() == 0; } catch (Exception e) { throw new AssertionError(e); }
        }, 10);

        a.findViewById(R.id.id_linear_save).performClick();
        // Save ends the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    /** A gallery photo is uploaded from a copy, so the user's own picture stays where it was. */
    @Test
    public void galleryPhotoIsUploadedAndTheUsersOwnStays() throws Exception {
        TestSupport.signIn("Meera Iyer");
        grant();
        buyPack();
        int id = RecordListTest.record("City Clinic", "");
        ActivityRecordAttachement a = Robolectric.buildActivity(ActivityRecordAttachement.class, new Intent().putExtra("13", model(id))).setup().get();
        a.findViewById(R.id.id_float_camera).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        // The photo is written outside the app's upload queue, so its survival after upload can be
        // checked.
        File photo = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "holiday.png");
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        runUploads();
        TestSupport.waitUntil("uploaded", () -> ((RecyclerView) a.findViewById(R.id.id_recycler_view_uploaded)).getAdapter().getItemCount() == 1, 10);
        // The PNG is stored as fileType 1.
        assertEquals(1, serverFiles(id).getJSONObject(0).getInt("fileType"));
        // The user's own file still exists after the upload.
        assertTrue(photo.exists());
    }

    @Test
    public void refusedUploadIsRetriedFromPendingFiles() throws Exception {
        TestSupport.signIn("Nisha Verma");
        grant();
        int id = RecordListTest.record("Lakeside Hospital", "");
        // the app still holds space from an earlier pack that the server no longer grants
        ClassSharedPreference.getInstance().saveSubscription(true, 0, 4096, "2030-01-01T00:00:00");
        ActivityRecordAttachement a = Robolectric.buildActivity(ActivityRecordAttachement.class,
                new Intent().putExtra("13", model(id)).putStringArrayListExtra("15", new ArrayList<>(java.util.List.of(file("scan.png", 2000).getAbsolutePath())))).setup().get();
        runUploads();
        // The refusal shows the subscription dialog, which the test polls for.
        TestSupport.waitUntil("refusal shown", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.id_linear_subscription) != null, 10);
        ArrayList<ModelAttachment> rows = new ArrayList<>();
        new DBRecordAttachment(a).getData(rows);
        assertEquals(1, rows.size());
        // The refused row stays in the database with progress 3, and the pending screen offers it
        // as Upload.
        assertEquals(3, rows.get(0).getProgress());
        assertEquals(0, serverFiles(id).length());

        // after buying, the pending-files screen (as from the failure notification) retries it
        buyPack();
        // The pending screen is opened with the row's database id, as the failure notification
        // would open it.
        ActivityRecordAttachmentPending p = Robolectric.buildActivity(ActivityRecordAttachmentPending.class,
                new Intent().putExtra("1", rows.get(0).getDatabaseId())).setup().get();
        RecyclerView cards = laidOut(p, R.id.id_recycler_view);
        RecyclerView child = cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_recycler_view_child);
        // the card's date and title head it, above its files
        assertTrue(((View) child.getParent()).findViewById(R.id.id_text_title).getBottom() <= child.getTop());
        View row = RecordListTest.onScreen(child, 0, R.id.id_linear_parent);
        assertEquals("Upload", TestSupport.shownText(row, R.id.id_text_word_first));
        assertEquals("Delete", TestSupport.shownText(row, R.id.id_text_word_second));
        TestSupport.tap(row.findViewById(R.id.id_image_first));
        assertEquals("Cancel", TestSupport.shownText(row, R.id.id_text_word_first));
        // a stop gives the stopped row's pictures with its words, then Upload starts it again
        TestSupport.tap(row.findViewById(R.id.id_image_second));
        RecordListTest.confirm();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(R.drawable.icon_vd_upload, picture(row, R.id.id_image_first));
        assertEquals(R.drawable.icon_vd_delete, picture(row, R.id.id_image_second));
        TestSupport.tap(row.findViewById(R.id.id_image_first));
        // The restarted upload runs through the same service, and the server must end up with
        // exactly one file.
        runUploads();
        TestSupport.waitUntil("uploaded", () -> {
            try { return serverFiles(id).length() == 1; } catch (Exception e) { throw new AssertionError(e); }
        }, 10);
        assertEquals(1, serverFiles(id).getJSONObject(0).getInt("fileType"));
        // A successful retry removes the row from the database.
        assertTrue(new DBRecordAttachment(p).isEmpty());
        // the finished file's mark says so, and a touch on it starts no upload
        View done = RecordListTest.onScreen(child, 0, R.id.id_linear_parent);
        assertEquals("Uploaded", TestSupport.shownText(done, R.id.id_text_word_first));
        TestSupport.tap(done.findViewById(R.id.id_image_first));
        // Tapping an uploaded file's mark leaves it as Uploaded, which shows that no new upload
        // was queued.
        assertEquals("Uploaded", TestSupport.shownText(done, R.id.id_text_word_first));
    }

    /** A voice note recorded in the dialog (timer, stop) becomes an audio attachment, is uploaded and offered for playing on record details. */
    @Test
    public void recordVoiceNote() throws Exception {
        TestSupport.signIn("Vikram Rao");
        grant();
        buyPack();
        int id = RecordListTest.record("City Clinic", "");
        ai.alleno.ui.main.records.ActivityRecordExplore details = Robolectric.buildActivity(ai.alleno.ui.main.records.ActivityRecordExplore.class,
                new Intent().putExtra("1", id)).setup().get();
        TestSupport.waitUntil("record loaded", () -> details.findViewById(R.id.id_button_add).isShown(), 20);
        TestSupport.tap(details.findViewById(R.id.id_button_add));
        ShadowActivity.IntentForResult edit = shadowOf(details).getNextStartedActivityForResult();
        // The started intent goes through TestSupport.viaSystem before the attachment screen is
        // built from it.
        ActivityRecordAttachement a = Robolectric.buildActivity(ActivityRecordAttachement.class, TestSupport.viaSystem(edit.intent)).setup().get();
        // Back while recording stops the recorder and its timer, and adds nothing
        Dialog recorder = recorder(a);
        recorder.findViewById(R.id.id_button_start).performClick();
        recorder.onBackPressed();
        assertTrue(!recorder.isShowing());
        // Tasks are run one at a time, at most 20, rather than idling. The self-reposting timer
        // would keep an idle running, and this lets the cancel message run between ticks.
        for (int task = 0; task < 20; task++) shadowOf(Looper.getMainLooper()).runOneTask(); // the cancel message, between timer ticks
        // The screen's private handler and timerRunnable fields are read by reflection. No pending
        // timer callback may remain after Back.
        assertTrue(!((android.os.Handler) org.robolectric.util.ReflectionHelpers.getField(a, "handler")).hasCallbacks(org.robolectric.util.ReflectionHelpers.getField(a, "timerRunnable")));
        // Five minutes of looper time pass with nothing added, so Back left no recording behind.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.id_recycler_view)).getAdapter().getItemCount());

        recorder = recorder(a);
        recorder.findViewById(R.id.id_button_start).performClick();
        // Once recording starts, the timer and the submit actions are visible.
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.id_timer).getVisibility());
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.id_linear_actions).getVisibility());
        // the timer reposts itself at once, so the looper is not run while recording; the host's recorder writes
        // no sound, so the test puts some in its file
        Files.write(new File((String) org.robolectric.util.ReflectionHelpers.getField(a, "audioPath")).toPath(), new byte[4000]);
        recorder.findViewById(R.id.id_button_submit).performClick();
        assertTrue(!recorder.isShowing());
        RecyclerView pending = a.findViewById(R.id.id_recycler_view);
        // The voice note's pending row uses view type 2.
        assertEquals(2, pending.getAdapter().getItemViewType(0));
        // the voice note's marks stand in the same order as on a file's row
        View row = RecordListTest.onScreen(pending, 0, R.id.id_linear_parent);
        // The first mark's container must end before the second's begins.
        assertTrue(((View) row.findViewById(R.id.id_image_first).getParent()).getRight() <= ((View) row.findViewById(R.id.id_image_second).getParent()).getLeft());
        runUploads();
        TestSupport.waitUntil("uploaded", () -> ((RecyclerView) a.findViewById(R.id.id_recycler_view_uploaded)).getAdapter().getItemCount() == 1, 10);
        JSONArray files = serverFiles(id);
        // The voice note is stored as fileType 2 under a name ending in .amr.
        assertEquals(2, files.getJSONObject(0).getInt("fileType"));
        assertTrue(files.getJSONObject(0).getString("fileName").endsWith(".amr"));

        // Save: record details offers the new note for playing, and its Play fetches it
        a.findViewById(R.id.id_linear_save).performClick();
        // The attachment screen's result code and intent are fed back to record details, as the
        // system would deliver them.
        shadowOf(details).receiveResult(edit.intent, shadowOf(a).getResultCode(), TestSupport.viaSystem(shadowOf(a).getResultIntent()));
        View note = RecordListTest.onScreen(laidOut(details, R.id.id_recycler_view), 0, R.id.id_linear_parent);
        assertEquals("Play", TestSupport.shownText(note, R.id.id_text_word_first));
        // Play on the note starts a fetch, which runDownloads completes.
        RecordExploreTest.firstPlay(details, note.findViewById(R.id.id_image_first));
        RecordExploreTest.runDownloads();
        note = RecordListTest.onScreen(laidOut(details, R.id.id_recycler_view), 0, R.id.id_linear_parent);
        // After the fetch the note is playing, so its first mark offers Pause.
        assertEquals("Pause", TestSupport.shownText(note, R.id.id_text_word_first));
        assertEquals(R.drawable.icon_vd_delete, picture(note, R.id.id_image_second)); // the fetch has ended: no spinner
    }

    /** Opens the recording dialog through the audio button's first choice. */
    static Dialog recorder(ActivityRecordAttachement a) {
        // The first entry of the audio button's list opens the recording dialog. Idling lets it
        // show before the latest dialog is returned.
        a.findViewById(R.id.id_float_audio).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }
}
