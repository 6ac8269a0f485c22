/*
 * Robolectric tests that drive the profile screens end to end against the server that TestSupport
 * calls. Each test signs a user in and opens ActivityProfilePublic. It then follows each started
 * intent by building the next screen (ActivityMyAccount, ActivityProfilePublicEdit) from the
 * intent the previous screen started, so extras pass along as they would in the app. Results are
 * checked in the views and again in what the server returns from getuserprofile. The helpers keep
 * no state of their own, but the started-intent queues, ShadowDialog's record of dialogs and the
 * main looper are shared by the whole test. Because of that, choose, startedServices and
 * savingShown read whatever those hold at the moment they are called.
 */
package ai.alleno.profile;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import ai.alleno.ui.common.ActivityViewImage;
import ai.alleno.ui.main.profile.ActivityMyAccount;
import ai.alleno.ui.main.profile.ActivityProfilePublicEdit;
import ai.alleno.utils.library.tracker.ActivityCustomCamera;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import ai.alleno.R;
import ai.alleno.TestSupport;
import ai.alleno.keys.AppAttributes;
import ai.alleno.services.get.ServiceProfile;
import ai.alleno.services.get.ServiceUtilityList;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.ui.main.profile.ActivityProfilePublic;
import ai.alleno.ui.main.share.ActivitySearchUsers;
import ai.alleno.utils.helpers.StoragePath;

