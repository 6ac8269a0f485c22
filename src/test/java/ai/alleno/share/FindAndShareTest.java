/*
 * Drives the sharing flow across real screens under Robolectric: choose records or vitals, pick a
 * duration, find the recipient on the user search screen by a typed, scanned or spoken GHID,
 * confirm, then check the result screen and the server. Each screen launches the next one only as
 * an intent, so started() pulls that intent out of the previous activity and the test builds the
 * next activity from it; the steps must therefore run in order. user() changes the app's session,
 * so the person created last in a test acts as the sharer. The server side is checked with
 * TestSupport.call using the recipient's token. The other share tests reuse user, started, idle
 * and find.
 */
package ai.alleno.share;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

import ai.alleno.R;
import ai.alleno.TestSupport;
import ai.alleno.keys.AppAttributes;
import ai.alleno.models.ui.ModelShareRecords;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.ui.main.profile.ActivityProfileEmergency;
import ai.alleno.ui.main.share.ActivityRecordShareOperation;
import ai.alleno.ui.main.share.ActivitySearchUsers;
import ai.alleno.ui.main.share.ActivitySelectDuration;
import ai.alleno.ui.main.share.ActivitySelectVitals;
import ai.alleno.ui.main.vitals.ActivityCreateVitals;
import ai.alleno.utils.library.calendar.model.ModelDate;
import ai.alleno.utils.library.scanner.ActivityQrReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing records and vitals with a user found by GHID, and the ways of finding one. */
@RunWith(RobolectricTestRunner.class)
public class FindAndShareTest {

    /** A signed-up user: [token, uhid, name]. The app's session is whoever signed in last. */
    public static String[] user(String name) throws Exception {
        // Signing in makes this person the current session, so the header read on the next line is
        // already theirs.
        TestSupport.signIn(name);
        // Element 1 of the header pair is the value passed as the token to TestSupport.call
        // throughout these tests.
        String token = ClassSharedPreference.getInstance().getVolleyHeader()[1];
        // The profile is fetched with the new token because the GHID is known only to the server.
        String uhid = TestSupport.call("GET", "getuserprofile", token, null).getString("uhid");
        // the GHID the app keeps from the profile it loads after signing in
        RuntimeEnvironment.getApplication().getSharedPreferences("TC_ZINI_APPS", 0).edit().putString("uhid", uhid).commit();
        // The order is fixed: callers read [0] as the token and [1] as the GHID.
        return new String[]{token, uhid, name};
    }

    /**
     * Belongs to whoever user() signed in last, so a call made after a later user() acts as that
     * later person.
     */
    static String token() {
        return ClassSharedPreference.getInstance().getVolleyHeader()[1];
    }

    /**
     * Moves the main looper forward 100 ms so posted and slightly delayed UI work runs; polling
     * loops call it each time so virtual time keeps advancing.
     */
    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits for the app to start an activity of this type (skipping others, e.g. ones taken for a result). */
    static Intent started(Activity a, Class<?> type) {
        // A one-element array lets the polling lambda hand the match back out.
        Intent[] found = new Intent[1];
        TestSupport.waitUntil(type.getSimpleName() + " started", () -> {
            idle();
            // getNextStartedActivity removes each intent it returns, so non-matching intents seen
            // here are gone for later calls; once a match is stored the loop stops taking, which
            // leaves any later intents queued for the next started() call.
            for (Intent next = shadowOf(a).getNextStartedActivity(); next != null && found[0] == null; next = shadowOf(a).getNextStartedActivity()) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            // False keeps waitUntil polling, with the limit of 10 passed below.
            return found[0] != null;
        }, 10);
        // Never null on return: waitUntil only ends normally once the condition held.
        return found[0];
    }

