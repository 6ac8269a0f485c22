/*
 * Registers the app's notification channel groups and channels with the system on Android 8.0 (API
 * 26) and later, and does nothing on earlier versions. The constructor does all the work. It
 * fetches the NotificationManager, creates three groups, then creates four channels that each
 * point at one of those groups. The string constants are the ids that other code, such as
 * HelperNotification, passes when it posts notifications.
 */
package ai.alleno.utils.helpers.notification;

import ai.alleno.utils.utility.L;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.List;

public class CreateNotificationChannel {

    private NotificationManager notificationManager;

    /**
     * These are the stable keys the system stores. The group each channel joins is set in the
     * constructor, not by the constant names; for example, CHANNEL_IN_APP is placed in GROUP_B.
     */
    public static final String GROUP_A = "ai.alleno.group.one";
    public static final String CHANNEL_IN_APP = "ai.alleno.channel.one";
    public static final String CHANNEL_ZINI_AI = "ai.alleno.channel.slides_four";

    public static final String GROUP_B = "ai.alleno.group.slides_two";
    public static final String CHANNEL_REWARD = "ai.alleno.channel.slides_two";

    public static final String GROUP_C = "ai.alleno.group.slides_three";
    public static final String CHANNEL_SUBSCRIPTION = "ai.alleno.channel.slides_three";

    public CreateNotificationChannel(Activity activity) {
        try {
            // Channels and groups exist only from API 26, so older devices skip registration
            // entirely.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

                // Groups are registered first so that every group id used by the createChannel
                // calls below already exists when its channel is created.
                createChannelGroups();

                createChannel(GROUP_B, CHANNEL_IN_APP, "In-App",
                        "In-App notification notify you about your activities in app.");
                createChannel(GROUP_C, CHANNEL_SUBSCRIPTION, "Subscriptions",
                        "Subscription alert that give you information related to your Packs & Rewards.");
                createChannel(GROUP_C, CHANNEL_REWARD, "Reward",
                        " Referral Program :- Referral Information related to your Friends and Invitations");
                createChannel(GROUP_A, CHANNEL_ZINI_AI, "Zini-AI",
                        "Zini - the Healthcare AI reached you via this channel");
            }
        } catch (Exception e) {
            // Any failure is caught and its message is handed to L.toast with the activity, so
            // construction never throws.
            L.toast(activity,e.getMessage());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannelGroups() {
        List<NotificationChannelGroup> notificationChannelGroups = new ArrayList<>();
        notificationChannelGroups.add(new NotificationChannelGroup(GROUP_A, "Chat"));
        notificationChannelGroups.add(new NotificationChannelGroup(GROUP_B, "Operational"));
        notificationChannelGroups.add(new NotificationChannelGroup(GROUP_C, "Others"));
        notificationManager.createNotificationChannelGroups(notificationChannelGroups);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel(String groupID, String channelID, String name, String description) {
        NotificationChannel channel;
        // IMPORTANCE_HIGH lets these channels show heads-up alerts. Once a channel id is
        // registered, later calls with the same id leave its importance, lights and vibration
        // settings unchanged.
        channel = new NotificationChannel(channelID, name, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(description);
        channel.enableLights(true);
        channel.setGroup(groupID);
        channel.setShowBadge(true);
        channel.setLightColor(Color.MAGENTA);
        channel.enableVibration(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // The pattern alternates off and on durations in milliseconds: wait 100, vibrate 200,
        // pause 300, vibrate 400, and so on, 2800 ms in total.
        channel.setVibrationPattern(new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L});

        notificationManager.createNotificationChannel(channel);
    }
}
