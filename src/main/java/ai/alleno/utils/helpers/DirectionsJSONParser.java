/*
 * Turns a directions JSON response into map points. parse walks routes, legs and steps, and
 * decodes each step's encoded polyline into LatLng points added to one list. It also appends each
 * route's overview polyline string to a builder that getPolyline reads back. The builder is an
 * instance field that is never cleared, so several parse calls on one parser concatenate their
 * overview strings.
 */
package ai.alleno.utils.helpers;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DirectionsJSONParser {

    private StringBuilder polyline = new StringBuilder();

    /* Decodes the step polylines of all routes into a list of points; overview polylines are kept for getPolyline() */
    public ArrayList<LatLng> parse(JSONObject jObject) {
        ArrayList<LatLng> trackPoints = new ArrayList<>();
        // Any exception, such as a missing routes array, ends parsing and returns the points
        // decoded so far.
        try {
            JSONArray jRoutes = jObject.getJSONArray("routes");
            for (int i = 0; i < jRoutes.length(); i++) {
                JSONObject route = jRoutes.getJSONObject(i);
                if (hasValue(route, "legs")) {
                    JSONArray jLegs = ((JSONObject) jRoutes.get(i)).getJSONArray("legs");
                    for (int j = 0; j < jLegs.length(); j++) {
                        JSONObject jLeg = jLegs.getJSONObject(j);
                        if (hasValue(jLeg, "steps")) {
                            JSONArray jSteps = ((JSONObject) jLegs.get(j)).getJSONArray("steps");
                            for (int k = 0; k < jSteps.length(); k++) {
                                JSONObject jStep = jSteps.getJSONObject(k);
                                if (hasValue(jStep, "polyline")) {
                                    JSONObject jPolyline = jStep.getJSONObject("polyline");
                                    if (hasValue(jPolyline, "points")) {
                                        String polyline = (String) ((JSONObject) jPolyline).get("points");
                                        decodePolyline(polyline, trackPoints);
                                    }
                                }
                            }
                        }
                    }
                }


                if (hasValue(route, "overview_polyline")) {
                    JSONObject jOverviewPolyline = route.getJSONObject("overview_polyline");
                    if (hasValue(jOverviewPolyline, "points")) {
                        this.polyline.append(jOverviewPolyline.getString("points"));

                    }
                }
            }
        } catch (Exception e) {
        }
        return trackPoints;
    }

    /**
     * Each coordinate is a run of characters. Every char minus 63 gives a 5-bit chunk, low bits
     * first, and bit 32 is set on every chunk but the last. The sum is zigzag coded, so odd values
     * become negative: 3 gives (3 >> 1) ^ -1 = -2, while 4 gives 2. The values are deltas from
     * zero per call, so each step's string decodes on its own.
     */
    private void decodePolyline(String encoded, ArrayList<LatLng> trackPoints) {
        int len = encoded.length();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < len) {
            int shift = 0, result = 0;
            do {
                int next = index + 1;
                int b = encoded.charAt(index) - '?';
                result |= (b & 31) << shift;
                shift += 5;
                if (b < 32) {
                    index = next;
                    break;
                }
                index = next;
            } while (true);
            lat += (result & 1) != 0 ? (result >> 1) ^ -1 : result >> 1;
            shift = 0;
            result = 0;
            while (true) {
                int next = index + 1;
                int b = encoded.charAt(index) - '?';
                result |= (b & 31) << shift;
                shift += 5;
                if (b < 32) {
                    index = next;
                    break;
                }
                index = next;
            }
            lng += (result & 1) != 0 ? (result >> 1) ^ -1 : result >> 1;
            // Coordinates are held in units of 1e-5 degrees, so a running lat of 3850000 becomes
            // 38.5.
            trackPoints.add(new LatLng((double) lat / 100000, (double) lng / 100000));
        }
    }

    public String getPolyline() {
        return polyline.toString();
    }

    /**
     * True only when the key is present and not JSON null, so optional sections are skipped
     * instead of throwing.
     */
    private boolean hasValue(JSONObject jsonObject, String key) {
        return jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key);
    }

}
