/*
 * Checks with Robolectric how screens behave when the shadowed ConnectivityManager reports no
 * network. online switches the active network info between connected and disconnected Wi-Fi. said
 * idles the main looper and collects the visible non-button text inside any shown connection-error
 * block, and tryAgain restores the network before touching the block's button. The tests open
 * screens offline and compare said with the fixed message, check that actions on unloaded data
 * stay hidden, and after Try again wait for the data to arrive.
 */
package ai.alleno;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import ai.alleno.models.ui.ModelShareRecords;
import ai.alleno.profile.EmergencyEditTest;
import ai.alleno.ui.main.noti.ActivityNotification;
import ai.alleno.ui.main.profile.ActivityProfileEmergency;
import ai.alleno.ui.main.profile.ActivityProfileEmergencyEdit;
import ai.alleno.ui.main.profile.ActivityProfilePublic;
import ai.alleno.ui.main.records.ActivityExploreMoreUsers;
import ai.alleno.ui.main.records.ActivityRecordExplore;
import ai.alleno.ui.main.records.shared.ActivitySharedExplore;
import ai.alleno.ui.main.subscription.ActivitySubscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Offline, each screen's connection-error block tells the user so; its Try again, where it shows, loads once online. */
@RunWith(RobolectricTestRunner.class)
public class OfflineScreensTest {

    /**
     * This is compared with the whole of said, so any other visible word in the block makes the
     * check fail.
     */
    private static final String NO_NETWORK = "No network connection.";

    /**
     * Replaces the active network info with a Wi-Fi entry whose detailed and simple states are
     * both connected or both disconnected, as on chooses.
     */
    public static void online(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** The words (not the buttons) that a shown connection-error block holds where the window shows them. */
    private static String said(Activity screen) {
        // Idling first runs everything queued on the main looper, so the block's state includes
        // work the screen posted after setup.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder words = new StringBuilder();
        // The walk starts outside any block. Words are separated by spaces and the trailing space
        // is trimmed, so when no block is shown the result is an empty string.
        read(screen.getWindow().getDecorView(), false, words);
        return words.toString().trim();
    }

    private static void read(View view, boolean inBlock, StringBuilder words) {
        if (!view.isShown()) return;
        if (view.getId() == R.id.id_linear_inbox_empty) {
            inBlock = true;
            // Scrolling the block into view lets the visible-rect check below count its words as a
            // user scrolled to it would see them.
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true); // scrolled to, as the user does
        }
        // getGlobalVisibleRect is false for a text clipped entirely out of the window, so words
        // scrolled out of view are not counted.
        if (inBlock && view instanceof TextView && !(view instanceof Button) && view.getGlobalVisibleRect(new Rect())) {
            words.append(((TextView) view).getText()).append(' ');
        }
        // inBlock is passed down, so any text nested anywhere in the block counts, but a sibling
        // that follows the block does not.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) read(((ViewGroup) view).getChildAt(i), inBlock, words);
    }

    /** Touches the block's Try again once the network is back. */
    private static void tryAgain(Activity screen) {
        Button button = screen.findViewById(R.id.id_button_inbox);
        // The label is checked before the network returns, so the test fails if the block shows a
        // different button.
        assertEquals("Try again", button.getText().toString());
        online(true);
        TestSupport.tap(button);
    }

    @Test
    public void screensOpenedOfflineSaySo() throws Exception {
        TestSupport.signIn("Uma Sen");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storage permissions are granted and the network is cut before any screen is built, so
        // each screen opens offline.
        online(false);
        // Extras use the screens' own keys. The two ActivityProfileEmergency intents cover opening
        // with and without a value under "1".
        for (Intent open : new Intent[]{new Intent(app, ActivityNotification.class),
                new Intent(app, ActivitySharedExplore.class).putExtra("1", 7L).putExtra("14", true),
                new Intent(app, ActivityExploreMoreUsers.class).putExtra("14", ActivityExploreMoreUsers.COME_FROM_RECORDS).putExtra("13", new ModelShareRecords()),
                new Intent(app, ActivityRecordExplore.class).putExtra("1", 7),
                new Intent(app, ActivityProfileEmergency.class),
                new Intent(app, ActivityProfileEmergency.class).putExtra("1", "0000111122223333"),
                new Intent(app, ActivitySubscription.class)}) {
            // Each activity class is taken from the intent's component, so one loop can build
            // screens of different types from their intents.
            Activity screen = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
            assertEquals(open.getComponent().getShortClassName(), NO_NETWORK, said(screen));
            if (screen instanceof ActivitySharedExplore || screen instanceof ActivityExploreMoreUsers) { // the list screens say it under the title, with no to-top arrow
                int[] at = new int[2];
                screen.findViewById(R.id.id_linear_inbox_empty).getLocationInWindow(at);
                // The block's top must lie in the upper third of the window, for example above y
                // 640 in a window 1920 pixels high.
                assertTrue(at[1] < screen.getWindow().getDecorView().getHeight() / 3);
                assertFalse(screen.findViewById(R.id.id_float_arrow_up).isShown()); // nothing to scroll to the top of
            }
        }
    }

