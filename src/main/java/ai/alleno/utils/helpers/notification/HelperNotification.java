/*
 * Builds and posts the app's notifications: plain text alerts, big-picture alerts with an optional
 * tap action, and a download notification that is started, updated with progress and then ended.
 * finalizeNotification applies the common styling and posts the result; create and
 * showBigNotification both route through it. The download flow keeps its builder, and on the
 * custom path its RemoteViews, in fields. So a start call must run on the same instance before
 * updateProgress or endNotification, and the same id must be passed each time so one notification
 * is replaced rather than new ones added.
 */
package ai.alleno.utils.helpers.notification;

import ai.alleno.R;
import ai.alleno.utils.helpers.HelperCheckOs;
import ai.alleno.utils.utility.L;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

public class HelperNotification {
    /**
     * Status codes for endNotification. Only NOTIFICATION_SUCCESS changes its behaviour, by
     * allowing a tap action to be attached.
     */
    public static final int NOTIFICATION_FAILED = 0;
    public static final int NOTIFICATION_SUCCESS = 1;

    private NotificationManager notificationManager;
    /**
     * Shared by the download methods. Each start call replaces it, and updateProgress and
     * endNotification modify and repost whatever the last start call left here.
     */
    private NotificationCompat.Builder builder;

    /**
     * Set only by createRemoteViews. It stays null on the startNotificationProgressBar path, which
     * is why both endNotification methods check it.
     */
    private RemoteViews remoteViews;

    private Context context;

    public HelperNotification(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Builds the custom download layout. showDescription hides the progress bar, then the
     * following lines show it again as indeterminate (max 0, progress 0). The first view therefore
     * shows the description and a moving bar, while the sub-row stays hidden.
     */
    private RemoteViews createRemoteViews(String title, String description) {
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_notification_download);
        remoteViews.setImageViewResource(R.id.id_image_notification, R.mipmap.ic_launcher_round);
        showDescription(description);
        remoteViews.setViewVisibility(R.id.id_progress_bar, View.VISIBLE);
        remoteViews.setProgressBar(R.id.id_progress_bar, 0, 0, true);
        remoteViews.setTextViewText(R.id.id_text_title, title);
        return remoteViews;
    }

    /**
     * Switches the custom layout to text only: the progress bar and sub-row are hidden and the
     * description is shown. It runs both at start and when a download ends.
     */
    private void showDescription(String description) {
        remoteViews.setViewVisibility(R.id.id_progress_bar, View.GONE);
        remoteViews.setViewVisibility(R.id.id_linear_sub, View.GONE);
        remoteViews.setViewVisibility(R.id.id_text_description, View.VISIBLE);
        remoteViews.setTextViewText(R.id.id_text_description, description);
    }

    public void cancelNotification(int notificationId) {
        notificationManager.cancel(notificationId);
    }

