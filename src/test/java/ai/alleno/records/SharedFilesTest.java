/*
 * Follows a file from another app's share sheet through the launcher, the record picker, the
 * attachment upload and the success screen, against the test server. share sends an ACTION_SEND
 * intent to the deep launcher and returns the picker intent that the launcher starts, whose key
 * "15" holds the file paths. The picker is built from that intent; its results are fed back by
 * hand with receiveResult, because Robolectric does not return one activity's result to another.
 * One test attaches the file to the oldest existing record, and the other makes a new record from
 * the picker's create row.
 */
package ai.alleno.records;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import ai.alleno.R;
import ai.alleno.TestSupport;
import ai.alleno.models.ui.records.ModelRecord;
import ai.alleno.ui.launch.openning.ActivityDeepLauncher;
import ai.alleno.ui.main.extra.success.ActivityRecordSuccessfully;
import ai.alleno.ui.main.records.ActivityRecordDirectFileAttachment;
import ai.alleno.ui.main.records.create.ActivityRecordAttachement;
import ai.alleno.ui.main.records.create.ActivityRecordCreate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Files shared from another app are attached to a picked record and uploaded; then "record saved". */
@RunWith(RobolectricTestRunner.class)
public class SharedFilesTest {

    /** Shares a file from another app through the share sheet; returns the screen the launcher opens. */
    private static Intent share(File file) {
        // The stream is a file URI; the launcher is expected to turn it into a path that ends in
        // the file's name.
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        ActivityDeepLauncher launcher = Robolectric.buildActivity(ActivityDeepLauncher.class, send).setup().get();
        // The error panel must stay hidden, or the launcher rejected the shared intent.
        assertEquals(View.GONE, launcher.findViewById(R.id.id_linear_error).getVisibility());
        Intent next = null;
        // The launcher starts the picker after a delay, so simulated time advances one second per
        // try, up to 10 seconds, stopping as soon as a started intent appears.
        for (int s = 0; s < 10 && next == null; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            next = shadowOf(launcher).getNextStartedActivity();
        }
        // If nothing was started within the 10 tries, next is null and the test fails here.
        assertEquals(ActivityRecordDirectFileAttachment.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void shareSheetToPickedRecordThenUploadAndSaved() throws Exception {
        TestSupport.signIn("Farah Khan");
        // Both calls come from AttachmentUploadTest; uploads are expected to need them first.
        AttachmentUploadTest.grant();
        AttachmentUploadTest.buyPack();
        // Made before the other 10, so it is the last record in a list ordered newest first.
        int oldest = RecordListTest.record("Oldest Clinic", "");
        for (int i = 1; i <= 10; i++) RecordListTest.record("Clinic " + i, "");

        File original = AttachmentUploadTest.file("discharge.pdf", 5000);
        Intent next = share(original);
        ArrayList<String> paths = next.getStringArrayListExtra("15");
        // Only the last path is checked, since the list may hold more than the one file just
        // shared.
        assertTrue(paths.get(paths.size() - 1).endsWith("discharge.pdf"));

        // the record list: 10, then "View 1 More" brings the 11th
        ActivityRecordDirectFileAttachment pick = Robolectric.buildActivity(ActivityRecordDirectFileAttachment.class, next).setup().get();
        RecyclerView r = pick.findViewById(R.id.id_recycler_view);
        // Eleven items are the create row plus the first 10 records; the oldest is left for the
        // next page.
        TestSupport.waitUntil("records", () -> r.getAdapter().getItemCount() == 11, 20);
        pick.findViewById(R.id.id_linear_explore).performClick();
        TestSupport.waitUntil("more records", () -> r.getAdapter().getItemCount() == 12, 20);
        AttachmentUploadTest.laidOut(pick, R.id.id_recycler_view);
        // Position 11 follows the create row and the 10 newer records.
        TextView last = r.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.id_text_hospital);
        assertEquals("Oldest Clinic", last.getText().toString());
        // the screen has no selection: no check box, and no error before a search
        assertEquals(View.GONE, r.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.id_checkbox).getVisibility());
        assertEquals(View.GONE, pick.findViewById(R.id.id_text_error_search).getVisibility());

        // a search starts over from its first match; the clear icon asks, then empties the field and the search
        EditText search = pick.findViewById(R.id.id_edit_search);
        search.setText("oldest");
        pick.findViewById(R.id.id_image_submit).performClick();
        // The search restarts the list from its first match: the create row plus the one matching
        // record.
        TestSupport.waitUntil("the match", () -> r.getAdapter().getItemCount() == 2, 20);
        pick.findViewById(R.id.id_image_clear).performClick();
        // The clear icon opens a dialog first; confirming it empties the field and reloads the
        // full first page.
        RecordListTest.confirm();
        assertEquals("", search.getText().toString());
        TestSupport.waitUntil("the whole list again", () -> r.getAdapter().getItemCount() == 11, 20);
        // The reload brings back only the first page, so the explore link must be tapped again to
        // reach the oldest record.
        pick.findViewById(R.id.id_linear_explore).performClick();
        TestSupport.waitUntil("more records", () -> r.getAdapter().getItemCount() == 12, 20);
        AttachmentUploadTest.laidOut(pick, R.id.id_recycler_view);
        // Tapping a record row in the picker starts the attachment screen for a result, instead of
        // the detail screen.
        TestSupport.tap(RecordListTest.onScreen(r, 11, R.id.id_linear_data));
        ShadowActivity.IntentForResult attach = shadowOf(pick).getNextStartedActivityForResult();
        assertEquals(ActivityRecordAttachement.class.getName(), attach.intent.getComponent().getClassName());

        // the attachment screen adds the shared file at once (type by extension) and uploads it
        ActivityRecordAttachement files = Robolectric.buildActivity(ActivityRecordAttachement.class, attach.intent).setup().get();
        // The uploads are run here through AttachmentUploadTest.runUploads, so the wait below can
        // see them finish.
        AttachmentUploadTest.runUploads();
        TestSupport.waitUntil("uploaded", () -> ((RecyclerView) files.findViewById(R.id.id_recycler_view_uploaded)).getAdapter().getItemCount() == 1, 10);
        // The server's first file for the oldest record must report fileType 3 for this .pdf.
        assertEquals(3, AttachmentUploadTest.serverFiles(oldest).getJSONObject(0).getInt("fileType"));
        // the upload sent a copy: the sharer's own file stays
        assertEquals(5000, original.length());

        files.findViewById(R.id.id_linear_save).performClick();
        // Hands the attachment screen's result code and intent back to the picker, which then
        // starts the success screen.
        shadowOf(pick).receiveResult(attach.intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        Intent saved = shadowOf(pick).getNextStartedActivity();
        assertEquals(ActivityRecordSuccessfully.class.getName(), saved.getComponent().getClassName());
        // The success screen receives the picked record under key "13".
        assertEquals(oldest, ((ModelRecord) saved.getParcelableExtra("13")).getId());
        ActivityRecordSuccessfully done = Robolectric.buildActivity(ActivityRecordSuccessfully.class, saved).setup().get();
        done.findViewById(R.id.id_button_view).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
        // Viewing the record finishes the success screen with RESULT_OK and the record's id under
        // key "1".
        assertEquals(oldest, shadowOf(done).getResultIntent().getIntExtra("1", -1));
    }

    /** "Create new": a later share carries only its own file; the new record gets it and "record saved" shows that record. */
    @Test
    public void createNewRecordForAFileOfALaterShare() throws Exception {
        // A fresh user has no records, so the picker shows only its create row.
        TestSupport.signIn("Imran Shaikh");
        AttachmentUploadTest.grant();
        AttachmentUploadTest.buyPack();
        // The earlier share's result is dropped; it only puts a file path in place before the
        // second share.
        share(AttachmentUploadTest.file("earlier.pdf", 3000));
        Intent next = share(AttachmentUploadTest.file("prescription.pdf", 4000));
        // The second share's intent holds exactly one path, so the earlier file is not carried
        // over.
        assertEquals(1, next.getStringArrayListExtra("15").size());

        ActivityRecordDirectFileAttachment pick = Robolectric.buildActivity(ActivityRecordDirectFileAttachment.class, next).setup().get();
        RecyclerView r = pick.findViewById(R.id.id_recycler_view);
        TestSupport.waitUntil("the create row", () -> r.getAdapter().getItemCount() == 1, 20);
        AttachmentUploadTest.laidOut(pick, R.id.id_recycler_view);
        TestSupport.tap(RecordListTest.onScreen(r, 0, R.id.id_linear_create));
        ShadowActivity.IntentForResult create = shadowOf(pick).getNextStartedActivityForResult();
        ActivityRecordCreate form = Robolectric.buildActivity(ActivityRecordCreate.class, create.intent).setup().get();
        // RecordCreateTest.runListServices runs before the visit and report types are picked from
        // the create form's lists.
        RecordCreateTest.runListServices();
        RecordCreateTest.pick(form, R.id.id_recycler_view_visit, "Consultation");
        RecordCreateTest.pick(form, R.id.id_recycler_view_types, "Lab Report");
        ((EditText) form.findViewById(R.id.id_edit_hospital_name)).setText("Ruby Clinic");
        form.findViewById(R.id.id_linear_next).performClick();
        // The create form finishes once the server has made the record, and only then holds a
        // result to hand back.
        TestSupport.waitUntil("the record created", form::isFinishing, 20);

        // the created record comes back and opens its attachments with the shared file
        shadowOf(pick).receiveResult(create.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // The picker answers the create result by opening the attachment screen for the new
        // record.
        ShadowActivity.IntentForResult attach = shadowOf(pick).getNextStartedActivityForResult();
        assertEquals(ActivityRecordAttachement.class.getName(), attach.intent.getComponent().getClassName());
        long made = ((ModelRecord) attach.intent.getParcelableExtra("13")).getId();
        ActivityRecordAttachement files = Robolectric.buildActivity(ActivityRecordAttachement.class, attach.intent).setup().get();
        AttachmentUploadTest.runUploads();
        TestSupport.waitUntil("uploaded", () -> ((RecyclerView) files.findViewById(R.id.id_recycler_view_uploaded)).getAdapter().getItemCount() == 1, 10);
        // The upload's size on the server matches the 4000 bytes of the shared file.
        assertEquals(4000, AttachmentUploadTest.serverFiles((int) made).getJSONObject(0).getLong("fileSize"));

        files.findViewById(R.id.id_linear_save).performClick();
        shadowOf(pick).receiveResult(attach.intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        Intent saved = shadowOf(pick).getNextStartedActivity();
        // The success screen shows the record just made, not any earlier one.
        assertEquals(made, ((ModelRecord) saved.getParcelableExtra("13")).getId());
        // back on the screen, its list holds the new record
        TestSupport.waitUntil("the new record listed", () -> r.getAdapter().getItemCount() == 2, 20);
    }
}
