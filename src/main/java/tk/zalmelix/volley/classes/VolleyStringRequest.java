/*
 * Sends a request through the shared base and hands the listener the reply body decoded as text,
 * with no parsing, so any body, including an empty one, succeeds. The only failure produced here
 * is a ParseError when the declared charset is unknown to the platform.
 */
package tk.zalmelix.volley.classes;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import tk.zalmelix.volley.helpers.VolleyResponse;

/**
 * A request whose reply is delivered as the raw body text.
 */
public class VolleyStringRequest extends VolleyJsonBodyRequest<String> {
    /**
     * @param method      Volley method: 0 GET, 1 POST, 2 PUT, 3 DELETE
     * @param requestBody JSON text sent as the body, or null for none
     */
    public VolleyStringRequest(int method, String url, String requestBody, VolleyResponse.Listener<String> listener, VolleyResponse.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            String text = text(response);
            // The reply's cache headers decide whether, and for how long, Volley may reuse this
            // text.
            return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }
}
