/*
 * Drives the password-reset flow screen by screen: the number screen starts the OTP screen for a
 * result, and once that result is handed back it starts the change screen, whose result ends the
 * flow. Helpers stand in for the system: awaitStarted finds the next for-result start, open builds
 * the screen from its intent, and returnTo waits for that screen to finish and delivers its result
 * back. Outcomes are checked both in the UI and by logging in directly against the server, where
 * the new password works and the old one does not.
 */
package ai.alleno.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ai.alleno.R;
import ai.alleno.TestSupport;
import ai.alleno.services.get.ServiceProfile;
import ai.alleno.ui.launch.others.ActivityLogin;
import ai.alleno.ui.launch.others.forgot.ActivityForgot;
import ai.alleno.ui.launch.others.forgot.ActivityForgotChange;
import ai.alleno.ui.launch.others.forgot.ActivityForgotOtp;
import ai.alleno.ui.main.profile.ActivityForgotPass;

import static ai.alleno.account.LoginTest.snack;
import static ai.alleno.account.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reset a forgotten password logged out and logged in; the OTP screen's code, resend and password rules. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    /**
     * Each wait allows 20 seconds, so the test fails with a timeout if no start with a
     * non-negative request code arrives.
     */
    private static ShadowActivity.IntentForResult awaitStarted(Activity a) {
        while (true) {  // plain startActivity calls are listed too, with request code -1
            TestSupport.waitUntil("next screen", () -> shadowOf(a).peekNextStartedActivityForResult() != null, 20);
            ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
            if (next.requestCode >= 0) return next;
        }
    }

    /** Runs a started screen for result and hands its result back to the caller, as the system does. */
    private static <T extends Activity> T open(Activity caller, ShadowActivity.IntentForResult started, Class<T> type) {
        // Fails early when the flow started a different screen than the test expects.
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    private static void returnTo(Activity caller, ShadowActivity.IntentForResult started, Activity done) {
        // The screen decides when to finish, often after a server reply, so the looper runs until
        // it does.
        TestSupport.waitUntil("result", done::isFinishing, 20);
        shadowOf(caller).receiveResult(started.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    private static void otp(Activity a, String code) {
        int[] boxes = {R.id.id_code0, R.id.id_code1, R.id.id_code2, R.id.id_code3};
        // One digit per box, so the code needs at least four characters; 4821 would type 4, 8, 2
        // and 1 into boxes 0 to 3.
        for (int i = 0; i < 4; i++) type(a, boxes[i], code.substring(i, i + 1));
    }

    private static int loginStatus(String mobile, String password) throws Exception {
        // Logs in straight against the server and returns the reply's status; the tests expect 8
        // for the current password and 0 for a replaced one.
        return TestSupport.call("POST", "postlogin", null, new JSONObject().put("userName", mobile).put("Password", password)
                .put("countryCode", 91)).getInt("status");
    }

    @Test
    public void resetsAForgottenPasswordFromLogin() throws Exception {
        String mobile = LoginTest.account("Lata Iyer", 2);
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.id_button_forgot).performClick();
        // The forgot screen is opened with a plain start, not for a result, so it is read from the
        // started-activity list.
        Intent forgotIntent = shadowOf(login).getNextStartedActivity();
        ActivityForgot forgot = Robolectric.buildActivity(ActivityForgot.class, forgotIntent).setup().get();
        type(forgot, R.id.id_edit_number, mobile);
        forgot.findViewById(R.id.id_button_submit).performClick();

        ShadowActivity.IntentForResult toOtp = awaitStarted(forgot);
        ActivityForgotOtp otpScreen = open(forgot, toOtp, ActivityForgotOtp.class);
        assertEquals("+91 - " + mobile, ((TextView) otpScreen.findViewById(R.id.id_text_number)).getText().toString());
        // Reads the code the server last issued for this number, as the user would from an SMS.
        otp(otpScreen, TestSupport.server().lastOtp(mobile));
        otpScreen.findViewById(R.id.id_button_submit).performClick();
        returnTo(forgot, toOtp, otpScreen);

        // The number screen moves on only after it receives the OTP screen's result, so this start
        // is awaited after returnTo.
        ShadowActivity.IntentForResult toChange = awaitStarted(forgot);
        ActivityForgotChange change = open(forgot, toChange, ActivityForgotChange.class);
        type(change, R.id.id_edit_password_new, "newpass34");
        type(change, R.id.id_edit_password_confirm, "newpass34");
        change.findViewById(R.id.id_button_submit).performClick();
        returnTo(forgot, toChange, change);

        assertTrue(forgot.isFinishing());
        assertEquals(forgot.getString(R.string.string_snack_bar_password_change), ShadowToast.getTextOfLatestToast());
        // Proves on the server that the old password stopped working and the new one works.
        assertEquals(0, loginStatus(mobile, "secret12"));
        assertEquals(8, loginStatus(mobile, "newpass34"));
    }

    @Test
    public void resetsThePasswordWhileLoggedInWithTheOtpFromAnSms() throws Exception {
        String mobile = TestSupport.signIn("Dev Malhotra");
        Intent profile = new Intent(RuntimeEnvironment.getApplication(), ServiceProfile.class);
        Robolectric.buildIntentService(ServiceProfile.class, profile).create().handleIntent();
        // The profile service ran first, so the number field is filled from the stored profile and
        // locked.
        ActivityForgotPass forgot = Robolectric.buildActivity(ActivityForgotPass.class).setup().get();
        assertEquals(mobile, ((TextView) forgot.findViewById(R.id.id_edit_number)).getText().toString());
        assertFalse(forgot.findViewById(R.id.id_edit_number).isEnabled());
        forgot.findViewById(R.id.id_button_submit).performClick();

        ShadowActivity.IntentForResult toOtp = awaitStarted(forgot);
        ActivityForgotOtp otpScreen = open(forgot, toOtp, ActivityForgotOtp.class);
        // No digits are typed: the test expects the SMS text alone to verify and finish the OTP
        // screen.
        RegistrationTest.sms("Use " + TestSupport.server().lastOtp(mobile) + " to reset your password");
        returnTo(forgot, toOtp, otpScreen);

        ShadowActivity.IntentForResult toChange = awaitStarted(forgot);
        ActivityForgotChange change = open(forgot, toChange, ActivityForgotChange.class);
        type(change, R.id.id_edit_password_new, "fresh5678");
        type(change, R.id.id_edit_password_confirm, "fresh5678");
        change.findViewById(R.id.id_button_submit).performClick();
        returnTo(forgot, toChange, change);
        assertTrue(forgot.isFinishing());
        assertEquals(8, loginStatus(mobile, "fresh5678"));
    }

    @Test
    public void otpScreenRejectsAWrongCodeAndResendsAfterTheCountdown() throws Exception {
        String mobile = LoginTest.account("Uma Shah", 2);
        ActivityForgot forgot = Robolectric.buildActivity(ActivityForgot.class).setup().get();
        type(forgot, R.id.id_edit_number, mobile);
        forgot.findViewById(R.id.id_button_submit).performClick();
        ShadowActivity.IntentForResult toOtp = awaitStarted(forgot);
        assertEquals(ActivityForgotOtp.class.getName(), toOtp.intent.getComponent().getClassName());
        ActivityController<ActivityForgotOtp> otpScreen = Robolectric.buildActivity(ActivityForgotOtp.class, toOtp.intent).setup();
        ActivityForgotOtp screen = otpScreen.get();
        String first = TestSupport.server().lastOtp(mobile);

        // Picks a four-digit code that differs from the real one, so the submission is certainly
        // wrong.
        otp(screen, first.equals("1111") ? "2222" : "1111");
        screen.findViewById(R.id.id_button_submit).performClick();
        TestSupport.waitUntil("message", () -> snack(screen) != null, 20);
        // The message comes from the server's reply, and the screen stays open for another try.
        assertEquals("Incorrect OTP", snack(screen));
        assertFalse(screen.isFinishing());

        View resend = screen.findViewById(R.id.id_button_resend);
        assertFalse(resend.isShown());
        // Advances simulated looper time by 61 seconds so the resend countdown runs out without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isShown());
        resend.performClick();
        // The resend goes to the server, so the countdown's return is awaited in real time.
        TestSupport.waitUntil("countdown again", () -> screen.findViewById(R.id.id_linear_watch).isShown(), 20);
        assertFalse(resend.isShown());
        // Reads the server's latest code after the resend.
        otp(screen, TestSupport.server().lastOtp(mobile));
        screen.findViewById(R.id.id_button_submit).performClick();
        TestSupport.waitUntil("verified", screen::isFinishing, 20);
        // the system ends the finished screen, and its "OTP sent" snackbar with it; kept alive, that snackbar
        // would hold the next screen's one in SnackbarManager's queue, where only a weak reference keeps it
        otpScreen.pause().stop().destroy();

        // the change screen: both passwords must match
        ActivityForgotChange change = Robolectric.buildActivity(ActivityForgotChange.class, new Intent().putExtras(shadowOf(screen).getResultIntent())).setup().get();
        type(change, R.id.id_edit_password_new, "abcdef12");
        type(change, R.id.id_edit_password_confirm, "abcdef13");
        change.findViewById(R.id.id_button_submit).performClick();
        // Mismatched passwords are rejected with a snackbar, and the screen stays open.
        assertEquals(change.getString(R.string.string_snack_bar_password_not_match), snack(change));
        assertFalse(change.isFinishing());
    }
}
