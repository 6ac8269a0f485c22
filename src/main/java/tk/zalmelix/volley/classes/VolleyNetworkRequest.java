/*
 * Sends a request through the shared base, with its headers, optional JSON body and listeners, and
 * reports success as the reply's HTTP status code without reading the body.
 */
package tk.zalmelix.volley.classes;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import tk.zalmelix.volley.helpers.VolleyResponse;

/**
 * A request whose reply is only its HTTP status code; the body is ignored, so an empty one (204)
 * works too.
 */
public class VolleyNetworkRequest extends VolleyJsonBodyRequest<Integer> {
    /**
     * @param method      Volley method: 0 GET, 1 POST, 2 PUT, 3 DELETE (a DELETE may carry a body)
     * @param requestBody JSON text sent as the body, or null for none
     */
    public VolleyNetworkRequest(int method, String url, String requestBody, VolleyResponse.Listener<Integer> listener, VolleyResponse.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
        // A reply read back from the cache would carry no status of its own.
        setShouldCache(false);
    }

    @Override
    protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
        // Volley's BasicNetwork passes only 2xx statuses on to parsing, so the listener sees
        // values such as 200 or 204. Other statuses go to deliverError.
        return Response.success(response.statusCode, HttpHeaderParser.parseCacheHeaders(response));
    }
}
