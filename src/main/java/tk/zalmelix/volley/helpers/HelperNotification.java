/*
 * Builds and posts Android notifications: plain big-text ones, big-picture ones, and a progress
 * notification drawn from a custom RemoteViews layout or, as a fallback, the builder's own
 * indeterminate progress bar. Each public show method fills a NotificationCompat.Builder and most
 * pass it to postNotification, which adds the shared icon, color, ticker, visibility and priority
 * settings and then notifies. Progress methods keep the builder and RemoteViews in fields, so
 * createProgressView or showInfiniteProgress must run before updateProgressView or
 * finishNotification on the same instance. A layout set through setNotificationLayout only affects
 * RemoteViews created after that call.
 */
package tk.zalmelix.volley.helpers;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import tk.zalmelix.volley.R;

public class HelperNotification {
    private static final String logTag = HelperNotification.class.getSimpleName();
    private Context context;
    private NotificationManager notificationManager;
    /**
     * color is a color resource id, resolved to a color value in postNotification; largeIconResId
     * starts equal to the default small icon, so both icons match unless the four-argument
     * constructor is used.
     */
    private int color = R.color.libraryColorPrimary, iconResId = R.drawable.icon_notification, largeIconResId = iconResId, layoutResId = R.layout.library_notification_view_progress;
    private String ticker = "";
    /**
     * These defaults are applied by postNotification and overwrite any priority or visibility an
     * individual builder set earlier.
     */
    private int visibility = NotificationCompat.VISIBILITY_PUBLIC, priority = NotificationCompat.PRIORITY_MAX;
    //Notification style TextView references id
    private int titleId = R.id.id_text_title, messageId = titleId, combinedSpeedId = titleId, progressBarId = R.id.id_progress_bar, speedId = titleId, imageId = R.id.id_image_notification;

    /**
     * Shared with updateProgressView and finishNotification, so one instance tracks one progress
     * notification at a time; a new createProgressView or showInfiniteProgress call replaces it.
     */
    private NotificationCompat.Builder builder;
    private RemoteViews remoteViews;

    public HelperNotification(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public HelperNotification(Context context, int color, int iconResId, int largeIconResId) {
        this.context = context;
        this.color = color;
        this.iconResId = iconResId;
        this.largeIconResId = largeIconResId;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Applies the instance-wide styling last, so these values win over anything the caller set:
     * auto-cancel becomes true and priority becomes the field value. A null manager or builder
     * skips posting silently, and any exception is only logged at debug level.
     */
    private void postNotification(String channelId, NotificationCompat.Builder builder, int id) {
        try {
            if (notificationManager != null && builder != null) {
                builder.setAutoCancel(true).setTicker(ticker)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconResId)).setVisibility(visibility)
                        .setSmallIcon(iconResId).setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                        .setColor(context.getResources().getColor(color)).setPriority(priority).setChannelId(channelId);
                notificationManager.notify(id, builder.build());
            }
        } catch (Exception e) {
            Log.d(logTag, e.getMessage());
        }
    }

    /**
     * Builds a fresh layout, replacing any earlier one, and returns null if the RemoteViews
     * constructor fails. With the default ids, the message, speed and combined-speed views are all
     * the title TextView, so the title written last is the text that remains.
     */
    private RemoteViews createProgressRemoteViews(String title, String content) {
        try {
            remoteViews = new RemoteViews(context.getPackageName(), layoutResId);
            remoteViews.setImageViewResource(imageId, largeIconResId);
            // Hides the progress bar as a side effect, so the next line has to make it visible
            // again.
            setProgressText(content);
            remoteViews.setViewVisibility(progressBarId, View.VISIBLE);
            // Max 0 with indeterminate true shows a spinning bar until updateProgressView sends
            // real values.
            remoteViews.setProgressBar(progressBarId, 0, 0, true);
            remoteViews.setTextViewText(titleId, title);
        } catch (Exception e) {
            Log.e(HelperNotification.class.getSimpleName(), e.getMessage() + " ");
        }
        return remoteViews;
    }

    /**
     * Switches the layout into message mode. It is shared by initial creation and
     * finishNotification, so both hide the bar and speed views. An id of 0 means that view is
     * absent from a custom layout, so it is skipped.
     */
    private void setProgressText(String content) {
        try {
            remoteViews.setViewVisibility(progressBarId, View.GONE);
            if (speedId != 0) {
                remoteViews.setViewVisibility(speedId, View.GONE);
            }
            if (combinedSpeedId != 0) {
                remoteViews.setViewVisibility(combinedSpeedId, View.GONE);
            }
            remoteViews.setViewVisibility(messageId, View.VISIBLE);
            remoteViews.setTextViewText(messageId, content);
        } catch (Exception e) {
            Log.e(logTag, e.getMessage() + " ");
        }
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means every PendingIntent made here for an equal
     * Intent replaces the extras of the earlier one. Passing null leaves the notification with no
     * tap action.
     */
    private void attachContentIntent(Intent contentIntent, NotificationCompat.Builder builder) {
        if (contentIntent != null) {
            contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(contentIntent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPendingIntent);
        }
    }

    public void createNotification(String title, String content, String channelId, int id) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentTitle(title).setContentText(content).setStyle(new NotificationCompat.BigTextStyle().bigText(content));
        postNotification(channelId, builder, id);
    }

