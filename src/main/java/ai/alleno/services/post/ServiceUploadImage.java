/*
 * Uploads one chat image per intent, then posts it as a chat message, reporting each step to the
 * caller's ResultReceiver. onHandleIntent saves the intent and calls ImageUploadTask's
 * onPreExecute and doInBackground directly. All work therefore runs on the service's own worker
 * thread, one intent at a time. uploadImage reads the ModelChatParent from "13", streams its file
 * through uploadFile and, on success, stores the server's file name before postImageMessage sends
 * it. Results go out through sendResult only while MyApplication reports an activity visible.
 */
package ai.alleno.services.post;

import ai.alleno.models.ModelChatParent;
import ai.alleno.models.ModelImage;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.utils.helpers.notification.HelperNotification;
import ai.alleno.utils.myapplication.MyApplication;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.L;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyBackgroundServices;
import tk.zalmelix.volley.helpers.VolleyResponse;

public class ServiceUploadImage extends IntentService {
    /**
     * Holds the current intent so the task, which takes no arguments, can read its extras; each
     * new intent replaces it.
     */
    private Intent intent;

    public ServiceUploadImage() {
        super(ServiceUploadImage.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            this.intent = intent;
            ImageUploadTask task = new ImageUploadTask();
            // Calling these hooks directly skips AsyncTask's executor, so the upload finishes
            // before onHandleIntent returns, and onPostExecute is never called.
            task.onPreExecute();
            task.doInBackground();
        }
    }

    private class ImageUploadTask extends AsyncTask<Void, Void, Void> {
        private HelperNotification notification;
        private ResultReceiver resultReceiver;
        private HttpURLConnection connection;
        private ModelChatParent chatParent;
        private String failureMessage;
        /**
         * Set by the Volley error listener; each intent gets a new task, so the flag starts false
         * for every upload.
         */
        private boolean messageFailed;

        private boolean hasNonNullKey(JSONObject jsonObject, String key) {
            return jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key);
        }

        /**
         * Adds the chat item under "13" and any failure message under "10", then sends; when no
         * activity is visible, the result is dropped rather than queued.
         */
        private void sendResult(int result, Bundle bundle) {
            if (MyApplication.isActivityVisible()) {
                bundle.putParcelable("13", chatParent);

                if (failureMessage != null)
                    bundle.putString("10", failureMessage);

                resultReceiver.send(result, bundle);
            }
        }

