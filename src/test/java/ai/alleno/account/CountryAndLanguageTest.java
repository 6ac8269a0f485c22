/*
 * Covers the country-code dialog on login, whose list comes from the server and is then kept in a
 * local table, and the language picker reached from Settings and from Login. The pick helper finds
 * the picker's start request, runs LanguageActivity, taps a row and returns its result to the
 * caller, after which each caller finishes and restarts itself. Locale changes made here are
 * JVM-wide, so an After hook restores US English for later tests.
 */
package ai.alleno.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;

import ai.alleno.R;
import ai.alleno.TestSupport;
import ai.alleno.database.DBCountry;
import ai.alleno.services.get.ServiceProfile;
import ai.alleno.sharedpreferences.FcmSharedPreference;
import ai.alleno.ui.common.LanguageActivity;
import ai.alleno.ui.common.settings.ActivitySettingParent;
import ai.alleno.ui.launch.openning.MainLauncherActivity;
import ai.alleno.ui.launch.others.ActivityLogin;
import ai.alleno.ui.main.home.ActivityMain;
import ai.alleno.utils.lib.CountryPicker;

import static ai.alleno.account.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pick a country calling code, change the language later (Settings, Login) and keep it. */
@RunWith(RobolectricTestRunner.class)
public class CountryAndLanguageTest {

    @After
    public void backToEnglish() {
        // Locale.setDefault outlives the test; without this a Hindi or Punjabi default would carry
        // into the next test run in the same JVM.
        Locale.setDefault(Locale.US);
    }

    /** Taps a language row in the picker (group 0: English, Hindi, Punjabi, Bangla) and hands the result back. */
    private static LanguageActivity pick(Activity caller, int row) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        while (started.requestCode != 99) started = shadowOf(caller).getNextStartedActivityForResult();
        LanguageActivity picker = Robolectric.buildActivity(LanguageActivity.class, started.intent).setup().get();
        RecyclerView groups = picker.findViewById(R.id.id_recycler_view);
        // The picker nests lists: child 0 of the outer list is group 0, and its inner list holds
        // one row per language, so row 1 is Hindi and row 2 Punjabi.
        RecyclerView languages = groups.getChildAt(0).findViewById(R.id.id_recycler_view);
        languages.getChildAt(row).findViewById(R.id.id_linear_parent).performClick();
        // Advances looper time by 100 ms so work the click posts with a short delay runs before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return picker;
    }

    @Test
    public void picksACountryCodeFromTheServerListWithSearch() {
        TestSupport.server();
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // A numeric entry in the user field is what makes the country-code row show, as the next
        // assertion checks.
        type(login, R.id.id_edit_user, "7700");
        assertTrue(login.findViewById(R.id.id_linear_country_code).isShown());
        TestSupport.tap(login.findViewById(R.id.id_linear_country_code));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.id_dialog_recycler);
        // The list fills asynchronously from the server; the test expects 10 countries and waits
        // up to 20 real seconds.
        TestSupport.waitUntil("countries", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10, 20);
        assertFalse(new DBCountry(login).IsEmpty());

        ((EditText) dialog.findViewById(R.id.id_edit_country)).setText("United K");
        // Idles so the search text's filtering reaches the adapter before the count.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("United Kingdom (GB)", ((TextView) list.getChildAt(0).findViewById(R.id.id_dialog_recycler_name)).getText().toString());
        TestSupport.tap(list.getChildAt(0));
        assertFalse(dialog.isShowing());
        assertEquals("+44", ((TextView) login.findViewById(R.id.id_country_code)).getText().toString());
        InputFilter[] filters = ((EditText) login.findViewById(R.id.id_edit_user)).getFilters();
        // After +44 is chosen, the number field's first filter allows up to 20 characters.
        assertEquals(20, ((InputFilter.LengthFilter) filters[0]).getMax());

        // later pickers read the local table; a "+"-less number loses a known code
        CountryPicker picker = new CountryPicker(login);
        assertEquals("India", picker.findCountryData(91).getCountryName());
        // The leading 44 of a number without + is taken as a known code and removed, leaving the
        // local part.
        assertEquals("7012345678", picker.checkCountryCode("447012345678"));
    }

    @Test
    public void changesTheLanguageFromSettingsAndKeepsIt() throws Exception {
        TestSupport.signIn("Harpreet Gill");
        FcmSharedPreference.getInstance(RuntimeEnvironment.getApplication()).setLanguagePicker();
        // Runs the profile service synchronously on this thread, so the user's profile is loaded
        // before the screens are built.
        Robolectric.buildIntentService(ServiceProfile.class, new Intent(RuntimeEnvironment.getApplication(), ServiceProfile.class)).create().handleIntent();
        Robolectric.buildActivity(ActivityMain.class).setup();
        ActivitySettingParent settings = Robolectric.buildActivity(ActivitySettingParent.class).setup().get();
        settings.findViewById(R.id.id_linear_change_language).performClick();
        pick(settings, 1);
        assertEquals("hi", Locale.getDefault().getLanguage());
        assertEquals("Hindi", FcmSharedPreference.getInstance(settings).getLanguage());
        assertTrue(settings.isFinishing());
        // Settings restarts itself with this intent so the new locale's resources are loaded.
        Intent again = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActivitySettingParent.class.getName(), again.getComponent().getClassName());
        // the restarted Settings reads its title from values-hi
        ActivitySettingParent hindi = Robolectric.buildActivity(ActivitySettingParent.class, again).setup().get();
        assertEquals("सेटिंग", hindi.getSupportActionBar().getTitle().toString());

        // the next launch applies the kept choice
        Locale.setDefault(Locale.ENGLISH);
        Robolectric.buildActivity(MainLauncherActivity.class).setup();
        assertEquals("hi", Locale.getDefault().getLanguage());
    }

    @Test
    public void loginLinkChangesTheLanguageAndReopensLogin() {
        TestSupport.server();
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.id_text_change_language).performClick();
        pick(login, 2);
        assertEquals("pa", Locale.getDefault().getLanguage());
        // Row 2 stores Punjabi; the test expects its id to be 3.
        assertEquals(3, FcmSharedPreference.getInstance(login).getLanguageId());
        assertTrue(login.isFinishing());
        Intent again = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), again.getComponent().getClassName());
    }
}
