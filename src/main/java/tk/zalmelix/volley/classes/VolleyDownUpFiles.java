/*
 * Moves files over plain HttpURLConnection on the calling thread. openConnection builds a request
 * with the shared headers and time limits, uploadFile streams a single-part multipart body, and
 * downloadFile streams the reply into a file. Both use copy for the byte loop and the progress
 * reports. The connection in use is kept in one field so stop() can disconnect it from another
 * thread, and release clears that field when a transfer ends.
 */
package tk.zalmelix.volley.classes;

import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import tk.zalmelix.volley.helpers.HelperNotification;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyValues;

/**
 * Blocking file upload and download over HttpURLConnection, for worker threads. Both send the
 * shared VolleyNeeds headers and, when a notification is given, report progress through
 * HelperNotification.updateProgressView in kilobytes. stop() aborts the transfer started last.
 */
public class VolleyDownUpFiles {
    /**
     * Delimiters of the multipart body: the part starts with two hyphens and the boundary, the
     * body ends with the boundary between two pairs of hyphens, and lines end in CRLF.
     */
    private static final String twoHyphens = "--";
    private static final String lineEnd = "\r\n";
    /**
     * Progress is posted at most this often, in milliseconds.
     */
    private static final long progressInterval = 500;
    private static VolleyDownUpFiles instance;
    /**
     * Volatile so that stop(), called from another thread, sees the connection a worker just
     * opened.
     */
    private volatile HttpURLConnection connection;

    public static synchronized VolleyDownUpFiles getInstance() {
        if (instance == null) {
            instance = new VolleyDownUpFiles();
        }
        return instance;
    }

    private HttpURLConnection openConnection(String url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // Connecting is limited by the normal request time, while each read may wait up to the
        // upload limit; this read limit applies to downloads as well.
        connection.setConnectTimeout(VolleyValues.getInstance().getDefaultRequestTime());
        connection.setReadTimeout(VolleyValues.getInstance().getDefaultRequestTimeForUploadingFileMax());
        connection.setUseCaches(false);
        connection.setDoInput(true);
        for (Map.Entry<String, String> header : VolleyNeeds.getInstance().setVolleyHeader().entrySet()) {
            // A header with a null name or value is left out.
            if (header.getKey() != null && header.getValue() != null) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return connection;
    }

    /**
     * Sends the file as a multipart POST under the field "fileToUpload". Returns the reply text
     * (also for an error status, whose body usually explains it), or null when the transfer fails.
     */
    public String uploadFile(String url, File file, HelperNotification notification, int notificationId) {
        HttpURLConnection connection = null;
        try {
            connection = openConnection(url, "POST");
            this.connection = connection;
            // A time-based boundary differs from one call to the next.
            String boundary = "volley-" + System.currentTimeMillis();
            byte[] partHeader = (twoHyphens + boundary + lineEnd
                    + "Content-Disposition: form-data; name=\"fileToUpload\"; filename=\"" + file.getName() + "\"" + lineEnd
                    + "Content-Type: application/octet-stream" + lineEnd + lineEnd).getBytes(VolleyValues.PROTOCOL_CHARSET);
            byte[] partEnd = (lineEnd + twoHyphens + boundary + twoHyphens + lineEnd).getBytes(VolleyValues.PROTOCOL_CHARSET);
            long fileLength = file.length();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // The declared length must equal the bytes written: a 150-byte header, a 10,000-byte
            // file and a 40-byte end give 10,190. With a fixed length the body streams without
            // being buffered in memory.
            connection.setFixedLengthStreamingMode(partHeader.length + fileLength + partEnd.length);

            DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
            outputStream.write(partHeader);
            InputStream inputStream = new FileInputStream(file);
            try {
                copy(inputStream, outputStream, fileLength, notification, notificationId);
            } finally {
                inputStream.close();
            }
            outputStream.write(partEnd);
            outputStream.flush();
            outputStream.close();

            int responseCode = connection.getResponseCode();
            // Error statuses are read from the error stream, which can be null when the server
            // sent no body.
            InputStream responseStream = responseCode >= 200 && responseCode < 300 ? connection.getInputStream() : connection.getErrorStream();
            if (responseStream == null) {
                return null;
            }
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            // A total of -1 and no notification turn progress off for the reply.
            copy(responseStream, response, -1, null, 0);
            responseStream.close();
            String text = response.toString(VolleyValues.PROTOCOL_CHARSET);
            // An empty reply counts as failure, the same as a transfer error.
            return text.isEmpty() ? null : text;
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on every return path, including the early null, so the connection is always
            // disconnected.
            release(connection);
        }
    }

    /**
     * Writes the reply of a GET to destinationPath. Returns true only for a 200 whose body was
     * written completely; on any failure the partial file is deleted.
     */
    public boolean downloadFile(String url, String destinationPath, HelperNotification notification, int notificationId) {
        HttpURLConnection connection = null;
        File destination = new File(destinationPath);
        try {
            connection = openConnection(url, "GET");
            this.connection = connection;
            // Any status other than 200 returns false before the file is opened, so nothing is
            // written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream inputStream = connection.getInputStream();
            OutputStream outputStream = new FileOutputStream(destination);
            try {
                // getContentLength is -1 when the server sends no length, which turns progress
                // reports off.
                copy(inputStream, outputStream, connection.getContentLength(), notification, notificationId);
            } finally {
                outputStream.close();
                inputStream.close();
            }
            return true;
        } catch (IOException e) {
            // Also reached when stop() disconnects in the middle of a transfer, so an aborted
            // download leaves no file.
            destination.delete();
            return false;
        } finally {
            release(connection);
        }
    }

    /**
     * Aborts the transfer in progress, if any; the blocked call then returns its failure value.
     */
    public void stop() {
        // Read once into a local, because release may clear the field at the same moment.
        HttpURLConnection connection = this.connection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    private void release(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
            // Clears the field only if it still holds this connection, so finishing one transfer
            // does not forget one started later.
            if (this.connection == connection) {
                this.connection = null;
            }
        }
    }

    /**
     * Copies the stream. With a notification and a known total (bytes), posts done, average
     * speed (per second) and total, all in kilobytes.
     */
    private void copy(InputStream inputStream, OutputStream outputStream, long total, HelperNotification notification, int notificationId) throws IOException {
        // The buffer is the smaller of the configured maximum and 8 KB.
        byte[] buffer = new byte[(int) Math.min(VolleyValues.getInstance().getMaxBufferSize(), 8 * 1024)];
        long done = 0;
        long start = SystemClock.elapsedRealtime();
        long lastUpdate = start;
        int count;
        while ((count = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, count);
            done += count;
            if (notification != null && total > 0) {
                long now = SystemClock.elapsedRealtime();
                // Posts at most every 500 ms, plus once when the last expected byte is copied.
                // Example: a total of 2,048,000 bytes with 512,000 done after 1,000 ms reports 500
                // KB done at 500 KB/s out of 2000 KB.
                if (now - lastUpdate >= progressInterval || done == total) {
                    // At least 1 ms, so a copy that finishes at once does not divide by zero.
                    double seconds = Math.max(now - start, 1) / 1000.0;
                    notification.updateProgressView(notificationId, done / 1024.0, done / 1024.0 / seconds, total / 1024.0);
                    lastUpdate = now;
                }
            }
        }
    }
}
