/*
 * Checks how notifications reach the user: the in-app list opens the screen for a notification's
 * type and reports the tap to the server, and data pushes handled by MyFirebaseMessagingService
 * post on the channel and target screen for their tag. Chat-style pushes either become a chat row
 * on the home screen or, with no screen started, are stored by FirebaseDataReceiver in DBMonster.
 * Each test signs in a fresh user through the shared ChatAssessmentTest helpers. The helpers below
 * read the posted notification and the screen its tap opens from Robolectric's shadows.
 */
package ai.alleno.home;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ai.alleno.R;
import ai.alleno.TestSupport;
import ai.alleno.database.DBMonster;
import ai.alleno.keys.Constants;
import ai.alleno.models.ModelChatParent;
import ai.alleno.receivers.FirebaseDataReceiver;
import ai.alleno.services.get.MyFirebaseMessagingService;
import ai.alleno.sharedpreferences.FcmSharedPreference;
import ai.alleno.ui.common.ActivityReferral;
import ai.alleno.ui.main.home.ActivityMain;
import ai.alleno.ui.main.noti.ActivityNotification;
import ai.alleno.ui.main.profile.ActivityProfileEmergency;
import ai.alleno.ui.main.records.shared.ActivitySharedExplore;
import ai.alleno.ui.main.subscription.ActivitySubscription;
import ai.alleno.ui.main.vitals.ActivityCreateVitals;
import ai.alleno.ui.main.vitals.sharevitals.ActivitySharedVitalsParent;