    /**
     * Presses the positive button of the newest dialog; the cast fails if that dialog is not an
     * appcompat AlertDialog.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Types a GHID into the search screen and submits it; waits for the user's card. */
    public static void find(ActivitySearchUsers search, String uhid) {
        ((EditText) search.findViewById(R.id.id_edit_search)).setText(uhid);
        TestSupport.tap(search.findViewById(R.id.id_image_submit));
        // The card only becomes visible after the lookup answers with a user, so this doubles as
        // waiting for the network call.
        TestSupport.waitUntil("user card", () -> search.findViewById(R.id.id_frame_user).getVisibility() == View.VISIBLE, 10);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void shareRecordsWithAUserForFifteenDays() throws Exception {
        // The recipient is created first and the sharer second, so the session below is the
        // sharer's.
        String[] friend = user("Ravi Kumar");
        user("Meera Nair");
        // The record is made through the API as the sharer, and only its id is kept to put in the
        // model.
        int record = TestSupport.call("POST", "postnewhealthcarerecord", token(), new JSONObject()
                .put("hospital", new JSONObject().put("fullName", "City Clinic")).put("typeOfVisit", "1").put("typeOfReport", "1")
                .put("visitTimeStamp", "01/12/2026").put("doctorName", "Dr Rao").put("note", "")).getInt("id");
        ModelShareRecords model = new ModelShareRecords();
        // The model holds record ids as longs, hence the cast from the int id.
        model.setArrayList(new ArrayList<>(Arrays.asList((long) record)));
        ActivitySelectDuration duration = Robolectric.buildActivity(ActivitySelectDuration.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivitySelectDuration.class).putExtra("14", 1).putExtra("13", model)).setup().get();
        // The third radio button selects 15 days, which the submit label then ends with.
        duration.findViewById(R.id.id_radio_button_three).performClick();
        assertTrue(text(duration, R.id.id_button_submit).endsWith(" 15 days"));
        duration.findViewById(R.id.id_button_submit).performClick();

        // Built from the intent the duration screen launched, so the search screen receives the
        // model with the chosen days.
        ActivitySearchUsers search = Robolectric.buildActivity(ActivitySearchUsers.class, started(duration, ActivitySearchUsers.class)).setup().get();
        assertTrue(text(search, R.id.id_text_url).startsWith("https://app.example/app/sharedrecord/"));
        // friend[1] is the recipient's GHID.
        find(search, friend[1]);
        assertEquals("Ravi Kumar", text(search, R.id.id_text_name));
        TestSupport.tap(search.findViewById(R.id.id_button_submit));
        // Sharing waits for the confirmation dialog; only after the positive press is the result
        // screen started.
        confirm();
        Activity done = Robolectric.buildActivity(ActivityRecordShareOperation.class, started(search, ActivityRecordShareOperation.class)).setup().get();
        assertEquals("Now, Ravi Kumar can access your Records for 15 days", text(done, R.id.id_text_sub));
        // Checked with the recipient's token: their list of records shared with them names the
        // sharer.
        JSONObject withFriend = TestSupport.call("POST", "getsharerecordswithmev2/0/10", friend[0], new JSONObject().put("searchBy", ""));
        assertEquals("Meera Nair", withFriend.getJSONArray("records").getJSONObject(0).getString("name"));
    }

