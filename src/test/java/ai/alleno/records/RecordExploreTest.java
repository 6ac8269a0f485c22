/*
 * Exercises the record detail screen against the server: files are first uploaded straight to the
 * multipart endpoint, then the screen is built on the record and its rows are tapped. Downloads
 * started by the screen run through the download intent service, which the test starts by hand and
 * then waits on until the application's download flag clears. Each check reads one of three
 * things: the words on a row's marks, the files written under the external record folder, or the
 * private audio helper, read through reflection. Tests share process-wide state (the
 * started-service queue, the download flag and FileProvider roots), so roots are cleared before
 * each test and runDownloads drains the whole service queue.
 */
package ai.alleno.records;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import ai.alleno.R;
import ai.alleno.TestSupport;
import ai.alleno.database.DBDownloadingFiles;
import ai.alleno.services.get.MonsterDownloadImage;
import ai.alleno.ui.main.records.ActivityRecordExplore;
import ai.alleno.utils.myapplication.MyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** View a record and its files; download and open a file; play a voice note; delete a file; delete the record. */
@RunWith(RobolectricTestRunner.class)
public class RecordExploreTest {

    /**
     * Runs before every test so that FileProvider roots remembered from an earlier test's storage
     * do not carry into this one.
     */
    @org.junit.Before
    public void freshFileProviderRoots() {
        ai.alleno.TestSupport.forgetFileProviderRoots();
    }