        /**
         * Returns 4 when the reply has status true and a "fileName". It returns 2 when status is
         * false or "fileName" is missing, keeping the reply's "message" or null. It returns 3 for
         * no reply, a non-JSON first line, a missing "status" or a JSONException.
         */
        private int handleUploadResponse(File file) {
            try {
                String response = uploadFile(file);

                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    if (hasNonNullKey(jsonObject, "status")) {
                        if (jsonObject.getBoolean("status") && hasNonNullKey(jsonObject, "fileName")) {
                            // The returned name replaces the image value, and postImageMessage
                            // later sends it as the message text.
                            chatParent.getModelImage().setImage(jsonObject.getString("fileName"));

                            // The local file is removed only after the server returns a file name.
                            if (file.exists())
                                file.delete();

                            return 4;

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
         * assessmentId is 0 when the "1" extra is absent. After the call returns, result 1 is sent
         * with the reply under "15", unless the error listener has already sent result 2.
         */
        private void postImageMessage(Intent intent) {
            JSONObject object = new JSONObject();

            try {
                object.put("assessmentId", intent.getLongExtra("1", 0));
                object.put("message", chatParent.getModelImage().getImage());
            } catch (JSONException e) {
                // A JSONException is only logged; the request is still sent with whatever fields
                // were already put.
                L.log(e.getMessage());
            }

            // On this path failureMessage is still null, because a successful upload never sets
            // it, so results 1 and 2 from here carry no "10" extra.
            String response = VolleyBackgroundServices.getInstance().volleyToSendData("https://backend.healthapp.example/user/api/postimagemessage",
                    object.toString(),
                    new VolleyResponse.ErrorListener() {
                        @Override
                        public void onErrorResponse(int errorCode, String error) {
                            // The flag is set before the result is sent, so the code after the
                            // call skips the success result.
                            messageFailed = true;
                            sendResult(2, new Bundle());
                        }
                    });

            if (messageFailed)
                return;

            Bundle bundle = new Bundle();
            bundle.putString("15", response);
            sendResult(1, bundle);
        }

        /**
         * Does nothing and sends no result when there is no connection or the chat item has no
         * ModelImage; the receiver and chat item are read only after the connection check.
         */
        private Void uploadImage() {
            if (CheckConnection.checkCon(getApplicationContext())) {
                resultReceiver = intent.getParcelableExtra("RECEIVER");
                chatParent = intent.getParcelableExtra("13");
                ModelImage modelImage = chatParent.getModelImage();

                if (modelImage != null) {
                    File file = new File(modelImage.getFilePath());

                    // The incoming intent itself is passed to the notification as its intent.
                    notification.startDownloadNotification((int) chatParent.getDatabaseId(), "Uploading : " + file.getName(), "Uploading...", intent);

                    Bundle bundle = new Bundle();
                    int status = handleUploadResponse(file);

                    // On success the caller gets 4, then 1 or 2 from postImageMessage; on failure
                    // it gets 2 or 3, and no message is posted.
                    if (status == 4) {
                        // Progress status is 2 here and 3 in the failure branch.
                        modelImage.setProgressStatus(2);
                        notification.cancelNotification((int) chatParent.getDatabaseId());
                        sendResult(status, bundle);
                        postImageMessage(intent);
                    } else {
                        modelImage.setProgressStatus(3);
                        notification.endNotification((int) chatParent.getDatabaseId(), "Fail to Upload! Click to Visit Pending File.");
                        sendResult(status, bundle);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The notification helper must exist before uploadImage runs, since it is used there
            // without a null check.
            notification = new HelperNotification(ServiceUploadImage.this);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return uploadImage();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        /**
         * Builds the same fixed-length multipart body as the record upload: an empty metadata
         * part, then the file part named "pp" with its own Content-length line, the file bytes and
         * the closing boundary. The only extra header is "userid" from shared preferences. Returns
         * the first line of the reply, or null on an IOException or an empty body.
         */
        String uploadFile(File uploadFile) {
            String responseStr = null;
            // A static setting: redirects stay off for every HttpURLConnection created afterwards
            // in the process.
            HttpURLConnection.setFollowRedirects(false);

            String fileName = uploadFile.getName();
            long fileLength = uploadFile.length();

            String urlString = "https://imaging.healthapp.example/upload_xray/";
            try {
                connection = (HttpURLConnection) (new URL(urlString)).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);

                String attachmentName = "pp";
                String attachmentFileName = fileName;
                String crlf = "\r\n";
                String twoHyphens = "--";
                String boundary = "---------------------------boundary";
                String endBoundary = crlf + twoHyphens + boundary + twoHyphens + crlf;
                String metadataPart = twoHyphens + boundary + crlf + "Content-Disposition: form-data; name=\"metadata\"" + crlf + crlf + crlf;
                String fileHeader1 = twoHyphens + boundary +
                        crlf + "Content-Disposition: form-data; name=\"" + attachmentName + "\"; filename=\"" +
                        attachmentFileName + "\"" + crlf +
                        "Content-Type: application/octet-stream" + crlf +
                        "Content-Transfer-Encoding: binary" + crlf;

                long FileTotalSize = uploadFile.length() + endBoundary.length();
                String fileHeader2 = "Content-length: " + FileTotalSize + crlf;
                String fileHeader = fileHeader1 + fileHeader2 + crlf;
                String stringData = metadataPart + fileHeader;
                // requestLength is the header characters plus the file bytes plus the closing
                // boundary; writeBytes writes one byte per char, so the count matches what is
                // sent.
                long requestLength = stringData.length() + FileTotalSize;
                connection.setRequestProperty("Content-Type",
                        "multipart/form-data; boundary=" + boundary);
                connection.setRequestProperty("userid", ClassSharedPreference.getInstance().getUserId());

                int fsize = (int) requestLength;
                connection.setRequestProperty("Content-length", "" + requestLength);
                connection.setFixedLengthStreamingMode(fsize);

                connection.connect();
                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                dos.writeBytes(stringData);
                dos.flush();

                int cur = 0;
                FileInputStream fIn = new FileInputStream(uploadFile);
                BufferedInputStream bis = new BufferedInputStream(fIn);
                // Reads one two-hundredth of the file at a time, with at least 1 byte; for
                // example, a 20,000-byte file gives 100-byte reads.
                byte[] buff = new byte[Math.max(1, (int) uploadFile.length() / 200)];
                int downloadId = (int) chatParent.getDatabaseId();
                int notificationCount = 0;
                int downloaded = 0;
                long downloadedBytes = 6;
                while ((cur = bis.read(buff)) != -1) {
                    dos.write(buff, 0, cur);
                    dos.flush();
                    downloaded += cur;

                    // Progress updates start on the 7th read and repeat every 6th read, in whole
                    // KB by integer division, under the chat item's database id.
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
                // An error status makes getInputStream throw, which is logged and gives null; the
                // finally block disconnects on every path.
                DataInputStream inStream = new DataInputStream(connection.getInputStream());
                responseStr = inStream.readLine();
                if (responseStr == null)
                    return null;
                inStream.close();
            } catch (IOException ioex) {
                L.log(ioex.getMessage());
                return null;
            } finally {
                if (connection != null)
                    connection.disconnect();
            }

            return responseStr;
        }


    }
}
