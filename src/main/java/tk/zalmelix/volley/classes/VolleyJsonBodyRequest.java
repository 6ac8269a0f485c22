/*
 * Holds what the JSON-bodied requests share: the body text and the two listeners that the delivery
 * methods call. When sending, Volley asks getHeaders, getBodyContentType and getBody. A subclass's
 * parseNetworkResponse then turns the reply into T, and deliverResponse or deliverError hands the
 * outcome to the caller's listeners.
 */
package tk.zalmelix.volley.classes;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;
import tk.zalmelix.volley.helpers.VolleyValues;

/**
 * What the library's requests share: the VolleyNeeds headers, an optional JSON body, and delivery to the
 * library's listeners. Subclasses parse the reply.
 */
abstract class VolleyJsonBodyRequest<T> extends Request<T> {
    private final String requestBody;
    private final VolleyResponse.Listener<T> listener;
    private final VolleyResponse.ErrorListener errorListener;

    /**
     * @param method      Volley method: 0 GET, 1 POST, 2 PUT, 3 DELETE
     * @param requestBody JSON text sent as the body, or null for none
     */
    VolleyJsonBodyRequest(int method, String url, String requestBody, VolleyResponse.Listener<T> listener, VolleyResponse.ErrorListener errorListener) {
        // Volley's own error listener is left null, because errors reach errorListener through the
        // deliverError override instead.
        super(method, url, null);
        this.requestBody = requestBody;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /** The reply's text in its declared charset (UTF-8 when none). */
    static String text(NetworkResponse response) throws UnsupportedEncodingException {
        // An unknown charset name in the reply's Content-Type makes the String constructor throw
        // UnsupportedEncodingException. Every subclass that calls this turns that into a
        // ParseError.
        return new String(response.data, HttpHeaderParser.parseCharset(response.headers, VolleyValues.PROTOCOL_CHARSET));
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
            // A null requestBody yields a null body, which VolleyHttpStack treats as nothing to
            // write.
            return requestBody == null ? null : requestBody.getBytes(VolleyValues.PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // VolleyErrorMessage reduces Volley's error object to a code and a message before the
        // listener sees it.
        errorListener.onErrorResponse(VolleyErrorMessage.getCode(error), VolleyErrorMessage.getMessage(error));
    }
}
