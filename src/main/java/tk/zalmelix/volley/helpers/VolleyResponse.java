/*
 * Declares the two callbacks that the library's request classes call: one receives the parsed
 * reply, the other an HTTP status and a text in place of Volley's error object.
 */
package tk.zalmelix.volley.helpers;

/**
 * Callbacks of the library's requests. Both are called on the main thread.
 */
public interface VolleyResponse {

    interface Listener<T> {
        void onResponse(T response);
    }

    /**
     * errorCode is the HTTP status, or 0 when no response came back. errorMessage is the
     * server's "message" when the error body has one, otherwise a readable text.
     */
    interface ErrorListener {
        void onErrorResponse(int errorCode, String errorMessage);
    }
}
