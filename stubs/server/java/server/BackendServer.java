package server;

/*
 * A stand-in for the app's REST backend, which can't be had here. It is not the product's server:
 * a small JDK-only server (com.sun.net.httpserver) that does the real work behind the client's
 * calls (accounts, OTPs, tokens, profiles, emergency profile, records and files, vitals, shares,
 * notifications, a rule-based chat with assessments, subscriptions, the Google Maps web calls, and
 * the payment gateway's record of payments) with its data in memory and its seed lists in the data folder.
 *
 * One server answers every host name the app uses (stubs/hosts maps them to 127.0.0.1): HTTPS on
 * port 443 with a keystore made by stubs/make-keystore.sh, plain HTTP on port 80 for the two
 * http:// hosts. The SMS gateway can't be had either, so each OTP the server "sends" is written to
 * its log (stdout) and kept for tests (lastOtp).
 *
 * System properties: stub.https.port (443), stub.http.port (80), stub.keystore
 * (target/stubs/stub.jks, PKCS12, password "changeit"), stub.data (stubs/server/data),
 * stub.token.ttl (access-token lifetime in seconds, 3600). A port of -1 leaves that listener off.
 */

import com.sun.net.httpserver.*;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    static final int PUBLIC = 0, TEMP = 1, ACTIVE = 2;

    interface Handler { Object handle(Ctx c) throws Exception; }

    private static final class Route {
        final String method; final String[] parts; final int auth; final Handler h;
        Route(String method, String pattern, int auth, Handler h) { this.method = method; this.parts = pattern.split("/", -1); this.auth = auth; this.h = h; }
    }

    private static BackendServer shared;

    final Store db;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, String> otps = new HashMap<>();
    private final byte[] secret = new byte[32];
    private final long ttl = Long.getLong("stub.token.ttl", 3600);
    private HttpsServer https;
    private HttpServer http;
    private ExecutorService pool;

    public BackendServer() {
        Store.RND.nextBytes(secret);
        db = new Store(Path.of(System.getProperty("stub.data", "stubs/server/data")));
        Accounts.register(this);
        Health.register(this);
        Vitals.register(this);
        Assistant.register(this);
        Maps.register(this);
        Gateway.register(this);
    }

    public static void main(String[] args) throws Exception {
        new BackendServer().start();
        System.out.println("[stub-server] running; stop it with Ctrl-C or kill");
    }

    /** Starts one server per JVM (tests); later calls return the same instance. */
    public static synchronized BackendServer startShared() {
        if (shared == null) {
            try { shared = new BackendServer().start(); }
            catch (Exception e) { throw new IllegalStateException("stand-in server failed to start: " + e, e); }
        }
        return shared;
    }

    public synchronized BackendServer start() throws Exception {
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
        int hp = Integer.getInteger("stub.https.port", 443), p = Integer.getInteger("stub.http.port", 80);
        InetAddress at = bindAddress();
        if (hp >= 0) {
            https = HttpsServer.create(new InetSocketAddress(at, hp), 64);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            https.createContext("/", this::exchange);
            https.setExecutor(pool);
            https.start();
        }
        if (p >= 0) {
            http = HttpServer.create(new InetSocketAddress(at, p), 64);
            http.createContext("/", this::exchange);
            http.setExecutor(pool);
            http.start();
        }
        System.out.println("[stub-server] listening on " + at.getHostAddress() + ": https " + hp + ", http " + p);
        return this;
    }

    /** The address that the JVM's hosts file (jdk.net.hosts.file) gives the names; all addresses without one. */
    private static InetAddress bindAddress() throws IOException {
        String file = System.getProperty("jdk.net.hosts.file");
        if (file != null)
            for (String line : Files.readAllLines(Path.of(file)))
                if (!line.isBlank() && !line.trim().startsWith("#")) return InetAddress.getByName(line.trim().split("\\s+")[0]);
        return new InetSocketAddress(0).getAddress();
    }

    public synchronized void stop() {
        if (https != null) https.stop(0);
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        https = null; http = null;
        synchronized (BackendServer.class) { if (shared == this) shared = null; }
    }

    /** The last OTP the server "sent" to this mobile number (digits, with or without country code). */
    public String lastOtp(String mobile) {
        synchronized (db) {
            String m = Store.digits(mobile);
            if (otps.containsKey(m)) return otps.get(m);
            for (Map.Entry<String, String> e : otps.entrySet()) if (m.endsWith(e.getKey())) return e.getValue();
            return null;
        }
    }

    /** Test hook: the same access token, genuinely signed, but already expired. */
    public String expiredCopy(String accessToken) {
        String[] t = verify(accessToken, true);
        if (t == null) throw new IllegalArgumentException("not a token of this server");
        return sign("a|" + t[1] + "|" + t[2] + "|" + (System.currentTimeMillis() / 1000 - 60) + "|" + Store.code(6, "abcdefgh"));
    }

    /** Test hook: the token's user opens the link of the verification mail. */
    public void verifyEmail(String accessToken) {
        synchronized (db) {
            db.users.get(Long.parseLong(verify(accessToken, true)[1])).emailVerified = true;
        }
    }

    /** Test hook: the open assessment of the token's user, as if its time had run out. */
    public void expireOpenAssessment(String accessToken) {
        synchronized (db) {
            long userId = Long.parseLong(verify(accessToken, true)[1]);
            for (Store.Assessment a : db.assessments.values())
                if (a.userId == userId && !a.done && !a.closed) a.expires = LocalDateTime.now(java.time.ZoneOffset.UTC).minusMinutes(1);
        }
    }

    private SSLContext tls() throws Exception {
        String path = System.getProperty("stub.keystore", "target/stubs/stub.jks");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) { ks.load(in, "changeit".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---- routing -------------------------------------------------------------------------------
    /** Pattern segments: literal, "*" (one non-empty segment, a parameter) or a final "**" (the rest). */
    void on(String method, String pattern, int auth, Handler h) { routes.add(new Route(method, pattern, auth, h)); }

    private static boolean match(Route r, String[] segs, List<String> params) {
        params.clear();
        for (int k = 0; k < r.parts.length; k++) {
            String p = r.parts[k];
            if (p.equals("**")) { params.add(String.join("/", Arrays.copyOfRange(segs, Math.min(k, segs.length), segs.length))); return true; }
            if (k >= segs.length) return false;
            if (p.equals("*")) { if (segs[k].isEmpty()) return false; params.add(Ctx.dec(segs[k])); }
            else if (!p.equals(segs[k])) return false;
        }
        return r.parts.length == segs.length;
    }

    private void exchange(HttpExchange ex) {
        try (ex) {
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            java.net.URI uri = ex.getRequestURI();
            // a request line "//Records/x" parses as authority "Records": put it back into the path
            String path = uri.getScheme() == null && uri.getRawAuthority() != null ? "//" + uri.getRawAuthority() + uri.getRawPath() : uri.getRawPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Ctx.Reply reply;
            synchronized (db) {
                Ctx c = new Ctx(method, path, uri.getRawQuery(), ex.getRequestHeaders(), body, db);
                reply = dispatch(c);
            }
            if (!path.startsWith("/maps/") || reply.status != 200)
                System.out.println("[stub-server] " + method + " " + ex.getRequestHeaders().getFirst("Host") + path + " -> " + reply.status);
            ex.getResponseHeaders().set("Content-Type", reply.type);
            boolean head = method.equals("HEAD");
            ex.sendResponseHeaders(reply.status, head ? -1 : reply.body.length == 0 ? -1 : reply.body.length);
            if (!head && reply.body.length > 0) ex.getResponseBody().write(reply.body);
        } catch (Exception e) {
            System.out.println("[stub-server] I/O error: " + e);
        }
    }

    private Ctx.Reply dispatch(Ctx c) {
        try {
            String[] segs = c.path.split("/", -1);
            List<String> params = new ArrayList<>();
            String m = c.method.equals("HEAD") ? "GET" : c.method;
            for (Route r : routes) {
                if (!r.method.equals(m) || !match(r, segs, params)) continue;
                c.params.addAll(params);
                if (r.auth != PUBLIC) authenticate(c, r.auth);
                Object out = r.h.handle(c);
                return out instanceof Ctx.Reply ? (Ctx.Reply) out : Ctx.Reply.json(200, out == null ? Ctx.ok() : out);
            }
            if (m.equals("GET")) {
                String key = c.path.replaceAll("/+", "/").replaceFirst("^/", "");
                key = Ctx.dec(key);
                byte[] b = db.blobs.get(key);
                if (b == null) b = Media.generated(db, key);
                if (b != null) return new Ctx.Reply(200, Media.type(key), b);
            }
            return Ctx.Reply.json(404, Ctx.no("Not found: " + c.method + " " + c.path));
        } catch (Ctx.Fail f) {
            return Ctx.Reply.json(f.status, Ctx.no(f.getMessage()));
        } catch (Exception e) {
            e.printStackTrace(System.out);
            return Ctx.Reply.json(500, Ctx.no("Server error: " + e));
        }
    }

    // ---- tokens ----------------------------------------------------------------------------------
    private String sign(String payload) {
        Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
        return enc.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + "." + enc.encodeToString(hmac(payload));
    }

    private byte[] hmac(String payload) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            return mac.doFinal(payload.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** Returns [kind, userId, sessionId, expiry] for a genuine token, or null; expired ones only if allowed. */
    private String[] verify(String token, boolean allowExpired) {
        if (token == null) return null;
        try {
            String[] p = token.trim().split("\\.");
            if (p.length != 2) return null;
            String payload = new String(Base64.getUrlDecoder().decode(p[0]), StandardCharsets.UTF_8);
            if (!MessageDigest.isEqual(hmac(payload), Base64.getUrlDecoder().decode(p[1]))) return null;
            String[] t = payload.split("\\|");
            if (!allowExpired && Long.parseLong(t[3]) < System.currentTimeMillis() / 1000) return null;
            return t;
        } catch (RuntimeException e) { return null; }
    }

    private static String bearer(Ctx c) {
        String a = c.headers.getFirst("Authorization");
        if (a == null) return null;
        return a.regionMatches(true, 0, "Bearer ", 0, 7) ? a.substring(7).trim() : a.trim();
    }

    /** Sets c.user/c.session from the bearer token, or answers 401 (403 when the account isn't active yet). */
    private void authenticate(Ctx c, int level) {
        String[] t = verify(bearer(c), false);
        if (t == null || !t[0].equals("a")) throw new Ctx.Fail(401, "Invalid or expired token");
        Store.Session s = db.sessions.get(Long.parseLong(t[2]));
        Store.User u = db.users.get(Long.parseLong(t[1]));
        if (s == null || s.revoked || u == null) throw new Ctx.Fail(401, "Session ended");
        if (level == ACTIVE && u.stage != 2) throw new Ctx.Fail(403, "Please complete your registration first");
        c.user = u; c.session = s;
    }

    /** A new session with its token object {accessToken, refreshToken, expiryTime}. */
    Map<String, Object> newSession(Store.User u, Map<String, Object> device) {
        Store.Session s = new Store.Session();
        s.id = db.id(); s.userId = u.id;
        if (device != null) s.device.putAll(device);
        db.sessions.put(s.id, s);
        return tokens(s);
    }

    Map<String, Object> tokens(Store.Session s) {
        long exp = System.currentTimeMillis() / 1000 + ttl;
        String nonce = Store.code(6, "abcdefghijklmnop");
        return Json.obj("accessToken", sign("a|" + s.userId + "|" + s.id + "|" + exp + "|" + nonce),
                "refreshToken", sign("r|" + s.userId + "|" + s.id + "|" + (exp + 90L * 86400) + "|" + nonce),
                "expiryTime", Store.ts(LocalDateTime.now().plusSeconds(ttl)));
    }

    /** GET /api/refreshtoken: a genuine access token (expired or not) or a live refresh token. */
    Object refresh(Ctx c) {
        String[] t = verify(bearer(c), true);
        if (t != null && t[0].equals("r") && Long.parseLong(t[3]) < System.currentTimeMillis() / 1000) t = null;
        Store.Session s = t == null ? null : db.sessions.get(Long.parseLong(t[2]));
        if (s == null || s.revoked || !db.users.containsKey(s.userId)) throw new Ctx.Fail(401, "Invalid token");
        return tokens(s);
    }

    /** Records an OTP as sent: logs it (the SMS gateway can't be had) and keeps it for lastOtp. */
    String sendOtp(int countryCode, String mobile, String purpose) {
        String otp = String.format("%04d", Store.RND.nextInt(10000));
        otps.put(Store.digits(mobile), otp);
        otps.put(countryCode + Store.digits(mobile), otp);
        System.out.println("[stub-server] OTP for +" + countryCode + " " + mobile + " (" + purpose + "): " + otp);
        return otp;
    }
}