    public void createProgressView(int id, String title, String content, Intent contentIntent, String channelId) {
        if (CheckOs.checkForJellyBean()) {
            // Auto-cancel false is overwritten to true by postNotification before the notification
            // is posted.
            builder = new NotificationCompat.Builder(context.getApplicationContext(), channelId).setAutoCancel(false);
            attachContentIntent(contentIntent, builder);
            builder.setContent(createProgressRemoteViews(title, content));
            postNotification(channelId, builder, id);
        } else {
            // Fallback used when CheckOs.checkForJellyBean() returns false; it leaves remoteViews
            // untouched, so finishNotification takes its plain-text branch only if remoteViews is
            // still null.
            showInfiniteProgress(id, title, content, contentIntent, channelId);
        }
    }

    /**
     * Reuses the stored builder and posts directly, not through postNotification. With custom
     * views, it switches the layout to message mode; otherwise it sets the text and clears the
     * progress bar by passing max 0 and indeterminate false.
     */
    public void finishNotification(int id, String content, Intent contentIntent) {
        builder.setAutoCancel(true);
        attachContentIntent(contentIntent, builder);
        if (CheckOs.checkForJellyBean() && remoteViews != null) {
            setProgressText(content);
            builder.setContent(remoteViews);
            notificationManager.notify(id, builder.build());
        } else {
            builder.setContentText(content).setProgress(0, 0, false);
            notificationManager.notify(id, builder.build());
        }
    }

    public void removeNotification(int id) {
        if (notificationManager != null) {
            notificationManager.cancel(id);
        }
    }

    public void setNotificationLayout(int layoutResId, int titleId, int messageId, int progressBarId, int combinedSpeedId, int speedId, int imageId) {
        this.layoutResId = layoutResId;
        this.titleId = titleId;
        this.messageId = messageId;
        this.progressBarId = progressBarId;
        this.combinedSpeedId = combinedSpeedId;
        this.speedId = speedId;
        this.imageId = imageId;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    /**
     * bottomContent becomes the expanded title. topContent is parsed as HTML and reduced to plain
     * text for the summary. Either one may be null and is then left out.
     */
    public void showImageNotification(String channelId, Intent contentIntent, Bitmap bitmap, String bottomContent, String topContent, int id) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        attachContentIntent(contentIntent, builder);
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        if (bottomContent != null) {
            bigPictureStyle.setBigContentTitle(bottomContent);
        }
        if (topContent != null) {
            bigPictureStyle.setSummaryText(Html.fromHtml(topContent).toString());
        }
        bigPictureStyle.bigPicture(bitmap);
        // postNotification then replaces this priority with the instance's priority field.
        builder.setAutoCancel(true).setStyle(bigPictureStyle).setPriority(NotificationCompat.PRIORITY_MAX);
        postNotification(channelId, builder, id);
    }

    /**
     * Posts a builder-only notification whose progress bar has no end. The notify call runs on a
     * new background thread, so it may complete after this method returns.
     */
    public void showInfiniteProgress(final int id, String title, String content, Intent contentIntent, String channelId) {
        builder = new NotificationCompat.Builder(context.getApplicationContext(), channelId);
        builder.setContentTitle(title).setContentText(content);
        builder.setColor(context.getResources().getColor(color));
        builder.setSmallIcon(iconResId);
        builder.setChannelId(channelId);
        attachContentIntent(contentIntent, builder);
        Thread progressIndeterminate = new Thread(new Runnable() {
            @Override
            public void run() {
                builder.setProgress(0, 0, true);// Set Progress Bar
                notificationManager.notify(id, builder.build());
            }
        });
        progressIndeterminate.start();
    }

    @SuppressLint("DefaultLocale")
    public void updateProgressView(int id, double progress, double averageSpeed, double total) {
        try {
            if (remoteViews != null) {
                remoteViews.setViewVisibility(progressBarId, View.VISIBLE);
                if (speedId != 0) {
                    remoteViews.setViewVisibility(speedId, View.VISIBLE);
                }
                remoteViews.setViewVisibility(messageId, View.GONE);
                // Receives the raw values before the unit scaling below, so the bar ratio stays
                // correct. The casts drop fractional parts.
                remoteViews.setProgressBar(progressBarId, (int) total, (int) progress, false);
                // Speed texts are written only when the layout defines both the speed and
                // combined-speed views.
                if (speedId != 0 && combinedSpeedId != 0) {
                    String progressText = " Mb", speedText = " Mb", totalText = " Mb";
                    if (progress >= 1024) {
                        progress = progress / 1024;
                    } else {
                        progressText = " Kbps";
                    }
                    if (total >= 1024) {
                        total = total / 1024;
                    } else {
                        totalText = " Kbps";
                    }
                    String combinedTextWithUnit = String.format("%.2f", progress) + progressText + "/" + String.format("%.2f", total) + totalText;
                    remoteViews.setTextViewText(combinedSpeedId, combinedTextWithUnit);
                    if (averageSpeed >= 1024) {
                        averageSpeed = averageSpeed / 1024;
                    } else {
                        speedText = " Kbps";
                    }
                    String averageSpeedWithUnit = String.format("%.2f", averageSpeed) + speedText;
                    if (speedId != 0) {
                        remoteViews.setTextViewText(speedId, averageSpeedWithUnit);
                    }
                }
                // Re-sets the mutated RemoteViews and notifies with the same id, which updates the
                // existing notification in place.
                builder.setContent(remoteViews);
                notificationManager.notify(id, builder.build());
            }
        } catch (Exception e) {
            Log.e(logTag, e.getMessage() + " ");
        }
    }
}
