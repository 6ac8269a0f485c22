/*
 * Performs one Volley request over HttpURLConnection. It merges the headers, opens and configures
 * the connection, writes the body for methods other than GET and HEAD, then reads the status,
 * headers and body into Volley's HttpResponse. Volley's BasicNetwork calls executeRequest and
 * later reads and closes the returned stream. The connection stays open only while that stream is
 * live; every early return or exception disconnects it in the finally block.
 */
package tk.zalmelix.volley.main;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An HttpURLConnection stack like Volley's HurlStack, except that a DELETE sends its body too.
 * Headers whose value is null are left out.
 */
public class VolleyHttpStack extends BaseHttpStack {

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        // The request's own headers are put in second, so on a clash between a cache header and a
        // request header with the same key, the request's value wins.
        Map<String, String> headers = new HashMap<>(additionalHeaders);
        headers.putAll(request.getHeaders());

        final HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        connection.setConnectTimeout(request.getTimeoutMs());
        connection.setReadTimeout(request.getTimeoutMs());
        // Caching is left to Volley's DiskBasedCache rather than to the connection.
        connection.setUseCaches(false);
        connection.setDoInput(true);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getKey() != null && header.getValue() != null) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }

        boolean keepConnection = false;
        try {
            int method = request.getMethod();
            connection.setRequestMethod(getMethodName(method));
            byte[] body = request.getBody();
            // A GET or HEAD never carries a body: HttpURLConnection would turn a GET with output
            // into a POST.
            if (body != null && method != Request.Method.GET && method != Request.Method.HEAD) {
                connection.setDoOutput(true);
                // A Content-Type among the headers, under this exact key, takes precedence over
                // the request's body content type.
                if (!headers.containsKey("Content-Type")) {
                    connection.setRequestProperty("Content-Type", request.getBodyContentType());
                }
                DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                outputStream.write(body);
                outputStream.close();
            }

            int responseCode = connection.getResponseCode();
            // HttpURLConnection returns -1 when no valid HTTP status can be read from the reply.
            if (responseCode == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            List<Header> responseHeaders = new ArrayList<>();
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                // The status line appears under a null key in getHeaderFields and is skipped here.
                // A repeated header becomes one Header entry per value.
                if (entry.getKey() != null) {
                    for (String value : entry.getValue()) {
                        responseHeaders.add(new Header(entry.getKey(), value));
                    }
                }
            }
            // These replies carry no body, so no stream is opened and the finally block
            // disconnects.
            if (method == Request.Method.HEAD || (100 <= responseCode && responseCode < 200)
                    || responseCode == HttpURLConnection.HTTP_NO_CONTENT || responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                return new HttpResponse(responseCode, responseHeaders);
            }

            InputStream inputStream;
            try {
                inputStream = connection.getInputStream();
            } catch (IOException e) {
                // Error statuses have their body on the error stream.
                inputStream = connection.getErrorStream();
            }
            // From here on, the stream owns the connection: the finally block leaves it open, and
            // closing the wrapper below disconnects it.
            keepConnection = inputStream != null;
            // getContentLength returns -1 when the length is unknown.
            return new HttpResponse(responseCode, responseHeaders, connection.getContentLength(), inputStream == null ? null : new FilterInputStream(inputStream) {
                @Override
                public void close() throws IOException {
                    super.close();
                    connection.disconnect();
                }
            });
        } finally {
            if (!keepConnection) {
                connection.disconnect();
            }
        }
    }

    private static String getMethodName(int method) {
        switch (method) {
            case Request.Method.GET:
                return "GET";
            case Request.Method.POST:
                return "POST";
            case Request.Method.PUT:
                return "PUT";
            case Request.Method.DELETE:
                return "DELETE";
            case Request.Method.HEAD:
                return "HEAD";
            case Request.Method.OPTIONS:
                return "OPTIONS";
            case Request.Method.TRACE:
                return "TRACE";
            case Request.Method.PATCH:
                return "PATCH";
            default:
                // A method number outside Volley's constants ends the request with this exception
                // before anything is sent.
                throw new IllegalStateException("Unsupported request method: " + method);
        }
    }
}
