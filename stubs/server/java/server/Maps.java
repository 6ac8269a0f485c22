/*
 * Registers public GET handlers that answer Google Maps web-service paths from the store's place
 * list, building each reply with Json.obj. Searches filter the places and sort them by haversine
 * distance, and directions resolve both ends through point and encode them with polyline.
 */
package server;

import java.util.*;

import static server.BackendServer.PUBLIC;
import static server.Ctx.*;

/**
 * The Google Maps web calls, answered in Google's JSON shapes from the small place list in the data
 * folder: nearby and text search, autocomplete, details, photos and static maps (placeholder
 * PNGs), and directions as a straight line between the two points.
 */
final class Maps {
    /**
     * No handler reads a key parameter, so calls without an API key succeed here, while Google's
     * web services reject them.
     */
    static void register(BackendServer s) {
        Store db = s.db;

        s.on("GET", "/maps/api/place/nearbysearch/json", PUBLIC, c -> results(db, c, "", true));
        s.on("GET", "/maps/api/place/textsearch/json", PUBLIC, c -> results(db, c, c.q("query").toLowerCase(Locale.ROOT), false));

        s.on("GET", "/maps/api/place/autocomplete/json", PUBLIC, c -> {
            String q = c.q("input").trim().toLowerCase(Locale.ROOT);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> p : db.places)
                if (!q.isEmpty() && match(q, p.get("name"), p.get("address")))
                    out.add(Json.obj("place_id", p.get("place_id"), "description", p.get("name") + ", " + p.get("address"),
                            "structured_formatting", Json.obj("main_text", p.get("name"), "secondary_text", p.get("address")), "types", p.get("types")));
            return Json.obj("status", out.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", out);
        });

        s.on("GET", "/maps/api/place/details/json", PUBLIC, c -> {
            Map<String, Object> p = byId(db, c.q("place_id"));
            if (p == null) return Json.obj("status", "NOT_FOUND");
            return Json.obj("status", "OK", "result", Json.obj("place_id", p.get("place_id"), "name", p.get("name"), "formatted_address", p.get("address"),
                    "formatted_phone_number", p.get("phone"), "international_phone_number", p.get("phone"), "website", p.get("website"),
                    "geometry", Json.obj("location", loc(p)), "types", p.get("types"), "rating", p.get("rating")));
        });

        // Google's photo endpoint answers with a redirect to the image, while this one sends the
        // PNG bytes directly with status 200.
        s.on("GET", "/maps/api/place/photo", PUBLIC, c -> new Reply(200, "image/png",
                Media.png((int) Math.max(1, num(c.q("maxwidth"))), (int) Math.max(1, num(c.q("maxheight"))), c.q("photoreference"))));

        s.on("GET", "/maps/api/staticmap", PUBLIC, c -> {
            String[] size = (c.q("size").isEmpty() ? "640x640" : c.q("size")).split("x");
            return new Reply(200, "image/png", Media.png((int) num(size[0]), (int) num(size.length > 1 ? size[1] : size[0]), c.q("center") + c.q("path")));
        });

        s.on("GET", "/maps/api/directions/json", PUBLIC, c -> {
            double[] a = point(db, c.q("origin")), b = point(db, c.q("destination"));
            if (a == null || b == null) return Json.obj("status", "NOT_FOUND", "routes", List.of());
            long metres = Math.round(distance(a, b));
            long seconds = Math.round(metres / 8.3); // about 30 km/h in town
            Map<String, Object> start = Json.obj("lat", a[0], "lng", a[1]), end = Json.obj("lat", b[0], "lng", b[1]);
            String line = polyline(a, b);
            Map<String, Object> dist = Json.obj("text", String.format(Locale.ROOT, "%.1f km", metres / 1000.0), "value", metres);
            Map<String, Object> dur = Json.obj("text", Math.max(1, seconds / 60) + " mins", "value", seconds);
            Map<String, Object> step = Json.obj("start_location", start, "end_location", end, "distance", dist, "duration", dur,
                    "polyline", Json.obj("points", line), "html_instructions", "Head to the destination", "travel_mode", "DRIVING");
            Map<String, Object> leg = Json.obj("start_location", start, "end_location", end, "distance", dist, "duration", dur,
                    "start_address", c.q("origin"), "end_address", c.q("destination"), "steps", List.of(step));
            return Json.obj("status", "OK", "routes", List.of(Json.obj("summary", "Straight line", "legs", List.of(leg),
                    "overview_polyline", Json.obj("points", line), "bounds", Json.obj("northeast", start, "southwest", end))));
        });
    }

