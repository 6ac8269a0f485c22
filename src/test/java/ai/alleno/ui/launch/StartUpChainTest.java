/*
 * Robolectric tests follow the launcher's chain of activities. Robolectric starts nothing by
 * itself, so each step takes the intent the current activity started and builds the next activity
 * from it by hand. On a first launch, the launcher asks for a language through a picker started
 * for a result, then opens the slider, and skipping the slider leads to the login or register
 * screen. Stored flags record that the picker and the intro are done. With a stored session and
 * the picker flag set, the launcher goes straight to the home screen.
 */
package ai.alleno.ui.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Locale;

import ai.alleno.R;
import ai.alleno.TestSupport;
import ai.alleno.sharedpreferences.FcmSharedPreference;
import ai.alleno.ui.common.LanguageActivity;
import ai.alleno.ui.launch.openning.ActivitySlider;
import ai.alleno.ui.launch.openning.MainLauncherActivity;
import ai.alleno.ui.launch.others.ActivityLaunch;
import ai.alleno.ui.main.home.ActivityMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's routes on a first launch (in the language picked first) and with a stored session. */
@RunWith(RobolectricTestRunner.class)
public class StartUpChainTest {

    @After
    public void backToEnglish() {
        Locale.setDefault(Locale.US);
    }

    private static Intent next(Activity activity) {
        // The main looper advances one second at a time for up to 30 seconds, so a delayed start,
        // such as one after the intro animation, is still caught.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
        }
        throw new AssertionError("nothing started by " + activity);
    }

    @Test
    public void firstLaunchPicksLanguageThenSlidesThenLoginOrRegister() {
        ActivityController<MainLauncherActivity> launcher = Robolectric.buildActivity(MainLauncherActivity.class).setup();
        // On a first launch the picker is the first thing started, and it is started for a result.
        ShadowActivity.IntentForResult picker = shadowOf(launcher.get()).getNextStartedActivityForResult();
        assertEquals(LanguageActivity.class.getName(), picker.intent.getComponent().getClassName());

        // the user taps Hindi, the second language of the picker; its result goes back to the launcher
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class, picker.intent).setup().get();
        RecyclerView groups = language.findViewById(R.id.id_recycler_view);
        // The picker nests a list of languages inside the first group row.
        RecyclerView languages = groups.getChildAt(0).findViewById(R.id.id_recycler_view);
        TestSupport.tap(languages.getChildAt(1).findViewById(R.id.id_linear_parent));
        // Idling lets the work posted by the tap run and finish the picker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(language.isFinishing());
        // The picker's result is relayed by hand, because the two activities are not linked.
        shadowOf(launcher.get()).receiveResult(picker.intent, shadowOf(language).getResultCode(), shadowOf(language).getResultIntent());
        // The picker flag reads false once a language has been chosen.
        assertFalse(FcmSharedPreference.getInstance(language).getLanguagePicker());

        Intent slider = next(launcher.get());
        assertEquals(ActivitySlider.class.getName(), slider.getComponent().getClassName());
        // the intro has faded in the app's name and the line under it
        TextView head = launcher.get().findViewById(R.id.id_text_head), title = launcher.get().findViewById(R.id.id_text_title);
        // next() idled for at least a second, long enough for both fades to reach full opacity.
        assertTrue(head.isShown() && head.getAlpha() == 1f && title.isShown() && title.getAlpha() == 1f);
        assertEquals(launcher.get().getString(R.string.app_name), head.getText().toString());
        assertTrue(title.length() > 0);
        ActivitySlider slides = Robolectric.buildActivity(ActivitySlider.class, slider).setup().get();
        // the slider after the picker reads its buttons from values-hi
        assertEquals("छोड़ें", ((Button) slides.findViewById(R.id.id_button_skip)).getText().toString());
        assertEquals("आगे", ((Button) slides.findViewById(R.id.id_button_next)).getText().toString());
        slides.findViewById(R.id.id_button_skip).performClick();
        Intent launch = next(slides);
        assertEquals(ActivityLaunch.class.getName(), launch.getComponent().getClassName());
        // Skipping the slides clears the first-launch flag, so the slider is not shown again.
        assertFalse(FcmSharedPreference.getInstance(slides).isFirstTimeLaunch());
        Activity choose = Robolectric.buildActivity(ActivityLaunch.class, launch).setup().get();
        assertTrue(choose.findViewById(R.id.id_button_login).isShown());
        assertTrue(choose.findViewById(R.id.id_button_register).isShown());
    }

    @Test
    public void storedSessionGoesHome() throws Exception {
        TestSupport.signIn("Asha Rao");
        // Marking the picker as done lets the stored session alone decide the route.
        FcmSharedPreference.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setLanguagePicker();
        MainLauncherActivity launcher = Robolectric.buildActivity(MainLauncherActivity.class).setup().get();
        assertEquals(ActivityMain.class.getName(), next(launcher).getComponent().getClassName());
    }
}
