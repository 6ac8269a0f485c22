package ai.alleno.services.get;

import ai.alleno.R;
import ai.alleno.database.DBMonster;
import ai.alleno.models.ModelChatParent;
import ai.alleno.models.ModelUrl;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.sharedpreferences.FcmSharedPreference;
import ai.alleno.ui.common.ActivityReferral;
import ai.alleno.ui.launch.openning.MainLauncherActivity;
import ai.alleno.ui.main.home.ActivityMain;
import ai.alleno.ui.main.profile.ActivityProfileEmergency;
import ai.alleno.ui.main.records.shared.ActivitySharedExplore;
import ai.alleno.ui.main.records.shared.ActivitySharedParent;
import ai.alleno.ui.main.subscription.ActivitySubscription;
import ai.alleno.ui.main.vitals.ActivityCreateVitals;
import ai.alleno.ui.main.vitals.ActivityVitals;
import ai.alleno.ui.main.vitals.sharevitals.ActivitySharedVitalsParent;
import ai.alleno.utils.helpers.HelperRemoveDust;
import ai.alleno.utils.helpers.HelperTime;
import ai.alleno.utils.helpers.notification.HelperNotification;
import ai.alleno.utils.utility.L;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private HelperNotification notificationHelper;

    /**
     * Tapping does nothing when notificationIntent is null (tags 4 and 6, unlisted tags), because
     * no content intent is set then.
     */
    private void showNotification(String id, TaskStackBuilder taskStackBuilder, Intent notificationIntent, String title, String message, int userAction) {
        try {
            NotificationCompat.Builder notificationCompatBuilder1 = new NotificationCompat.Builder(this, id);
            if (notificationIntent != null) {
                // The activity is started from a service context with no existing task, so it
                // needs a new task.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The target is added after the parent stack set by the caller, so Back from it
                // returns through that parent.
                taskStackBuilder.addNextIntent(notificationIntent);
                // Every notification uses request code 0 with FLAG_UPDATE_CURRENT, so a later one
                // for the same target replaces the extras of an earlier one still shown.
                notificationCompatBuilder1.setContentIntent(taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
            }
            notificationCompatBuilder1
                    .setContentTitle(title)
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            // userAction is the message tag, or a fixed 0 or 1 from the other paths.
            notificationHelper.finalizeNotification(id, notificationCompatBuilder1, userAction);
        } catch (Exception e) {
            L.log(e.getMessage());
        }
    }

    /**
     * A key that is absent and a key holding JSON null both count as missing, as does a null
     * object.
     */
    private boolean hasJsonValue(JSONObject jsonObject, String key) {
        return jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key);
    }

    /**
     * Blocking network call; onMessageReceived runs off the main thread, so it can wait here.
     * Returns null on any error or when the stream cannot be decoded.
     */
    private Bitmap downloadBitmap(String imageLink) {
        try {
            URL url = new URL(imageLink);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            L.log(e.getMessage());
            return null;
        }
    }

    // Builds a notification from a data message and updates the unread counters
    private void handleDataMessage(JSONObject jDataObject) {
        try {
            // Pushes are ignored entirely until login has finished.
            if (new ClassSharedPreference(this).CheckForFinishLogin()) {
                // Both tag and message are required; otherwise nothing is shown and no counter
                // changes.
                if (hasJsonValue(jDataObject, "tag") && hasJsonValue(jDataObject, "message")) {
                    // Data payload values arrive as strings, e.g. "5"; getInt and getLong parse
                    // them, and a non-numeric value throws and drops the whole message.
                    int tag = jDataObject.getInt("tag");
                    String message = jDataObject.getString("message");
                    String title;
                    String channel;
                    Intent notificationIntent = null;
                    TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
                    if (tag == 1) {
                        title = "New Record Share";
                        channel = "ai.alleno.channel.one";
                        taskStackBuilder.addParentStack(ActivitySharedParent.class);
                        notificationIntent = new Intent(this, ActivitySharedExplore.class).putExtra("14", true);
                        // A missing userId throws here, so no notification is shown for this tag.
                        notificationIntent.putExtra("1", jDataObject.getLong("userId"));
                    } else if (tag == 2) {
                        title = "Record Invitation Accepted";
                        channel = "ai.alleno.channel.one";
                        taskStackBuilder.addParentStack(ActivitySharedParent.class);
                        notificationIntent = new Intent(this, ActivitySharedExplore.class).putExtra("14", true);
                        notificationIntent.putExtra("1", jDataObject.getLong("userId"));
                    } else if (tag == 3) {
                        title = "Emergency Profile Update";
                        channel = "ai.alleno.channel.one";
                        taskStackBuilder.addParentStack(ActivityMain.class);
                        notificationIntent = new Intent(this, ActivityProfileEmergency.class);
                    } else if (tag == 4) {
                        title = "Record Access Removed";
                        channel = "ai.alleno.channel.one";
                    } else if (tag == 5) {
                        title = "Fill your Daily Vitals";
                        // For daily vitals
                        channel = "ai.alleno.channel.one";
                        taskStackBuilder.addParentStack(ActivityVitals.class);
                        notificationIntent = new Intent(this, ActivityCreateVitals.class)
                                .putExtra("14", 2)
                                .putExtra("17", 1);
                    } else if (tag == 6) {
                        title = "Someone Searched You";
                        channel = "ai.alleno.channel.one";
                    } else if (tag == 7) {
                        channel = "ai.alleno.channel.slides_two";
                        taskStackBuilder.addParentStack(ActivityReferral.class);
                        notificationIntent = new Intent(this, ActivityReferral.class);
                        notificationIntent.putExtra("1", jDataObject.getLong("userId"));
                        title = "Referral Code Used";
                    } else if (tag == 8 || tag == 9) {
                        if (tag == 8) {
                            title = "Subscription About To End";
                        } else {
                            title = "Subscription Ended";
                        }
                        channel = "ai.alleno.channel.slides_three";
                        taskStackBuilder.addParentStack(ActivitySubscription.class);
                        notificationIntent = new Intent(this, ActivitySubscription.class);
                        notificationIntent.putExtra("1", jDataObject.getLong("userId"));
                    } else if (tag == 10 || tag == 11) {
                        title = "Vitals Shared";
                        channel = "ai.alleno.channel.one";
                        taskStackBuilder.addParentStack(ActivityMain.class);
                        notificationIntent = new Intent(this, ActivitySharedVitalsParent.class);
                        notificationIntent.putExtra("1", jDataObject.getLong("userId")).putExtra("14", true);
                    } else if (tag == 12 || tag == 14 || tag == 15 || tag == 16 || tag == 13 || tag == 17) {
                        channel = "ai.alleno.channel.slides_two";
                        if (tag == 12) {
                            title = "Referral Program";
                        } else if (tag == 13) {
                            title = "First Record Created Reward";
                        } else if (tag == 14) {
                            title = "First Daily Vital Created Reward";
                        } else if (tag == 15) {
                            title = "First Person Searched Reward";
                        } else if (tag == 16) {
                            title = "First Share Record Reward";
                        } else {
                            title = "Sign Up Reward";
                        }
                        taskStackBuilder.addParentStack(ActivityMain.class);
                        notificationIntent = new Intent(this, ActivitySubscription.class).putExtra("14", 1);
                    } else {
                        channel = "ai.alleno.channel.slides_four";
                        if (hasJsonValue(jDataObject, "title")) {
                            title = jDataObject.getString("title");
                        } else {
                            title = getString(R.string.string_notification_tag_line);
                        }
                    }
                    // The image value is only a file name appended to the thumbnail path. Any
                    // failure, whether a pattern mismatch or a failed download, falls back to a
                    // plain text notification.
                    if (hasJsonValue(jDataObject, "image")) {
                        String imageUrl = "https://api.health-app.example/user/api/Images/Thumbnail/" + jDataObject.getString("image");
                        if (Patterns.WEB_URL.matcher(imageUrl).matches()) {
                            Bitmap bitmap = downloadBitmap(imageUrl);
                            if (bitmap != null) {
                                notificationHelper.showBigNotification(channel, taskStackBuilder, notificationIntent, bitmap, title, message, tag);
                            } else {
                                showNotification(channel, taskStackBuilder, notificationIntent, title, message, tag);
                            }
                        } else {
                            showNotification(channel, taskStackBuilder, notificationIntent, title, message, tag);
                        }
                    } else {
                        showNotification(channel, taskStackBuilder, notificationIntent, title, message, tag);
                    }
                    // The counters are bumped after the notification is shown. They are stored as
                    // strings, and a missing or unparsable value restarts the count at "1".
                    if (tag == 1 || tag == 2) {
                        if (FcmSharedPreference.getInstance(this).getActivityShareRecordMessage() != null) {
                            try {
                                int numberOfMessages = Integer.parseInt(FcmSharedPreference.getInstance(this).getActivityShareRecordMessage());
                                numberOfMessages++;
                                FcmSharedPreference.getInstance(this).setActivityShareRecordMessage(String.valueOf(numberOfMessages));
                            } catch (Exception e) {
                                FcmSharedPreference.getInstance(this).setActivityShareRecordMessage("1");
                            }
                        } else {
                            FcmSharedPreference.getInstance(this).setActivityShareRecordMessage("1");
                        }
                    } else if (tag == 10 || tag == 11) {
                        if (FcmSharedPreference.getInstance(this).getActivityShareVitalsMessage() != null) {
                            try {
                                int numberOfMessages = Integer.parseInt(FcmSharedPreference.getInstance(this).getActivityShareVitalsMessage());
                                numberOfMessages++;
                                FcmSharedPreference.getInstance(this).setActivityShareVitalsMessage(String.valueOf(numberOfMessages));
                            } catch (Exception e) {
                                FcmSharedPreference.getInstance(this).setActivityShareVitalsMessage("1");
                            }
                        } else {
                            FcmSharedPreference.getInstance(this).setActivityShareVitalsMessage("1");
                        }
                    } else if (tag >= 12 || tag == 8 || tag == 9) {
                        int numberOfMessages = FcmSharedPreference.getInstance(this).getActivityReward();
                        FcmSharedPreference.getInstance(this).setActivityReward(numberOfMessages + 1);
                    } else if (tag == 7) {
                        if (FcmSharedPreference.getInstance(this).getActivityReferralMessage() != null) {
                            try {
                                int numberOfMessages = Integer.parseInt(FcmSharedPreference.getInstance(this).getActivityReferralMessage());
                                numberOfMessages++;
                                FcmSharedPreference.getInstance(this).setActivityReferralMessage(String.valueOf(numberOfMessages));
                            } catch (Exception e) {
                                FcmSharedPreference.getInstance(this).setActivityReferralMessage("1");
                            }
                        } else {
                            FcmSharedPreference.getInstance(this).setActivityReferralMessage("1");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failure while process
        }
    }

    // Shows a notification that opens the launcher, with the link loaded as a big picture if possible
    private void showLinkNotification(String title, String message, Uri linkImageUri) {
        // Any failure is swallowed, so no notification appears.
        try {
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
            taskStackBuilder.addParentStack(MainLauncherActivity.class);
            Intent notificationIntent = new Intent(this, MainLauncherActivity.class);
            if (linkImageUri != null) {
                Bitmap bitmap = downloadBitmap(linkImageUri.toString());
                if (bitmap != null) {
                    notificationHelper.showBigNotification("", taskStackBuilder, notificationIntent, bitmap, title, message, 0);
                } else {
                    showNotification("", taskStackBuilder, notificationIntent, title, message, 0);
                }
            } else {
                showNotification("", taskStackBuilder, notificationIntent, title, message, 0);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The helper is recreated on each message, so clearing it here only drops the reference.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        notificationHelper = null;
    }

    /**
     * A notification payload takes priority; the data payload is read only when there is no
     * notification payload.
     */
    @Override public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            notificationHelper = new HelperNotification(getApplicationContext());
            if (remoteMessage.getNotification() != null) {
                String tag = remoteMessage.getNotification().getTag();
                // A chat message needs a tag other than "0" and a link. A non-numeric tag throws
                // in parseLong and the message is dropped.
                if (tag != null && !tag.equals("0") && remoteMessage.getNotification().getLink() != null) {
                    ModelChatParent modelChatParent = new ModelChatParent(
                            Long.parseLong(tag),
                            remoteMessage.getNotification().getBody() != null ? HelperRemoveDust.implementThings(remoteMessage.getNotification().getBody()) : "",
                            8, 2, HelperTime.getTimeStamp(), 1
                    );
                    ModelUrl url = new ModelUrl();
                    String title = remoteMessage.getNotification().getTitle();
                    // The cleaned title goes only into the stored URL model; the notification
                    // shows the raw title or the "New Message" fallback.
                    if (title != null) {
                        url.setTitle(HelperRemoveDust.implementThings(title));
                    } else {
                        title = "New Message";
                    }
                    url.setUrl(remoteMessage.getNotification().getLink() != null ? remoteMessage.getNotification().getLink().toString() : "");
                    modelChatParent.setModelUrl(url);
                    // The row is inserted before the broadcast, so receivers get the model with
                    // its database id already set.
                    modelChatParent.setDatabaseId(new DBMonster(getApplicationContext()).insertIntoChildAtNewMessage(modelChatParent));
                    // The local broadcast reaches only receivers inside this process that are
                    // registered for this action.
                    Intent pushNotification = new Intent("BR_FCM_C");
                    pushNotification.putExtra("13", modelChatParent);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(pushNotification);
                    TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
                    taskStackBuilder.addParentStack(ActivityMain.class);
                    showNotification("ai.alleno.channel.slides_four", taskStackBuilder, new Intent(this, ActivityMain.class), title, modelChatParent.getMessage(), 1);
                } else {
                    // Covers a null tag, tag "0" or a missing link; title, body and link may each
                    // be null here.
                    showLinkNotification(
                            remoteMessage.getNotification().getTitle(),
                            remoteMessage.getNotification().getBody(),
                            remoteMessage.getNotification().getLink()
                    );
                }
            } else {
                if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
                    // Builds the JSON from the string map, so every value is a string until it is
                    // parsed.
                    JSONObject jDataObject = new JSONObject(remoteMessage.getData());
                    handleDataMessage(jDataObject);
                }
            }
        } catch (Exception e) {
            L.log(e.getMessage());
        }
    }

    /**
     * Runs on every token refresh: the topic subscription is requested again and the stored token
     * is overwritten.
     */
    @Override public void onNewToken(String s) {
        super.onNewToken(s);
        FirebaseMessaging.getInstance().subscribeToTopic("msg");
        FcmSharedPreference.getInstance(this).saveFcmToken(s);
    }
}
