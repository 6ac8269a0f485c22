/*
 * Robolectric tests that drive the settings screens, launcher shortcuts, the contact form, the
 * referral screen and the web pages against the server reached through TestSupport, after signing
 * a user in with helpers statically imported from ChatAssessmentTest. Each test builds activities
 * with Robolectric, clicks their views, then checks the outcome in up to three places: shared
 * preferences, the local databases, and the server itself through TestSupport.call with the
 * session token. Server answers arrive off the main thread, so tests wait on real time with
 * TestSupport.waitUntil or settle, while idle only advances the main looper's clock for work the
 * screens post with a delay.
 */
package ai.alleno.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.List;

import ai.alleno.R;
import ai.alleno.TestSupport;
import ai.alleno.database.DBDownloadingFiles;
import ai.alleno.database.DBMonster;
import ai.alleno.models.ui.records.ModelAttachment;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.ui.common.ActivityContactUs;
import ai.alleno.ui.common.ActivityReferral;
import ai.alleno.ui.common.ActivityWebView;
import ai.alleno.ui.common.settings.ActivitySettingChild;
import ai.alleno.ui.common.settings.ActivitySettingParent;
import ai.alleno.ui.launch.others.ActivityWelcome;
import ai.alleno.ui.main.home.ActivityMain;
import ai.alleno.ui.main.share.ActivitySearchUsers;

