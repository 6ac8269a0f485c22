/*
 * Opens the signed-in user's emergency profile and taps each edit control. It runs the
 * ActivityProfileEmergencyEdit that the control starts for result, then checks both the profile
 * the server returns from getemergencyprofile and the profile screen after the result is handed
 * back. editor stores the pending request in a static field and back reads it, so each editor must
 * be sent back before the next one opens. Services started by the editor (the list, upload and
 * download) are run synchronously by the test. Chat commands and the report-status texts of a
 * restored state are covered as well.
 */
package ai.alleno.profile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.nio.file.Files;

import ai.alleno.R;
import ai.alleno.TestSupport;
import ai.alleno.models.ui.profile.ModelEmergencyProfile;
import ai.alleno.services.get.ServiceUtilityList;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.ui.main.profile.ActivityProfileEmergency;
import ai.alleno.ui.main.profile.ActivityProfileEmergencyEdit;

import static ai.alleno.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The emergency editors, their save paths and the unsaved-changes prompt. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyEditTest {

    @org.junit.Before
    public void freshFileProviderRoots() {
        ai.alleno.TestSupport.forgetFileProviderRoots();
    }

    private static String token() {
        // Relies on the second header credential holding a value that begins with "Bearer ", and
        // strips that prefix to leave the token.
        return ClassSharedPreference.getInstance().getHeaderCredentials().get(1).getValue().substring("Bearer ".length());
    }

    private static JSONObject stored() throws Exception {
        // A GET with no body, which returns the profile as the server has it stored.
        return TestSupport.call("GET", "getemergencyprofile", token(), null);
    }

    public static ActivityProfileEmergency openOwn() {
        ActivityProfileEmergency screen = Robolectric.buildActivity(ActivityProfileEmergency.class).setup().get();
        // The profile has loaded only when the scroll view is visible and the name has text; the
        // wait gives up at 15.
        waitUntil("the emergency profile", () -> screen.findViewById(R.id.id_scroll_view).getVisibility() == View.VISIBLE
                && ((TextView) screen.findViewById(R.id.id_text_name)).getText().length() > 0, 15);
        return screen;
    }

    /**
     * Set by editor and read by back, so a result is always delivered against the last request
     * that was opened.
     */
    private static ShadowActivity.IntentForResult request;

    /** Taps an edit control and opens the editor that it asks for. */
    private static ActivityProfileEmergencyEdit editor(ActivityProfileEmergency screen, int control) {
        TestSupport.tap(screen.findViewById(control));
        request = shadowOf(screen).getNextStartedActivityForResult();
        // Every edit control uses request code 1111.
        assertEquals(1111, request.requestCode);
        // The intent goes through TestSupport.viaSystem before building, as the result intent does
        // in back.
        return Robolectric.buildActivity(ActivityProfileEmergencyEdit.class, TestSupport.viaSystem(request.intent)).setup().get();
    }

    /** Hands the editor's result back to the profile screen. */
    private static void back(ActivityProfileEmergency screen, ActivityProfileEmergencyEdit edit) {
        assertTrue(edit.isFinishing());
        // The editor's own result code and intent are passed on, so a cancelled or empty result
        // reaches the screen as it is.
        shadowOf(screen).receiveResult(request.intent, shadowOf(edit).getResultCode(), TestSupport.viaSystem(shadowOf(edit).getResultIntent()));
    }

    /** Runs the drop-down list service that the editor started, as the system would. */
    public static void runListService(Activity from) {
        Intent started = shadowOf(from).getNextStartedService();
        assertEquals(ServiceUtilityList.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(ServiceUtilityList.class, started).handleIntent();
        // The list results update the UI in posted work, so the looper is idled before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void lay(RecyclerView list) {
        // A RecyclerView inside a dialog gets no layout pass of its own here. Measuring and laying
        // it out at 1000×1000 creates its rows, and this is needed again after its data changes.
        int exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        list.measure(exactly, exactly);
        list.layout(0, 0, 1000, 1000);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void confirm(boolean yes) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // button1 and button2 are the platform AlertDialog's positive and negative buttons.
        d.findViewById(yes ? android.R.id.button1 : android.R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void commonConditionsAreSaved() throws Exception {
        TestSupport.signIn("Lata Joshi");
        ActivityProfileEmergency screen = openOwn();
        ActivityProfileEmergencyEdit edit = editor(screen, R.id.id_button_edit_medical_common);
        ((RadioButton) edit.findViewById(R.id.id_radio_button_diabetic_yes)).setChecked(true);
        ((RadioButton) edit.findViewById(R.id.id_radio_button_hp_no)).setChecked(true);
        ((RadioButton) edit.findViewById(R.id.id_radio_button_tuberculosis_dont)).setChecked(true);
        edit.findViewById(R.id.id_button_submit).performClick();
        waitUntil("the saved conditions", edit::isFinishing, 15);
        JSONObject server = stored();
        // The server stores Yes as 2, No as 3 and Don't know as 4.
        assertEquals(2, server.getInt("diabetic"));
        assertEquals(3, server.getInt("hyperTensive"));
        assertEquals(4, server.getInt("tuberCulosis"));
        back(screen, edit);
        assertEquals(screen.getString(R.string.string_button_name_yes), text(screen, R.id.id_text_diabetics));
        assertEquals(screen.getString(R.string.string_button_naem_do_not_know), text(screen, R.id.id_text_tuberculosis));
    }

    @Test
    public void bloodGroupIsPickedFromTheServersListThenTheReportPageFollows() throws Exception {
        TestSupport.signIn("Lata Joshi");
        ActivityProfileEmergency screen = openOwn();
        ActivityProfileEmergencyEdit edit = editor(screen, R.id.id_button_edit_blood_details);
        runListService(edit);
        RecyclerView groups = edit.findViewById(R.id.id_recycler_view);
        // The list service supplies 8 groups; the third row (index 2) is saved as "B+" with id 3.
        assertEquals(8, groups.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.tap(groups.getChildAt(2).findViewById(R.id.id_text));
        edit.findViewById(R.id.id_float_submit).performClick();
        // Saving is asynchronous, so the test waits on the stored preference and not on the editor
        // closing.
        waitUntil("the saved blood group", () -> ClassSharedPreference.getInstance().getBloodGroup() != null
                && ClassSharedPreference.getInstance().getBloodGroup().equals("B+"), 15);
        assertEquals(3, stored().getInt("bloodGroupId"));
        // After the group is saved, the pager moves to page 1 instead of finishing, and skip then
        // closes it.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) edit.findViewById(R.id.id_view_pager)).getCurrentItem());
        edit.findViewById(R.id.id_button_skip).performClick();
        back(screen, edit);
        assertEquals("B+", text(screen, R.id.id_text_blood));
    }

    @Test
    public void bloodReportIsUploadedThenDownloadedAndOpened() throws Exception {
        TestSupport.signIn("Lata Joshi");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ActivityProfileEmergency screen = openOwn();
        ActivityProfileEmergencyEdit edit = editor(screen, R.id.id_button_add_report);
        // Consumes the list service started by the first page, so the next getNextStartedService
        // returns the upload.
        shadowOf(edit).getNextStartedService(); // the blood-group list of the first page
        // no file yet: nothing to explore or submit
        assertEquals(View.GONE, edit.findViewById(R.id.id_button_explore).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.id_button_submit).getVisibility());
        edit.findViewById(R.id.id_button_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView options = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The third option of the add dialog starts a picker for result, and the test answers that
        // picker with a file Uri.
        options.performItemClick(options.getAdapter().getView(2, null, options), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        File report = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blood-test.pdf");
        Files.write(report.toPath(), "%PDF-1.4 blood group B+".getBytes());
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(report)));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.id_button_submit).getVisibility());
        edit.findViewById(R.id.id_button_submit).performClick();
        Intent upload = shadowOf(edit).getNextStartedService();
        Robolectric.buildIntentService(ai.alleno.services.post.MonsterUploadFileReport.class, upload).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject server = stored();
        // After the upload the server status is 2, which the screen shows as pending (the same
        // mapping is checked in bloodReportStatusShowsItsText).
        assertEquals(2, server.getInt("bloodGroupReportStatus"));
        back(screen, edit);
        assertEquals(screen.getString(R.string.string_text_blood_report_status_pending), text(screen, R.id.id_text_blood_report));

        // the same screen lists the report just uploaded; its row downloads it and then opens it
        ActivityProfileEmergency again = screen;
        again.findViewById(R.id.id_text_blood_report).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(again.getString(R.string.string_text_blood_report_uploaded_title), ((TextView) dialog.findViewById(R.id.id_text_title)).getText().toString());
        RecyclerView files = dialog.findViewById(R.id.id_recycler_view);
        lay(files);
        // Before the file exists locally, the row's first word is Download and it has no second
        // word.
        assertEquals("Download", TestSupport.shownText(files.getChildAt(0), R.id.id_text_word_first));
        assertNull(TestSupport.shownText(files.getChildAt(0), R.id.id_text_word_second));
        files.getChildAt(0).findViewById(R.id.id_image_first).performClick();
        Intent download = shadowOf(again).getNextStartedService();
        Robolectric.buildIntentService(ai.alleno.services.get.MonsterDownloadImage.class, download).create().handleIntent();
        // The downloaded file is expected at the download folder plus the file name the server
        // stored.
        File local = new File(new ai.alleno.utils.helpers.StoragePath().setExtraFolderDownload(again), server.getString("bloodGroupReport"));
        // The wait needs both bytes on disk and the download flag cleared, so the row has
        // refreshed to its finished state.
        waitUntil("the downloaded report", () -> local.length() > 0 && !ai.alleno.utils.myapplication.MyApplication.isSerivceDownloadRecord(), 15);
        shadowOf(Looper.getMainLooper()).idle();
        lay(files);
        assertEquals("Open", TestSupport.shownText(files.getChildAt(0), R.id.id_text_word_first));
        // Registers the pdf MIME type and a viewer for the exact VIEW intent on the FileProvider
        // URI, so the open path finds an app and shows a chooser.
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        android.content.pm.ResolveInfo pdfViewer = new android.content.pm.ResolveInfo();
        pdfViewer.activityInfo = new android.content.pm.ActivityInfo();
        pdfViewer.activityInfo.packageName = "org.example.pdf";
        pdfViewer.activityInfo.name = "org.example.pdf.Viewer";
        shadowOf(again.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(
                androidx.core.content.FileProvider.getUriForFile(again, "ai.alleno.fileprovider", local), "application/pdf"), pdfViewer);
        files.getChildAt(0).findViewById(R.id.id_image_first).performClick();
        Intent chooser;
        // Skips any activities started earlier until it reaches the chooser.
        do {
            chooser = shadowOf(again).getNextStartedActivity();
        } while (!Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        assertEquals("application/pdf", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void listSectionIsPickedFromTheServersListOrTypedSavedAndRemoved() throws Exception {
        TestSupport.signIn("Lata Joshi");
        ActivityProfileEmergency screen = openOwn();
        ActivityProfileEmergencyEdit edit = editor(screen, R.id.id_button_edit_chronic_medical);
        runListService(edit);
        MultiAutoCompleteTextView input = edit.findViewById(R.id.id_edit_type);
        assertTrue(input.getAdapter().getCount() > 0);
        String fromList = (String) input.getAdapter().getItem(0);
        // One comma-separated input adds three items: one from the server's list and two typed
        // ones.
        input.setText(fromList + ", Gout, Migraine");
        edit.findViewById(R.id.id_float_add).performClick();
        RecyclerView chips = edit.findViewById(R.id.id_recycler_view);
        assertEquals(3, chips.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (((TextView) chips.getChildAt(i).findViewById(R.id.id_text_name)).getText().toString().equals("Gout")) {
                TestSupport.tap(chips.getChildAt(i).findViewById(R.id.id_text_delete)); // the word asks, as its mark does
            }
        }
        // Deleting asks first, and only the positive answer removes the item.
        confirm(true);
        assertEquals(2, chips.getAdapter().getItemCount());
        // Once the list has changed, the bottom label reads Next.
        assertEquals(edit.getString(R.string.layout_label_next), text(edit, R.id.id_text));
        TestSupport.tap(edit.findViewById(R.id.id_linear_next));
        waitUntil("the saved list", edit::isFinishing, 15);
        JSONArray server = stored().getJSONArray("CMC");
        assertEquals(2, server.length());
        // The server keeps the items in the order they were added.
        assertEquals(fromList, server.getString(0));
        assertEquals("Migraine", server.getString(1));
        back(screen, edit);
        RecyclerView grid = screen.findViewById(R.id.id_recycler_view_chronic_medical);
        assertEquals(2, grid.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        // both items show side by side, each as wide as its text
        assertEquals(2, grid.getChildCount());
    }

    @Test
    public void chronicMedicationsOfferHintsAsYouType() throws Exception {
        TestSupport.signIn("Lata Joshi");
        ActivityProfileEmergency screen = openOwn();
        ActivityProfileEmergencyEdit edit = editor(screen, R.id.id_button_edit_chronic_medication);
        EditText input = edit.findViewById(R.id.id_edit_type);
        input.setText("Met");
        RecyclerView hints = edit.findViewById(R.id.id_recycler_view_hint);
        // The hints come from typing "Met" and arrive asynchronously.
        waitUntil("the hints", () -> hints.getAdapter().getItemCount() > 0, 15);
        shadowOf(Looper.getMainLooper()).idle();
        String hint = ((TextView) hints.getChildAt(0).findViewById(R.id.id_text)).getText().toString();
        TestSupport.tap(hints.getChildAt(0));
        input.setText("Home-made tonic");
        edit.findViewById(R.id.id_float_add).performClick();
        TestSupport.tap(edit.findViewById(R.id.id_linear_next));
        waitUntil("the saved medications", edit::isFinishing, 15);
        JSONArray server = stored().getJSONArray("CM");
        assertEquals(hint, server.getJSONObject(0).getString("text"));
        // A picked hint is stored with a non-empty value, while a typed item is stored with its
        // text alone.
        assertFalse(server.getJSONObject(0).getString("value").isEmpty());
        assertEquals("Home-made tonic", server.getJSONObject(1).getString("text"));
        back(screen, edit);
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.id_recycler_view_chronic_medication)).getAdapter().getItemCount());
    }

    @Test
    public void bloodClottingDisorderIsPickedFromTheServersList() throws Exception {
        TestSupport.signIn("Lata Joshi");
        ActivityProfileEmergency screen = openOwn();
        ActivityProfileEmergencyEdit edit = editor(screen, R.id.id_button_edit_disorders);
        runListService(edit);
        RecyclerView list = edit.findViewById(R.id.id_recycler_view_types);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.id_image_info).isShown()) { // a disorder's info card closes on its Cancel
                TestSupport.tap(list.getChildAt(i).findViewById(R.id.id_image_info));
                Dialog card = ShadowDialog.getLatestDialog();
                TestSupport.tap(card.findViewById(R.id.id_text_cancel));
                assertFalse(card.isShowing());
                break;
            }
        }
        // Tapping the first row fills the edit field with that disorder's name.
        TestSupport.tap(list.getChildAt(0).findViewById(R.id.id_text));
        String picked = ((EditText) edit.findViewById(R.id.id_edit_type)).getText().toString();
        assertFalse(picked.isEmpty());
        edit.findViewById(R.id.id_button_submit).performClick();
        waitUntil("the saved disorder", edit::isFinishing, 15);
        assertEquals(picked, stored().getString("disorder"));
        back(screen, edit);
        assertEquals(picked, text(screen, R.id.id_text_disorders));
    }

    @Test
    public void notesAreSavedAndLeavingWithUnsavedChangesAsksFirst() throws Exception {
        TestSupport.signIn("Lata Joshi");
        ActivityProfileEmergency screen = openOwn();
        ActivityProfileEmergencyEdit edit = editor(screen, R.id.id_button_edit_details);
        ((EditText) edit.findViewById(R.id.id_edit_note)).setText("Allergic to penicillin");
        edit.findViewById(R.id.id_button_submit).performClick();
        waitUntil("the saved note", edit::isFinishing, 15);
        assertEquals("Allergic to penicillin", stored().getString("notes"));
        back(screen, edit);
        assertEquals("Allergic to penicillin", text(screen, R.id.id_edit_details));

        // an unchanged editor closes at once; a changed one asks: "No" drops the change, "Save" saves it
        ActivityProfileEmergencyEdit unchanged = editor(screen, R.id.id_button_edit_details);
        // With no change, back finishes at once without asking.
        unchanged.onBackPressed();
        assertTrue(unchanged.isFinishing());
        ActivityProfileEmergencyEdit dropped = editor(screen, R.id.id_button_edit_details);
        ((EditText) dropped.findViewById(R.id.id_edit_note)).setText("Changed once");
        dropped.onBackPressed();
        // With a change, back opens a prompt and the editor stays open until it is answered.
        assertFalse(dropped.isFinishing());
        confirm(false);
        assertTrue(dropped.isFinishing());
        // "No" finishes without setting a result intent, and the stored note stays as it was.
        assertNull(shadowOf(dropped).getResultIntent());
        assertEquals("Allergic to penicillin", stored().getString("notes"));
        ActivityProfileEmergencyEdit saved = editor(screen, R.id.id_button_edit_details);
        ((EditText) saved.findViewById(R.id.id_edit_note)).setText("Allergic to penicillin and sulfa");
        saved.onBackPressed();
        confirm(true);
        waitUntil("the note saved on leaving", saved::isFinishing, 15);
        assertEquals("Allergic to penicillin and sulfa", stored().getString("notes"));
    }

    @Test
    public void chatCommandOpensTheMatchingEditor() throws Exception {
        TestSupport.signIn("Lata Joshi");
        // Each pair maps an incoming "cmd" to the section the editor receives in "14"; only
        // command 4 also sets "17" to 1.
        int[][] commandToSection = {{3, 12}, {4, 12}, {5, 1}, {6, 3}, {7, 4}, {8, 5}, {9, 6}, {10, 8}, {11, 7}, {12, 9}, {13, 13}};
        for (int[] pair : commandToSection) {
            ActivityProfileEmergency screen = Robolectric.buildActivity(ActivityProfileEmergency.class,
                    new Intent().putExtra("cmd", pair[0])).setup().get();
            // peek leaves the start in place, so the next line can still take it.
            waitUntil("the editor of command " + pair[0], () -> shadowOf(screen).peekNextStartedActivityForResult() != null, 15);
            Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(ActivityProfileEmergencyEdit.class.getName(), opened.getComponent().getClassName());
            assertEquals("command " + pair[0], pair[1], opened.getIntExtra("14", 0));
            assertEquals(pair[0] == 4 ? 1 : 0, opened.getIntExtra("17", 0));
        }
        // 1 and 2 open the address and the contact dialog
        for (int cmd = 1; cmd <= 2; cmd++) {
            // Commands 1 and 2 open a dialog on the profile screen instead of starting an editor.
            Robolectric.buildActivity(ActivityProfileEmergency.class, new Intent().putExtra("cmd", cmd)).setup();
            int command = cmd;
            waitUntil("the dialog of command " + cmd, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(command == 1 ? R.id.id_edit_address : R.id.id_edit_number) != null, 15);
            // The dismissed dialog stays the latest one, but it fails the isShowing check, so the
            // next wait can only pass on the new dialog.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void bloodReportStatusShowsItsText() {
        TestSupport.server();
        // Statuses 2, 3 and 4 are checked against their card texts and dialog titles at the same
        // index.
        int[] statuses = {2, 3, 4};
        int[] cards = {R.string.string_text_blood_report_status_pending, R.string.string_text_blood_report_status_denied,
                R.string.string_text_blood_report_status_verified};
        int[] titles = {R.string.string_text_blood_report_uploaded_title, R.string.string_text_blood_report_denied_title,
                R.string.string_text_blood_report_verified_title};
        for (int i = 0; i < statuses.length; i++) {
            ModelEmergencyProfile saved = new ModelEmergencyProfile();
            saved.setName("Lata Joshi");
            saved.setGender("Female");
            saved.setBloodReport("report.pdf");
            saved.setBloodReportStatus(statuses[i]);
            // Every list is set, so the restored profile has all of its sections.
            saved.setArrayListAllergies(new ArrayList<>());
            saved.setArrayListSurgeries(new ArrayList<>());
            saved.setArrayListChronic(new ArrayList<>());
            saved.setArrayListMedications(new ArrayList<>());
            saved.setArrayListMedicines(new ArrayList<>());
            saved.setArrayListGenetic(new ArrayList<>());
            android.os.Bundle state = new android.os.Bundle();
            // The screen's saved state is stored under "S" followed by the activity's simple name.
            state.putParcelable("S" + ActivityProfileEmergency.class.getSimpleName(), saved);
            ActivityProfileEmergency screen = Robolectric.buildActivity(ActivityProfileEmergency.class)
                    .create(state).start().restoreInstanceState(state).postCreate(state).resume().visible().get();
            assertEquals(screen.getString(cards[i]), text(screen, R.id.id_text_blood_report));
            // Only the verified status (4) hides the blood-details edit control.
            assertEquals(statuses[i] == 4 ? View.GONE : View.VISIBLE, screen.findViewById(R.id.id_button_edit_blood_details).getVisibility());
            screen.findViewById(R.id.id_image_blood_report).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screen.getString(titles[i]), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_text_title)).getText().toString());
        }
    }
}
