/*
 * Builds a Volley request that decodes the reply body to text with the shared text helper and then
 * parses it into a JSONArray. The base class supplies headers, the optional body and delivery to
 * the library's listeners. This class only turns a NetworkResponse into either a success carrying
 * the array and its cache entry, or a ParseError.
 */
package tk.zalmelix.volley.classes;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONArray;

import java.io.UnsupportedEncodingException;

import tk.zalmelix.volley.helpers.VolleyResponse;

/**
 * A request whose reply is parsed as a JSONArray. A reply that is not an array is a ParseError.
 */
public class VolleyJsonArrayRequest extends VolleyJsonBodyRequest<JSONArray> {
    /**
     * @param method      Volley method: 0 GET, 1 POST, 2 PUT, 3 DELETE
     * @param requestBody JSON text sent as the body, or null for none
     */
    public VolleyJsonArrayRequest(int method, String url, String requestBody, VolleyResponse.Listener<JSONArray> listener, VolleyResponse.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    /**
     * A GET without a body.
     */
    public VolleyJsonArrayRequest(String url, VolleyResponse.Listener<JSONArray> listener, VolleyResponse.ErrorListener errorListener) {
        this(Method.GET, url, null, listener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = text(response);
            // A reply such as {} or an empty body makes the JSONArray constructor throw, and the
            // catch below turns that into a ParseError.
            return Response.success(new JSONArray(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
