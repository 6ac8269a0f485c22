package tk.zalmelix.volley.classes;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;
import tk.zalmelix.volley.helpers.VolleyValues;

/**
 * A request whose reply is parsed as a JSONObject. An empty reply is delivered as null.
 */
public class VolleyJsonObjectRequest extends Request<JSONObject> {
    private final String requestBody;
    private final VolleyResponse.Listener<JSONObject> listener;
    private final VolleyResponse.ErrorListener errorListener;

    /**
     * @param method      Volley method: 0 GET, 1 POST, 2 PUT, 3 DELETE
     * @param requestBody JSON text sent as the body, or null for none
     */
    public VolleyJsonObjectRequest(int method, String url, String requestBody, VolleyResponse.Listener<JSONObject> listener, VolleyResponse.ErrorListener errorListener) {
        super(method, url, null);
        this.requestBody = requestBody;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /**
     * A GET without a body.
     */
    public VolleyJsonObjectRequest(String url, VolleyResponse.Listener<JSONObject> listener, VolleyResponse.ErrorListener errorListener) {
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
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, VolleyValues.PROTOCOL_CHARSET));
            JSONObject result = json.trim().isEmpty() ? null : new JSONObject(json);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        errorListener.onErrorResponse(VolleyErrorMessage.getCode(error), VolleyErrorMessage.getMessage(error));
    }
}