    @Test
    public void subscriptionResumedOfflineSaysSo() throws Exception {
        TestSupport.signIn("Uma Sen");
        ActivityController<ActivitySubscription> opening = Robolectric.buildActivity(ActivitySubscription.class).setup();
        // Waits until the packs list has at least one child, so the screen is first seen loaded
        // while online; 20 is the bound passed to waitUntil.
        TestSupport.waitUntil("the packs", () -> {
            RecyclerView packs = opening.get().findViewById(R.id.id_recycler_view);
            return packs != null && packs.getChildCount() > 0;
        }, 20);
        online(false);
        // Pausing and resuming with the network gone checks that the screen reacts on resume, not
        // only when it first opens.
        opening.pause().resume();
        assertEquals(NO_NETWORK, said(opening.get()));
        online(true);
        opening.pause().resume();
        TestSupport.waitUntil("the loaded history hides the block", () -> said(opening.get()).isEmpty(), 20);
        online(false);
        opening.recreate();
        assertEquals(NO_NETWORK, said(opening.get()));
    }

    /** Opened offline, a screen offers no action on a profile or record that it has not loaded. */
    @Test
    public void screensOpenedOfflineOfferNoActions() throws Exception {
        TestSupport.signIn("Uma Sen");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        online(false);
        for (Intent open : new Intent[]{new Intent(), new Intent().putExtra("1", "0000111122223333")}) {
            Activity profile = Robolectric.buildActivity(ActivityProfileEmergency.class, open).setup().get();
            assertEquals(NO_NETWORK, said(profile));
            assertFalse(profile.findViewById(R.id.id_linear_address_add).isShown());
            assertFalse(profile.findViewById(R.id.id_linear_contact_add).isShown());
        }
        Activity record = Robolectric.buildActivity(ActivityRecordExplore.class, new Intent().putExtra("1", 7)).setup().get();
        assertEquals(NO_NETWORK, said(record));
        // Each of these controls on the record screen must stay hidden while offline.
        for (int action : new int[]{R.id.id_button_add, R.id.id_button_edit_details, R.id.id_button_edit_attachments, R.id.id_linear_delete}) {
            assertFalse(record.findViewById(action).isShown());
        }
    }

    @Test
    public void publicProfileTriesAgainOnceOnline() throws Exception {
        TestSupport.signIn("Uma Sen");
        online(false);
        ActivityProfilePublic profile = Robolectric.buildActivity(ActivityProfilePublic.class).setup().get();
        assertEquals(NO_NETWORK, said(profile));
        tryAgain(profile);
        TestSupport.waitUntil("the GHID", () -> ((TextView) profile.findViewById(R.id.id_text_bar)).getText().length() > 0, 15);
    }

    @Test
    public void bloodAndDisorderEditorsTryAgainOnceOnline() throws Exception {
        TestSupport.signIn("Uma Sen");
        ActivityProfileEmergency screen = EmergencyEditTest.openOwn();
        // The loop runs the same steps for the blood editor and then for the disorders editor.
        for (int control : new int[]{R.id.id_button_edit_blood_details, R.id.id_button_edit_disorders}) {
            online(true);
            TestSupport.tap(screen.findViewById(control));
            online(false); // lost while the editor opens
            // The editor is built from the intent that the profile screen started for a result.
            Activity edit = Robolectric.buildActivity(ActivityProfileEmergencyEdit.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
            assertEquals(NO_NETWORK, said(edit));
            tryAgain(edit);
            EmergencyEditTest.runListService(edit);
            // The disorders editor lists its items in a different recycler view from the blood
            // editor.
            RecyclerView list = edit.findViewById(control == R.id.id_button_edit_disorders ? R.id.id_recycler_view_types : R.id.id_recycler_view);
            assertTrue(list.getAdapter().getItemCount() > 0);
        }
    }
}
