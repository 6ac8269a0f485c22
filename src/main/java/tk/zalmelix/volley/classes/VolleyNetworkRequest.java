package tk.zalmelix.volley.classes;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;
import tk.zalmelix.volley.helpers.VolleyValues;

/**
 * A request whose reply is only its HTTP status code; the body is ignored, so an empty one (204)
 * works too.
 */
public class VolleyNetworkRequest extends Request<Integer> {
    private final String requestBody;
    private final VolleyResponse.Listener<Integer> listener;
    private final VolleyResponse.ErrorListener errorListener;

    /**
     * @param method      Volley method: 0 GET, 1 POST, 2 PUT, 3 DELETE (a DELETE may carry a body)
     * @param requestBody JSON text sent as the body, or null for none
     */
    public VolleyNetworkRequest(int method, String url, String requestBody, VolleyResponse.Listener<Integer> listener, VolleyResponse.ErrorListener errorListener) {
        super(method, url, null);
        this.requestBody = requestBody;
        this.listener = listener;
        this.errorListener = errorListener;
        // A reply read back from the cache would carry no status of its own.
        setShouldCache(false);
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
    protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response.statusCode, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Integer response) {
        listener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        errorListener.onErrorResponse(VolleyErrorMessage.getCode(error), VolleyErrorMessage.getMessage(error));
    }
}