    /**
     * Opens the vital entry screen with its extras, types one value and saves; the screen
     * finishing is taken as the sign that the save completed.
     */
    static void recordPulse(String value) {
        ActivityCreateVitals create = Robolectric.buildActivity(ActivityCreateVitals.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityCreateVitals.class).putExtra("14", 1).putExtra("17", 2)).setup().get();
        ((EditText) create.findViewById(R.id.id_edit_one)).setText(value);
        create.findViewById(R.id.id_button_save).performClick();
        TestSupport.waitUntil("vital saved", create::isFinishing, 10);
    }

    @Test
    public void shareSelectedVitalsBetweenDates() throws Exception {
        String[] friend = user("Anil Das");
        user("Sita Iyer");
        // Exactly one pulse entry exists, so the selection list below should have exactly one row.
        recordPulse("76");
        ActivitySelectVitals select = Robolectric.buildActivity(ActivitySelectVitals.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivitySelectVitals.class).putExtra("14", 3)).setup().get();
        RecyclerView list = select.findViewById(R.id.id_recycler_view);
        TestSupport.waitUntil("vitals to choose", () -> {
            idle();
            return list.getChildCount() == 1;
        }, 10);
        // Row 0 is the only row, and its checkbox label names the vital.
        CheckBox pulse = list.getChildAt(0).findViewById(R.id.id_checkbox);
        assertEquals("Pulse", pulse.getText().toString());
        pulse.performClick();
        // Submit appears only once at least one vital is checked.
        assertEquals(View.VISIBLE, select.findViewById(R.id.id_button_submit).getVisibility());
        // "between dates" opens the range calendar, bounded by the first and last day with vitals
        select.findViewById(R.id.id_radio_button_two).performClick();
        // The range calendar is started for a result, and its intent carries the bounds; maxY must
        // equal the current year because the only vital is from today.
        ShadowActivity.IntentForResult range = shadowOf(select).getNextStartedActivityForResult();
        LocalDate today = LocalDate.now();
        assertEquals(today.getYear(), range.intent.getIntExtra("maxY", 0));
        // Today is returned as both ends, giving a one-day range; the month is passed as
        // getMonthValue() minus 1, as ModelDate is built here.
        shadowOf(select).receiveResult(range.intent, Activity.RESULT_OK, new Intent()
                .putExtra("do", new ModelDate(today.getDayOfMonth(), today.getMonthValue() - 1, today.getYear()))
                .putExtra("dt", new ModelDate(today.getDayOfMonth(), today.getMonthValue() - 1, today.getYear())));
        select.findViewById(R.id.id_button_submit).performClick();

        ActivitySelectDuration duration = Robolectric.buildActivity(ActivitySelectDuration.class, started(select, ActivitySelectDuration.class)).setup().get();
        // For vitals the duration screen starts on 7 days and the test keeps that default.
        assertTrue(text(duration, R.id.id_button_submit).endsWith(" 7 days"));
        duration.findViewById(R.id.id_button_submit).performClick();
        ActivitySearchUsers search = Robolectric.buildActivity(ActivitySearchUsers.class, started(duration, ActivitySearchUsers.class)).setup().get();
        find(search, friend[1]);
        // Tapping the user row itself also leads to the share confirmation, unlike the records
        // test, which used the submit button.
        TestSupport.tap(search.findViewById(R.id.id_linear_parent));
        confirm();
        Activity done = Robolectric.buildActivity(ActivityRecordShareOperation.class, started(search, ActivityRecordShareOperation.class)).setup().get();
        assertEquals("Now, Anil Das can access your Vitals for 7 days", text(done, R.id.id_text_sub));
        // Read from the recipient's side; the first entry is the share just made.
        JSONObject share = TestSupport.call("POST", "getvitalsharedwithme/0/10", friend[0], new JSONObject().put("searchBy", ""))
                .getJSONArray("data").getJSONObject(0);
        assertEquals(2, share.getInt("shareType"));
        // Matches the tag that SharedListsTest also uses when it posts and shares a vital.
        assertEquals("4", share.getString("attributes"));
    }

    @Test
    public void findAUserByGhidAndOpenTheirEmergencyProfile() throws Exception {
        String[] friend = user("Kiran Shah");
        user("Leela Menon");
        // Opened with no extras, so tapping the found user opens their emergency profile instead
        // of sharing.
        ActivitySearchUsers search = Robolectric.buildActivity(ActivitySearchUsers.class).setup().get();
        find(search, friend[1]);
        assertEquals("GHID : " + friend[1], text(search, R.id.id_text_uhid));
        TestSupport.tap(search.findViewById(R.id.id_linear_parent));
        // The profile screen receives the GHID under key "1".
        assertEquals(friend[1], started(search, ActivityProfileEmergency.class).getStringExtra("1"));
        // the search ranks them among the frequently searched
        ActivitySearchUsers again = Robolectric.buildActivity(ActivitySearchUsers.class).setup().get();
        // A fresh search screen lists recent or frequent users; one lookup was made, so one row is
        // expected.
        RecyclerView recent = again.findViewById(R.id.id_recycler_view);
        TestSupport.waitUntil("recent users", () -> {
            idle();
            return recent.getChildCount() == 1;
        }, 10);
        assertEquals("Kiran Shah", ((TextView) recent.getChildAt(0).findViewById(R.id.id_text_name)).getText().toString());
    }

    @Test
    public void ghidSearchRules() throws Exception {
        String[] me = user("Uma Pillai");
        ActivitySearchUsers search = Robolectric.buildActivity(ActivitySearchUsers.class).setup().get();
        // The same field is reused for each case, so every step replaces the previous text.
        EditText field = search.findViewById(R.id.id_edit_search);
        // shorter than 16 characters: the format error, no lookup
        field.setText("ABCD1234");
        search.findViewById(R.id.id_image_submit).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.id_text_error_search).getVisibility());
        // characters other than letters and digits are refused
        field.setText("ABCD-1234-EFGH-5");
        search.findViewById(R.id.id_image_submit).performClick();
        // haveSpecialChar is read straight from the activity, since the check leaves no visible
        // mark the test relies on.
        assertTrue(search.haveSpecialChar);
        // one's own GHID is refused before any lookup
        field.setText(me[1]);
        search.findViewById(R.id.id_image_submit).performClick();
        // This refusal shows as a toast, not as the field error used for the format case.
        assertEquals("This GHID belongs to You, you cannot use this here.", ShadowToast.getTextOfLatestToast());
        // a well-formed GHID nobody has: not found, no card
        field.setText("ZZZZZZZZZZZZZZZZ");
        search.findViewById(R.id.id_image_submit).performClick();
        // The progress bar hiding marks the lookup as answered; only then is the card's GONE state
        // meaningful.
        TestSupport.waitUntil("lookup answered", () -> {
            idle();
            return search.findViewById(R.id.id_progress_bar).getVisibility() != View.VISIBLE;
        }, 10);
        assertEquals(View.GONE, search.findViewById(R.id.id_frame_user).getVisibility());
    }

    @Test
    public void scanAGhidQrCode() throws Exception {
        String[] friend = user("Devi Rao");
        user("Arun Bose");
        // With both permissions granted the screen can open the scanner at once rather than asking
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Started in QR mode, the search screen launches the reader for a result as soon as it is
        // set up.
        ActivitySearchUsers search = Robolectric.buildActivity(ActivitySearchUsers.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivitySearchUsers.class).putExtra("14", ActivitySearchUsers.ACTION_QR_READER)).setup().get();
        ShadowActivity.IntentForResult scan = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(ActivityQrReader.class.getName(), scan.intent.getComponent().getClassName());
        // the reader returns the first code its detector reads to the screen that asked for it
        org.robolectric.android.controller.ActivityController<ActivityQrReader> reader = Robolectric.buildActivity(ActivityQrReader.class, scan.intent);
        // The calling activity must be set before setup so the reader's result is addressed to the
        // search screen.
        shadowOf(reader.get()).setCallingActivity(search.getComponentName());
        reader.setup();
        // onCodeRead is private; calling it through reflection stands for the detector reading a
        // code.
        java.lang.reflect.Method read = ActivityQrReader.class.getDeclaredMethod("onCodeRead", String.class);
        read.setAccessible(true);
        // The payload is the emergency deep-link prefix followed by the GHID, the form the search
        // screen parses.
        read.invoke(reader.get(), AppAttributes.DEEP_URL_EMERGENCY_GHID + friend[1]);
        idle();
        assertTrue(reader.get().isFinishing());
        // Robolectric does not deliver results between activities, so the reader's code and intent
        // are passed back by hand.
        shadowOf(search).receiveResult(scan.intent, shadowOf(reader.get()).getResultCode(), shadowOf(reader.get()).getResultIntent());
        TestSupport.waitUntil("user card", () -> search.findViewById(R.id.id_frame_user).getVisibility() == View.VISIBLE, 10);
        assertEquals("Devi Rao", text(search, R.id.id_text_name));
    }

    @Test
    public void voiceFillsTheSearchAndFacialSearchIsComing() throws Exception {
        user("Nina Roy");
        // Audio permission is granted so the voice button starts recognition directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // a speech app is installed, so the voice button shows
        android.content.pm.ResolveInfo speechApp = new android.content.pm.ResolveInfo();
        speechApp.activityInfo = new android.content.pm.ActivityInfo();
        speechApp.activityInfo.packageName = "com.example.speech";
        speechApp.activityInfo.name = "Recognizer";
        // Registering a handler for the speech intent makes the package manager report a
        // recogniser, which is what lets the voice button show.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), speechApp);
        ActivitySearchUsers search = Robolectric.buildActivity(ActivitySearchUsers.class).setup().get();
        TestSupport.tap(search.findViewById(R.id.id_image_voice));
        ShadowActivity.IntentForResult speech = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        // Two recognised phrases are returned; the screen appends each followed by a space, giving
        // "ABCD EFGH ".
        shadowOf(search).receiveResult(speech.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("ABCD", "EFGH"))));
        assertEquals("ABCD EFGH ", text(search, R.id.id_edit_search));

        // The facial-search button only shows an information dialog.
        TestSupport.tap(search.findViewById(R.id.id_image_facial));
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("This Feature will be added Soon", ((TextView) info.findViewById(R.id.id_text_description)).getText().toString());
    }
}
