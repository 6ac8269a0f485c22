/*
 * Downloads queued attachments in the background and reports each result through notifications and
 * local broadcasts. Every start request launches an AsyncTask that reads pending rows from the
 * local download table and fetches each file over HTTP into its target path. It then broadcasts
 * the outcome and deletes the row. The task re-reads the table until it comes back empty. A local
 * receiver for "BR_D_R_R" can cancel items by changing the shared attachments list, currentId and
 * cancelled flag that the task reads between items. onCreate must run first, because it builds the
 * notification helper and the broadcast manager that the task uses.
 */
package ai.alleno.services.get;

import ai.alleno.database.DBDownloadingFiles;
import ai.alleno.models.ui.records.ModelAttachment;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.ui.main.records.ActivityRecordExplore;
import ai.alleno.utils.helpers.HelperFileFormat;
import ai.alleno.utils.helpers.HelperIntent;
import ai.alleno.utils.helpers.notification.HelperNotification;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.myapplication.MyApplication;
import ai.alleno.utils.utility.L;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class MonsterDownloadImage extends IntentService {


    private LocalBroadcastManager broadcastManager;
    private HelperNotification notification;

    /**
     * Set by the receiver when a single item is cancelled and checked after a failed download, so
     * the generic failure notice does not replace the cancel notice; it is reset after every item.
     */
    private boolean cancelled;
    private DownloadTask downloadTask;
    /**
     * Database id of the item now downloading; stays -1 until the first item starts.
     */
    private long currentId = -1;
    /**
     * Refilled from the table on each pass; the receiver flips deleted flags on these same
     * objects, and the task reads the flag just before it starts each item.
     */
    private ArrayList<ModelAttachment> attachments = new ArrayList<>();


    public MonsterDownloadImage() {
        super(MonsterDownloadImage.class.getSimpleName());
    }

    /**
     * Each call creates a new task, so every intent handled starts another pass over the table.
     */
    private void startDownload() {
        downloadTask = new DownloadTask();
        downloadTask.execute();
    }

    /**
     * Handles two cases: one attachment under extra "13" cancels that item, or a list under extra
     * "15" stops the current item and re-enables the listed ones.
     */
    private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
//                RECIEVING SINGLE OBJECT
                ModelAttachment attachment = intent.getParcelableExtra("13");
                if (attachment != null) {
                    if (!attachments.isEmpty()) {
                        // Only the item now downloading has a live connection to break; queued
                        // items are simply flagged.
                        if (currentId == attachment.getDatabaseId())
                            downloadTask.cancelDownload(currentId);
                        int position = -1;
                        for (int i = 0; i < attachments.size(); i++) {
                            if (attachment.getDatabaseId() == attachments.get(i).getDatabaseId()) {
                                position = i;
                                break;
                            }
                        }
                        // A flagged item is skipped by downloadNext, which deletes its row instead
                        // of downloading it.
                        if (position != -1) {
                            attachments.get(position).setDeleted(true);
                        }
                        cancelled = true;
                        // The notification id is the item's database id, so this replaces that
                        // item's progress notification.
                        notification.endNotification((int) attachment.getDatabaseId(), "File Downloading Cancelled by You.");
                    }
//                    RECEIVING ALL OBJECTS
                } else {
                    // For example, if current id 7 is downloading and the list holds ids 7 and 9,
                    // item 7 is disconnected and flagged, then both 7 and 9 end with deleted set
                    // to false.
                    ArrayList<ModelAttachment> list = intent.getParcelableArrayListExtra("15");
                    if (list != null) {
                        if (!list.isEmpty()) {
                            if (!attachments.isEmpty()) {

                                int position = -1;
                                for (int i = 0; i < attachments.size(); i++) {
                                    if (currentId == attachments.get(i).getDatabaseId()) {
                                        position = i;
                                        break;
                                    }
                                }
                                if (position != -1) {
                                    if (attachments.get(position).getDatabaseId() == currentId)
                                        downloadTask.cancelDownload(currentId);
                                    attachments.get(position).setDeleted(true);
                                }

                                for (ModelAttachment attachment2 : list) {
                                    for (int j = 0; j < attachments.size(); j++) {
                                        ModelAttachment attachment3 = attachments.get(j);
                                        if (attachment2.getDatabaseId() == attachment3.getDatabaseId()) {
                                            attachment3.setDeleted(false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
    };


    @SuppressLint("StaticFieldLeak")
    private class DownloadTask extends AsyncTask<Void, Void, Void> {

        private DBDownloadingFiles database;
        private HttpURLConnection connection = null;

        /**
         * Works through one snapshot of the table and then calls itself to take a new snapshot;
         * the recursion ends only when getData yields no rows.
         */
        private Void downloadNext() {
            attachments.clear();
            database.getData(attachments);
            if (!attachments.isEmpty()) {
                for (ModelAttachment item : attachments) {
                    if (!item.isDeleted()) {
                        currentId = item.getDatabaseId();
                        // Tapping the notification opens the record screen with the item's record
                        // id and position.
                        Intent intent = new Intent(MonsterDownloadImage.this, ActivityRecordExplore.class);
                        intent.putExtra("1", (int) item.getRecordId());
                        intent.putExtra("30", item.getPosition());
                        int type = item.getType();
                        // Type 1 is labelled as an image, type 2 as audio, and any other value as
                        // a generic file.
                        if (type == 1) {
                            notification.startDownloadNotification((int) item.getDatabaseId(), "Image : " + item.getDisplayName(), "Image downloading in progress", intent);
                        } else if (type == 2) {
                            notification.startDownloadNotification((int) item.getDatabaseId(), "Audio : " + item.getDisplayName(), "Audio downloading in progress", intent);
                        } else {
                            notification.startDownloadNotification((int) item.getDatabaseId(), "File : " + item.getDisplayName(), "File downloading in progress", intent);
                        }
                        // downloadFile deletes the row whatever the outcome, so this item is
                        // absent from the next snapshot.
                        boolean x = downloadFile((int) item.getDatabaseId(), item.getFileName(), item.getDownloadName());
                        // Asks the media scanner to index the path; the callback only writes a log
                        // line.
                        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{item.getFileName()}, null, (path, uri) -> {
                            L.log("ayaa");
                        });
                        // "BR_D_R" and "BR_V_D_IMG" both carry the item together with the result.
                        // RESULT 1 goes with progress 2 on success, and RESULT 2 goes with
                        // progress 3 on failure.
                        Intent resultIntent2 = new Intent("BR_V_D_IMG");
                        Intent resultIntent = new Intent("BR_D_R");
                        resultIntent.putExtra("13", item);
                        resultIntent2.putExtra("13", item);

                        // On success the finished notification carries an intent that opens the
                        // file in a file manager.
                        if (x) {
                            item.setDownloaded(true);
                            item.setProgress(2);
                            resultIntent2.putExtra("RESULT", 1);
                            resultIntent.putExtra("RESULT", 1);
                            notification.endNotification((int) item.getDatabaseId(), "Download Successfully", 1, new HelperIntent().getDirectFileManager(item.getFileName()));
                            AnalyticsFirebase.getInstance(MonsterDownloadImage.this).callFiles(type, "DownloadComplete");
                        } else {
                            AnalyticsFirebase.getInstance(MonsterDownloadImage.this).callFiles(type, "DownloadFailed");
                            item.setDownloaded(false);
                            item.setProgress(3);
                            resultIntent2.putExtra("RESULT", 2);
                            resultIntent.putExtra("RESULT", 2);
                            if (!cancelled)
                                notification.endNotification((int) item.getDatabaseId(), "Download Failed, Please try again");
                        }
                        broadcastManager.sendBroadcast(resultIntent);
                        broadcastManager.sendBroadcast(resultIntent2);
                        // Cleared here so a cancel of one item does not silence the failure notice
                        // of a later one.
                        cancelled = false;
                    } else {
                        // A flagged item is dropped from the queue without any network request.
                        database.deleteRow((int) item.getDatabaseId());
                    }
                }
                // The fresh read picks up rows that were queued while this pass was running.
                downloadNext();
            } else {
                // Once the queue is empty, the application is told the service ended and the
                // receiver stops listening, so later cancel broadcasts are not handled.
                MyApplication.destroySerivceDownloadRecord();
                broadcastManager.unregisterReceiver(cancelReceiver);
            }
            return null;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Opened on the background thread before the first pass.
            database = new DBDownloadingFiles(getApplicationContext());
            return downloadNext();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            MyApplication.destroySerivceDownloadRecord();
        }

        /**
         * Returns true only for an HTTP 200 response whose body was copied to the end of the
         * stream; any other status, or an IOException, gives false.
         */
        private boolean downloadFile(int id, String fileName, String downloadName) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                // Removes any earlier file at the target path before writing the new one.
                HelperFileFormat.deleteFile(fileName);
                URL url = new URL(downloadName);
                connection = (HttpURLConnection) url.openConnection();
                // Kept in the field so cancelDownload, called from the receiver, can disconnect
                // the transfer that is now running.
                DownloadTask.this.connection = connection;
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Connection", "Keep-Alive");
                // The array holds three optional values, and each header is added only when its
                // entry is non-null.
                String[] arr = ClassSharedPreference.getInstance().getVolleyHeader();
                if (arr[0] != null)
                    connection.setRequestProperty("X-CallBy", arr[0]);
                if (arr[1] != null)
                    connection.setRequestProperty("Authorization", "Bearer " + arr[1]);
                if (arr[2] != null)
                    connection.setRequestProperty("X-DeviceId", arr[2]);
                connection.connect();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // getContentLength gives -1 when the length is unknown; the check below then
                    // skips every progress update.
                    int fileLength = connection.getContentLength();
                    input = connection.getInputStream();
                    File file = new File(fileName);
                    output = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    long total = 0;
                    // total at the previous progress update, used for the per-update delta
                    long lastTotal = 6;
                    int x = 0, count = -1;
                    while ((count = input.read(buffer)) != -1) {
                        total += count;
                        // x counts reads since the last update: the first update comes on the 7th
                        // read, then on every 6th read after, which is at most about 6 KB apart
                        // with this buffer.
                        if (x > 5 && fileLength > 0) {
                            // Integer division turns the byte counts into KB; for example, with
                            // total 7168 and lastTotal 6 the delta shown is 7162 / 1024 = 6.
                            notification.updateProgress(id, total / 1024, (int) (total / 1024), (total - lastTotal) / 1024, fileLength / 1024, fileLength / 1024);
                            lastTotal = total;
                            x = 0;
                        }
                        x++;
                        output.write(buffer, 0, count);
                    }
                    return true;
                } else {
                    return false;
                }
            } catch (IOException e) {
                L.log(e.getMessage());
                return false;
            } finally {
                try {
                    // Both streams are closed in one try block, so an IOException from closing
                    // output skips the close of input.
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException ignored) {
                    L.log(ignored.getMessage());
                }
                if (connection != null)
                    connection.disconnect();
                DownloadTask.this.connection = null;
                // Runs on success, failure and exception alike, so a failed item is not retried
                // unless it is queued again.
                database.deleteRow(id);
            }
        }

        void cancelDownload(long currentId) {
            // Read into a local once, so a concurrent reset of the field to null cannot slip in
            // between the null check and disconnect.
            HttpURLConnection current = connection;
            if (current != null)
                current.disconnect();
            connection = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Marks the download service as running in the application before any work starts.
        MyApplication.createServiceDownloadRecord();
        this.notification = new HelperNotification(getApplicationContext());
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Registered for the lifetime of the service; it is unregistered only when downloadNext
        // finds the queue empty.
        broadcastManager.registerReceiver(cancelReceiver, new IntentFilter("BR_D_R_R"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Runs on the IntentService worker thread and does not read the intent; the queue comes
        // wholly from the database.
        startDownload();
    }
}
