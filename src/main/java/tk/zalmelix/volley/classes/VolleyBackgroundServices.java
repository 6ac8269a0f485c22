/*
 * Runs string requests synchronously for worker threads. perform queues a request on a private
 * queue and blocks on its RequestFuture until the reply, an error or the time limit. Every request
 * carries one shared tag so stopServices can cancel them all, and cancelling hands an error to the
 * future so no caller stays blocked. VolleyErrorMessage turns each failure into a code and message
 * for the caller's listener, and the method then returns null.
 */
package tk.zalmelix.volley.classes;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ExecutorDelivery;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;
import tk.zalmelix.volley.helpers.VolleyValues;
import tk.zalmelix.volley.main.VolleyHttpStack;

/**
 * Blocking requests for worker threads (IntentServices, AsyncTasks, filters); never call these
 * on the main thread. They run on a queue of their own whose replies are handed over on the
 * network thread, so the waiting thread never depends on the main looper.
 */
public class VolleyBackgroundServices {
    private static VolleyBackgroundServices instance;
    /**
     * Shared tag of every request on this queue; stopServices cancels by it.
     */
    private final Object tag = new Object();
    private final RequestQueue requestQueue;

    private VolleyBackgroundServices() {
        // With no cache every call goes to the network, and with two network threads at most two
        // calls run at once.
        requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new VolleyHttpStack()), 2, new ExecutorDelivery(Runnable::run));
        requestQueue.start();
    }

    public static synchronized VolleyBackgroundServices getInstance() {
        if (instance == null) {
            instance = new VolleyBackgroundServices();
        }
        return instance;
    }

    /**
     * GET. Returns the body, or null after calling errorListener (when given) on any failure.
     */
    public String volleyToGetData(String url, VolleyResponse.ErrorListener errorListener) {
        return perform(StringRequest.Method.GET, url, null, errorListener);
    }

    /**
     * POST with an optional JSON body. Returns the body, or null after calling errorListener
     * (when given) on any failure.
     */
    public String volleyToSendData(String url, String requestBody, VolleyResponse.ErrorListener errorListener) {
        return perform(StringRequest.Method.POST, url, requestBody, errorListener);
    }

    /**
     * Cancels every background request still waiting or running; their callers get null.
     */
    public void stopServices() {
        requestQueue.cancelAll(tag);
    }

    private String perform(int method, String url, String requestBody, VolleyResponse.ErrorListener errorListener) {
        RequestFuture<String> future = RequestFuture.newFuture();
        BackgroundRequest request = new BackgroundRequest(method, url, requestBody, future);
        // Linking the request lets a cancel on the future reach the request too.
        future.setRequest(request);
        request.setTag(tag);
        // The request gets defaultRequestTime without retries; the wait allows defaultRequestTimeMax.
        request.setRetryPolicy(new DefaultRetryPolicy(VolleyValues.getInstance().getDefaultRequestTime(), 0, 1.0f));
        requestQueue.add(request);
        VolleyError error;
        try {
            return future.get(VolleyValues.getInstance().getDefaultRequestTimeMax(), TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            // RequestFuture wraps the listener's VolleyError in an ExecutionException. Any other
            // cause is wrapped in a plain VolleyError, which gives code 0 and the generic message.
            error = e.getCause() instanceof VolleyError ? (VolleyError) e.getCause() : new VolleyError(e.getCause());
        } catch (TimeoutException e) {
            // Cancelling stops a late reply from being delivered after the caller has given up.
            request.cancel();
            error = new TimeoutError();
        } catch (InterruptedException e) {
            request.cancel();
            // Restores the interrupt flag that catching cleared, so the worker's own loop can
            // still see it.
            Thread.currentThread().interrupt();
            error = new VolleyError(e);
        }
        if (errorListener != null) {
            // Runs on the waiting worker thread, not the main thread, so the listener must post
            // any UI work itself.
            errorListener.onErrorResponse(VolleyErrorMessage.getCode(error), VolleyErrorMessage.getMessage(error));
        }
        return null;
    }

    /**
     * A string request with the shared headers and a JSON body. Cancelling it also releases the
     * thread waiting on its future, since a cancelled request delivers nothing.
     */
    private static class BackgroundRequest extends StringRequest {
        private final String requestBody;
        private final RequestFuture<String> future;

        BackgroundRequest(int method, String url, String requestBody, RequestFuture<String> future) {
            // The future serves as both the success and the error listener, so whichever arrives
            // first ends the wait.
            super(method, url, future, future);
            this.requestBody = requestBody;
            this.future = future;
        }

        @Override
        public Map<String, String> getHeaders() {
            // Headers are read at send time, so a header change applies to requests queued
            // afterwards.
            return VolleyNeeds.getInstance().setVolleyHeader();
        }

        @Override
        public String getBodyContentType() {
            return "application/json; charset=" + VolleyValues.PROTOCOL_CHARSET;
        }

        @Override
        public byte[] getBody() {
            try {
                // A null body, as with GET, sends no content.
                return requestBody == null ? null : requestBody.getBytes(VolleyValues.PROTOCOL_CHARSET);
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            try {
                // Decodes with the charset named in Content-Type, falling back to PROTOCOL_CHARSET
                // when none is given.
                String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, VolleyValues.PROTOCOL_CHARSET));
                return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        public void cancel() {
            super.cancel();
            // Completing the future with an error releases perform. After stopServices, each
            // waiting caller therefore gets code 0 and the generic message. After a time-out, get
            // has already returned, so nothing reads this error.
            future.onErrorResponse(new VolleyError("Request cancelled"));
        }
    }
}
