/*
 * Sends files as a multipart/form-data POST. getBody writes one part per map entry: the boundary
 * line, Content-Disposition and Content-Type headers, a blank line, the raw bytes and a line end.
 * It then closes with the boundary followed by two hyphens. getBodyContentType announces the same
 * boundary, so both must read the one field. The reply is decoded as plain text and handed to the
 * listeners, with the same shared headers as the other requests.
 */
package tk.zalmelix.volley.classes;

import android.webkit.MimeTypeMap;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;
import tk.zalmelix.volley.helpers.VolleyValues;
import tk.zalmelix.volley.model.ModelByPart;

/**
 * A multipart/form-data POST with one file part per map entry, named by its key. The reply is
 * delivered as the raw body text.
 */
public class VolleyMultipartRequest extends Request<String> {
    private static final String twoHyphens = "--";
    private static final String lineEnd = "\r\n";
    /**
     * Set once per request, so the Content-Type header and every marker written by getBody use the
     * same value.
     */
    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Map<String, ModelByPart> byteData;
    private final VolleyResponse.Listener<String> listener;
    private final VolleyResponse.ErrorListener errorListener;

    public VolleyMultipartRequest(String url, Map<String, ModelByPart> byteData, VolleyResponse.Listener<String> listener, VolleyResponse.ErrorListener errorListener) {
        super(Method.POST, url, null);
        this.byteData = byteData;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /**
     * A type without a slash is taken as a file extension and mapped to its MIME type.
     */
    private static String getMimeType(String type) {
        if (type != null && type.contains("/")) {
            return type;
        }
        // An extension such as "PNG" is lowercased before lookup, giving image/png. A null type or
        // an unknown extension falls through to application/octet-stream.
        String mimeType = type == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(type.toLowerCase());
        return mimeType == null ? "application/octet-stream" : mimeType;
    }

    @Override
    public Map<String, String> getHeaders() {
        return VolleyNeeds.getInstance().setVolleyHeader();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, ModelByPart> entry : byteData.entrySet()) {
                ModelByPart part = entry.getValue();
                // Each part header ends with two line ends: the first closes the Content-Type
                // line, and the second is the blank line that separates the headers from the
                // content. The map's iteration order decides the order of the parts.
                String partHeader = twoHyphens + boundary + lineEnd
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + part.getFileName() + "\"" + lineEnd
                        + "Content-Type: " + getMimeType(part.getType()) + lineEnd + lineEnd;
                outputStream.write(partHeader.getBytes(VolleyValues.PROTOCOL_CHARSET));
                outputStream.write(part.getContent());
                // The line end after the content keeps the next boundary marker on a line of its
                // own.
                outputStream.write(lineEnd.getBytes(VolleyValues.PROTOCOL_CHARSET));
            }
            // The closing marker is the boundary with two hyphens after it. With an empty map,
            // this line is all that gets written.
            outputStream.write((twoHyphens + boundary + twoHyphens + lineEnd).getBytes(VolleyValues.PROTOCOL_CHARSET));
        } catch (IOException e) {
            // A write failure gives a null body, which the stack sends as no body at all.
            return null;
        }
        return outputStream.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, VolleyValues.PROTOCOL_CHARSET));
            return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        errorListener.onErrorResponse(VolleyErrorMessage.getCode(error), VolleyErrorMessage.getMessage(error));
    }
}
