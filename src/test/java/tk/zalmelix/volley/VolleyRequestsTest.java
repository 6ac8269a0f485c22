/*
 * Sends each of the app's request classes through VolleyNeeds.setVolleyExtraCalls to an HttpServer
 * on a loopback port, then checks both what the listener received and what the server recorded.
 * One server serves the whole class, and its single handler answers by path. The handler stores
 * the latest exchange and body in static references before it replies. A test reads them only
 * after await returns, which happens after the reply, so what it reads belongs to its own request.
 * Requests go one at a time, because a second request in flight would overwrite the first one's
 * record.
 */
package tk.zalmelix.volley;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import ai.alleno.TestSupport;
import tk.zalmelix.volley.classes.VolleyJsonArrayRequest;
import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.classes.VolleyMultipartRequest;
import tk.zalmelix.volley.classes.VolleyNetworkRequest;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.helpers.VolleyResponse;
import tk.zalmelix.volley.model.ModelByPart;
import tk.zalmelix.volley.model.ModelHeader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The request classes as the app sends them (VolleyNeeds.setVolleyExtraCalls), against a local server. */
@RunWith(RobolectricTestRunner.class)
public class VolleyRequestsTest {

    private static HttpServer server;
    private static String base;
    /** what the server saw last: "METHOD path", the headers and the body */
    private static final AtomicReference<HttpExchange> seen = new AtomicReference<>();
    private static final AtomicReference<String> seenBody = new AtomicReference<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body is read inside the handler because the request stream cannot be read once
            // the exchange is closed.
            seenBody.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            seen.set(exchange);
            String path = exchange.getRequestURI().getPath();
            // Any other path gets 200 with {"name":"Asha","records":3}. /list gets a two-element
            // array, /gone gets 204 with no body, and /expired gets 401 with an error object.
            int status = 200;
            String reply = "{\"name\":\"Asha\",\"records\":3}";
            if (path.equals("/list")) {
                reply = "[{\"id\":1},{\"id\":2}]";
            } else if (path.equals("/gone")) {
                status = 204;
                reply = "";
            } else if (path.equals("/expired")) {
                status = 401;
                reply = "{\"status\":false,\"message\":\"Token expired\"}";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows, which a 204 needs. Any other
            // reply sends its exact byte count.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static <T> T await(AtomicReference<T> result) {
        // Only a non-null value ends the wait, so a listener that stores null is treated the same
        // as no reply.
        TestSupport.waitUntil("a reply", () -> result.get() != null, 15);
        return result.get();
    }

    private static VolleyResponse.ErrorListener failOnError() {
        // For tests that expect success: any error that is delivered throws with its code and
        // message.
        return (code, message) -> {
            throw new AssertionError(code + " " + message);
        };
    }

    @Test
    public void jsonObjectAndArrayAreParsedAndCarryTheHeaders() {
        ArrayList<ModelHeader> headers = new ArrayList<>();
        headers.add(new ModelHeader("X-CallBy", "1"));
        headers.add(new ModelHeader("Authorization", "Bearer abc"));
        // Every later request carries these headers; both are checked on the object request below.
        VolleyNeeds.getInstance().setUpHeaders(headers);

        AtomicReference<JSONObject> object = new AtomicReference<>();
        // Method 1 goes out as POST, with the JSON text {"name":"Asha"} as its body.
        VolleyNeeds.getInstance().setVolleyExtraCalls(new VolleyJsonObjectRequest(1, base + "/profile",
                new JSONObject(Collections.singletonMap("name", "Asha")).toString(), object::set, failOnError()));
        assertEquals(3, await(object).optInt("records"));
        assertEquals("POST", seen.get().getRequestMethod());
        assertEquals("Bearer abc", seen.get().getRequestHeaders().getFirst("Authorization"));
        assertEquals("1", seen.get().getRequestHeaders().getFirst("X-CallBy"));
        assertEquals("{\"name\":\"Asha\"}", seenBody.get());

        AtomicReference<JSONArray> array = new AtomicReference<>();
        // The array request takes no method or body and goes out as GET.
        VolleyNeeds.getInstance().setVolleyExtraCalls(new VolleyJsonArrayRequest(base + "/list", array::set, failOnError()));
        assertEquals(2, await(array).optJSONObject(1).optInt("id"));
        assertEquals("GET", seen.get().getRequestMethod());
    }

    @Test
    public void deleteSendsItsBodyAndTheStatusOfABodylessReplyIsDelivered() {
        AtomicReference<Integer> status = new AtomicReference<>();
        // Method 3 goes out as DELETE and still carries the body "[4,7]". The reply has no body,
        // so the listener gets the status, 204.
        VolleyNeeds.getInstance().setVolleyExtraCalls(new VolleyNetworkRequest(3, base + "/gone", "[4,7]", status::set, failOnError()));
        assertEquals(204, (int) await(status));
        assertEquals("DELETE", seen.get().getRequestMethod());
        assertEquals("[4,7]", seenBody.get());
    }

    @Test
    public void multipartUploadSendsTheFilePart() {
        Map<String, ModelByPart> parts = new HashMap<>();
        // The type "jpg" must appear in the part as "Content-Type: image/jpeg", next to the file
        // name and the raw bytes.
        parts.put("image", new ModelByPart("face.jpg", "JPEGDATA".getBytes(StandardCharsets.UTF_8), "jpg"));
        AtomicReference<String> reply = new AtomicReference<>();
        VolleyNeeds.getInstance().setVolleyExtraCalls(new VolleyMultipartRequest(base + "/upload", parts, reply::set, failOnError()));
        assertTrue(await(reply).contains("Asha"));
        // The boundary is not fixed here, so only the prefix of the header is checked.
        assertTrue(seen.get().getRequestHeaders().getFirst("Content-Type").startsWith("multipart/form-data; boundary="));
        assertTrue(seenBody.get(), seenBody.get().contains("name=\"image\"; filename=\"face.jpg\""));
        assertTrue(seenBody.get().contains("Content-Type: image/jpeg"));
        assertTrue(seenBody.get().contains("JPEGDATA"));
    }

    @Test
    public void anErrorCarriesTheStatusAndTheServersMessage() {
        AtomicReference<String> error = new AtomicReference<>();
        // Method 0 with a null body. The 401 must reach the error listener as "401 Token expired",
        // built from the code and the server's message. A success would store "delivered …", which
        // the assert would then print.
        VolleyNeeds.getInstance().setVolleyExtraCalls(new VolleyJsonObjectRequest(0, base + "/expired", null,
                response -> error.set("delivered " + response), (code, message) -> error.set(code + " " + message)));
        assertEquals("401 Token expired", await(error));
    }
}