import static ai.alleno.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My profile with its GHID QR, my account, e-mail verification and the profile editor. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePublicTest {

    /**
     * Copies the bitmap into one ARGB int array, row after row with stride w, and hands it to
     * ZXing's QR reader in pure-barcode mode. It returns the decoded text. A bitmap with no
     * readable code makes decode throw, which fails the calling test.
     */
    private static String decodeQr(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // One int per pixel: a 200 by 200 code needs 40000 entries, and getPixels with stride w
        // writes each row straight after the previous one.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // the image is the code alone, as generated: read it as such (finding the code in a picture fails for some contents)
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /**
     * setup runs create, start and resume. The GHID bar is not filled by the time setup returns,
     * so this waits until it has text, and callers can read the GHID and name at once.
     */
    private static ActivityProfilePublic openMyProfile() {
        ActivityProfilePublic profile = Robolectric.buildActivity(ActivityProfilePublic.class).setup().get();
        TextView bar = profile.findViewById(R.id.id_text_bar);
        waitUntil("the GHID on my profile", () -> bar.getText().length() > 0, 15);
        return profile;
    }

    @Test
    public void myProfileShowsGhidAndAQrThatTheAppsScannerAccepts() throws Exception {
        TestSupport.signIn("Meera Iyer");
        Application app = RuntimeEnvironment.getApplication();
        // Storage and camera grants are given up front, so the download, share and scanner steps
        // below act directly rather than stopping at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        ActivityProfilePublic profile = openMyProfile();
        String uhid = ClassSharedPreference.getInstance().getUHID();
        // The bar splits the stored UHID into four groups of four joined by " - ". For example,
        // 1234567890123456 shows as "1234 - 5678 - 9012 - 3456". The UHID must be at least 16
        // characters long, or substring throws.
        assertEquals(uhid.substring(0, 4) + " - " + uhid.substring(4, 8) + " - " + uhid.substring(8, 12) + " - " + uhid.substring(12, 16),
                ((TextView) profile.findViewById(R.id.id_text_bar)).getText().toString());
        assertEquals("Meera Iyer", ((TextView) profile.findViewById(R.id.id_text_name)).getText().toString());

        // the QR holds the GHID link and is saved as Zini/Extra/Health_<GHID>.jpg; copy puts the GHID on the clipboard
        Bitmap qr = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.id_image_bar)).getDrawable()).getBitmap();
        // The QR image is read from the ImageView's BitmapDrawable, so the code must be set as a
        // bitmap drawable, or the cast above throws.
        String link = decodeQr(qr);
        // The link is the deep-URL constant followed by the bare UHID, without the dashes the bar
        // shows.
        assertEquals(AppAttributes.DEEP_URL_EMERGENCY_GHID + uhid, link);
        // createFileForExtra yields the same path the download button writes to. delete must
        // return true, so the file already exists once the profile has shown. Removing it lets the
        // length check after the click prove that the click wrote it again.
        File saved = new StoragePath().createFileForExtra(profile, "Health_" + uhid + ".jpg");
        assertTrue(saved.delete());
        profile.findViewById(R.id.id_button_download).performClick();
        assertTrue(saved.length() > 0);
        profile.findViewById(R.id.id_button_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the bare UHID on the clipboard, not the dashed text from the bar.
        assertEquals(uhid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        profile.findViewById(R.id.id_button_share).performClick();
        // Idling the main looper lets the share sheet's fragment transaction commit before the
        // fragment list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(profile.getSupportFragmentManager().getFragments().isEmpty());

        // another user scans the code with the app's own scanner and gets this user's card
        TestSupport.signIn("Ravi Das");
        // ServiceProfile is run by hand on the test thread for the second user, so the stored
        // profile belongs to that user before the search screen opens.
        Robolectric.buildIntentService(ServiceProfile.class, new Intent()).handleIntent();
        ActivitySearchUsers search = Robolectric.buildActivity(ActivitySearchUsers.class).setup().get();
        // The QR click handler is called directly. The scanner it starts for a result is then
        // answered by hand with the decoded link, which stands for a real scan.
        search.onClickQR(null);
        ShadowActivity.IntentForResult scan = shadowOf(search).getNextStartedActivityForResult();
        shadowOf(search).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("17", link));
        TextView found = search.findViewById(R.id.id_text_uhid);
        // The card is filled after a server lookup, so the test waits until the UHID field shows
        // the first user's UHID.
        waitUntil("the scanned user's card", () -> found.getText().toString().contains(uhid), 15);
    }

    private static String token() {
        // Takes the second header credential and strips its "Bearer " prefix, because
        // TestSupport.call takes the bare token. The header list must have at least two entries.
        return ClassSharedPreference.getInstance().getHeaderCredentials().get(1).getValue().substring("Bearer ".length());
    }

    /** Taps an entry of the list dialog on top. */
    private static void choose(int which) {
        // The dialog on top must be an appcompat AlertDialog, or the cast throws. The item view is
        // built from the adapter so the click carries a real row.
        ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        // Idling runs the click's follow-up work posted to the main thread, such as starting the
        // chosen picker.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drains the activity's started-service queue in start order, keeping only class names. Each
     * call consumes what it reads, so a second call sees only services started after the first.
     */
    private static java.util.List<String> startedServices(Activity a) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (Intent i; (i = shadowOf(a).getNextStartedService()) != null; ) names.add(i.getComponent().getClassName());
        return names;
    }

    /**
     * Pops the next started activity and asserts its class. If nothing was started, next is null
     * and the call throws. The returned intent is used to build the next screen, so its extras
     * reach it.
     */
    private static Intent nextStarted(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void myAccountEditSavesPhotoNameEmailAndTheOtherScreensRefresh() throws Exception {
        // signIn returns the mobile number. The tests put it into e-mail addresses so that each
        // run's addresses are distinct.
        String mobile = TestSupport.signIn("Anil Kumar");
        // an e-mail on file, which the edit below replaces in one change, as a paste does
        TestSupport.call("PUT", "putuseremail", token(), new JSONObject().put("email", "old" + mobile + "@mail.example"));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        // The controller is kept so the profile screen can be taken through its lifecycle again
        // later in the test.
        ActivityController<ActivityProfilePublic> profileScreen = Robolectric.buildActivity(ActivityProfilePublic.class).setup();
        ActivityProfilePublic profile = profileScreen.get();
        TextView bar = profile.findViewById(R.id.id_text_bar);
        waitUntil("my profile", () -> bar.getText().length() > 0, 15);

        // The menu opens my account with the profile
        shadowOf(profile).clickMenuItem(R.id.id_menu_my_account);
        ActivityController<ActivityMyAccount> accountScreen = Robolectric.buildActivity(ActivityMyAccount.class,
                nextStarted(profile, ActivityMyAccount.class)).setup();
        ActivityMyAccount account = accountScreen.get();
        assertEquals("Anil Kumar", ((TextView) account.findViewById(R.id.id_text_name)).getText().toString());
        // The account screen shows the mobile number with a "+91 - " prefix.
        assertEquals("+91 - " + mobile, ((TextView) account.findViewById(R.id.id_text_contact)).getText().toString());
        // The assertion expects the male gender string for this newly signed-in user before any
        // edit.
        assertEquals(account.getString(R.string.string_text_gender_male), ((TextView) account.findViewById(R.id.id_text_gender)).getText().toString());

        // Edit; a gallery picture goes through the confirm screen, then name, e-mail and gender change
        account.findViewById(R.id.id_button_edit).performClick();
        ActivityProfilePublicEdit edit = Robolectric.buildActivity(ActivityProfilePublicEdit.class,
                nextStarted(account, ActivityProfilePublicEdit.class)).setup().get();
        // the date of birth's picker says so, and a touch on it opens the calendar
        assertEquals(edit.getString(R.string.layout_word_pick_date), TestSupport.shownText(edit.getWindow().getDecorView(), R.id.id_text_word_date));
        // TestSupport.tap is used rather than performClick because the date picker reacts to a
        // touch.
        TestSupport.tap(edit.findViewById(R.id.id_image_arrow_date));
        // Only the calendar's class is checked. No result is fed back, so the date stays
        // unchanged.
        assertEquals("ai.alleno.utils.library.calendar.ActivityCalenderSingle", shadowOf(edit).getNextStartedActivityForResult().intent.getComponent().getClassName());
        edit.findViewById(R.id.id_image).performClick();
        // The second entry of the photo's list dialog starts the gallery pick that is read just
        // below.
        choose(1);
        ShadowActivity.IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
        // A real 64 by 64 red PNG is written into the cache, so the Uri returned as the gallery
        // result points at a readable image.
        File picked = new File(app.getCacheDir(), "picked.png");
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // A picked picture does not go straight into the form. The editor first starts
        // ActivityCustomCamera for a result.
        ShadowActivity.IntentForResult confirm = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(ActivityCustomCamera.class.getName(), confirm.intent.getComponent().getClassName());
        // The confirm result sends back the same string extra that the editor passed out, which
        // accepts the picture unchanged.
        shadowOf(edit).receiveResult(confirm.intent, Activity.RESULT_OK, new Intent().putExtra("15", confirm.intent.getStringExtra("15")));
        ((EditText) edit.findViewById(R.id.id_edit_name)).setText("Anil K Sharma");
        ((EditText) edit.findViewById(R.id.id_edit_email)).setText("anil" + mobile + "@mail.example");
        ((RadioButton) edit.findViewById(R.id.id_radio_button_female)).setChecked(true);
        edit.findViewById(R.id.id_button_submit).performClick();
        // Submit saves in the background and finishes the editor only on success, so isFinishing
        // marks the end of the save.
        waitUntil("the saved profile", edit::isFinishing, 20);
        // A successful save also starts ServiceProfile, which refreshes the stored profile for the
        // screens below.
        assertTrue(startedServices(edit).contains(ServiceProfile.class.getName()));

        JSONObject stored = TestSupport.call("GET", "getuserprofile", token(), null);
        assertEquals("Anil K Sharma", stored.getString("name"));
        assertEquals("anil" + mobile + "@mail.example", stored.getString("email"));
        // Gender 2 is what the server holds after the female radio button was checked above.
        assertEquals(2, stored.getInt("gender"));
        String pic = stored.getString("profilePic");
        // A non-empty profilePic shows that the picked photo was uploaded along with the other
        // fields.
        assertFalse(pic.isEmpty());

        // the other screens show the change when they come back
        accountScreen.pause().stop().restart().start().resume();
        assertEquals("Anil K Sharma", ((TextView) account.findViewById(R.id.id_text_name)).getText().toString());
        assertEquals(account.getString(R.string.string_text_gender_female), ((TextView) account.findViewById(R.id.id_text_gender)).getText().toString());
        profileScreen.pause().stop().restart().start().resume();
        assertEquals("Anil K Sharma", ((TextView) profile.findViewById(R.id.id_text_name)).getText().toString());

        // A new profile screen opens the photo full size
        ActivityProfilePublic again = openMyProfile();
        again.findViewById(R.id.id_image_user).performClick();
        Intent full = shadowOf(again).getNextStartedActivity();
        // Clicking the user's picture starts ActivityViewImage.
        assertEquals(ActivityViewImage.class.getName(), full.getComponent().getClassName());
    }

    /** After a turn an untouched e-mail stays verified, a refused one is sent again; an invalid one stops SUBMIT and Save on Back; Save on Back saves as SUBMIT does. */
    @Test
    public void theEditorSavesOnlyWhatPassesItsChecks() throws Exception {
        // A first user claims an address, which the second user tries to take later so that the
        // server refuses it.
        String taken = "kavya" + TestSupport.signIn("Kavya Iyer") + "@mail.example";
        TestSupport.call("PUT", "putuseremail", token(), new JSONObject().put("email", taken));
        String mobile = TestSupport.signIn("Meenakshi Rao");
        TestSupport.call("PUT", "putuseremail", token(), new JSONObject().put("email", "meena" + mobile + "@mail.example"));
        // The second user's e-mail is marked verified on the server, so the first check can show
        // that an untouched, verified e-mail stays verified after a resave.
        TestSupport.server().verifyEmail(token());
        ActivityProfilePublic profile = openMyProfile();
        shadowOf(profile).clickMenuItem(R.id.id_menu_my_account);
        ActivityController<ActivityMyAccount> accountScreen = Robolectric.buildActivity(ActivityMyAccount.class,
                nextStarted(profile, ActivityMyAccount.class)).setup();
        ActivityMyAccount account = accountScreen.get();
        account.findViewById(R.id.id_button_edit).performClick();
        ActivityController<ActivityProfilePublicEdit> editor = Robolectric.buildActivity(ActivityProfilePublicEdit.class,
                nextStarted(account, ActivityProfilePublicEdit.class)).setup();
        // recreate stands for a screen turn, tearing the editor down and rebuilding it before
        // SUBMIT.
        editor.recreate();
        TestSupport.tap(editor.get().findViewById(R.id.id_button_submit));
        waitUntil("the saved profile", editor.get()::isFinishing, 20);
        accountScreen.pause().stop().restart().start().resume();
        // The hidden Verify button on the restarted account screen shows that the e-mail kept its
        // verified state.
        assertFalse(account.findViewById(R.id.id_button_verify).isShown());

        account.findViewById(R.id.id_button_edit).performClick();
        editor = Robolectric.buildActivity(ActivityProfilePublicEdit.class, nextStarted(account, ActivityProfilePublicEdit.class)).setup();
        ((EditText) editor.get().findViewById(R.id.id_edit_email)).setText(taken);
        TestSupport.tap(editor.get().findViewById(R.id.id_button_submit));
        // A refused e-mail does not finish the editor. The e-mail field is marked selected
        // instead, which the test waits for.
        waitUntil("the refused e-mail", editor.get().findViewById(R.id.id_edit_email)::isSelected, 20);
        ActivityProfilePublicEdit edit = editor.recreate().get();
        TestSupport.tap(edit.findViewById(R.id.id_button_submit));
        // After a recreate the typed address is still there, so a second SUBMIT is refused in the
        // same way and the editor stays open.
        waitUntil("the e-mail refused again", edit.findViewById(R.id.id_edit_email)::isSelected, 20);
        assertFalse(edit.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5)); // the message over SUBMIT goes
        ((EditText) edit.findViewById(R.id.id_edit_name)).setText("Meenakshi R");
        ((EditText) edit.findViewById(R.id.id_edit_email)).setText("meenakshi@");
        // Progress dialogs shown so far in this test. Each save shows one, so an unchanged count
        // later proves that no save began.
        long saving = savingShown();
        TestSupport.tap(edit.findViewById(R.id.id_button_submit));
        // "meenakshi@" is rejected on the device with a toast, before any request is made.
        assertEquals(edit.getString(R.string.string_message_email_incorrect), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        edit.onBackPressed();
        // Back asks whether to save. The positive button saves, and it applies the same e-mail
        // check as SUBMIT.
        TestSupport.tap(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertEquals(saving, savingShown()); // neither started saving
        assertFalse(edit.isFinishing());
        ((EditText) edit.findViewById(R.id.id_edit_email)).setText("meenakshi" + mobile + "@mail.example");
        edit.onBackPressed();
        TestSupport.tap(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        // With a valid address, Save on Back ends like SUBMIT: the editor finishes once the server
        // has stored the profile.
        waitUntil("the saved profile", edit::isFinishing, 20);
        JSONObject stored = TestSupport.call("GET", "getuserprofile", token(), null);
        assertEquals("Meenakshi R", stored.getString("name"));
        assertEquals("meenakshi" + mobile + "@mail.example", stored.getString("email"));
    }

    /** For a user registered without an e-mail: after a turn, a new name is saved and no e-mail is sent. */
    @Test
    public void anEditorWithNoEmailSavesTheNameAfterATurn() throws Exception {
        TestSupport.signIn("Farhan Ali");
        // The recreate comes before any edit, so the editor must rebuild correctly for a user who
        // has no e-mail on file.
        ActivityProfilePublicEdit edit = openEditor().recreate().get();
        ((EditText) edit.findViewById(R.id.id_edit_name)).setText("Farhan A");
        TestSupport.tap(edit.findViewById(R.id.id_button_submit));
        waitUntil("the saved profile", edit::isFinishing, 20);
        assertEquals("Farhan A", TestSupport.call("GET", "getuserprofile", token(), null).getString("name"));
    }

    /** With no e-mail on file: an address typed and emptied again after a refused street is not sent; the street is saved. */
    @Test
    public void anEmptiedEmailIsNotSentAfterARefusedAddress() throws Exception {
        String mobile = TestSupport.signIn("Nandini Rao");
        // openEditor already ran setup, so get returns the live editor without building it again.
        ActivityProfilePublicEdit edit = openEditor().get();
        ((EditText) edit.findViewById(R.id.id_edit_email)).setText("nandini" + mobile + "@mail.example");
        ((EditText) edit.findViewById(R.id.id_edit_address)).setText("5 Park Street");
        ((EditText) edit.findViewById(R.id.id_text_city)).setText("Kolkata");
        ((EditText) edit.findViewById(R.id.id_text_country)).setText("IN");
        TestSupport.tap(edit.findViewById(R.id.id_button_submit));
        // A count of 0 means no progress dialog has been shown in this test at all, so the check
        // is absolute rather than relative.
        assertEquals(0, savingShown()); // the country is too short
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5)); // its bar goes
        ((EditText) edit.findViewById(R.id.id_edit_email)).setText("");
        ((EditText) edit.findViewById(R.id.id_text_country)).setText("India");
        TestSupport.tap(edit.findViewById(R.id.id_button_submit));
        waitUntil("the saved profile", edit::isFinishing, 20);
        JSONObject stored = TestSupport.call("GET", "getuserprofile", token(), null);
        // The server still holds an empty e-mail, while the street from the same save was stored.
        assertEquals("", stored.getString("email"));
        assertEquals("5 Park Street", stored.getJSONObject("address").getString("streetName"));
    }

    /** My Profile -> My Account -> EDIT PROFILE: the editor, set up. */
    private static ActivityController<ActivityProfilePublicEdit> openEditor() {
        // Follows the menu into my account and then EDIT PROFILE, building each screen from the
        // intent the previous one started.
        ActivityProfilePublic profile = openMyProfile();
        shadowOf(profile).clickMenuItem(R.id.id_menu_my_account);
        ActivityMyAccount account = Robolectric.buildActivity(ActivityMyAccount.class, nextStarted(profile, ActivityMyAccount.class)).setup().get();
        account.findViewById(R.id.id_button_edit).performClick();
        return Robolectric.buildActivity(ActivityProfilePublicEdit.class, nextStarted(account, ActivityProfilePublicEdit.class)).setup();
    }

    /** How often a "please wait" spinner has shown: each save starts with one. */
    private static long savingShown() {
        // Counts every ProgressDialog that ShadowDialog has recorded as shown in this test,
        // including dismissed ones. The value only grows, so callers compare it before and after
        // an action.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof android.app.ProgressDialog).count();
    }

    /** For a doctor: the editor opens with the doctor-type list from the server and the doctor's own type. */
    @Test
    public void doctorsEditorLoadsTheDoctorTypes() throws Exception {
        TestSupport.signIn("Dr Ravi Shah");
        // The user is made a doctor with doctorType "2" on the server before the editor opens, so
        // the editor loads the type list.
        TestSupport.call("PUT", "putuserupdateprofile", token(), new JSONObject().put("isDoctor", true).put("doctorType", "2"));
        ActivityProfilePublicEdit edit = openEditor().get();
        Intent list;
        // Skips other started services until the ServiceUtilityList start. If the queue empties
        // first, getNextStartedService returns null and the loop throws, failing the test.
        do {
            list = shadowOf(edit).getNextStartedService();
        } while (!list.getComponent().getClassName().equals(ServiceUtilityList.class.getName()));
        // Started services are only recorded under Robolectric, so the list service is run by hand
        // with the editor's own intent.
        Robolectric.buildIntentService(ServiceUtilityList.class, list).create().handleIntent();
        // The list's answer is posted to the main looper, so idling delivers it to the editor
        // before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(((androidx.recyclerview.widget.RecyclerView) edit.findViewById(R.id.id_recycler_view_types)).getAdapter().getItemCount() > 1);
        // The type field is expected to show the name the server's list gives for doctorType "2".
        assertEquals("Cardiologist", ((EditText) edit.findViewById(R.id.id_edit_type)).getText().toString());
    }

    @Test
    public void unverifiedEmailIsVerifiedFromMyAccount() throws Exception {
        String mobile = TestSupport.signIn("Nisha Roy");
        TestSupport.call("PUT", "putuseremail", token(), new JSONObject().put("email", "nisha" + mobile + "@mail.example"));
        ActivityProfilePublic profile = openMyProfile();
        shadowOf(profile).clickMenuItem(R.id.id_menu_my_account);
        ActivityMyAccount account = Robolectric.buildActivity(ActivityMyAccount.class, nextStarted(profile, ActivityMyAccount.class)).setup().get();
        assertEquals("nisha" + mobile + "@mail.example", ((TextView) account.findViewById(R.id.id_text_email)).getText().toString());
        View verify = account.findViewById(R.id.id_button_verify);
        // Verify is offered only while the e-mail on file is unverified.
        assertTrue(verify.isShown());
        verify.performClick();
        // The button hides once the verification request is answered.
        waitUntil("the verification request", () -> !verify.isShown(), 15);
        // Sending the request does not activate the address. The server still reports
        // emailActivationStatus as false.
        assertFalse(TestSupport.call("GET", "getuserprofile", token(), null).getBoolean("emailActivationStatus"));
    }
}