import static ai.alleno.home.ChatAssessmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app notification list and pushes. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsPushTest {

    /**
     * Returns the last entry of Robolectric's list of posted notifications, so callers must cancel
     * earlier ones first; with nothing posted, get(-1) throws.
     */
    private static Notification lastNotification() {
        List<Notification> all = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.get(all.size() - 1);
    }

    /** The screen a notification's tap opens (the last intent of its stack). */
    private static String opens(Notification n) {
        // A PendingIntent built from a stack of intents has saved intents; a single-intent one has
        // only a saved intent, so both cases become one list.
        List<Intent> stack = shadowOf(n.contentIntent).getSavedIntents() != null ? java.util.Arrays.asList(shadowOf(n.contentIntent).getSavedIntents()) : List.of(shadowOf(n.contentIntent).getSavedIntent());
        // The last intent of the stack is the screen the tap brings to the front.
        return stack.get(stack.size() - 1).getComponent().getClassName();
    }

    /**
     * Takes alternating keys and values, so push("tag", "1", "userId", "7") puts tag=1 and
     * userId=7 in the message's bundle; an odd count throws at i + 1.
     */
    private static RemoteMessage push(String... keysAndValues) {
        Bundle b = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) b.putString(keysAndValues[i], keysAndValues[i + 1]);
        return new RemoteMessage(b);
    }

    @Test
    public void theNotificationListMarksSeenAndOpensTheScreenOfEachType() throws Exception {
        signIn("Ishaan Roy"); // signing up leaves a reward notification (type 17)
        ActivityNotification list = Robolectric.buildActivity(ActivityNotification.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.id_recycler_view);
        // The adapter is filled from the server after setup, so the test polls until exactly the
        // one sign-up notification is listed.
        TestSupport.waitUntil("notifications", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1, 15);
        TestSupport.tap(rows.getChildAt(0).findViewById(R.id.id_linear_parent));
        // Type 17 opens the subscription screen.
        assertEquals(ActivitySubscription.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // The tap is reported to the server separately from starting the screen, so the flags are
        // polled until they are set.
        TestSupport.waitUntil("clicked on the server", () -> {
            try {
                JSONObject n = TestSupport.call("GET", "getnotification/0/10", token(), null).getJSONArray("data").getJSONObject(0);
                return n.getBoolean("isClicked") && n.getBoolean("isDisplayed");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 15);
    }

    @Test
    public void dataPushesUseTheChannelAndOpenTheScreenOfTheirTag() throws Exception {
        signIn("Neha Kapoor");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Each row holds a push tag, the channel it must post on, and the screen its tap must
        // open.
        Object[][] tags = {
                {"1", "ai.alleno.channel.one", ActivitySharedExplore.class},
                {"3", "ai.alleno.channel.one", ActivityProfileEmergency.class},
                {"5", "ai.alleno.channel.one", ActivityCreateVitals.class},
                {"7", "ai.alleno.channel.slides_two", ActivityReferral.class},
                {"9", "ai.alleno.channel.slides_three", ActivitySubscription.class},
                {"10", "ai.alleno.channel.one", ActivitySharedVitalsParent.class},
                {"13", "ai.alleno.channel.slides_two", ActivitySubscription.class}};
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Object[] t : tags) {
            // Clearing before each push makes lastNotification return the one this push posted.
            manager.cancelAll();
            service.onMessageReceived(push("tag", (String) t[0], "message", "Push " + t[0], "userId", "7"));
            Notification n = lastNotification();
            // The tag in the message shows which row failed.
            assertEquals("tag " + t[0], t[1], n.getChannelId());
            assertEquals("tag " + t[0], ((Class<?>) t[2]).getName(), opens(n));
        }
        assertTrue(FcmSharedPreference.getInstance(service).getActivityReferralMessage() != null); // the drawer's badge
    }

    @Test
    public void aChatPushWhileHomeShowsJoinsTheChat() throws Exception {
        signIn("Kabir Sethi");
        ActivityMain main = home();
        // The gcm.notification keys make this a notification-type push with a title, a body and a
        // link; the body's marked word must come out as plain text in the chat row.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(push("gcm.n.e", "1",
                "gcm.notification.tag", "9001", "gcm.notification.title", "Healthy *|winter|* tips", "gcm.notification.body", "Drink */warm/* water",
                "gcm.notification.link", "https://home.example/"));
        // The chat row is added asynchronously, so the test waits for the newest row to turn into
        // a link row.
        TestSupport.waitUntil("link row", () -> newestType(main) == Constants.CHAT_TYPE_URL, 5);
        assertEquals(ActivityMain.class.getName(), opens(lastNotification()));
        assertEquals("ai.alleno.channel.slides_four", lastNotification().getChannelId());
        assertEquals("Drink warm water", ((android.widget.TextView) row(main, 0).findViewById(R.id.id_text_message)).getText().toString());
    }

    @Test
    public void aChatPushInTheBackgroundIsStoredForTheChat() throws Exception {
        signIn("Ritu Arora");
        // no screen of the app is showing (the tests before this one left theirs started)
        java.lang.reflect.Field started = ai.alleno.utils.myapplication.MyApplication.class.getDeclaredField("startedActivities");
        started.setAccessible(true);
        started.setInt(null, 0);
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("gcm.notification.tag", "9002")
                .putExtra("gcm.notification.body", "Read about */sleep/*").putExtra("gcm.notification.link", "https://home.example/")
                .putExtra("gcm.notification.title", "Sleep");
        new FirebaseDataReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
        ArrayList<ModelChatParent> rows = new ArrayList<>();
        new DBMonster(RuntimeEnvironment.getApplication()).selectAllRows(rows, 0, 10);
        assertEquals(9002, rows.get(0).getMessageId());
        assertEquals(Constants.CHAT_TYPE_URL, rows.get(0).getType());
        assertEquals("Read about <font color='#420e58'><i>sleep</i></font>", rows.get(0).getMessage());
        assertEquals("https://home.example/", rows.get(0).getModelUrl().getUrl());
    }

    /** A new push token is kept for the next sign-in (the system starts Firebase's provider first). */
    @Test
    public void aNewPushTokenIsKept() {
        // Without the provider Firebase is not set up and the service cannot start.
        org.robolectric.Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class, "ai.alleno.firebaseinitprovider");
        MyFirebaseMessagingService service = org.robolectric.Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("token-2");
        assertEquals("token-2", FcmSharedPreference.getInstance(service).getFcmToken());
    }
}
