package tk.zalmelix.volley.helpers;

import com.android.volley.DefaultRetryPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tk.zalmelix.volley.classes.VolleyJsonArrayRequest;
import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.classes.VolleyMultipartRequest;
import tk.zalmelix.volley.classes.VolleyNetworkRequest;
import tk.zalmelix.volley.classes.VolleyStringRequest;
import tk.zalmelix.volley.main.VolleySingleton;
import tk.zalmelix.volley.model.ModelHeader;

/**
 * Created on the first getInstance call. Holds the headers shared by all requests and enqueues
 * requests with their retry policy.
 */
public class VolleyNeeds {

    private static VolleyNeeds instance;
    private ArrayList<ModelHeader> upHeaders;

    public static VolleyNeeds getInstance() {
        if (instance == null) {
            instance = new VolleyNeeds();
        }
        return instance;
    }

    /**
     * Check for response code if on success code.
     *
     * @param responseCode code to be checked.
     */
    public boolean checkResponseCode(Integer responseCode) {
        // Accepts 200–299 inclusive. A null argument throws a NullPointerException when it is
        // unboxed.
        return responseCode > 199 && responseCode < 300;
    }

    /**
     * Get the headers needed to be set prior to response.
     *
     * @return ArrayList<ModelHeader> array of headers
     */
    public ArrayList<ModelHeader> getUpHeaders() {
        return upHeaders;
    }

    /**
     * Set the headers needed to be set prior to response.
     *
     * @param upHeaders array of headers
     */
    public void setUpHeaders(ArrayList<ModelHeader> upHeaders) {
        // The list is stored by reference, so later changes to it show up in the next
        // setVolleyHeader call.
        this.upHeaders = upHeaders;
    }

    /**
     * Sets the network request attributes to initiate request to server.
     *
     * @param volleyStringRequest object to be added in the request queue.
     */
    public void setVolleyExtraCalls(VolleyNetworkRequest volleyStringRequest) {
        // One retry. Volley adds timeout × 1.0 before retrying, so 10000 ms becomes 20000 ms on
        // the second attempt.
        volleyStringRequest.setRetryPolicy(new DefaultRetryPolicy(VolleyValues.getInstance().getDefaultRequestTime(), 1, 1.0f));
        VolleySingleton.getInstance().getRequestQueue().add(volleyStringRequest);
    }

    /**
     * Returns the object with headers attached to it, if not available returns empty object.
     *
     * @return Map<String, String> an object with headers else empty object.
     */
    public Map<String, String> setVolleyHeader() {
        // Never returns null. Null or empty headers give an empty map. For duplicate keys, the
        // last entry in the list wins.
        if (upHeaders != null && !upHeaders.isEmpty()) {
            Map<String, String> upHeaderMaps = new HashMap<>();
            for (ModelHeader headersData : upHeaders) {
                upHeaderMaps.put(headersData.getKey(), headersData.getValue());
            }
            return upHeaderMaps;
        }
        return new HashMap<>();
    }

    /**
     * Sets the JSON object request attributes to initiate request to server.
     *
     * @param volleyJsonObjectRequest object to be added in the request queue.
     */
    public void setVolleyExtraCalls(VolleyJsonObjectRequest volleyJsonObjectRequest) {
        volleyJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(VolleyValues.getInstance().getDefaultRequestTime(), 1, 1.0f));
        VolleySingleton.getInstance().getRequestQueue().add(volleyJsonObjectRequest);
    }

    /**
     * Sets the file upload object request attributes to initiate request to server.
     *
     * @param volleyMultipartRequest object to be added in the request queue.
     */
    public void setVolleyExtraCalls(VolleyMultipartRequest volleyMultipartRequest) {
        // Uploads get the longer upload timeout (default 180000 ms) with Volley's default retry
        // count and backoff.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(VolleyValues.getInstance().getDefaultRequestTimeForUploadingFile(), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance().getRequestQueue().add(volleyMultipartRequest);
    }

    /**
     * Sets the string request attributes to initiate request to server.
     *
     * @param volleyStringRequest object to be added in the request queue.
     */
    public void setVolleyExtraCalls(VolleyStringRequest volleyStringRequest) {
        volleyStringRequest.setRetryPolicy(new DefaultRetryPolicy(VolleyValues.getInstance().getDefaultRequestTime(), 1, 1.0f));
        VolleySingleton.getInstance().getRequestQueue().add(volleyStringRequest);
    }

    /**
     * Sets the JSON array request attributes to initiate request to server.
     *
     * @param VolleyJsonArrayRequest object to be added in the request queue.
     */
    public void setVolleyExtraCalls(VolleyJsonArrayRequest VolleyJsonArrayRequest) {
        VolleyJsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(VolleyValues.getInstance().getDefaultRequestTime(), 1, 1.0f));
        VolleySingleton.getInstance().getRequestQueue().add(VolleyJsonArrayRequest);
    }

}