import static ai.alleno.home.ChatAssessmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, launcher shortcuts, contact us, referrals and the info pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    /** Lets the main looper deliver what the server answered within the given real time. */
    private static void settle(long millis) {
        // The condition turns true only once the given real time has passed, so settle(2000)
        // returns after about two seconds and lets replies that arrived meanwhile be handled; the
        // looper clock alone would not bring in those replies.
        long end = System.currentTimeMillis() + millis;
        TestSupport.waitUntil("time", () -> System.currentTimeMillis() > end, 10);
    }

    /**
     * Advances Robolectric's paused main-looper clock by whole seconds and runs every task posted
     * with a delay up to that point; no real time passes.
     */
    private static void idle(int seconds) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void clearingTheChatInSettingsEmptiesItHereAndOnTheServer() throws Exception {
        // A message is sent first so the server holds a history that the home screen can load and
        // the settings screen can then clear.
        signIn("Rekha Sen");
        say("hello");
        // Kept as a controller, not just the activity, so the same home screen can be paused and
        // stopped while settings runs and brought back afterwards.
        org.robolectric.android.controller.ActivityController<ActivityMain> home = Robolectric.buildActivity(ActivityMain.class, new Intent().putExtra("14", true)).setup();
        // Robolectric only records started services, so the conversation fetch is built from the
        // started intent and run here by handleIntent.
        Robolectric.buildIntentService(ai.alleno.services.get.ServiceGetChatConversation.class, started(ai.alleno.services.get.ServiceGetChatConversation.class)).create().handleIntent();
        // Seven rows counts the loaded history together with the welcome rows; the last assertion
        // expects four once the history is gone.
        TestSupport.waitUntil("history", () -> list(home.get()).getAdapter().getItemCount() == 7, 10);
        home.pause().stop();
        ActivitySettingParent settings = Robolectric.buildActivity(ActivitySettingParent.class).setup().get();
        settings.findViewById(R.id.id_linear_clear_chat).performClick();
        // Clearing asks for confirmation, and nothing is deleted until the positive button is
        // pressed.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The local message table empties asynchronously, so the server is checked only after it
        // is empty.
        TestSupport.waitUntil("cleared", () -> new DBMonster(settings).isEmpty(), 15);
        assertEquals(0, TestSupport.call("GET", "getchatdata", token(), null).getJSONArray("messageList").length());
        // The resumed screen must show what the emptied store now holds rather than keep its old
        // rows.
        home.restart().start().resume();
        assertEquals(4, list(home.get()).getAdapter().getItemCount()); // only the welcome rows again
    }

    @Test
    public void notificationSwitchesAreSavedOnTheServer() throws Exception {
        signIn("Pooja Nair");
        ActivitySettingParent settings = Robolectric.buildActivity(ActivitySettingParent.class).setup().get();
        // The child screen is opened through an intent, so the test takes that intent and builds
        // the child from it.
        settings.findViewById(R.id.id_linear_noti).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        ActivitySettingChild child = Robolectric.buildActivity(ActivitySettingChild.class, open).setup().get();
        // One child activity serves several pages: this intent shows the e-mail switch and hides
        // the QR one.
        assertTrue(child.findViewById(R.id.id_switch_email).isShown());
        assertFalse(child.findViewById(R.id.id_switch_qr).isShown());
        SwitchCompat email = child.findViewById(R.id.id_switch_email);
        // The starting value is not fixed, so it is recorded and the opposite is expected after
        // the click.
        boolean was = email.isChecked();
        email.performClick();
        settle(2000);
        assertEquals(!was, ClassSharedPreference.getInstance().getEmailStatusValue());
        // the server flipped its e-mail setting: flipping it again from here reports the value before
        assertEquals(was, TestSupport.call("POST", "setting/1", token(), null).getBoolean("value"));
        // in-app notifications start off on both sides: switched on here, they are on there, and e-mail stays as it is
        child.findViewById(R.id.id_switch_in_app).performClick();
        // The in-app switch is flipped from its starting off state, and the server answer again
        // needs real time to come back.
        settle(2000);
        assertTrue(ClassSharedPreference.getInstance().getNotiStatusValue());
        assertEquals(!was, ClassSharedPreference.getInstance().getEmailStatusValue());
        // Like setting/1, the POST flips the setting and returns the value it now holds, so false
        // proves the server held true after the click.
        assertFalse(TestSupport.call("POST", "setting/3", token(), null).getBoolean("value"));
        // switched and left before the answer: the request goes with the screen, so a session that
        // expired meanwhile is not renewed to send it again from the closed screen
        String live = token();
        // Replaces the stored session with an expired copy of the live token, so the request sent
        // by the next click finds its session expired.
        ClassSharedPreference.getInstance().createUserIdSession(TestSupport.server().expiredCopy(live), "unused", "2000-01-01 00:00:00");
        email.performClick();
        child.onBackPressed();
        settle(3000);
        assertEquals(!was, TestSupport.call("POST", "setting/1", live, null).getBoolean("value"));
    }

    @Test
    public void shortcutsChosenInSettingsAreOffered() throws Exception {
        signIn("Arjun Pillai");
        ActivitySettingParent settings = Robolectric.buildActivity(ActivitySettingParent.class).setup().get();
        // This row opens the same child activity as the notifications row, but with the shortcut
        // page, where the e-mail switch is hidden.
        settings.findViewById(R.id.id_linear_app_shortcuts).performClick();
        ActivitySettingChild child = Robolectric.buildActivity(ActivitySettingChild.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertFalse(child.findViewById(R.id.id_switch_email).isShown());
        // The switch publishes its dynamic shortcut at once, so no wait is needed before reading
        // the ShortcutManager.
        child.findViewById(R.id.id_switch_qr).performClick();
        List<ShortcutInfo> offered = child.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals("QR Scanner", offered.get(0).getId());
        assertEquals(ActivitySearchUsers.class.getName(), offered.get(0).getIntent().getComponent().getClassName());
        assertEquals(10, offered.get(0).getIntent().getIntExtra("14", 0));
        assertTrue(ClassSharedPreference.getInstance().getShortcutsSearchQr());
        // a second shortcut joins the first
        child.findViewById(R.id.id_switch_search_user).performClick();
        offered = child.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals(2, offered.size());
        assertTrue(offered.stream().anyMatch(s -> s.getId().equals("QR Scanner")));
    }

    @Test
    public void theShortcutsSetAfterSigningUpOpenTheirScreens() throws Exception {
        signIn("Dev Malhotra");
        ActivityWelcome welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        // The welcome screen hands off with a delayed post, so two seconds of looper time are
        // needed before the next started activity exists.
        idle(2);
        assertEquals(ActivityMain.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        List<ShortcutInfo> offered = welcome.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        // A signed-in start leaves four dynamic shortcuts published.
        assertEquals(4, offered.size());
        for (ShortcutInfo s : offered) {
            // Each shortcut intent is copied and given ACTION_MAIN before being used to start its
            // target.
            Intent intent = new Intent(s.getIntent()).setAction(Intent.ACTION_MAIN);
            // The target class is loaded by the name in the intent; a screen that finishes itself
            // during setup would mean the shortcut opens nothing, and the shortcut id labels the
            // failure.
            android.app.Activity screen = Robolectric.buildActivity((Class<? extends android.app.Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
            assertFalse(s.getId(), screen.isFinishing());
        }
    }

    @Test
    public void localSettingsTurnOnVoiceClearQueuesAndReplayTips() throws Exception {
        signIn("Uma Reddy");
        ActivityMain main = home();
        // voice input is on by default: the mic dictates into the composer
        android.content.pm.ResolveInfo recognizer = new android.content.pm.ResolveInfo();
        recognizer.activityInfo = new android.content.pm.ActivityInfo();
        recognizer.activityInfo.packageName = "speech.app";
        recognizer.activityInfo.name = "Recognizer";
        // Registering an activity for ACTION_RECOGNIZE_SPEECH lets the package manager report a
        // recognizer, and the RECORD_AUDIO grant lets the mic click go ahead.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        main.findViewById(R.id.id_image_voice).performClick();
        android.os.Bundle heard = new android.os.Bundle();
        heard.putStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION, new java.util.ArrayList<>(List.of("I have a fever")));
        // The result is delivered through the latest shadow recognizer; startsWith allows the
        // composer to add text after the phrase.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        assertTrue(((TextView) main.findViewById(R.id.id_edit_message)).getText().toString().startsWith("I have a fever"));

        ActivitySettingParent settings = Robolectric.buildActivity(ActivitySettingParent.class).setup().get();
        ((SwitchCompat) settings.findViewById(R.id.id_switch_speech)).performClick();
        assertFalse(ClassSharedPreference.getInstance().isSpeechEnabled());
        // The switch saves at once, and a newly built home screen reads it and hides the mic.
        assertFalse(Robolectric.buildActivity(ActivityMain.class).setup().get().findViewById(R.id.id_image_voice).isShown());

        DBDownloadingFiles downloads = new DBDownloadingFiles(settings);
        ModelAttachment queued = new ModelAttachment();
        queued.setDisplayName("scan.pdf");
        queued.setFileName("scan.pdf");
        queued.setDownloadName("Records/1/scan.pdf");
        // A queued download row is inserted straight into the table so clearing junk has something
        // to remove.
        downloads.insertData(queued);
        assertFalse(downloads.isEmpty());
        settings.findViewById(R.id.id_linear_clear_junk).performClick();
        // Clearing is checked without waiting, so it must empty the table within the click.
        assertTrue(downloads.isEmpty());

        // Both tip counters are set above zero so the replay can be seen resetting each of them.
        ClassSharedPreference.getInstance().setIntroSearchHospital(3);
        ClassSharedPreference.getInstance().setIntroSearch(2);
        settings.findViewById(R.id.id_linear_intro).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The reset runs after the dialog closes, so one second of looper time lets it finish; a
        // sum of zero proves both counters were reset.
        idle(1);
        assertEquals(0, ClassSharedPreference.getInstance().getIntroSearchHospital() + ClassSharedPreference.getInstance().getIntroSearch());
    }

    @Test
    public void contactUsSendsTheMessage() throws Exception {
        signIn("Hari Menon");
        ActivityContactUs contact = Robolectric.buildActivity(ActivityContactUs.class, new Intent().putExtra("10", "Feedback")).setup().get();
        // The country list is loaded from the server into a dialog, so the test waits until it has
        // more than one row.
        TestSupport.tap(contact.findViewById(R.id.id_linear_country));
        Dialog countries = ShadowDialog.getLatestDialog();
        RecyclerView list = countries.findViewById(R.id.id_dialog_recycler);
        TestSupport.waitUntil("countries", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1, 20);
        ((EditText) countries.findViewById(R.id.id_edit_country)).setText("United K");
        // Running the main looper lets the typed filter narrow the list before the first row is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.tap(list.getChildAt(0));
        assertEquals("+44", ((TextView) contact.findViewById(R.id.id_linear_country_code)).getText().toString());
        ((TextView) contact.findViewById(R.id.id_email)).setText("hari@example.com");
        ((TextView) contact.findViewById(R.id.id_msg)).setText("The assistant helped me a lot.");
        TestSupport.tap(contact.findViewById(R.id.id_button_submit));
        // The screen finishes only after a successful send, which is followed by the success toast
        // checked next.
        TestSupport.waitUntil("sent", contact::isFinishing, 15);
        assertEquals(contact.getString(R.string.string_toast_success_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void referralShowsTheCodeAndTheFriendsWhoJoined() throws Exception {
        signIn("Leela Joshi");
        // The code comes from the profile of the signed-in user, and the friend registers with it.
        String code = TestSupport.call("GET", "getuserprofile", token(), null).getString("referralCode");
        String mobile = TestSupport.newMobile(); // a friend signs up with the code
        // Registration returns a temporary access token, used for the OTP check with the server's
        // last OTP for this mobile and then for the profile that carries the referral code.
        String temp = TestSupport.call("POST", "postregistration", null, new JSONObject().put("countryCode", 91).put("mobileNumber", mobile)
                .put("password", "secret12").put("email", "").put("deviceId", "friend")).getJSONObject("token").getString("accessToken");
        TestSupport.call("POST", "postotpverification/" + TestSupport.server().lastOtp(mobile), temp, null);
        TestSupport.call("POST", "postregistrationprofile", temp, new JSONObject().put("name", "Sunil Joshi").put("dob", "03/04/1992")
                .put("gender", 1).put("isDoctor", false).put("doctorType", "").put("profilePic", "").put("referralCode", code).put("address", new JSONObject()));

        ActivityReferral referral = Robolectric.buildActivity(ActivityReferral.class).setup().get();
        // The referral history is loaded from the server, so the test waits until the one friend
        // is listed.
        TestSupport.waitUntil("history", () -> ((RecyclerView) referral.findViewById(R.id.id_recycler_view)).getAdapter().getItemCount() == 1, 15);
        assertEquals(code, ((TextView) referral.findViewById(R.id.id_text_code)).getText().toString());
        RecyclerView friends = referral.findViewById(R.id.id_recycler_view);
        // The list is measured and laid out by hand so getChildAt(0) returns a bound row.
        friends.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        friends.layout(0, 0, 1080, 2000);
        assertEquals("Sunil Joshi", ((TextView) friends.getChildAt(0).findViewById(R.id.id_text_name)).getText().toString());
        referral.findViewById(R.id.id_button_copy).performClick();
        // Copy puts the code itself on the clipboard's primary clip.
        assertEquals(code, ((android.content.ClipboardManager) referral.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void privacyTermsAndAboutPagesLoad() throws Exception {
        signIn("Tara Ghosh");
        // Each entry is the address expected for the page index passed in the intent extra.
        String[] pages = {"http://docs.example/privacy-policy", "http://docs.example/terms-conditions", "https://home.example"};
        for (int i = 0; i < 3; i++) {
            ActivityWebView page = Robolectric.buildActivity(ActivityWebView.class, new Intent().putExtra("14", i)).setup().get();
            // Only the URL handed to the WebView is checked, not any page content.
            assertEquals(pages[i], shadowOf((android.webkit.WebView) page.findViewById(R.id.activity_main_webview)).getLastLoadedUrl());
        }
    }
}
