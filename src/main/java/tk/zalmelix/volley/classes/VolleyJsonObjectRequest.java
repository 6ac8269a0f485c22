/*
 * Builds a Volley request that decodes the reply to text with the shared helper and parses it into
 * a JSONObject, while the base class handles headers, body and delivery. The parse step chooses
 * between a success carrying the object and its cache entry, and a ParseError for an unknown
 * charset or text that is not a JSON object.
 */
package tk.zalmelix.volley.classes;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

import tk.zalmelix.volley.helpers.VolleyResponse;

/**
 * A request whose reply is parsed as a JSONObject. An empty reply is delivered as null.
 */
public class VolleyJsonObjectRequest extends VolleyJsonBodyRequest<JSONObject> {
    /**
     * @param method      Volley method: 0 GET, 1 POST, 2 PUT, 3 DELETE
     * @param requestBody JSON text sent as the body, or null for none
     */
    public VolleyJsonObjectRequest(int method, String url, String requestBody, VolleyResponse.Listener<JSONObject> listener, VolleyResponse.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    /**
     * A GET without a body.
     */
    public VolleyJsonObjectRequest(String url, VolleyResponse.Listener<JSONObject> listener, VolleyResponse.ErrorListener errorListener) {
        this(Method.GET, url, null, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = text(response);
            // Whitespace-only text counts as empty, so a blank reply succeeds with null and the
            // listener must allow for that. Any other text must be an object, so "[1]" throws
            // JSONException.
            JSONObject result = json.trim().isEmpty() ? null : new JSONObject(json);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
