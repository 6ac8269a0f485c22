/*
 * Builds accounts on the server at chosen registration stages and checks how the login screen
 * reacts to each. A complete account signs in and opens the home screen, while unverified or
 * incomplete ones are sent back into registration at the matching step. Small helpers shared with
 * the other account tests type into fields, read the current snackbar text and submit the login
 * form from a fresh screen.
 */
package ai.alleno.account;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ai.alleno.R;
import ai.alleno.TestSupport;
import ai.alleno.services.get.ServiceProfile;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.ui.launch.others.ActivityLaunch;
import ai.alleno.ui.launch.others.ActivityLogin;
import ai.alleno.ui.launch.others.reg.ActivityRegistration;
import ai.alleno.ui.main.home.ActivityMain;
import ai.alleno.utils.myapplication.MyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pick login or register, log in and the status branches it rests on. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** An account registered on the server up to the given stage (0 number, 1 verified, 2 profile done). */
    static String account(String name, int stage) throws Exception {
        String mobile = TestSupport.newMobile();
        // Makes sure the shared server runs before the first request.
        TestSupport.server();
        JSONObject reg = TestSupport.call("POST", "postregistration", null, new JSONObject().put("countryCode", 91)
                .put("mobileNumber", mobile).put("password", "secret12").put("email", "").put("deviceId", "test"));
        String temp = reg.getJSONObject("token").getString("accessToken");
        // Each stage includes the earlier ones: stage 1 verifies with the server's last OTP, and
        // stage 2 also completes the profile with the same temporary token.
        if (stage > 0) TestSupport.call("POST", "postotpverification/" + TestSupport.server().lastOtp(mobile), temp, null);
        if (stage > 1) TestSupport.call("POST", "postregistrationprofile", temp, new JSONObject().put("name", name)
                .put("dob", "01/02/1990").put("gender", 2).put("isDoctor", false).put("doctorType", "").put("profilePic", "")
                .put("referralCode", "").put("address", new JSONObject()));
        return mobile;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String snack(Activity a) {
        // Idles first so a snackbar shown from a posted callback is attached before the lookup;
        // null means none shows in the activity.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView t = a.findViewById(R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    private static ActivityLogin submit(String user, String password) {
        // A fresh screen for each submission, so earlier errors or messages never carry over
        // between cases.
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        type(login, R.id.id_edit_user, user);
        type(login, R.id.id_edit_password, password);
        login.findViewById(R.id.id_button_login).performClick();
        return login;
    }

    @Test
    public void launchScreenOpensLoginOrRegister() {
        ActivityLaunch launch = Robolectric.buildActivity(ActivityLaunch.class).setup().get();
        launch.findViewById(R.id.id_button_login).performClick();
        // Both buttons start their screens for a result, and each click's start is read back in
        // order.
        assertEquals(ActivityLogin.class.getName(), shadowOf(launch).getNextStartedActivityForResult().intent.getComponent().getClassName());
        launch.findViewById(R.id.id_button_register).performClick();
        assertEquals(ActivityRegistration.class.getName(), shadowOf(launch).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void logsInWithMobileAndPassword() throws Exception {
        String mobile = account("Meera Nair", 2);
        Application app = RuntimeEnvironment.getApplication();
        ActivityLogin login = submit(mobile, "secret12");
        // Finishing the login screen shows that the server's reply arrived and was handled.
        TestSupport.waitUntil("login", login::isFinishing, 20);

        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("14", false));
        // The test expects the app to start the profile service after login, and finds it among
        // the application's started services.
        assertEquals(ServiceProfile.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(MyApplication.isLoggedIn());
        assertEquals("Meera Nair", ClassSharedPreference.getInstance().getName());
        // The stored session holds the profile's name and the country code 91 used at
        // registration.
        assertEquals(91, ClassSharedPreference.getInstance().getCountryCode());
    }

    @Test
    public void statusBranchesAndInputChecks() throws Exception {
        // too short: no request, an error under the field
        ActivityLogin shortUser = submit("98765", "secret12");
        assertEquals(shortUser.getString(R.string.string_message_error_number_length),
                ((TextView) shortUser.findViewById(R.id.id_text_user)).getText().toString());
        assertFalse(shortUser.isFinishing());

        // a wrong password: the server's message
        String done = account("Kiran Rao", 2);
        ActivityLogin wrong = submit(done, "wrong12");
        // The reply arrives from another thread, so the snackbar is awaited rather than read at
        // once.
        TestSupport.waitUntil("message", () -> snack(wrong) != null, 20);
        assertEquals("Incorrect mobile number or password", snack(wrong));
        assertFalse(MyApplication.isLoggedIn());

        // 6: number not verified -> the OTP step with the number
        String unverified = account("", 0);
        ActivityLogin six = submit(unverified, "secret12");
        // The redirect follows the server's reply, so the start is awaited.
        TestSupport.waitUntil("registration", () -> shadowOf(six).peekNextStartedActivity() != null, 20);
        Intent otp = shadowOf(six).getNextStartedActivity();
        assertEquals(ActivityRegistration.class.getName(), otp.getComponent().getClassName());
        // Key 14 holds 1 here and 2 for the incomplete account below, so this one key picks the
        // registration step.
        assertEquals(1, otp.getIntExtra("14", 0));
        assertEquals(91, otp.getIntExtra("17", 0));
        assertEquals(unverified, otp.getStringExtra("18"));

        // 7: profile incomplete -> the details step
        String verified = account("", 1);
        ActivityLogin seven = submit(verified, "secret12");
        TestSupport.waitUntil("registration", () -> shadowOf(seven).peekNextStartedActivity() != null, 20);
        assertEquals(2, shadowOf(seven).getNextStartedActivity().getIntExtra("14", 0));
        assertFalse(MyApplication.isLoggedIn());
        // The incomplete account is redirected quietly: no session and no snackbar.
        assertNull(snack(seven));
    }
}