    /** Set-up: a file uploaded to the record through the server's multipart endpoint. */
    private static void upload(int record, int type, String name, byte[] data) throws Exception {
        // The record id and the file type code form the path; the caller's type code is passed
        // through unchanged.
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.app.example/user/api/postrecordfile/" + record + "/" + type).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + RecordListTest.token());
        // The boundary declared here must match the "--XyZ" delimiters written into the body; the
        // last delimiter ends in "--" to close the body.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"fileToUpload\"; filename=\"" + name + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(data);
            out.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response sends the request; an error status makes getInputStream throw, and
        // a 2xx body must still contain "status":true.
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"status\":true"));
    }

    /**
     * Returns the laid-out row whose title equals name; rows past the laid-out area are not found,
     * and a missing row fails the test.
     */
    private static View row(ActivityRecordExplore a, String name) {
        RecyclerView r = AttachmentUploadTest.laidOut(a, R.id.id_recycler_view);
        for (int k = 0; k < r.getChildCount(); k++)
            if (name.equals(((TextView) r.getChildAt(k).findViewById(R.id.id_text_title)).getText().toString())) return r.getChildAt(k);
        throw new AssertionError("no row " + name);
    }

    /** Record details opened on the record, once its files (that many) are listed. */
    private static ActivityRecordExplore opened(int record, int files) {
        // Unlike the main test, no "30" extra is passed, so these screens start without it.
        ActivityRecordExplore a = Robolectric.buildActivity(ActivityRecordExplore.class, new Intent().putExtra("1", record)).setup().get();
        RecyclerView list = a.findViewById(R.id.id_recycler_view);
        // Waits for exactly the expected count, so a list still partly loaded does not satisfy it.
        TestSupport.waitUntil("files", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == files, 20);
        return a;
    }

    /** Runs the download service the screen started, as the system would, until its queue is empty. */
    static void runDownloads() {
        // All started services are drained; the last download-service intent is kept and any other
        // services are discarded.
        Application app = RuntimeEnvironment.getApplication();
        Intent started = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.getComponent().getClassName().equals(MonsterDownloadImage.class.getName())) started = i;
        assertNotNull("download service started", started);
        // One run handles that intent; the wait below then covers the whole queue until the
        // application reports no download in progress.
        Robolectric.buildIntentService(MonsterDownloadImage.class, started).create().handleIntent();
        TestSupport.waitUntil("downloads done", () -> !MyApplication.isSerivceDownloadRecord(), 30);
        // Idling the main looper applies the row and screen updates posted by the finished
        // downloads before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first touch on a Play mark of the screen. The host's media player needs each source's length, and
     * (unlike a device) fails on a start before any source: the first focus request, made before a source is
     * set, is answered "delayed".
     */
    static void firstPlay(Activity screen, View play) {
        // Every source reports a 2000 ms length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        android.media.AudioManager audio = (android.media.AudioManager) screen.getSystemService(android.content.Context.AUDIO_SERVICE);
        // Only the first focus request, made inside the tap, gets "delayed"; the next line
        // restores "granted" for every later request.
        shadowOf(audio).setNextFocusRequestResponse(android.media.AudioManager.AUDIOFOCUS_REQUEST_DELAYED);
        TestSupport.tap(play);
        shadowOf(audio).setNextFocusRequestResponse(android.media.AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }

    @Test
    public void viewDownloadOpenPlayDeleteFileThenDeleteRecord() throws Exception {
        TestSupport.signIn("Suresh Pillai");
        AttachmentUploadTest.grant();
        AttachmentUploadTest.buyPack();
        int id = RecordListTest.record("City Clinic", "Rao");
        // 9000 bytes of one letter make a distinctive size that the length check after the
        // download can match exactly.
        byte[] pdf = new byte[9000];
        java.util.Arrays.fill(pdf, (byte) 'p');
        upload(id, 3, "bill.pdf", pdf);
        upload(id, 2, "note.3gp", new byte[4000]);
        upload(id, 2, "memo.3gp", new byte[3000]);

        // The "30" value 4 given here comes back in the screen's result after the record is
        // deleted.
        ActivityRecordExplore a = Robolectric.buildActivity(ActivityRecordExplore.class, new Intent().putExtra("1", id).putExtra("30", 4)).setup().get();
        TestSupport.waitUntil("files", () -> ((RecyclerView) a.findViewById(R.id.id_recycler_view)).getAdapter() != null
                && ((RecyclerView) a.findViewById(R.id.id_recycler_view)).getAdapter().getItemCount() == 3, 20);
        assertEquals("City Clinic", ((TextView) a.findViewById(R.id.id_text_hospital_name)).getText().toString());
        assertEquals("Dr. Rao", ((TextView) a.findViewById(R.id.id_text_doctor_name)).getText().toString());

        // Download the PDF into the record's folder, then open it through the FileProvider;
        // each mark says what it does now
        assertEquals("Open", TestSupport.shownText(row(a, "bill.pdf"), R.id.id_text_word_first));
        assertEquals("Download", TestSupport.shownText(row(a, "bill.pdf"), R.id.id_text_word_second));
        assertEquals("Play", TestSupport.shownText(row(a, "note.3gp"), R.id.id_text_word_first));
        RecyclerView files = a.findViewById(R.id.id_recycler_view);
        // Taps the Download image of whichever on-screen row currently shows the PDF, found by
        // adapter position.
        TestSupport.tap(RecordListTest.onScreen(files, files.getChildAdapterPosition(row(a, "bill.pdf")), R.id.id_image_second));
        // The mark turns to Cancel as soon as the download is queued, before the service runs.
        assertEquals("Cancel", TestSupport.shownText(row(a, "bill.pdf"), R.id.id_text_word_second));
        runDownloads();
        // Once the file is on disk, the second mark offers Delete instead of Download.
        assertEquals("Delete", TestSupport.shownText(row(a, "bill.pdf"), R.id.id_text_word_second));
        // The whole record folder is walked because the PDF may sit in a subfolder; its parent is
        // reused below for the temp folder.
        File folder = new File(android.os.Environment.getExternalStorageDirectory(), "Zini/Record");
        File got = java.nio.file.Files.walk(folder.toPath()).map(java.nio.file.Path::toFile).filter(f -> f.getName().equals("bill.pdf")).findFirst().orElse(null);
        assertNotNull(got);
        assertEquals(9000, got.length());
        // A finished download leaves no entry behind in the downloading-files table.
        assertTrue(new DBDownloadingFiles(a).isEmpty());
        // Registers an activity for ACTION_CHOOSER in the host package manager, so the chooser
        // intent the screen builds resolves.
        android.content.pm.ResolveInfo chooserApp = new android.content.pm.ResolveInfo();
        chooserApp.activityInfo = new android.content.pm.ActivityInfo();
        chooserApp.activityInfo.packageName = "android";
        chooserApp.activityInfo.name = "ChooserActivity";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooserApp);
        TestSupport.tap(RecordListTest.onScreen(files, files.getChildAdapterPosition(row(a, "bill.pdf")), R.id.id_linear_parent));
        // Opening starts a chooser that wraps the real ACTION_VIEW intent as EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The data URI's authority shows the file is shared through the app's FileProvider rather
        // than as a raw path.
        assertEquals("ai.alleno.fileprovider", view.getData().getAuthority());

        // The voice note is fetched into the temp folder and played
        File temp = new File(got.getParentFile(), "temp/note.3gp");
        firstPlay(a, RecordListTest.onScreen(files, files.getChildAdapterPosition(row(a, "note.3gp")), R.id.id_image_first));
        runDownloads();
        assertEquals(4000, temp.length());
        // The player is private to the screen's audio helper, so reflection reads it to check that
        // playback really started.
        Object helper = ReflectionHelpers.getField(a, "audioHelper");
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(helper, "mediaPlayer")).isPlaying());
        assertEquals("Pause", TestSupport.shownText(row(a, "note.3gp"), R.id.id_text_word_first));
        // Pause stops it, and the mark then offers Play
        TestSupport.tap(RecordListTest.onScreen(files, files.getChildAdapterPosition(row(a, "note.3gp")), R.id.id_image_first));
        assertEquals("Play", TestSupport.shownText(row(a, "note.3gp"), R.id.id_text_word_first));
        // one note at a time: playing the other stops the first, whose Play then plays it again
        TestSupport.tap(RecordListTest.onScreen(files, files.getChildAdapterPosition(row(a, "note.3gp")), R.id.id_image_first));
        // Starting the other note triggers a second fetch; running it starts that note and pauses
        // the first.
        TestSupport.tap(RecordListTest.onScreen(files, files.getChildAdapterPosition(row(a, "memo.3gp")), R.id.id_image_first));
        runDownloads();
        assertEquals("Pause", TestSupport.shownText(row(a, "memo.3gp"), R.id.id_text_word_first));
        // Play on the first note resumes it without a new fetch and sets the other note's mark
        // back to Play.
        TestSupport.tap(RecordListTest.onScreen(files, files.getChildAdapterPosition(row(a, "note.3gp")), R.id.id_image_first));
        assertEquals("Pause", TestSupport.shownText(row(a, "note.3gp"), R.id.id_text_word_first));
        assertEquals("Play", TestSupport.shownText(row(a, "memo.3gp"), R.id.id_text_word_first));

        // A downloaded file's delete (touched on its word) removes it on the server
        shadowOf(a).clearNextStartedActivities();
        // The tap lands on the word, not the image; it must run Delete and must not open the file.
        TestSupport.tap(RecordListTest.onScreen(files, files.getChildAdapterPosition(row(a, "bill.pdf")), R.id.id_text_word_second));
        assertNull("no file opened", shadowOf(a).getNextStartedActivity());
        RecordListTest.confirm();
        TestSupport.waitUntil("file deleted", () -> ((RecyclerView) a.findViewById(R.id.id_recycler_view)).getAdapter().getItemCount() == 2, 20);
        // The server also lists two files, so the delete reached the backend and did not just drop
        // the row.
        assertEquals(2, TestSupport.call("GET", "getrecorddata/" + id, RecordListTest.token(), null).getJSONArray("files").length());
        // the rows below it moved up: Pause stops the note, and Play on the other note plays that note's own file
        TestSupport.tap(RecordListTest.onScreen(files, files.getChildAdapterPosition(row(a, "note.3gp")), R.id.id_image_first));
        TestSupport.tap(RecordListTest.onScreen(files, files.getChildAdapterPosition(row(a, "memo.3gp")), R.id.id_image_first));
        // After the shift, the helper's file name shows memo.3gp was played from its own file and
        // not the one at its old row position.
        assertTrue(ReflectionHelpers.<String>getField(helper, "audioFileName").endsWith("memo.3gp"));
        // the paused top note is downloaded and deleted: Play on the note that moves into its row plays that note
        TestSupport.tap(RecordListTest.onScreen(files, 0, R.id.id_image_first)); // note.3gp's Play
        TestSupport.tap(RecordListTest.onScreen(files, 0, R.id.id_image_first)); // its Pause
        TestSupport.tap(RecordListTest.onScreen(files, 0, R.id.id_image_second)); // its Download
        runDownloads();
        TestSupport.tap(RecordListTest.onScreen(files, 0, R.id.id_image_second)); // its Delete
        RecordListTest.confirm();
        // With note.3gp gone, memo.3gp moves up to position 0.
        TestSupport.waitUntil("note deleted", () -> files.getAdapter().getItemCount() == 1, 20);
        TestSupport.tap(RecordListTest.onScreen(files, 0, R.id.id_image_first)); // memo.3gp's Play
        // The moved row's Play must use memo.3gp's own file, not the deleted note's file that last
        // sat at that position.
        assertTrue(ReflectionHelpers.<String>getField(helper, "audioFileName").endsWith("memo.3gp"));
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(helper, "mediaPlayer")).isPlaying());

        // Delete with a 3 s undo window, then the record is gone and the caller told
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the file's snackbar has gone
        TestSupport.tap(a.findViewById(R.id.id_linear_delete));
        RecordListTest.confirm();
        // Idling past the 3 s window lets the delete go ahead without an undo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSupport.waitUntil("record deleted", a::isFinishing, 20);
        // The result carries 1 under "14" and hands back the "30" value passed in at the start.
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("14", 0));
        assertEquals(4, shadowOf(a).getResultIntent().getIntExtra("30", 0));
        JSONObject gone = TestSupport.call("GET", "getrecorddata/" + id, RecordListTest.token(), null);
        // A read of a deleted record answers with status false.
        assertTrue(gone.toString(), !gone.getBoolean("status"));
    }

    /** After a delete above them, a download's result and a photo's picture still belong to their own rows. */
    @Test
    public void rowsBelowADeleteKeepTheirOwnFiles() throws Exception {
        // Deletes a row above a queued download, then checks the row that shifted up still gets
        // its own download result, and a picture row opens its own image.
        TestSupport.signIn("Suresh Pillai");
        AttachmentUploadTest.grant();
        AttachmentUploadTest.buyPack();
        int id = RecordListTest.record("City Clinic", "Rao");
        upload(id, 3, "bill.pdf", new byte[900]);
        upload(id, 1, "scan.jpg", new byte[700]);
        upload(id, 3, "peak-flow.pdf", new byte[800]);
        ActivityRecordExplore a = opened(id, 3);
        RecyclerView files = a.findViewById(R.id.id_recycler_view);
        // Downloads bill.pdf fully, so it can be deleted below.
        TestSupport.tap(RecordListTest.onScreen(files, 0, R.id.id_image_second)); // bill.pdf's Download
        runDownloads();
        // peak-flow.pdf is only queued here; its download runs after the delete, once it has moved
        // from position 2 to 1.
        TestSupport.tap(RecordListTest.onScreen(files, 2, R.id.id_image_second)); // peak-flow.pdf's Download
        TestSupport.tap(RecordListTest.onScreen(files, 0, R.id.id_image_second)); // bill.pdf's Delete
        RecordListTest.confirm();
        TestSupport.waitUntil("file deleted", () -> files.getAdapter().getItemCount() == 2, 20);
        runDownloads();
        // The shifted row shows the finished download, and the row now at its old position does
        // not.
        assertEquals("Delete", TestSupport.shownText(row(a, "peak-flow.pdf"), R.id.id_text_word_second));
        assertEquals("Download", TestSupport.shownText(row(a, "scan.jpg"), R.id.id_text_word_second));
        TestSupport.tap(row(a, "scan.jpg").findViewById(R.id.id_image));
        Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
        // The viewer gets the tapped row's attachment under "13", and its name shows the picture
        // was not taken from a shifted row.
        assertEquals("scan.jpg", open.<ai.alleno.models.ui.records.ModelAttachment>getParcelableExtra("13").getDisplayName());
    }

    /** A download's result changes only the screen that lists its file: other records' screens, with files or none, stay as they were. */
    @Test
    public void anotherRecordsDownloadChangesNothingHere() throws Exception {
        // Three records: two with one file each and one with none, each opened on its own screen
        // while a download for the first is pending.
        TestSupport.signIn("Suresh Pillai");
        AttachmentUploadTest.grant();
        AttachmentUploadTest.buyPack();
        int first = RecordListTest.record("City Clinic", "Rao");
        upload(first, 3, "bill.pdf", new byte[900]);
        int second = RecordListTest.record("Lake Hospital", "Menon");
        upload(second, 3, "x-ray.pdf", new byte[800]);
        int empty = RecordListTest.record("Hill Clinic", "Das");
        ActivityRecordExplore a = opened(first, 1);
        RecyclerView files = a.findViewById(R.id.id_recycler_view);
        TestSupport.tap(RecordListTest.onScreen(files, 0, R.id.id_image_second)); // bill.pdf's Download
        // The first screen is left while its download is still queued.
        a.onBackPressed();
        ActivityRecordExplore b = opened(second, 1);
        ActivityRecordExplore c = Robolectric.buildActivity(ActivityRecordExplore.class, new Intent().putExtra("1", empty)).setup().get();
        // A record with no files shows the add button once loading ends, which is the sign this
        // screen is ready.
        TestSupport.waitUntil("no files", () -> c.findViewById(R.id.id_button_add).isShown(), 20);
        runDownloads();
        // The finished download belongs to the first record, so the second screen's only row still
        // offers Download.
        assertEquals("Download", TestSupport.shownText(row(b, "x-ray.pdf"), R.id.id_text_word_second));
        File folder = new File(android.os.Environment.getExternalStorageDirectory(), "Zini/Record");
        // Exactly one bill.pdf on disk means the download ran once and was not written again for
        // the other screens.
        assertEquals(1, java.nio.file.Files.walk(folder.toPath()).filter(f -> f.getFileName().toString().equals("bill.pdf")).count());
    }

    /** After Edit attachments and Save, Play on a row plays that row's own file, not the note paused before. */
    @Test
    public void playAfterEditAttachmentsPlaysTheRowsOwnFile() throws Exception {
        // Pauses a note, replaces the attachments through the edit screen, then checks Play on the
        // new top row plays the new file.
        TestSupport.signIn("Suresh Pillai");
        AttachmentUploadTest.grant();
        AttachmentUploadTest.buyPack();
        int id = RecordListTest.record("City Clinic", "Rao");
        upload(id, 2, "note.3gp", new byte[4000]);
        ActivityRecordExplore a = opened(id, 1);
        RecyclerView files = a.findViewById(R.id.id_recycler_view);
        firstPlay(a, RecordListTest.onScreen(files, 0, R.id.id_image_first));
        runDownloads();
        // The note is left paused, so the helper still holds its file when the list is replaced.
        TestSupport.tap(RecordListTest.onScreen(files, 0, R.id.id_image_first)); // its Pause
        TestSupport.tap(a.findViewById(R.id.id_button_edit_attachments));
        org.robolectric.shadows.ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        ai.alleno.ui.main.records.create.ActivityRecordAttachement e = Robolectric.buildActivity(
                ai.alleno.ui.main.records.create.ActivityRecordAttachement.class, TestSupport.viaSystem(edit.intent)).setup().get();
        android.app.Dialog recorder = AttachmentUploadTest.recorder(e);
        recorder.findViewById(R.id.id_button_start).performClick();
        // Writes 3000 bytes at the path the edit screen chose for the recording, so submit has a
        // file to upload.
        java.nio.file.Files.write(new File((String) ReflectionHelpers.getField(e, "audioPath")).toPath(), new byte[3000]);
        recorder.findViewById(R.id.id_button_submit).performClick();
        AttachmentUploadTest.runUploads();
        // Two uploaded rows mean the old note plus the new recording.
        TestSupport.waitUntil("uploaded", () -> ((RecyclerView) e.findViewById(R.id.id_recycler_view_uploaded)).getAdapter().getItemCount() == 2, 10);
        TestSupport.tap(e.findViewById(R.id.id_linear_save));
        shadowOf(a).receiveResult(edit.intent, shadowOf(e).getResultCode(), TestSupport.viaSystem(shadowOf(e).getResultIntent()));
        RecyclerView replaced = AttachmentUploadTest.laidOut(a, R.id.id_recycler_view);
        // The list is replaced in place, and position 0 now holds the new recording, whose name
        // ends in ".amr".
        assertTrue(((TextView) RecordListTest.onScreen(replaced, 0, R.id.id_text_title)).getText().toString().endsWith(".amr"));
        TestSupport.tap(RecordListTest.onScreen(replaced, 0, R.id.id_image_first)); // the new note's Play
        runDownloads();
        // The helper's file name shows the new row's file played, not the note paused before the
        // edit.
        assertTrue(ReflectionHelpers.<String>getField(ReflectionHelpers.getField(a, "audioHelper"), "audioFileName").endsWith(".amr"));
    }

    @Test
    public void imageDownloadedInTheViewerIsSavedOnceAndMarksItsRow() throws Exception {
        // A picture opened in the viewer is downloaded there: a stopped download changes nothing,
        // and a finished one is saved once and marks its row on the detail screen.
        TestSupport.signIn("Suresh Pillai");
        AttachmentUploadTest.grant();
        AttachmentUploadTest.buyPack();
        int id = RecordListTest.record("City Clinic", "Rao");
        java.io.ByteArrayOutputStream jpg = new java.io.ByteArrayOutputStream();
        // A real 40 by 30 JPEG gives the viewer decodable bytes and a known size for the final
        // length check.
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpg);
        upload(id, 1, "scan.jpg", jpg.toByteArray());
        upload(id, 3, "bill.pdf", new byte[900]);
        ActivityRecordExplore a = opened(id, 2);
        TestSupport.tap(row(a, "scan.jpg").findViewById(R.id.id_image));
        Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
        ai.alleno.ui.common.ActivityViewImage viewer = Robolectric.buildActivity(ai.alleno.ui.common.ActivityViewImage.class, open).setup().get();
        File folder = new File(android.os.Environment.getExternalStorageDirectory(), "Zini/Record");
        // a download stopped while the service runs (Stop download, Yes) sets no result, and Download is ready again
        TestSupport.tap(viewer.findViewById(R.id.id_image_download));
        Intent started = shadowOf(viewer.getApplication()).getNextStartedService();
        // The service is only created here, so the cancel below happens while its intent is still
        // waiting to run.
        org.robolectric.android.controller.IntentServiceController<MonsterDownloadImage> service = Robolectric.buildIntentService(MonsterDownloadImage.class, started).create();
        TestSupport.tap(viewer.findViewById(R.id.id_text_cancel));
        RecordListTest.confirm();
        service.handleIntent();
        TestSupport.waitUntil("queue empty", () -> !MyApplication.isSerivceDownloadRecord(), 30);
        // No result is set after the stop, so the viewer still reports RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(viewer).getResultCode());
        assertTrue(viewer.findViewById(R.id.id_image_download).isClickable());
        assertEquals(View.GONE, viewer.findViewById(R.id.id_text_cancel).getVisibility());
        // the end of another row's transfer (record details' own download, which fails) is not the viewer's
        RecyclerView files = a.findViewById(R.id.id_recycler_view);
        TestSupport.tap(RecordListTest.onScreen(files, 1, R.id.id_image_second)); // bill.pdf's Download
        // Removes bill.pdf from the server (the second uploaded file) after its download was
        // queued, so that download fails when the service runs.
        TestSupport.call("DELETE", "deleterecordfile/" + AttachmentUploadTest.serverFiles(id).getJSONObject(1).getInt("fileId"), RecordListTest.token(), null);
        // Two rounds: the second Download tap must not save the picture again or open anything
        // new.
        for (int time = 0; time < 2; time++) {
            TestSupport.tap(viewer.findViewById(R.id.id_image_download));
            runDownloads();
            // The failed transfer belongs to the detail screen's row, so the viewer shows no
            // snackbar for it.
            assertNull(viewer.findViewById(com.google.android.material.R.id.snackbar_text));
            // record details, still open behind the viewer, marks the row and opens nothing
            assertEquals("Delete", TestSupport.shownText(row(a, "scan.jpg"), R.id.id_text_word_second));
            // A single scan.jpg after each round shows the picture is saved only once.
            assertEquals(1, java.nio.file.Files.walk(folder.toPath()).filter(f -> f.getFileName().toString().equals("scan.jpg")).count());
        }
        // The saved file is exactly the uploaded JPEG, byte count for byte count.
        assertEquals(jpg.size(), new File(folder, "scan.jpg").length());
    }
}
