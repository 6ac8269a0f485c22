/*
 * Robolectric tests that drive the registration screens and check the server and saved state
 * afterwards. The first test covers a new account through all three pager steps: the code arrives
 * in a synthetic SMS broadcast, doctor types load from an intent service run by hand, and the date
 * comes from the calendar screen's result. The second test enters from login at the code step and
 * covers local and server code checks and the resend countdown. The third tracks the SMS
 * receiver's enabled state across the screen's lifecycle. The static helpers find pages, poll
 * while advancing the paused main looper, read text and build the SMS bytes.
 */
package ai.alleno.account;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Telephony;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import ai.alleno.R;
import ai.alleno.TestSupport;
import ai.alleno.receivers.SMSReceiver;
import ai.alleno.services.get.ServiceUtilityList;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.ui.launch.others.ActivityLogin;
import ai.alleno.ui.launch.others.ActivityWelcome;
import ai.alleno.ui.launch.others.reg.ActivityRegistration;
import ai.alleno.ui.launch.others.reg.frag.FragRegistrationOne;
import ai.alleno.ui.launch.others.reg.frag.FragRegistrationThree;
import ai.alleno.ui.launch.others.reg.frag.FragRegistrationTwo;
import ai.alleno.ui.main.home.ActivityMain;
import ai.alleno.utils.library.calendar.ActivityCalenderSingle;
import ai.alleno.utils.myapplication.MyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register in three steps, resume from login, the OTP from an SMS, and the OTP rules. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Returns the root view of the first attached fragment of the given type, so a test can reach
     * a pager page's widgets. It fails with an AssertionError rather than returning null when no
     * such fragment is attached yet.
     */
    static View page(FragmentActivity a, Class<? extends Fragment> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Waits with the clock moving, for the screens' delayed steps. */
    static void await(String what, BooleanSupplier done) {
        // Polls at most 200 rounds. Each round advances the paused main looper by 50 ms, which
        // runs posted and delayed work, then sleeps 20 ms of real time so background threads can
        // post their results back. That gives about 10 s of simulated time.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        // The condition is checked once more after the last round, so success in the final round
        // is not reported as a timeout.
        if (!done.getAsBoolean()) throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * The cast to TextView also covers EditText fields. A view of another type throws
     * ClassCastException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The SMS_RECEIVED broadcast of a text message, as the telephony stack sends it (GSM deliver PDU). */
    static void sms(String body) {
        // Bytes are written in PDU order: the header fields first, then the length, then the
        // packed text.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                                          // no service centre
        pdu.write(0x04);                                          // SMS-DELIVER
        pdu.write(0x04); pdu.write(0x81); pdu.write(0x21); pdu.write(0x43);  // sender 1234
        pdu.write(0x00); pdu.write(0x00);                         // protocol, 7-bit alphabet
        pdu.writeBytes(new byte[]{0x52, 0x10, 0x21, 0x21, 0x43, 0x65, 0x00});
        // For the 7-bit alphabet this length counts characters, not bytes. write(int) keeps only
        // the low 8 bits, so bodies must stay under 256 characters.
        pdu.write(body.length());
        // Packs each character's low 7 bits least-significant first into acc, and emits a byte
        // whenever 8 or more bits are pending. For example, 8 characters make 56 bits and leave
        // exactly 7 bytes with nothing over. 3 characters make 21 bits: 2 bytes come out in the
        // loop and 5 bits remain.
        int bits = 0, acc = 0;
        for (char c : body.toCharArray()) {
            acc |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) { pdu.write(acc & 0xff); acc >>>= 8; bits -= 8; }
        }
        // Flushes the leftover bits, such as the 5 in the 3-character case, as a final zero-padded
        // byte.
        if (bits > 0) pdu.write(acc & 0xff);
        // The pdus extra is an array of PDUs, here just one. The "3gpp" format tells the platform
        // parser to read the bytes as a GSM message.
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling runs the receiver and whatever it posts, so the OTP field is already filled when
        // sms returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the receiver's enabled state straight from the package manager, so the tests see what
     * the screens set rather than what the manifest declares.
     */
    static int receiverState() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, SMSReceiver.class));
    }

    @Test
    public void registersInThreeStepsWithTheOtpFromAnSms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The test server is obtained before the screen is built; later it is asked for the code
        // it issued to this number.
        TestSupport.server();
        ActivityRegistration reg = Robolectric.buildActivity(ActivityRegistration.class).setup().get();
        ViewPager pager = reg.findViewById(R.id.id_view_pager);
        View one = page(reg, FragRegistrationOne.class);
        String mobile = TestSupport.newMobile();
        ((EditText) one.findViewById(R.id.id_edit_number)).setText(mobile);
        ((EditText) one.findViewById(R.id.id_edit_password)).setText("secret12");
        one.findViewById(R.id.id_button_submit).performClick();
        // The step-one submit only advances the pager after the server answers, so the test waits
        // instead of checking at once.
        await("the OTP step", () -> pager.getCurrentItem() == 1);

        View two = page(reg, FragRegistrationTwo.class);
        // The number is shown with a fixed "+91 - " prefix rather than the country code typed in.
        assertEquals("+91 - " + mobile, text(two, R.id.id_text_number));
        String otp = TestSupport.server().lastOtp(mobile);
        // The code is embedded in a longer sentence, so this checks that the receiver extracts
        // only the digits into the field.
        sms("Your verification code is " + otp + ". Do not share it.");
        assertEquals(otp, text(two, R.id.id_edit_otp));
        two.findViewById(R.id.id_button_submit).performClick();
        await("the details step", () -> pager.getCurrentItem() == 2);

        // the doctor types come from the list service the step starts
        Intent list = shadowOf(app).getNextStartedService();
        while (!list.getComponent().getClassName().equals(ServiceUtilityList.class.getName())) list = shadowOf(app).getNextStartedService();
        // Earlier started services are skipped until the list service's intent turns up.
        // Robolectric does not run intent services by itself, so the service is built and its
        // intent handled synchronously to deliver the doctor types to step three.
        Robolectric.buildIntentService(ServiceUtilityList.class, list).create().handleIntent();
        View three = page(reg, FragRegistrationThree.class);
        RecyclerView types = three.findViewById(R.id.id_recycler_view_types);
        // the doctor types show once "I am a doctor" is ticked and the arrow opens the list
        three.findViewById(R.id.id_checkbox).performClick();
        three.findViewById(R.id.id_image_arrow_type).performClick();
        // The types list only fills after both the checkbox and the arrow are clicked; one alone
        // leaves it empty.
        await("doctor types", () -> types.getAdapter() != null && types.getChildCount() > 0);

        ((EditText) three.findViewById(R.id.id_edit_name)).setText("Anita Desai");
        // Female is chosen here; the stored gender of 2 checked after registration comes from this
        // choice.
        three.findViewById(R.id.id_radio_button_female).performClick();
        // the slide to step 3 ends, as a drawn frame would end it, so a touch lands on the step
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
        TestSupport.tap(three.findViewById(R.id.id_image_arrow_date));
        // The date arrow starts the calendar for a result; its request is captured so the reply
        // can be routed back below.
        ShadowActivity.IntentForResult dob = shadowOf(reg).getNextStartedActivityForResult();
        // the calendar offers Submit only once a day is picked
        ActivityCalenderSingle calendar = Robolectric.buildActivity(ActivityCalenderSingle.class, dob.intent).setup().get();
        assertFalse(calendar.findViewById(R.id.id_float_submit).isShown());
        assertEquals(null, TestSupport.shownText(calendar.getWindow().getDecorView(), R.id.id_text_word_submit));
        // The first fragment of the calendar is taken as the month page, and every cell reading
        // "15" is tapped.
        RecyclerView january = calendar.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.id_recycler_view_child);
        for (int i = 0; i < january.getChildCount(); i++) {
            if (text(january.getChildAt(i), R.id.id_calender_child_text).equals("15")) TestSupport.tap(january.getChildAt(i));
        }
        TestSupport.tap(calendar.findViewById(R.id.id_float_submit));
        // Activities built separately are not linked by Robolectric, so the calendar's result code
        // and data are handed back to the registration screen by hand.
        shadowOf(reg).receiveResult(dob.intent, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        // The expected year is four years before the current one. For example, if the current year
        // is 2030 the text must end " : 15 Jan, 2026", so the calendar's first page is taken to be
        // that January.
        assertTrue(text(three, R.id.id_text_dob).endsWith(" : 15 Jan, " + (java.time.Year.now().getValue() - 4)));
        // The first doctor type is picked, which is why a non-null type is stored afterwards.
        types.getChildAt(0).performClick();
        three.findViewById(R.id.id_button_submit).performClick();
        // The screen finishes only after a successful registration, so finishing is the completion
        // signal.
        await("registered", reg::isFinishing);

        Intent welcome = shadowOf(reg).getNextStartedActivity();
        assertEquals(ActivityWelcome.class.getName(), welcome.getComponent().getClassName());
        assertTrue(MyApplication.isLoggedIn());
        assertEquals("Anita Desai", ClassSharedPreference.getInstance().getName());
        assertEquals(2, ClassSharedPreference.getInstance().getGender());
        assertTrue(ClassSharedPreference.getInstance().getDoctorType() != null);

        ActivityWelcome hello = Robolectric.buildActivity(ActivityWelcome.class, welcome).setup().get();
        // The welcome screen moves on after a delay; one simulated second is enough for it to
        // start home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent home = shadowOf(hello).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), home.getComponent().getClassName());
        // Home is started with the boolean extra "14" set to true.
        assertTrue(home.getBooleanExtra("14", false));
    }

    @Test
    public void resumesAnUnverifiedNumberFromLoginWithOtpChecksAndResend() throws Exception {
        // An account is created that login sends to registration rather than home.
        String mobile = LoginTest.account("", 0);
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        LoginTest.type(login, R.id.id_edit_user, mobile);
        LoginTest.type(login, R.id.id_edit_password, "secret12");
        login.findViewById(R.id.id_button_login).performClick();
        TestSupport.waitUntil("registration", () -> shadowOf(login).peekNextStartedActivity() != null, 20);
        ActivityRegistration reg = Robolectric.buildActivity(ActivityRegistration.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ViewPager pager = reg.findViewById(R.id.id_view_pager);
        // Coming from login, the pager opens at index 1, the code step, not at the first step.
        assertEquals(1, pager.getCurrentItem());
        View two = page(reg, FragRegistrationTwo.class);
        assertEquals("+91 - " + mobile, text(two, R.id.id_text_number));

        // fewer than 4 characters: nothing is sent; a wrong code: the app's message
        EditText otp = two.findViewById(R.id.id_edit_otp);
        otp.setText("123");
        two.findViewById(R.id.id_button_submit).performClick();
        // A 3-character code is rejected locally; the submit button stays enabled because no
        // request is in flight.
        assertTrue(two.findViewById(R.id.id_button_submit).isEnabled());
        String sent = TestSupport.server().lastOtp(mobile);
        // Picks a 4-digit code that differs from the issued one: 8888 if the server sent 9999,
        // otherwise 9999.
        otp.setText(sent.equals("9999") ? "8888" : "9999");
        two.findViewById(R.id.id_button_submit).performClick();
        String incorrect = reg.getString(R.string.string_message_error_incorrect_otp);
        TestSupport.waitUntil("the incorrect-OTP message", () -> incorrect.equals(LoginTest.snack(reg)), 20);

        // resend only after the 60 s countdown; it restarts the countdown and sends a new code
        View resend = two.findViewById(R.id.id_button_resend);
        assertFalse(resend.isShown());
        // 61 simulated seconds run past the 60 s countdown, which hides the watch and shows
        // resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isShown());
        assertFalse(two.findViewById(R.id.id_linear_watch).isShown());
        resend.performClick();
        TestSupport.waitUntil("countdown again", () -> two.findViewById(R.id.id_linear_watch).isShown(), 20);
        assertFalse(resend.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds after the restart the watch must read 00:5x, for example 00:58, which proves
        // it restarted at 60 seconds.
        assertTrue(text(two, R.id.id_watch).matches("00:5\\d"));

        // After a resend the server has issued a new code, and lastOtp now returns it.
        otp.setText(TestSupport.server().lastOtp(mobile));
        two.findViewById(R.id.id_button_submit).performClick();
        await("the details step", () -> pager.getCurrentItem() == 2);
    }

    @Test
    public void smsReceiverIsOffOnceTheOtpScreenClosesAndOnForTheNextOtp() {
        // Setting up the screen turns the SMS receiver on.
        ActivityController<ActivityRegistration> first = Robolectric.buildActivity(ActivityRegistration.class).setup();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState());
        // Destroying the screen turns the receiver off, so codes are not read while no code screen
        // is open.
        first.pause().stop().destroy();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState());

        // Built with the extras "14", "17" and "18", a new instance turns the receiver on again
        // and shows the code step.
        ActivityRegistration again = Robolectric.buildActivity(ActivityRegistration.class, new Intent().putExtra("14", 1)
                .putExtra("17", 91).putExtra("18", "9876543210")).setup().get();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState());
        // The message shape differs from the first test's, with the code before the other words.
        sms("OTP 4321 for your account");
        assertEquals("4321", text(page(again, FragRegistrationTwo.class), R.id.id_edit_otp));
    }
}
