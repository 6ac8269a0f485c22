package server;

import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

/** One request as the routes see it: path parameters, query, JSON body, the caller. */
final class Ctx {
    /** A reply that is not a 200 JSON body: another status, or raw bytes. */
    static final class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        static Reply json(int status, Object o) { return new Reply(status, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8)); }
    }

    /** Thrown by a route to answer with an error status and {"status":false,"message":...}. */
    static final class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    final String method, path;
    final Headers headers;
    final byte[] body;
    final Map<String, String> query = new HashMap<>();
    final List<String> params = new ArrayList<>();
    final Store db;
    Store.User user;
    Store.Session session;
    private Object json;
    private boolean parsed;

    Ctx(String method, String path, String rawQuery, Headers headers, byte[] body, Store db) {
        this.method = method; this.path = path; this.headers = headers; this.body = body; this.db = db;
        if (rawQuery != null) for (String kv : rawQuery.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) query.put(dec(kv.substring(0, e)), dec(kv.substring(e + 1)));
            else if (!kv.isEmpty()) query.put(dec(kv), "");
        }
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (Exception e) { return s; }
    }

    static Map<String, Object> ok() { return Json.obj("status", true, "message", "OK"); }
    static Map<String, Object> no(String message) { return Json.obj("status", false, "message", message); }

    String p(int k) { return params.get(k); }
    long pl(int k) {
        try { return Long.parseLong(params.get(k)); } catch (NumberFormatException e) { throw new Fail(400, "Bad number in path: " + params.get(k)); }
    }
    int pi(int k) { return (int) pl(k); }
    String q(String k) { return query.getOrDefault(k, ""); }

    Object json() {
        if (!parsed) {
            parsed = true;
            try { json = Json.parse(new String(body, StandardCharsets.UTF_8)); }
            catch (RuntimeException e) { throw new Fail(400, "Body is not valid JSON"); }
        }
        return json;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> obj() { Object j = json(); return j instanceof Map ? (Map<String, Object>) j : new HashMap<>(); }

    @SuppressWarnings("unchecked")
    List<Object> arr() {
        Object j = json();
        if (j instanceof List) return (List<Object>) j;
        if (j instanceof Map && ((Map<?, ?>) j).get("data") instanceof List) return (List<Object>) ((Map<?, ?>) j).get("data");
        return new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    List<Object> arr(String k) { Object v = obj().get(k); return v instanceof List ? (List<Object>) v : new ArrayList<>(); }

    String s(String k) { return str(obj().get(k)); }
    long l(String k) { return num(obj().get(k)); }
    int i(String k) { return (int) num(obj().get(k)); }
    boolean b(String k) { Object v = obj().get(k); return v instanceof Boolean ? (Boolean) v : "true".equalsIgnoreCase(str(v)) || "1".equals(str(v)); }
    double d(String k) { return dbl(obj().get(k)); }

    /** searchBy, URL-decoded (one client sends %20), lower-cased. */
    String search() { return dec(s("searchBy").replace("+", "%2B")).trim().toLowerCase(Locale.ROOT); }

    static String str(Object v) { return v == null ? "" : v instanceof Double && (Double) v == Math.rint((Double) v) ? String.valueOf(((Double) v).longValue()) : String.valueOf(v); }
    static long num(Object v) {
        if (v instanceof Number) return ((Number) v).longValue();
        try { return (long) Double.parseDouble(str(v).trim()); } catch (Exception e) { return 0; }
    }
    static double dbl(Object v) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        try { return Double.parseDouble(str(v).trim()); } catch (Exception e) { return 0; }
    }

    /** Offset/limit paging with "total"; the list key is "records" or "data". */
    static Map<String, Object> page(List<?> all, long offset, long limit, String key) {
        int from = (int) Math.min(Math.max(0, offset), all.size());
        int to = (int) Math.min(all.size(), from + Math.max(0, limit));
        return Json.obj("status", true, "total", all.size(), key, new ArrayList<>(all.subList(from, to)));
    }

    static boolean match(String q, Object... fields) {
        if (q.isEmpty()) return true;
        for (Object f : fields) if (f != null && String.valueOf(f).toLowerCase(Locale.ROOT).contains(q)) return true;
        return false;
    }
}
