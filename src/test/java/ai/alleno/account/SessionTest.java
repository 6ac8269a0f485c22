/*
 * Robolectric tests for the signed-in session: password change (success, mismatch, wrong current
 * password), logout, and the app's handling of 401 responses. After each action the tests check
 * the app's stored state and also call the test server directly. The private helpers read the
 * stored token, check a login status against the server, and fill and submit the password screen.
 * In the 401 tests the session is damaged outside the app first: the token is replaced by an
 * expired copy, or the session is ended on the server. The next password change then either
 * refreshes and retries, or logs out.
 */
package ai.alleno.account;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.ShortcutManager;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ai.alleno.R;
import ai.alleno.TestSupport;
import ai.alleno.database.DBRecentSearched;
import ai.alleno.models.utility.ModelGoogleSearch;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.ui.common.ActivityChangePassword;
import ai.alleno.ui.common.settings.ActivitySettingParent;
import ai.alleno.ui.launch.others.ActivityLogin;
import ai.alleno.utils.helpers.SetShortcuts;
import ai.alleno.utils.myapplication.MyApplication;

import static ai.alleno.account.LoginTest.snack;
import static ai.alleno.account.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Change the password, log out, the 401 refresh-and-retry and the 401 logout. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * Returns the Authorization header value without its first 7 characters, i.e. the bare token.
     * It returns null when no such header is stored, as after logout.
     */
    private static String token() {
        return ClassSharedPreference.getInstance().getHeaderCredentials().stream()
                .filter(h -> h.getKey().equals("Authorization")).map(h -> h.getValue().substring(7)).findFirst().orElse(null);
    }

    /**
     * Logs in through the server directly, bypassing the app. The tests treat status 8 as an
     * accepted login.
     */
    private static int loginStatus(String mobile, String password) throws Exception {
        return TestSupport.call("POST", "postlogin", null, new JSONObject().put("userName", mobile).put("Password", password)
                .put("countryCode", 91)).getInt("status");
    }

    /**
     * Builds a fresh password screen, fills the current, new and confirm fields, and submits. The
     * controller is returned so a caller can destroy the screen before building the next one.
     */
    private static ActivityController<ActivityChangePassword> change(String current, String next, String confirm) {
        ActivityController<ActivityChangePassword> controller = Robolectric.buildActivity(ActivityChangePassword.class).setup();
        ActivityChangePassword screen = controller.get();
        type(screen, R.id.id_edit_password_old, current);
        type(screen, R.id.id_edit_password_new, next);
        type(screen, R.id.id_edit_password_confirm, confirm);
        screen.findViewById(R.id.id_button_submit).performClick();
        return controller;
    }

    @Test
    public void changesThePasswordFromSettings() throws Exception {
        String mobile = TestSupport.signIn("Farah Khan");
        ActivitySettingParent settings = Robolectric.buildActivity(ActivitySettingParent.class).setup().get();
        settings.findViewById(R.id.id_linear_change_password).performClick();
        // The settings row only requests the change screen; the helper below builds its own
        // instance to work with.
        assertEquals(ActivityChangePassword.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        ActivityChangePassword screen = change("secret12", "better345", "better345").get();
        TestSupport.waitUntil("changed", screen::isFinishing, 20);
        assertEquals(screen.getString(R.string.string_snack_bar_password_change), ShadowToast.getTextOfLatestToast());
        // Logging in with the new password must succeed on the server.
        assertEquals(8, loginStatus(mobile, "better345"));
    }

    @Test
    public void changeRejectsAWrongCurrentPasswordAndUnmatchedNewOnes() throws Exception {
        String mobile = TestSupport.signIn("Nikhil Jain");
        ActivityController<ActivityChangePassword> mismatch = change("secret12", "better345", "better346");
        // The mismatch is caught locally: the snackbar is read at once, without waiting for a
        // request.
        assertEquals(mismatch.get().getString(R.string.string_snack_bar_password_not_match), snack(mismatch.get()));
        // left, the screen ends with its snackbar; kept alive, that snackbar would hold the next screen's one in
        // SnackbarManager's queue, where only a weak reference keeps it
        mismatch.pause().stop().destroy();
        ActivityChangePassword wrong = change("secret99", "better345", "better345").get();
        TestSupport.waitUntil("message", () -> snack(wrong) != null, 20);
        // The server's message is shown as given, and the screen stays open for another try.
        assertEquals("The current password is wrong", snack(wrong));
        assertFalse(wrong.isFinishing());
        // The original password still logs in, so nothing was changed on the server.
        assertEquals(8, loginStatus(mobile, "secret12"));
    }

    @Test
    public void logsOutFromSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.signIn("Gita Bose");
        String old = token();
        ActivitySettingParent settings = Robolectric.buildActivity(ActivitySettingParent.class).setup().get();
        // Shortcuts and a recent search are created first, so the test can check that logout
        // clears them.
        new SetShortcuts().setShortcutsDefault(settings);
        ModelGoogleSearch place = new ModelGoogleSearch("place-1", "City Hospital", "Main Road", 1);
        place.setFullName("City Hospital"); place.setUrl(""); place.setContactNumber(""); place.setAddress("Main Road");
        new DBRecentSearched(settings).insertData(place);
        assertFalse(new DBRecentSearched(settings).isEmpty());
        assertFalse(app.getSystemService(ShortcutManager.class).getDynamicShortcuts().isEmpty());

        settings.findViewById(R.id.id_linear_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("logged out", settings::isFinishing, 20);

        assertEquals(ActivityLogin.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(MyApplication.isLoggedIn());
        assertNull(token());
        assertTrue(app.getSystemService(ShortcutManager.class).getDynamicShortcuts().isEmpty());
        assertTrue(new DBRecentSearched(app).isEmpty());
        // The token from before logout is refused by the server, so the session was ended there
        // and not only on the phone.
        assertEquals("Session ended", TestSupport.call("GET", "getuserprofile", old, null).getString("message"));
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallRunsAgain() throws Exception {
        String mobile = TestSupport.signIn("Isha Menon");
        String live = token();
        String expired = TestSupport.server().expiredCopy(live);
        // The stored session now holds an expired copy of the live token. The next authorized call
        // therefore gets a 401 and must refresh before retrying.
        ClassSharedPreference.getInstance().createUserIdSession(expired, "unused", "2000-01-01 00:00:00");

        ActivityChangePassword screen = change("secret12", "again678", "again678").get();
        TestSupport.waitUntil("changed after refresh", screen::isFinishing, 20);
        // The refresh replaced the stored token, and the retried change went through with the new
        // password.
        assertNotEquals(expired, token());
        assertTrue(MyApplication.isLoggedIn());
        assertEquals(8, loginStatus(mobile, "again678"));
    }

    @Test
    public void endedSessionFailsToRefreshAndLogsOut() throws Exception {
        TestSupport.signIn("Omar Sheikh");
        // The session is ended on the server without the app knowing, so the app's refresh after
        // the coming 401 fails.
        TestSupport.call("POST", "logout", token(), null);

        Activity screen = change("secret12", "again678", "again678").get();
        TestSupport.waitUntil("logged out", screen::isFinishing, 20);
        // A failed refresh sends the user to login and clears the stored token.
        assertEquals(ActivityLogin.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(MyApplication.isLoggedIn());
        assertNull(token());
    }
}
