/*
 * Uploads attachment files that are stored locally but not yet sent, one after another, to the
 * record-file endpoint. Each non-null intent starts a RecordUploadTask. Its onPreExecute opens
 * DBRecordAttachment, creates the notification helper and registers a local receiver on
 * "BR_S_RLY". The background loop then reloads pending rows and streams each file as a hand-built
 * multipart POST through uploadFile. handleUploadResponse reads the JSON reply, and the outcome is
 * reported through a notification, three local broadcasts and a database update or delete. The
 * receiver runs beside the loop and shares currentId, attachments, connection and cancelled with
 * it, so a row sent back to it can abort the upload in progress.
 */
package ai.alleno.services.post;

import ai.alleno.database.DBRecordAttachment;
import ai.alleno.models.ui.records.ModelAttachment;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.ui.main.records.create.ActivityRecordAttachmentPending;
import ai.alleno.utils.helpers.notification.HelperNotification;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.myapplication.MyApplication;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.L;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MonsterUploadRecordImage extends IntentService {
    /**
     * Set by the receiver when the row being uploaded is sent back to it, then read and cleared by
     * the upload loop to pick the cancel text over the server message. It belongs to the service
     * rather than the task, so every task the service starts sees the same flag.
     */
    boolean cancelled;

    public MonsterUploadRecordImage() {
        super(MonsterUploadRecordImage.class.getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // execute() runs onPreExecute at once and queues doInBackground on AsyncTask's executor,
        // so onHandleIntent returns without waiting for the uploads to finish.
        if (intent != null)
            new RecordUploadTask().execute();
    }

    private class RecordUploadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Holds the connection most recently opened by uploadFile, so disconnectConnection can
         * abort it from the receiver.
         */
        private HttpURLConnection connection;
        /**
         * Database id of the row being uploaded; it is -1 until the first upload starts and keeps
         * the last id after that upload ends.
         */
        private long currentId = -1;
        /**
         * Cleared and refilled from the database on each pass of the loop; the receiver flags
         * entries here as deleted so the current pass skips them.
         */
        private ArrayList<ModelAttachment> attachments = new ArrayList<>();
        private LocalBroadcastManager broadcastManager;
        private DBRecordAttachment database;
        private HelperNotification notification;
        private ModelAttachment attachment;
        /**
         * Holds the server's "message" for a status-false reply, or null; it is put under "10" in
         * the failure broadcasts.
         */
        private String failureMessage;
        /**
         * Handles "BR_S_RLY" broadcasts carrying an attachment under "13". The row is saved as
         * given, the upload is aborted if this is the current row, and the matching list entry is
         * flagged deleted.
         */
        private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                // An empty list means the loop is between passes or has finished, so the broadcast
                // is ignored, including its database update.
                if (intent != null && !attachments.isEmpty()) {
                    ModelAttachment record = intent.getParcelableExtra("13");
                    if (record != null) {
                        database.updateRow(record);

                        if (currentId == record.getDatabaseId()) {
                            cancelled = true;
                            // Disconnecting makes the pending write or read in uploadFile throw,
                            // so uploadFile returns null, handleUploadResponse returns 3 and the
                            // loop takes the cancel branch.
                            disconnectConnection();
                            notification.cancelNotification((int) record.getDatabaseId());
                        }

                        int cId = -1;
                        // Linear search by database id; only the first match is flagged, and no
                        // match leaves cId at -1.
                        for (int i = 0; i < attachments.size(); i++) {
                            if (record.getDatabaseId() == attachments.get(i).getDatabaseId()) {
                                cId = i;
                                break;
                            }
                        }

                        if (cId != -1)
                            attachments.get(cId).setDeleted(true);
                    }
                }
            }
        };

        private boolean hasNonNullKey(JSONObject jsonObject, String key) {
            return jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key);
        }

        /**
         * Returns 1 when the reply has status true and 2 when status is false. It returns 3 when
         * there is no reply, the first line is not JSON, "status" is missing, or a JSONException
         * is thrown while fields are read.
         */
        private int handleUploadResponse() {
            try {
                String response = uploadFile(new File(attachment.getFileName()));
                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    if (hasNonNullKey(jsonObject, "status")) {
                        if (jsonObject.getBoolean("status")) {
                            if (hasNonNullKey(jsonObject, "id")) {
                                attachment.setId(jsonObject.getLong("id"));
                            }

                            // Type 1 gets its download path from the reply's "filePath". If
                            // "filePath" is missing, getString throws and this otherwise
                            // successful reply gives 3.
                            if (attachment.getType() == 1) {
                                attachment.setDownloadName("https://backend.healthapp.example//Records/" + jsonObject.getString("filePath"));
                                // The thumbnail sits next to the file, its name prefixed with "thumb-"
                                String downloadName = attachment.getDownloadName();
                                int nameStart = downloadName.lastIndexOf("/") + 1;
                                // Example: a download name ending in "a/b.jpg" puts nameStart just
                                // past the last slash, and the thumbnail ends in "a/thumb-b.jpg".
                                attachment.setThumbnail(downloadName.substring(0, nameStart) + "thumb-" + downloadName.substring(nameStart));
                            } else {
                                // Other files are fetched by their id, as record details does for them
                                attachment.setDownloadName("https://api.health.example/user/api/getdownloadrecordfile/" + attachment.getId());
                            }

                            File file = new File(attachment.getFileName());
                            // The local copy is removed only after the server has accepted the
                            // file.
                            if (file.exists())
                                file.delete();

                            return 1;

                        } else {
                            if (hasNonNullKey(jsonObject, "message"))
                                failureMessage = jsonObject.getString("message");
                            else
                                failureMessage = null;

                            return 2;
                        }
                    }

                }
            } catch (JSONException e) {
            }
            return 3;
        }

        /**
         * Runs passes until a pass finds no connection or no pending rows. A pass works through
         * the whole list it loaded, so rows added during a pass wait for the next one.
         */
        private Void uploadPendingAttachments() {
            while (true) {
                attachments.clear();
                try {
                    // Half-second pause before each query; an interrupt is only printed, and the
                    // pass goes on.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                database.getDataNotUploaded(attachments);

                // Connectivity is checked once per pass, so a connection lost mid-pass only ends
                // the loop after the current list has been worked through.
                if (!CheckConnection.checkCon(getApplicationContext()) || attachments.isEmpty())
                    break;


                for (ModelAttachment modelAttachment : attachments) {
                    if (!modelAttachment.isDeleted()) {
                        // Only rows tried fewer than 10 times and with progress 1 are uploaded;
                        // any other row not flagged deleted is removed in the else branch below.
                        // For example, tryCount 10 or progress 3 both lead to deleteRow.
                        if (modelAttachment.getTryCount() < 10 && modelAttachment.getProgress() == 1) {
                            attachment = modelAttachment;
                            currentId = modelAttachment.getDatabaseId();

                            Intent resultIntent = new Intent(MonsterUploadRecordImage.this, ActivityRecordAttachmentPending.class);
                            // The notification opens the pending-attachments screen with the row's
                            // database id under "1".
                            resultIntent.putExtra("1", currentId);

                            int status;
                            // The three branches differ only in the notification title; all of
                            // them upload through handleUploadResponse.
                            if (modelAttachment.getType() == 1) {
                                notification.startDownloadNotification((int) modelAttachment.getDatabaseId(), "Uploading Image " + modelAttachment.getDisplayName(), "Uploading...", resultIntent);
                                status = handleUploadResponse();

                            } else if (modelAttachment.getType() == 2) {
                                notification.startDownloadNotification((int) modelAttachment.getDatabaseId(), "Uploading Sound " + modelAttachment.getDisplayName(), "Uploading...", resultIntent);
                                status = handleUploadResponse();

                            } else {
                                notification.startDownloadNotification((int) modelAttachment.getDatabaseId(), "Uploading File " + modelAttachment.getDisplayName(), "Uploading...", resultIntent);
                                status = handleUploadResponse();
                            }

                            // All three actions receive the same extras, so listeners for success,
                            // failure or progress each get the attachment and, on failure, the
                            // message.
                            Intent success = new Intent("BR_U_R");
                            Intent fail = new Intent("BR_E_U_R");
                            Intent progress = new Intent("BR_U_R_P");

                            if (status == 1) {
                                modelAttachment.setProgress(2);
                                modelAttachment.setDownloaded(true);
                                notification.cancelNotification((int) modelAttachment.getDatabaseId());
                                modelAttachment.setStatus(status);
                                AnalyticsFirebase.getInstance(MonsterUploadRecordImage.this).callFiles(modelAttachment.getType(), "UploadComplete");
                                // A successful row is removed, so the next pass does not load it
                                // again.
                                database.deleteRow(modelAttachment.getDatabaseId());
                            } else {
                                AnalyticsFirebase.getInstance(MonsterUploadRecordImage.this).callFiles(modelAttachment.getType(), "UploadFailed");
                                modelAttachment.setProgress(3);
                                modelAttachment.setDownloaded(false);

                                // A cancel reported by the receiver replaces the server message
                                // with fixed text, and the flag is cleared so the next failed row
                                // gets its server message.
                                if (!cancelled) {
                                    success.putExtra("10", failureMessage);
                                    fail.putExtra("10", failureMessage);
                                    progress.putExtra("10", failureMessage);
                                    notification.endNotification((int) modelAttachment.getDatabaseId(), "Fail to Upload! Click to Visit Pending File.");
                                } else {
                                    success.putExtra("10", "Uploading Cancel By You, Click upload Button to Start Again!");
                                    fail.putExtra("10", "Uploading Cancel By You, Click upload Button to Start Again!");
                                    progress.putExtra("10", "Uploading Cancel By You, Click upload Button to Start Again!");
                                    cancelled = false;
                                    notification.endNotification((int) modelAttachment.getDatabaseId(), "Uploading Cancel By You, Click to visit Pending Files!");
                                }
                                // Failed rows are saved with progress 3 and downloaded false
                                // instead of being deleted.
                                database.updateRow(modelAttachment);
                                modelAttachment.setStatus(status);
                            }

                            // Status is set in both branches before this point, so the broadcast
                            // attachment carries 1, 2 or 3.
                            success.putExtra("13", modelAttachment);
                            fail.putExtra("13", modelAttachment);
                            progress.putExtra("13", modelAttachment);

                            LocalBroadcastManager.getInstance(MonsterUploadRecordImage.this).sendBroadcast(success);
                            LocalBroadcastManager.getInstance(MonsterUploadRecordImage.this).sendBroadcast(fail);
                            LocalBroadcastManager.getInstance(MonsterUploadRecordImage.this).sendBroadcast(progress);
                        } else {
                            database.deleteRow(modelAttachment.getDatabaseId());
                        }
                    }
                }
            }

            // Runs on the background thread when the loop ends, and onPostExecute calls
            // destroySerivceUploadRecord again. Unregistering here stops the receiver from
            // touching the list after the loop.
            MyApplication.destroySerivceUploadRecord();
            broadcastManager.unregisterReceiver(statusReceiver);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // These objects must exist before doInBackground starts, because the loop and the
            // receiver use them without null checks.
            database = new DBRecordAttachment(getApplicationContext());
            MyApplication.createServiceUploadRecord();
            notification = new HelperNotification(MonsterUploadRecordImage.this);
            broadcastManager = LocalBroadcastManager.getInstance(MonsterUploadRecordImage.this);
            broadcastManager.registerReceiver(statusReceiver, new IntentFilter("BR_S_RLY"));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return uploadPendingAttachments();
        }

        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);
            MyApplication.destroySerivceUploadRecord();
        }

        /**
         * Called on the receiver's thread while uploadFile may be writing on the background
         * thread; before any connection is opened it does nothing.
         */
        void disconnectConnection() {
            if (connection != null)
                connection.disconnect();
        }

        /**
         * Sends the file as a multipart POST to a URL built from the attachment's record id and
         * type. It returns the first line of the reply, or null on any IOException or an empty
         * body.
         */
        String uploadFile(File uploadFile) {
            String responseStr = null;
            // A static setting: it turns off redirect following for every HttpURLConnection
            // created afterwards in the process, including this one.
            HttpURLConnection.setFollowRedirects(false);

            String fileName = uploadFile.getName();
            long fileLength = uploadFile.length();

            String urlString = "https://backend.healthapp.example/user/api/postrecordfile/" + attachment.getRecordId() + "/" + attachment.getType();
            try {
                connection = (HttpURLConnection) (new URL(urlString)).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);

                String attachmentName = "fileToUpload";
                String attachmentFileName = fileName;
                String crlf = "\r\n";
                String twoHyphens = "--";
                String boundary = "---------------------------boundary";
                String endBoundary = crlf + twoHyphens + boundary + twoHyphens + crlf;
                connection.setRequestProperty("Content-Type",
                        "multipart/form-data; boundary=" + boundary);

                // Three optional headers are read from shared preferences by index; a null entry
                // leaves that header out, and index 1 is sent with the "Bearer " prefix.
                String[] headers = ClassSharedPreference.getInstance().getVolleyHeader();
                if (headers[0] != null)
                    connection.setRequestProperty("X-CallBy", headers[0]);

                if (headers[1] != null)
                    connection.setRequestProperty("Authorization",
                            "Bearer " + headers[1]);

                if (headers[2] != null)
                    connection.setRequestProperty("X-DeviceId", headers[2]);

                // The metadata part has an empty value. The file part header also carries its own
                // Content-length line, which counts the file plus the closing boundary.
                String metadataPart = twoHyphens + boundary + crlf + "Content-Disposition: form-data; name=\"metadata\"" + crlf + crlf + crlf;
                String fileHeader1 = twoHyphens + boundary +
                        crlf + "Content-Disposition: form-data; name=\"" + attachmentName + "\"; filename=\"" +
                        attachmentFileName + "\"" + crlf +
                        "Content-Type: application/octet-stream" + crlf +
                        "Content-Transfer-Encoding: binary" + crlf;

                // requestLength is the header characters plus the file bytes plus the closing
                // boundary. writeBytes emits one byte per char, so stringData.length() equals the
                // number of bytes it writes, even for a non-ASCII file name.
                long FileTotalSize = uploadFile.length() + endBoundary.length();
                String fileHeader2 = "Content-length: " + FileTotalSize + crlf;
                String fileHeader = fileHeader1 + fileHeader2 + crlf;
                String stringData = metadataPart + fileHeader;
                long requestLength = stringData.length() + FileTotalSize;
                connection.setRequestProperty("Content-length", "" + requestLength);

                int fsize = (int) requestLength;
                // Fixed-length streaming sends the body as it is written instead of buffering it,
                // and the connection requires exactly fsize bytes to be written.
                connection.setFixedLengthStreamingMode(fsize);

                connection.connect();
                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                dos.writeBytes(stringData);
                dos.flush();

                int cur = 0;
                FileInputStream fIn = new FileInputStream(uploadFile);
                BufferedInputStream bis = new BufferedInputStream(fIn);
                // The buffer is one two-hundredth of the file, with at least 1 byte. A 10,000-byte
                // file gives 50-byte reads, about 200 of them, and a 150-byte file gives 1-byte
                // reads.
                byte[] buff = new byte[Math.max(1, (int) uploadFile.length() / 200)];
                int downloadId = (int) attachment.getDatabaseId();
                int notificationCount = 0;
                int downloaded = 0;
                long downloadedBytes = 6;
                while ((cur = bis.read(buff)) != -1) {
                    dos.write(buff, 0, cur);
                    dos.flush();
                    downloaded += cur;

                    // The counter is checked before it is incremented, so the first update comes
                    // on the 7th read and then every 6th read. Sizes are passed in whole KB by
                    // integer division; for example, 350 bytes sent shows as 0.
                    if (notificationCount > 5 && FileTotalSize > 0) {
                        notification.updateProgress(downloadId, (double) (downloaded / 1024), downloaded / 1024, (downloaded - downloadedBytes) / 1024, fileLength / 1024, (int) (fileLength / 1024));
                        downloadedBytes = downloaded;
                        notificationCount = 0;
                    }

                    ++notificationCount;
                }

                dos.writeBytes(endBoundary);
                dos.flush();
                dos.close();
            } catch (IOException ioe) {
                L.log(ioe.getMessage());
                return null;
            }

            /* Read the first line of the response */
            try {
                // Only the first line of the body is read; an error status makes getInputStream
                // throw, which is logged and gives null.
                DataInputStream inStream = new DataInputStream(connection.getInputStream());
                responseStr = inStream.readLine();
                if (responseStr == null)
                    return null;
                inStream.close();
            } catch (IOException ioex) {
                L.log(ioex.getMessage());
                return null;
            } finally {
                // The disconnect runs on every path through this block, including the early null
                // return.
                if (connection != null)
                    connection.disconnect();
            }

            return responseStr;
        }


    }
}
