/*
 * Holds tunable network defaults in one lazily created shared instance: request timeouts, buffer
 * size, JPEG compression quality and the charset name. VolleyNeeds reads the timeouts when it sets
 * retry policies and VolleyHelper reads the compression value, so a setter affects every request
 * or conversion made after it is called.
 */
package tk.zalmelix.volley.helpers;

public class VolleyValues {
    private static VolleyValues instance;
    /**
     * 10 * 1024 * 1024 = 10485760.
     */
    private int maxBufferSize = 10 * 1024 * 1024;
    /**
     * VolleyNeeds passes this to DefaultRetryPolicy as the timeout in milliseconds, so 10000 means
     * 10 seconds for string, JSON and plain network requests.
     */
    private int defaultRequestTime = 10000;
    private int defaultRequestTimeMax = 12000;
    /**
     * 3 * 60000 = 180000 ms, or 3 minutes, used as the timeout for multipart upload requests.
     */
    private int defaultRequestTimeForUploadingFile = 3 * 60000;
    private int defaultRequestTimeForUploadingFileMax = 6 * 60000;
    /**
     * VolleyHelper passes this as the JPEG quality to Bitmap.compress, where 100 means the highest
     * quality.
     */
    private int imageCompressValue = 100;                      //0-100
    public static String PROTOCOL_CHARSET = "utf-8";

    public static VolleyValues getInstance() {
        if (instance == null) {
            instance = new VolleyValues();
        }
        return instance;
    }

    public int getDefaultRequestTime() {
        return defaultRequestTime;
    }

    public int getDefaultRequestTimeForUploadingFile() {
        return defaultRequestTimeForUploadingFile;
    }

    public int getDefaultRequestTimeForUploadingFileMax() {
        return defaultRequestTimeForUploadingFileMax;
    }

    public int getDefaultRequestTimeMax() {
        return defaultRequestTimeMax;
    }

    public int getImageCompressValue() {
        return imageCompressValue;
    }

    public int getMaxBufferSize() {
        return maxBufferSize;
    }

    public void setDefaultRequestTime(int defaultRequestTime) {
        this.defaultRequestTime = defaultRequestTime;
    }

    public void setDefaultRequestTimeForUploadingFile(int defaultRequestTimeForUploadingFile) {
        this.defaultRequestTimeForUploadingFile = defaultRequestTimeForUploadingFile;
    }

    public void setDefaultRequestTimeForUploadingFileMax(int defaultRequestTimeForUploadingFileMax) {
        this.defaultRequestTimeForUploadingFileMax = defaultRequestTimeForUploadingFileMax;
    }

    public void setDefaultRequestTimeMax(int defaultRequestTimeMax) {
        this.defaultRequestTimeMax = defaultRequestTimeMax;
    }

    public void setImageCompressValue(int imageCompressValue) {
        this.imageCompressValue = imageCompressValue;
    }

    public void setMaxBufferSize(int maxBufferSize) {
        this.maxBufferSize = maxBufferSize;
    }
}
