/*
 * Uploads one attachment per request on a background worker and reports the result to the caller.
 * onHandleIntent reads the attachment from extra "13" and the URL from "url". It then shows a
 * progress notification keyed by the attachment's database id and calls uploadImage for type 1 or
 * uploadFile otherwise. Both upload methods share the modelAttachment and message fields and
 * return 1 for success, 2 when the server rejects the upload, or 3 when there is no usable
 * response. The status code and an optional message bundle go to the ResultReceiver in extra
 * RECEIVER.
 */
package ai.alleno.services.post;

import ai.alleno.R;
import ai.alleno.models.ui.records.ModelAttachment;
import ai.alleno.utils.imp.AnalyticsFirebase;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.annotation.Nullable;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyDownUpFiles;
import tk.zalmelix.volley.helpers.HelperNotification;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class MonsterUploadFileReport extends IntentService {

    /**
     * Built in onCreate with a custom progress layout and reused for every upload this service
     * handles.
     */
    private HelperNotification helperNotification;
    /**
     * Set by onHandleIntent before either upload method runs; both methods read the file name and
     * database id from it, and uploadImage may write the server id into it.
     */
    private ModelAttachment modelAttachment;
    /**
     * Server error text written when an upload method returns 2, or null when the response has no
     * message; onHandleIntent copies it into the result bundle.
     */
    private String message;

    /**
     * IntentService uses this name for its worker thread.
     */
    public MonsterUploadFileReport() {
        super(MonsterUploadFileReport.class.getSimpleName());
    }

    /**
     * Returns true only for a non-null object that holds the key with a value that is not JSON
     * null, which guards each key read below.
     */
    private boolean isValid(JSONObject jsonObject, String key) {
        return jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key);
    }

    private int uploadFile(String url) {
        try {
            File file = new File(modelAttachment.getFileName());
            // The database id doubles as the notification id for progress; a null response skips
            // parsing and yields 3.
            String response = VolleyDownUpFiles.getInstance().uploadFile(url, file, helperNotification, (int) modelAttachment.getDatabaseId());
            if (response != null) {
                JSONObject jsonObject = new JSONObject(response);
                if (isValid(jsonObject, "status")) {
                    // A true status alone counts as success for files; a false status returns 2
                    // and keeps the server message if one is present.
                    if (jsonObject.getBoolean("status")) {
                        return 1;
                    } else {
                        if (isValid(jsonObject, "message")) {
                            message = jsonObject.getString("message");
                        } else {
                            message = null;
                        }
                        return 2;
                    }
                }
            }
        } catch (JSONException err) {

        }
        // Reached for a null response, a missing status key or JSON that fails to parse.
        return 3;
    }

    private int uploadImage(String url) {
        File file = new File(modelAttachment.getFileName());
        String response = VolleyDownUpFiles.getInstance().uploadFile(url, file, helperNotification, (int) modelAttachment.getDatabaseId());
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (isValid(jsonObject, "status")) {
                    // An image also needs a filePath in the response to count as success; a true
                    // status without one falls through to the message branch and returns 2.
                    if (jsonObject.getBoolean("status") && isValid(jsonObject, "filePath")) {

                        // The server-assigned id, when present, is copied onto the attachment.
                        if (isValid(jsonObject, "id"))
                            modelAttachment.setId(jsonObject.getLong("id"));

                        return 1;
                    }
                    if (isValid(jsonObject, "message")) {
                        message = jsonObject.getString("message");
                    } else {
                        message = null;
                    }
                    return 2;
                }
            } catch (JSONException err) {

            }
        }
        return 3;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The helper takes this service as its Context, which is only ready once onCreate runs,
        // not in the constructor.
        this.helperNotification = new HelperNotification(this);
        this.helperNotification.setNotificationLayout(R.layout.custom_notification_download,
                R.id.id_text_title,
                R.id.id_text_description,
                R.id.id_progress_bar,
                R.id.id_text_sub,
                R.id.id_text_speed,
                R.mipmap.ic_launcher);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the shared uploader when the service is torn down, which IntentService does once
        // its queue is empty.
        VolleyDownUpFiles.getInstance().stop();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            modelAttachment = intent.getParcelableExtra("13");
            if (modelAttachment != null) {
                int status;
                // Type 1 goes through uploadImage, while type 2 and every other type go through
                // uploadFile and differ only in the notification title.
                if (modelAttachment.getType() == 1) {
                    this.helperNotification.showInfiniteProgress((int) modelAttachment.getDatabaseId(), "Uploading Image " + modelAttachment.getDisplayName(), "Uploading...", intent, "ai.alleno.channel.one");
                    status = uploadImage(intent.getStringExtra("url"));
                } else if (modelAttachment.getType() == 2) {
                    this.helperNotification.showInfiniteProgress((int) modelAttachment.getDatabaseId(), "Uploading Sound " + modelAttachment.getDisplayName(), "Uploading...", intent, "ai.alleno.channel.one");
                    status = uploadFile(intent.getStringExtra("url"));
                } else {
                    this.helperNotification.showInfiniteProgress((int) modelAttachment.getDatabaseId(), "Uploading File " + modelAttachment.getDisplayName(), "Uploading...", intent, "ai.alleno.channel.one");
                    status = uploadFile(intent.getStringExtra("url"));
                }

                // On 1 the attachment gets progress 2 and is marked downloaded, and its
                // notification is removed. On 2 or 3 it gets progress 3, the notification becomes
                // a retry message and any server message goes in the bundle under "10". The raw
                // status code and the bundle are then sent to the receiver.
                Bundle bundle = new Bundle();
                if (status == 1) {
                    this.modelAttachment.setProgress(2);
                    this.modelAttachment.setDownloaded(true);
                    this.helperNotification.removeNotification((int) modelAttachment.getDatabaseId());
                    AnalyticsFirebase.getInstance(this).callEmergencyFilesBlood(modelAttachment.getType(), "UploadComplete");
                } else {
                    AnalyticsFirebase.getInstance(this).callEmergencyFilesBlood(modelAttachment.getType(), "UploadFailed");
                    this.modelAttachment.setProgress(3);
                    this.modelAttachment.setDownloaded(false);
                    if (message != null)
                        bundle.putString("10", message);
                    this.helperNotification.finishNotification((int) modelAttachment.getDatabaseId(), "Failed! Please Try Again", null);
                }
                ((ResultReceiver) intent.getParcelableExtra("RECEIVER")).send(status, bundle);
            }
        }
    }

}
