/*
 * Checks with Robolectric that the word label next to each icon reacts to a touch just as the icon
 * does. word walks the view tree depth first looking for a shown TextView with the exact text, and
 * tapWord passes what it finds to TestSupport.tap. The test then checks each screen's outcome,
 * from finishing an activity to starting another or hiding a view.
 */
package ai.alleno;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ai.alleno.home.ChatAssessmentTest;
import ai.alleno.share.FindAndShareTest;
import ai.alleno.ui.launch.others.forgot.ActivityForgot;
import ai.alleno.ui.main.home.ActivityMain;
import ai.alleno.ui.main.noti.ActivityNotification;
import ai.alleno.ui.main.share.ActivitySearchUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A touch on the word beside a mark does what a touch on the mark does, on every kind of screen. */
@RunWith(RobolectricTestRunner.class)
public class IconWordsTest {

    /** The shown text view under the root that reads the word. */
    private static View word(View root, String text) {
        // Only a shown view matches, so a hidden view with the same text is passed over. The first
        // match in depth-first order is the one returned.
        if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        // The loop guard also ends the walk at a leaf, since only a ViewGroup has children to
        // visit.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = word(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void tapWord(Activity screen, String text) {
        // If no shown view reads the text, null is passed on to the tap.
        TestSupport.tap(word(screen.getWindow().getDecorView(), text));
    }

    @Test
    public void wordsDoWhatTheirMarksDo() throws Exception {
        // a layout's own handler: Back on the forgot-password screen leaves it
        ActivityForgot forgot = Robolectric.buildActivity(ActivityForgot.class).setup().get();
        tapWord(forgot, "Back");
        assertTrue(forgot.isFinishing());

        // a card's mark: Cancel closes the found user's card, and opens no profile
        String[] friend = FindAndShareTest.user("Kavya Das");
        FindAndShareTest.user("Rohan Das");
        ActivitySearchUsers search = Robolectric.buildActivity(ActivitySearchUsers.class).setup().get();
        FindAndShareTest.find(search, friend[1]);
        tapWord(search, "Cancel");
        assertEquals(View.GONE, search.findViewById(R.id.id_frame_user).getVisibility());
        assertNull(shadowOf(search).getNextStartedActivity());

        // toolbar actions: Alerts opens the notifications, Search opens the search field
        ActivityMain main = ChatAssessmentTest.home();
        while (shadowOf(main).getNextStartedActivity() != null) ; // what the home screen starts by itself
        tapWord(main, "Alerts");
        assertEquals(ActivityNotification.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tapWord(main, "Search");
        // Search starts no activity, so its effect is checked by the word row being gone.
        assertEquals(View.GONE, main.findViewById(R.id.id_linear_menu_words).getVisibility());

        // an empty list has nothing to scroll: no to-top arrow, and no word for it
        ActivityNotification alerts = Robolectric.buildActivity(ActivityNotification.class).setup().get();
        assertFalse(alerts.findViewById(R.id.id_float_arrow_up).isShown());
        assertFalse(alerts.findViewById(R.id.id_text_arrow_up).isShown());
    }
}