    private static Map<String, Object> loc(Map<String, Object> p) { return Json.obj("lat", dbl(p.get("lat")), "lng", dbl(p.get("lng"))); }

    private static Map<String, Object> byId(Store db, String id) {
        for (Map<String, Object> p : db.places) if (id.equals(p.get("place_id"))) return p;
        return null;
    }

    /** Places sorted by distance from "location", filtered by a text query; a nearby search keeps those of "type" within "radius" metres. */
    private static Object results(Store db, Ctx c, String query, boolean nearby) {
        // With no location, a nearby search here keeps nothing and answers ZERO_RESULTS, while
        // Google answers INVALID_REQUEST. All matches come back at once, with no 20-result pages
        // or next_page_token.
        double[] here = latLng(c.q("location"));
        List<Map<String, Object>> ps = new ArrayList<>();
        for (Map<String, Object> p : db.places)
            if (match(query, p.get("name"), p.get("address"), p.get("types")) && (!nearby || (c.q("type").isEmpty() || ((List<?>) p.get("types")).contains(c.q("type")))
                    && here != null && distance(here, new double[]{dbl(p.get("lat")), dbl(p.get("lng"))}) <= dbl(c.q("radius")))) ps.add(p);
        if (here != null) ps.sort(Comparator.comparingDouble(p -> distance(here, new double[]{dbl(p.get("lat")), dbl(p.get("lng"))})));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : ps)
            out.add(Json.obj("place_id", p.get("place_id"), "name", p.get("name"), "vicinity", p.get("address"), "formatted_address", p.get("address"),
                    "geometry", Json.obj("location", loc(p)), "rating", p.get("rating"), "types", p.get("types"),
                    "photos", List.of(Json.obj("photo_reference", "photo-" + p.get("place_id"), "width", 640, "height", 480))));
        return Json.obj("status", out.isEmpty() ? "ZERO_RESULTS" : "OK", "results", out, "html_attributions", List.of());
    }

    private static double[] latLng(String s) {
        String[] p = s.split(",");
        try { return p.length == 2 ? new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())} : null; }
        catch (NumberFormatException e) { return null; }
    }

    /** "lat,lng", "place_id:ID" or a place name from the list. */
    private static double[] point(Store db, String s) {
        double[] ll = latLng(s);
        if (ll != null) return ll;
        Map<String, Object> p = s.startsWith("place_id:") ? byId(db, s.substring(9)) : null;
        for (Map<String, Object> q : db.places) if (p == null && match(s.toLowerCase(Locale.ROOT).trim(), q.get("name")) && !s.isBlank()) p = q;
        return p == null ? null : new double[]{dbl(p.get("lat")), dbl(p.get("lng"))};
    }

    static double distance(double[] a, double[] b) {
        double r = 6371000, dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }

    /** Google's encoded polyline of the two points. */
    static String polyline(double[] a, double[] b) {
        StringBuilder out = new StringBuilder();
        long pLat = 0, pLng = 0;
        for (double[] p : new double[][]{a, b}) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            enc(lat - pLat, out); enc(lng - pLng, out);
            pLat = lat; pLng = lng;
        }
        return out.toString();
    }

    private static void enc(long v, StringBuilder out) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) { out.append((char) ((0x20 | (v & 0x1f)) + 63)); v >>= 5; }
        out.append((char) (v + 63));
    }
}
