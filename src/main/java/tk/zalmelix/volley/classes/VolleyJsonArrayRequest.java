package tk.zalmelix.volley.classes;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONArray;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;
import tk.zalmelix.volley.helpers.VolleyValues;

/**
 * A request whose reply is parsed as a JSONArray. A reply that is not an array is a ParseError.
 */
public class VolleyJsonArrayRequest extends Request<JSONArray> {
    private final String requestBody;
    private final VolleyResponse.Listener<JSONArray> listener;
    private final VolleyResponse.ErrorListener errorListener;

    /**
     * @param method      Volley method: 0 GET, 1 POST, 2 PUT, 3 DELETE
     * @param requestBody JSON text sent as the body, or null for none
     */
    public VolleyJsonArrayRequest(int method, String url, String requestBody, VolleyResponse.Listener<JSONArray> listener, VolleyResponse.ErrorListener errorListener) {
        super(method, url, null);
        this.requestBody = requestBody;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /**
     * A GET without a body.
     */
    public VolleyJsonArrayRequest(String url, VolleyResponse.Listener<JSONArray> listener, VolleyResponse.ErrorListener errorListener) {
        this(Method.GET, url, null, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        return VolleyNeeds.getInstance().setVolleyHeader();
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=" + VolleyValues.PROTOCOL_CHARSET;
    }

    @Override
    public byte[] getBody() {
        try {
            return requestBody == null ? null : requestBody.getBytes(VolleyValues.PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, VolleyValues.PROTOCOL_CHARSET));
            return Response.success(new JSONArray(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONArray response) {
        listener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        errorListener.onErrorResponse(VolleyErrorMessage.getCode(error), VolleyErrorMessage.getMessage(error));
    }
}
