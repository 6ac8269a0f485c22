/*
 * Maps Volley failures to the code and text shown to users. The code is the HTTP status when there
 * was a response; the message is taken first from a JSON error body and otherwise chosen by error
 * type. A 401 reply with the body {"message":"Invalid token"} yields 401 and "Invalid token"; a
 * time-out with no response yields 0 and the time-out text.
 */
package tk.zalmelix.volley.classes;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

import tk.zalmelix.volley.helpers.VolleyValues;

/**
 * Turns a VolleyError into the (code, message) pair of VolleyResponse.ErrorListener.
 */
class VolleyErrorMessage {

    /**
     * The HTTP status, or 0 when the error carries no response.
     */
    static int getCode(VolleyError error) {
        // A null error, or one raised before any reply such as a time-out or a lost connection,
        // gives 0.
        if (error != null && error.networkResponse != null) {
            return error.networkResponse.statusCode;
        }
        return 0;
    }

    /**
     * The "message" of a JSON error body; otherwise a text for the kind of error.
     */
    static String getMessage(VolleyError error) {
        // A readable server message wins over the generic text for the error type.
        String serverMessage = getServerMessage(error == null ? null : error.networkResponse);
        if (serverMessage != null) {
            return serverMessage;
        }
        // Order matters: NoConnectionError is a subclass of NetworkError, so it has to be tested
        // first or it would get the general network text.
        if (error instanceof TimeoutError) {
            return "The server took too long to respond. Please try again.";
        } else if (error instanceof NoConnectionError) {
            return "No internet connection. Please check your connection and try again.";
        } else if (error instanceof AuthFailureError) {
            return "You are not authorised to do this. Please sign in again.";
        } else if (error instanceof ServerError) {
            return "The server could not complete the request. Please try again later.";
        } else if (error instanceof NetworkError) {
            return "A network error occurred. Please try again.";
        } else if (error instanceof ParseError) {
            return "The server sent a reply that could not be read.";
        }
        // Reached for null, for a plain VolleyError such as a cancelled background request, and
        // for any other subclass.
        return "Something went wrong. Please try again.";
    }

    private static String getServerMessage(NetworkResponse response) {
        // An empty body skips parsing.
        if (response == null || response.data == null || response.data.length == 0) {
            return null;
        }
        try {
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, VolleyValues.PROTOCOL_CHARSET));
            JSONObject jsonObject = new JSONObject(body);
            // Checking isNull keeps a JSON null from turning into the text "null".
            if (jsonObject.has("message") && !jsonObject.isNull("message")) {
                String message = jsonObject.getString("message");
                if (!message.isEmpty()) {
                    return message;
                }
            }
        } catch (UnsupportedEncodingException | JSONException ignored) {
        }
        return null;
    }
}