    /**
     * Always posts with id 0 on CHANNEL_IN_APP, so each call replaces the previous notification
     * from this method. BigTextStyle lets a long message expand beyond one line.
     */
    public void create(String title, String message) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        finalizeNotification(CreateNotificationChannel.CHANNEL_IN_APP, builder, 0);
    }

    /**
     * Overwrites auto-cancel, visibility, defaults, priority, colour, icon and channel on whatever
     * builder it receives, so callers cannot keep their own values for these. PRIORITY_MAX governs
     * devices before API 26; later ones use the channel's importance. A null manager skips
     * posting, and any exception is caught and its message passed to L.log rather than thrown.
     */
    public void finalizeNotification(String channelID, NotificationCompat.Builder builder, int id) {
        try {
            builder.setAutoCancel(true)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    .setPriority(Notification.PRIORITY_MAX);
            builder.setColor(context.getResources().getColor(R.color.colorPrimary));
            builder.setSmallIcon(R.drawable.ic_zini);

            builder.setChannelId(channelID);

            if (notificationManager != null) {
                notificationManager.notify(id, builder.build());
            }
        } catch (Exception e) {
            L.log(e.getMessage());
        }
    }

    /**
     * taskStackBuilder is used only when resultIntent is non-null. Request code 0 with
     * FLAG_UPDATE_CURRENT means a later call with an equal intent reuses the same PendingIntent
     * and replaces its extras.
     */
    public void showBigNotification(String channelID, TaskStackBuilder taskStackBuilder, Intent resultIntent,
                                    Bitmap bitmap, String title, String message,
                                    int id) {

        PendingIntent pendingIntent = null;
        if (resultIntent != null) {
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            taskStackBuilder.addNextIntent(resultIntent);
            pendingIntent = taskStackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
        }
        Bitmap networkBitmap = bitmap;
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

        if (title != null) {
            bigPictureStyle.setBigContentTitle(title);
        }
        if (message != null) {
            // The message may contain HTML, which is reduced to plain text; for example,
            // "<b>Done</b>" becomes "Done".
            bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());
        }
        bigPictureStyle.bigPicture(networkBitmap);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelID);
        builder.setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_round))
                .setStyle(bigPictureStyle)
                .setPriority(Notification.PRIORITY_MAX);
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }
        finalizeNotification(channelID, builder, id);
    }


    /**
     * Auto-cancel is off so that tapping does not dismiss a running download. When
     * checkForJellyBean() is true, the custom layout is stored in remoteViews for updateProgress
     * and the endNotification methods; otherwise the method falls back to the standard progress
     * notification.
     */
    public void startDownloadNotification(int id, String title, String message, Intent intent) {
        if (HelperCheckOs.checkForJellyBean()) {
            builder = new NotificationCompat.Builder(context.getApplicationContext(), CreateNotificationChannel.CHANNEL_IN_APP)
                    .setTicker(context.getString(R.string.string_notification_progress_ticker))
                    .setAutoCancel(false);
            builder.setColor(context.getResources().getColor(R.color.colorPrimary));
            builder.setSmallIcon(R.drawable.ic_zini);
            // Adds the back stack

            if(intent != null) {
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addNextIntent(intent);
                // Gets a PendingIntent containing the entire back stack
                PendingIntent resultPendingIntent =
                        stackBuilder.getPendingIntent(
                                0, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(resultPendingIntent);
            }

            RemoteViews remoteView = createRemoteViews(title, message);
            builder.setContent(remoteView);
            builder.setChannelId(CreateNotificationChannel.CHANNEL_IN_APP);
            notificationManager.notify(id, builder.build());
        } else {
            startNotificationProgressBar(id, title, message, intent);
        }
    }

    public void startNotificationProgressBar(
            final int id,
            String title,
            String message,
            Intent intent) {

        // Fallback with the standard layout: the title and message use the builder's own text
        // fields, and the bar is added on the posting thread.
        builder = new NotificationCompat.Builder(context.getApplicationContext(), CreateNotificationChannel.CHANNEL_IN_APP);

        builder.setContentTitle(title)
                .setContentText(message);
        builder.setColor(context.getResources().getColor(R.color.colorPrimary));
        builder.setSmallIcon(R.drawable.ic_zini);
        builder.setChannelId(CreateNotificationChannel.CHANNEL_IN_APP);
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(intent);
            // Gets a PendingIntent containing the entire back stack
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPendingIntent);
        }
        // Posting happens on a new thread, so this method returns before the notification appears.
        // The runnable reads the builder field at the moment it runs.
        new Thread(new Runnable() {
            public void run() {
                // Max 0 with indeterminate set to true shows an animated bar with no percentage.
                builder.setProgress(0, 0, true);
                notificationManager.notify(id, builder.build());
            }
        }).start();

    }

    /**
     * Needs remoteViews from the custom path of startDownloadNotification, and makes the bar
     * determinate with the given max and progress. Values of 1024 or more are divided by 1024 and
     * labelled " Mb"; smaller values are shown unchanged with " Kbps". For example, download 1536,
     * total 4096 and speed 512 give "1.50 Mb/4.00 Mb" and "512.00 Kbps".
     */
    public void updateProgress(int id, double download, int progress, double speed, double total, int max) {
        remoteViews.setViewVisibility(R.id.id_progress_bar, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.id_linear_sub, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.id_text_description, View.GONE);
        remoteViews.setProgressBar(R.id.id_progress_bar, max, progress, false);
        String minData = " Mb";
        if (download >= 1024) {
            download = download / 1024;
        } else {
            minData = " Kbps";
        }
        String maxData = " Mb";
        if (total >= 1024) {
            total = total / 1024;
        } else {
            maxData = " Kbps";
        }
        remoteViews.setTextViewText(R.id.id_text_sub, String.format("%.2f", download) + minData + "/" + String.format("%.2f", total) + maxData);
        String s = " Mb";
        if (speed >= 1024) {
            speed = speed / 1024;
        } else {
            s = " Kbps";
        }
        remoteViews.setTextViewText(R.id.id_text_speed, String.format("%.2f", speed) + s);

        builder.setContent(remoteViews);
        notificationManager.notify(id, builder.build());
    }

    public void endNotification(int id, String message, int status, Intent intent) {

        // A finished notification can be dismissed by tapping, unlike the running one.
        builder.setAutoCancel(true);
        // A tap action is added only on success with a non-null intent; otherwise any content
        // intent set at start stays on the builder.
        if (status == NOTIFICATION_SUCCESS && intent != null) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(intent);
            // Gets a PendingIntent containing the entire back stack
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPendingIntent);
        }
        // On the custom-layout path, the bar and sub-row are hidden and the message appears in the
        // description view.
        if (HelperCheckOs.checkForJellyBean() && remoteViews != null) {
            showDescription(message);

            builder.setContent(remoteViews);
            notificationManager.notify(id, builder.build());
        } else {
            // On the standard path, setProgress(0, 0, false) removes the bar and the message
            // becomes the content text.
            builder.setContentText(message).setProgress(0, 0, false);
            notificationManager.notify(id, builder.build());
        }
    }

    /**
     * Works like the status variant but never adds a tap action; any content intent set by the
     * start call is kept.
     */
    public void endNotification(int id, String message) {
        builder.setAutoCancel(true);

        if (HelperCheckOs.checkForJellyBean() && remoteViews != null) {
            showDescription(message);

            builder.setContent(remoteViews);
            notificationManager.notify(id, builder.build());
        } else {
            builder.setContentText(message).setProgress(0, 0, false);
            notificationManager.notify(id, builder.build());
        }
    }

}
