/*
 * Stand-in for the old Google Places SDK API surface (com.google.android.libraries.places.api),
 * whose members the served Places 6.x lacks. Google's Places backend can't be had, so this
 * client asks the Places web service instead (GET https://maps.googleapis.com/maps/api/place/
 * autocomplete/json and .../details/json, answered here by the local replacement server) and
 * turns its JSON into the SDK's objects. Each call runs on a background thread and returns a
 * real play-services Task; a failure is a failed Task holding an ApiException.
 */
package com.google.android.libraries.places.api.net;

import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * PlacesClient is a class with a public constructor here, whereas in the Places SDK it is an
 * interface whose instances come from Places.createClient.
 */
public class PlacesClient {

    private static final String BASE_URL = "https://maps.googleapis.com/maps/api/place/";

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "places-client");
        thread.setDaemon(true);
        return thread;
    });

    private final String apiKey;

    /** Made by Places.createClient. */
    public PlacesClient(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * Sends input and key, plus sessiontoken, components=country:xx, types and
     * locationbias=rectangle:... when the request has them. "ZERO_RESULTS" is an empty list.
     */
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(final FindAutocompletePredictionsRequest request) {
        return Tasks.call(EXECUTOR, new Callable<FindAutocompletePredictionsResponse>() {
            @Override
            public FindAutocompletePredictionsResponse call() throws Exception {
                StringBuilder url = new StringBuilder(BASE_URL).append("autocomplete/json?input=")
                        .append(encode(request.getQuery() == null ? "" : request.getQuery()))
                        .append("&key=").append(encode(apiKey));
                if (request.getSessionToken() != null) {
                    url.append("&sessiontoken=").append(encode(request.getSessionToken().toString()));
                }
                if (request.getCountry() != null) {
                    url.append("&components=").append(encode("country:" + request.getCountry().toLowerCase(Locale.ROOT)));
                }
                if (request.getTypeFilter() != null) {
                    url.append("&types=").append(encode(request.getTypeFilter().name().toLowerCase(Locale.ROOT)));
                }
                if (request.getLocationBias() != null) {
                    LatLng sw = request.getLocationBias().getSouthwest();
                    LatLng ne = request.getLocationBias().getNortheast();
                    url.append("&locationbias=").append(encode("rectangle:" + sw.latitude + "," + sw.longitude
                            + "|" + ne.latitude + "," + ne.longitude));
                }

                JSONObject json = get(url.toString());
                String status = json.optString("status");
                List<AutocompletePrediction> predictions = new ArrayList<>();
                if ("ZERO_RESULTS".equals(status)) {
                    return FindAutocompletePredictionsResponse.newInstance(predictions);
                }
                checkStatus(json, status);
                try {
                    JSONArray array = json.optJSONArray("predictions");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject p = array.getJSONObject(i);
                        JSONObject formatting = p.optJSONObject("structured_formatting");
                        String main = str(formatting, "main_text");
                        String secondary = str(formatting, "secondary_text");
                        if (main == null) {
                            main = str(p, "description");
                        }
                        predictions.add(new AutocompletePrediction(p.getString("place_id"),
                                main, matches(formatting, "main_text_matched_substrings"),
                                secondary, matches(formatting, "secondary_text_matched_substrings")));
                    }
                } catch (JSONException e) {
                    throw new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR, "Bad autocomplete answer: " + e.getMessage()));
                }
                return FindAutocompletePredictionsResponse.newInstance(predictions);
            }
        });
    }

    /** Fills only the fields the request asks for. */
    public Task<FetchPlaceResponse> fetchPlace(final FetchPlaceRequest request) {
        return Tasks.call(EXECUTOR, new Callable<FetchPlaceResponse>() {
            @Override
            public FetchPlaceResponse call() throws Exception {
                String url = BASE_URL + "details/json?place_id=" + encode(request.getPlaceId() == null ? "" : request.getPlaceId())
                        + "&key=" + encode(apiKey);
                JSONObject json = get(url);
                checkStatus(json, json.optString("status"));
                JSONObject result = json.optJSONObject("result");
                if (result == null) {
                    throw new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR, "Details answer without a result"));
                }
                List<Place.Field> fields = request.getPlaceFields();

                // Only NAME, PHONE_NUMBER, WEBSITE_URI and LAT_LNG are read from the answer, so a
                // request for ADDRESS leaves the address out, unlike the SDK's fetchPlace, which
                // fills it when asked.
                String name = fields.contains(Place.Field.NAME) ? str(result, "name") : null;
                String phone = fields.contains(Place.Field.PHONE_NUMBER) ? str(result, "formatted_phone_number") : null;
                String site = fields.contains(Place.Field.WEBSITE_URI) ? str(result, "website") : null;
                Uri website = site != null ? Uri.parse(site) : null;
                LatLng latLng = null;
                JSONObject geometry = result.optJSONObject("geometry");
                JSONObject location = geometry != null ? geometry.optJSONObject("location") : null;
                if (fields.contains(Place.Field.LAT_LNG) && location != null && location.has("lat") && location.has("lng")) {
                    latLng = new LatLng(location.optDouble("lat"), location.optDouble("lng"));
                }
                return FetchPlaceResponse.newInstance(new Place(name, latLng, phone, website));
            }
        });
    }

    /** The string under key, or null when the object, the key or its value is missing. */
    private static String str(JSONObject json, String key) {
        return json != null && json.has(key) && !json.isNull(key) ? json.optString(key) : null;
    }

    private static List<int[]> matches(JSONObject formatting, String key) {
        List<int[]> list = new ArrayList<>();
        JSONArray array = formatting != null ? formatting.optJSONArray(key) : null;
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject m = array.optJSONObject(i);
            if (m != null) {
                list.add(new int[]{m.optInt("offset"), m.optInt("length")});
            }
        }
        return list;
    }

    /** "OK" passes; any other web-service status becomes an ApiException naming it. */
    private static void checkStatus(JSONObject json, String status) throws ApiException {
        if ("OK".equals(status)) {
            return;
        }
        String message = status.isEmpty() ? "No status in answer" : status;
        if (json.has("error_message")) {
            message += ": " + json.optString("error_message");
        }
        throw new ApiException(new Status(CommonStatusCodes.ERROR, message));
    }

    private static JSONObject get(String url) throws ApiException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Accept", "application/json");
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : read(in);
            if (code != HttpURLConnection.HTTP_OK) {
                throw new ApiException(new Status(CommonStatusCodes.ERROR, "HTTP " + code));
            }
            return new JSONObject(body);
        } catch (IOException e) {
            throw new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, "Network error: " + e.getMessage()));
        } catch (JSONException e) {
            throw new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR, "Bad answer: " + e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
