/*
 * Drives a hospital finder whose state lives in shared fields. A nearby-search response fills
 * hospitals and photos, which the horizontal list reads directly and showMarkers mirrors as map
 * markers tagged with list indexes. A tap on a marker or a row goes through selectHospital, which
 * sets selected, opens the details card and fetches phone and website on demand; the card's
 * buttons then act on that selection. Directions draw a polyline and keep the parser that the
 * route share needs. The map arrives asynchronously, so camera targets and markers wait for
 * onMapReady.
 */
package ai.alleno.ui.main.hospitals;

import ai.alleno.R;
import ai.alleno.apis.VolleyCommonApis;
import ai.alleno.interfaces.InterfaceParentApi;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.keys.ApiKeys;
import ai.alleno.keys.Constants;
import ai.alleno.keys.IntentInterface;
import ai.alleno.models.ModelGooglePhoto;
import ai.alleno.models.utility.ModelAddress;
import ai.alleno.models.utility.ModelGoogleSearch;
import ai.alleno.services.get.IntentGetAddress;
import ai.alleno.sharedpreferences.ClassSharedPreference;
import ai.alleno.sharedpreferences.FcmSharedPreference;
import ai.alleno.ui.common.ActivityBrowser;
import ai.alleno.ui.main.extra.ShareData;
import ai.alleno.ui.main.extra.intro.FragmentIntroSlides;
import ai.alleno.ui.main.extra.intro.IntroPagerAdapter;
import ai.alleno.utils.custom.CustomInfoWindowAdapter;
import ai.alleno.utils.custom.CustomTextView;
import ai.alleno.utils.helpers.DirectionsJSONParser;
import ai.alleno.utils.helpers.DownloadImage;
import ai.alleno.utils.helpers.HelperActionBar;
import ai.alleno.utils.helpers.HelperFileFormat;
import ai.alleno.utils.helpers.HelperIntent;
import ai.alleno.utils.helpers.HelperLocation;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.helpers.StoragePath;
import ai.alleno.utils.imp.AnalyticsFirebase;
import ai.alleno.utils.imp.HelperAppIndexing;
import ai.alleno.utils.library.LibraryShareFiles;
import ai.alleno.utils.myapplication.MyApplication;
import ai.alleno.utils.resultreceivers.ResultReceiverFromService;
import ai.alleno.utils.utility.CheckConnection;
import ai.alleno.utils.utility.L;
import ai.alleno.utils.utility.UtilityCheckPermission;
import ai.alleno.utils.utility.UtilityClass;
import ai.alleno.volley.UtilityVolley;

import android.location.Location;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tk.zalmelix.volley.classes.VolleyJsonObjectRequest;
import tk.zalmelix.volley.helpers.VolleyCancel;
import tk.zalmelix.volley.helpers.VolleyNeeds;
import tk.zalmelix.volley.main.VolleySingleton;

/**
 * Hospitals and clinics near the user (or near a searched place) on a map and in a list, from the
 * Google Places web search. A chosen hospital can be called, opened on the web, navigated to,
 * routed on the map, and shared as a static map image. A deep link passes a placeId under "1".
 */
public class ActivitySearchHospital extends AppCompatActivity implements OnMapReadyCallback, ResultReceiverFromService.Receiver,
        GoogleMap.OnMarkerClickListener, View.OnClickListener {

    /**
     * Both this and REQUEST_CODE_ADDRESS equal 1; they never meet, because this one is matched
     * only in onActivityResult and the other only in onReceiveResult.
     */
    private static final int REQUEST_CODE_SEARCH = 1;
    private static final int REQUEST_CODE_ADDRESS = 1;
    /**
     * Matched in onRequestPermissionsResult; the storage code is handed to UtilityCheckPermission
     * by shareImage.
     */
    private static final int REQUEST_CODE_LOCATION = 121;
    private static final int REQUEST_CODE_STORAGE = 122;

    /**
     * Replaced as a whole by parseNearby. Positions in this list are both adapter positions and
     * marker tags, so it must only change together with notifyDataSetChanged and showMarkers.
     */
    private final ArrayList<ModelGoogleSearch> hospitals = new ArrayList<>();
    /**
     * Keyed by placeId and holding only each result's first photo; a hospital with no key here
     * gets the default drawable in the list.
     */
    private final HashMap<String, ModelGooglePhoto> photos = new HashMap<>();
    /**
     * Kept so showMarkers can remove the previous set before drawing; the marker at index i
     * carries tag i.
     */
    private final ArrayList<Marker> markers = new ArrayList<>();
    private UtilityClass utility;
    private RecyclerAdapter adapter;
    private GoogleMap map;
    /**
     * Null until the first location fix. startLocation uses that null to tell the first fix from
     * later ones, and loadDirections will not run without it.
     */
    private LatLng myLatLng;
    /**
     * Only the latest target is held; onMapReady applies it once and clears it.
     */
    private LatLng pendingCamera;
    /**
     * The hospital whose card is open, or null when the card is hidden; async callbacks compare
     * against it by reference so they drop results meant for an earlier choice.
     */
    private ModelGoogleSearch selected;
    /**
     * The searched or deep-linked place whose address lookup is running.
     */
    private ModelGoogleSearch addressTarget;
    private Polyline routeLine;
    /**
     * Non-null only while a route is drawn; shareImage type 1 reads its polyline, so the
     * route-share button depends on it.
     */
    private DirectionsJSONParser directionsParser;
    /**
     * Each request field holds the request in flight so a newer call, or onDestroy, can cancel it
     * first.
     */
    private VolleyJsonObjectRequest nearbyRequest;
    private VolleyJsonObjectRequest directionRequest;
    /**
     * Kept so onDestroy can stop the address service.
     */
    private Intent addressIntent;
    private LibraryShareFiles shareFiles;
    /**
     * 0 shares the hospital location, 1 the route to it; kept for the storage permission result.
     */
    private int pendingShare = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsFirebase.getInstance(this).callLogActivity(ActivitySearchHospital.class.getSimpleName());
        FcmSharedPreference.getInstance(this).setActivityHospitalMessage(null);
        setContentView(R.layout.main_activity_search_hospital);
        utility = new UtilityClass(this);
        Toolbar toolbar = findViewById(R.id.id_app_bar);
        setSupportActionBar(toolbar);
        HelperActionBar.getActionBar(getSupportActionBar(), R.string.string_activity_name_search_hospital, this);

        RecyclerView recyclerView = findViewById(R.id.id_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new RecyclerAdapter();
        recyclerView.setAdapter(adapter);

        // Every id here sends taps to the single onClick switch; a new button needs its id both in
        // this array and in that switch.
        int[] clickIds = {R.id.id_linear_search, R.id.id_float_my_location, R.id.id_image_call, R.id.id_image_website,
                R.id.id_image_navigate, R.id.id_image_direction, R.id.id_image_share, R.id.id_image_share_direction,
                R.id.id_image_cancel, R.id.id_button_intro};
        for (int id : clickIds) {
            findViewById(id).setOnClickListener(this);
        }

        shareFiles = new LibraryShareFiles();
        shareFiles.setThings(this);
        setupIntro();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        // Deep-link path: only the placeId is known, so openPlace fetches the rest. Otherwise the
        // last stored coordinates give an immediate map and list until a real fix arrives.
        String placeId = getIntent().getStringExtra(IntentInterface.INTENT_FOR_ID);
        if (placeId != null && !placeId.isEmpty()) {
            openPlace(new ModelGoogleSearch(placeId, null, null, 34));
        } else {
            LatLng stored = new LatLng(ClassSharedPreference.getInstance().getLat(), ClassSharedPreference.getInstance().getLong());
            // Zoom 3 below the standard level gives a wider first view around the stored point.
            moveCamera(stored, IntentInterface.MAP_ZOOM_LEVEL - 3);
            loadNearby(stored);
        }
        // Runs in both paths. In the deep-link path the first fix skips the camera move and reload
        // only if openPlace has already set selected by then.
        startLocation();
    }

    /**
     * The intro shows until it is dismissed once; Settings can reset it.
     */
    private void setupIntro() {
        // 0 means the intro was never dismissed; the intro button in onClick writes 1.
        if (ClassSharedPreference.getInstance().getIntroSearchHospital() == 0) {
            ViewPager viewPager = findViewById(R.id.id_view_pager);
            viewPager.setAdapter(new IntroPagerAdapter(getSupportFragmentManager(), new int[]{FragmentIntroSlides.SLIDE_HOSPITIAL_TWO}));
            findViewById(R.id.id_frame_intro).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.id_frame_intro).setVisibility(View.GONE);
        }
    }

    private void startLocation() {
        new HelperLocation().startPicker(this, new HelperLocation.InterfaceGetMyLocation() {
            @Override
            public void getLatLng(Double latitude, Double longitude) {
                boolean first = myLatLng == null;
                myLatLng = new LatLng(latitude, longitude);
                if (first) {
                    Location location = new Location("fused");
                    location.setLatitude(latitude);
                    location.setLongitude(longitude);
                    // Only the first fix is posted to the server; later fixes just refresh
                    // myLatLng, which directions and the my-location button use.
                    new VolleyCommonApis(ActivitySearchHospital.this).startVolleyToLocation(location);
                }
                // An open card wins over the user's position, so a fix that arrives after a search
                // or deep link neither moves the camera nor replaces the list.
                if (first && selected == null) {
                    moveCamera(myLatLng, IntentInterface.MAP_MY_ZOOM_LEVEL - 3);
                    loadNearby(myLatLng);
                }
            }
        });
    }

    /**
     * Before the map is ready the target is kept and applied in onMapReady.
     */
    private void moveCamera(LatLng latLng, int zoom) {
        if (map != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom), IntentInterface.MAP_ANIMATION, null);
        } else {
            // The zoom argument is not kept; onMapReady always uses MAP_ZOOM_LEVEL - 3 for this
            // target.
            pendingCamera = latLng;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMinZoomPreference(Constants.MAP_MINIMUN_ZOOM);
        map.setMaxZoomPreference(Constants.MAP_MAXIMUM_ZOOM);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        // Marker taps go to onMarkerClick, and info windows are drawn by the custom adapter.
        map.setInfoWindowAdapter(new CustomInfoWindowAdapter(this));
        map.setOnMarkerClickListener(this);
        // Only checked here: the location helper already asks for the permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
        if (pendingCamera != null) {
            // Applied with moveCamera rather than animateCamera, so the first frame already shows
            // the target.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(pendingCamera, IntentInterface.MAP_ZOOM_LEVEL - 3));
            pendingCamera = null;
        }
        // A nearby result that arrived before the map was ready is drawn now, since showMarkers
        // returned early at that time.
        showMarkers();
    }

    /**
     * GET nearbysearch around the point; replaces the list and the markers.
     */
    private void loadNearby(final LatLng latLng) {
        // Offline, the user gets a toast; no progress bar starts and the current list stays.
        if (!CheckConnection.checkConnection(this)) {
            L.toastCon(this);
            return;
        }
        utility.startProgressBar();
        // The coordinates are appended as lat,lng straight after the base constant, so that
        // constant must end ready to take a location.
        String url = ApiKeys.Urls.URL_GOOGLE_GET_NEAR_BY + latLng.latitude + "," + latLng.longitude
                + "&key=" + ClassSharedPreference.getInstance().getMapKey();
        // Cancels any earlier nearby request so a slow older response cannot overwrite the list
        // for a newer point.
        VolleyCancel.closeDefaultObject(nearbyRequest);
        nearbyRequest = new VolleyJsonObjectRequest(0, url, null, response -> {
            utility.closeProgressBar();
            parseNearby(response);
        }, (code, message) -> {
            utility.closeProgressBar();
            // The snackbar's retry calls loadNearby again with the same point through restartCall.
            UtilityVolley.setVolleyErrorSnack(ActivitySearchHospital.this, code, message, nearbyRequest, new InterfaceParentApi.InterfaceGetRestartCall() {
                @Override
                public void restartCall() {
                    loadNearby(latLng);
                }
            });
        });
        VolleyNeeds.getInstance().setVolleyExtraCalls(nearbyRequest);
    }

    /**
     * True only for a non-null object whose key exists with a non-null value, so a JSON null
     * counts as absent and getString never yields the text "null" for it.
     */
    private boolean dataCheck(JSONObject jsonObject, String key) {
        return jsonObject != null && jsonObject.has(key) && !jsonObject.isNull(key);
    }

    /**
     * Reads results[].{place_id, name, vicinity | formatted_address, geometry.location, photos[0]}.
     * Entries without an id, a name or a location are skipped.
     */
    private void parseNearby(JSONObject response) {
        // Cleared before parsing, so a failed or empty response ends with an empty list and the
        // no-results message.
        hospitals.clear();
        photos.clear();
        try {
            if (dataCheck(response, "results")) {
                JSONArray results = response.getJSONArray("results");
                for (int i = 0; i < results.length(); i++) {
                    JSONObject item = results.getJSONObject(i);
                    if (!dataCheck(item, "place_id") || !dataCheck(item, "name") || !dataCheck(item, "geometry")) {
                        continue;
                    }
                    // optJSONObject gives null when geometry has no location object, which skips
                    // the entry instead of throwing.
                    JSONObject location = item.getJSONObject("geometry").optJSONObject("location");
                    if (location == null) {
                        continue;
                    }
                    // vicinity first, then formatted_address, then an empty string; an item with
                    // only formatted_address "12 Main St" gets "12 Main St".
                    String address = dataCheck(item, "vicinity") ? item.getString("vicinity")
                            : dataCheck(item, "formatted_address") ? item.getString("formatted_address") : "";
                    ModelGoogleSearch hospital = new ModelGoogleSearch(item.getString("place_id"), item.getString("name"), address, 34);
                    hospital.setFullName(item.getString("name"));
                    hospital.setAddress(address);
                    // getDouble throws when lat or lng is absent; the catch then ends the whole
                    // loop, keeping the hospitals added so far.
                    hospital.setLatitude(location.getDouble("lat"));
                    hospital.setLongitude(location.getDouble("lng"));
                    // Only the first photo is read; optInt gives 0 for an absent width or height.
                    if (dataCheck(item, "photos") && item.getJSONArray("photos").length() > 0) {
                        JSONObject photoJson = item.getJSONArray("photos").getJSONObject(0);
                        if (dataCheck(photoJson, "photo_reference")) {
                            ModelGooglePhoto photo = new ModelGooglePhoto();
                            photo.setPhoto(photoJson.getString("photo_reference"));
                            photo.setWidth(photoJson.optInt("width"));
                            photo.setHeight(photoJson.optInt("height"));
                            // A repeated place_id overwrites the earlier photo, while both
                            // hospitals are still added to the list.
                            photos.put(hospital.getPlaceId(), photo);
                        }
                    }
                    hospitals.add(hospital);
                }
            }
        } catch (JSONException ignored) {
        }
        // Runs even after a parse error, so the list, the empty message and the markers always
        // match hospitals.
        adapter.notifyDataSetChanged();
        // Zero parsed results shows the message; one or more hides it.
        findViewById(R.id.id_text_message).setVisibility(hospitals.isEmpty() ? View.VISIBLE : View.GONE);
        showMarkers();
    }

    private void showMarkers() {
        if (map == null) {
            return;
        }
        // Old markers are removed first so repeated searches do not stack them on the map.
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        for (int i = 0; i < hospitals.size(); i++) {
            ModelGoogleSearch hospital = hospitals.get(i);
            Marker marker = map.addMarker(new MarkerOptions()
                    .position(new LatLng(hospital.getLatitude(), hospital.getLongitude()))
                    .title(hospital.getFullName())
                    .snippet(hospital.getAddress()));
            if (marker != null) {
                // The tag is the index into hospitals, read back in onMarkerClick; the third
                // result gets tag 2.
                marker.setTag(i);
                markers.add(marker);
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The instanceof check also passes over null tags, and the bound check guards against an
        // index past the current list.
        if (marker.getTag() instanceof Integer) {
            int index = (Integer) marker.getTag();
            if (index < hospitals.size()) {
                selectHospital(hospitals.get(index));
            }
        }
        // Returning false lets the map do its default handling, centring on the marker and showing
        // its info window.
        return false;
    }

    /**
     * Shows the details card and asks Places for phone and website, which the nearby search does
     * not return.
     */
    private void selectHospital(final ModelGoogleSearch hospital) {
        selected = hospital;
        // The drawn route belonged to the previous selection, so it goes before the new card is
        // shown.
        clearRoute();
        showDetails();
        moveCamera(new LatLng(hospital.getLatitude(), hospital.getLongitude()), IntentInterface.MAP_ZOOM_LEVEL);
        AnalyticsFirebase.getInstance(this).callSearchHospitalName(hospital.getFullName());
        // Null means Places was never asked. A success stores "" for absent values so it is not
        // asked again, while a failure has no listener and leaves null, so the next tap retries.
        if (hospital.getContactNumber() == null) {
            FetchPlaceRequest request = FetchPlaceRequest.builder(hospital.getPlaceId(),
                    Arrays.asList(Place.Field.PHONE_NUMBER, Place.Field.WEBSITE_URI)).build();
            MyApplication.getInstance().getPlaceClient().fetchPlace(request).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
                @Override
                public void onSuccess(FetchPlaceResponse response) {
                    Place place = response.getPlace();
                    hospital.setContactNumber(place.getPhoneNumber() != null ? place.getPhoneNumber() : "");
                    hospital.setUrl(place.getWebsiteUri() != null ? utility.cleanString(place.getWebsiteUri().toString()) : "");
                    // Reference check: if the user picked another hospital meanwhile, the values
                    // stay on this object but the card is not redrawn.
                    if (hospital == selected) {
                        showDetails();
                    }
                }
            });
        }
    }

    /**
     * A place picked in the search screen or passed by a deep link: its details come from Places,
     * then the camera moves there, hospitals around it load, and its address is looked up so the
     * visit can be posted and indexed.
     */
    private void openPlace(final ModelGoogleSearch place) {
        // The dialog is closed in both the success and the failure listener.
        utility.showProgressDialog();
        FetchPlaceRequest request = FetchPlaceRequest.builder(place.getPlaceId(),
                Arrays.asList(Place.Field.LAT_LNG, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.WEBSITE_URI, Place.Field.PHONE_NUMBER)).build();
        MyApplication.getInstance().getPlaceClient().fetchPlace(request).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
            @Override
            public void onSuccess(FetchPlaceResponse response) {
                utility.closeProgressDialog();
                Place p = response.getPlace();
                // Without coordinates the place is neither shown nor reported; the dialog has
                // already closed.
                if (p.getLatLng() == null) {
                    return;
                }
                place.setFullName(p.getName());
                place.setUrl(p.getWebsiteUri() != null ? utility.cleanString(p.getWebsiteUri().toString()) : "");
                place.setContactNumber(p.getPhoneNumber() != null ? p.getPhoneNumber() : "");
                place.setLatitude(p.getLatLng().latitude);
                place.setLongitude(p.getLatLng().longitude);
                // An address already carried by the model is kept; otherwise its secondary text is
                // used.
                if (place.getAddress() == null) {
                    place.setAddress(place.getSecondary());
                }
                // Stored in the recent-places database before it is shown.
                MyApplication.getWritableDbRecent().insertData(place);
                // The contact number is now non-null, even if "", so selectHospital makes no
                // second Places call.
                selectHospital(place);
                // Hospitals load around the chosen place, not around the user.
                loadNearby(p.getLatLng());
                lookupAddress(place);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                utility.closeProgressDialog();
                // The retry reruns openPlace with the same model.
                MySnackBar.showSnackBarForMessage(ActivitySearchHospital.this, R.string.string_snack_bar_hospital_picker_failure,
                        R.string.string_button_name_try_again, new InterfaceParentHelpers.InterfaceClick() {
                            @Override
                            public void getOnClick() {
                                openPlace(place);
                            }
                        });
            }
        });
    }

    private void lookupAddress(ModelGoogleSearch place) {
        addressTarget = place;
        // ResultReceiver posts its result on this Handler's thread, here the main thread, and it
        // reaches onReceiveResult tagged REQUEST_CODE_ADDRESS.
        ResultReceiverFromService receiver = new ResultReceiverFromService(new Handler(), this, REQUEST_CODE_ADDRESS);
        // The coordinates go to IntentGetAddress under "13", and the reply is read under the same
        // key in onReceiveResult.
        addressIntent = new Intent(Intent.ACTION_SYNC, null, this, IntentGetAddress.class)
                .putExtra("13", new ModelAddress(place.getLatitude(), place.getLongitude()))
                .putExtra("RECEIVER", receiver);
        startService(addressIntent);
    }

    /**
     * Address result for the searched place: the visit is posted to the server and indexed.
     */
    @Override
    public void onReceiveResult(int requestCode, int resultCode, Bundle resultData) {
        // Only resultCode 1 is handled; any other code leaves addressTarget set and posts nothing.
        if (requestCode == REQUEST_CODE_ADDRESS && resultCode == 1 && resultData != null && addressTarget != null) {
            ModelAddress address = resultData.getParcelable("13");
            if (address != null) {
                addressTarget.setModelAddress(address);
                new VolleyCommonApis(this).startVolleyToPostHospital(addressTarget);
                new HelperAppIndexing().hospitalIndexing(this, addressTarget);
            }
            // Cleared after one handled result, even when no address came back, so a second result
            // cannot post the same visit again.
            addressTarget = null;
        }
    }

    /**
     * Reads selected without a null check; every caller sets it first.
     */
    private void showDetails() {
        findViewById(R.id.id_linear_details).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.id_text_hospital)).setText(selected.getFullName());
        ((TextView) findViewById(R.id.id_text_address)).setText(selected.getAddress());
        // Null and empty both hide the action: a contact of "" from Places hides the call icon and
        // its label.
        boolean hasPhone = selected.getContactNumber() != null && !selected.getContactNumber().isEmpty();
        boolean hasSite = selected.getUrl() != null && !selected.getUrl().isEmpty();
        findViewById(R.id.id_image_call).setVisibility(hasPhone ? View.VISIBLE : View.GONE);
        findViewById(R.id.id_text_call).setVisibility(hasPhone ? View.VISIBLE : View.GONE);
        findViewById(R.id.id_image_website).setVisibility(hasSite ? View.VISIBLE : View.GONE);
        findViewById(R.id.id_text_website).setVisibility(hasSite ? View.VISIBLE : View.GONE);
        // Route sharing is offered only while a route is drawn.
        findViewById(R.id.id_image_share_direction).setVisibility(routeLine != null ? View.VISIBLE : View.GONE);
        findViewById(R.id.id_text_share_direction).setVisibility(routeLine != null ? View.VISIBLE : View.GONE);
    }

    private void clearRoute() {
        if (routeLine != null) {
            routeLine.remove();
            routeLine = null;
        }
        // Dropping the parser too keeps shareImage type 1 from using a route for another hospital.
        directionsParser = null;
    }

    /**
     * GET directions from the user's position to the selected hospital and draw the route.
     */
    private void loadDirections() {
        // Without a fix it asks for location again and stops; the user must tap directions again
        // once a fix exists.
        if (myLatLng == null) {
            MySnackBar.showSnackBarForMessage(this, R.string.string_snack_bar_location_unknown);
            startLocation();
            return;
        }
        if (!CheckConnection.checkConnection(this)) {
            L.toastCon(this);
            return;
        }
        // Captured so the response can tell whether the selection changed while loading.
        final ModelGoogleSearch target = selected;
        utility.showProgressDialog();
        String url = ApiKeys.Urls.URL_GOOGLE_GET_PATH + myLatLng.latitude + "," + myLatLng.longitude
                + "&destination=" + target.getLatitude() + "," + target.getLongitude()
                + "&key=" + ClassSharedPreference.getInstance().getMapKey();
        VolleyCancel.closeDefaultObject(directionRequest);
        directionRequest = new VolleyJsonObjectRequest(0, url, null, response -> {
            utility.closeProgressDialog();
            // Dropped if the card was changed or closed meanwhile, so a route never draws for a
            // hospital whose card is not open.
            if (target != selected || map == null) {
                return;
            }
            clearRoute();
            DirectionsJSONParser parser = new DirectionsJSONParser();
            ArrayList<LatLng> points = parser.parse(response);
            // No parsed points means no route; the old one is already cleared, so the map shows
            // none.
            if (points.isEmpty()) {
                MySnackBar.showSnackBarForMessage(this, R.string.connection_something_went_wrong);
                return;
            }
            directionsParser = parser;
            routeLine = map.addPolyline(new PolylineOptions().addAll(points).width(10).color(getResources().getColor(R.color.colorPrimary)));
            AnalyticsFirebase.getInstance(this).callSearchHospitalActions("Direction");
            // Redrawn so the route-share button and label appear now that routeLine is set.
            showDetails();
        }, (code, message) -> {
            utility.closeProgressDialog();
            UtilityVolley.setVolleyErrorSnack(ActivitySearchHospital.this, code, message, directionRequest, new InterfaceParentApi.InterfaceGetRestartCall() {
                @Override
                public void restartCall() {
                    loadDirections();
                }
            });
        });
        VolleyNeeds.getInstance().setVolleyExtraCalls(directionRequest);
    }

    /**
     * Downloads a static map of the hospital (type 0) or of the route (type 1) into
     * Zini/HospitalImages, then opens the share sheet with it.
     */
    private void shareImage(final int type) {
        // Stored before the permission check so onRequestPermissionsResult can resume with the
        // same type after a grant.
        pendingShare = type;
        if (!UtilityCheckPermission.checkPermission(this, REQUEST_CODE_STORAGE)) {
            return;
        }
        if (!CheckConnection.checkConnection(this)) {
            L.toastCon(this);
            return;
        }
        // Reset only once the share really starts.
        pendingShare = -1;
        final ModelGoogleSearch target = selected;
        String latLng = target.getLatitude() + "," + target.getLongitude();
        String key = "&key=" + ClassSharedPreference.getInstance().getMapKey();
        // Type 0 puts the same lat,lng on both sides of URL_GOOGLE_MAP_IMAGE_EXTRA; type 1 appends
        // the route's encoded polyline, which is why callers require directionsParser.
        String url = type == 0
                ? ApiKeys.Urls.URL_GOOGLE_MAP_IMAGE_ + latLng + ApiKeys.Urls.URL_GOOGLE_MAP_IMAGE_EXTRA + latLng + key
                : ApiKeys.Urls.URL_GOOGLE_MAP_IMAGE_PATH + directionsParser.getPolyline() + key;
        final String name = target.getFullName();
        // The name depends on type and placeId, so sharing the same place twice reuses one file
        // name, such as hospital_ followed by the id and .jpg.
        final File file = new StoragePath().createZiniHospital(this, (type == 0 ? "hospital_" : "direction_") + target.getPlaceId() + ".jpg");
        utility.showProgressDialog();
        VolleySingleton.getInstance().getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley's ImageLoader first calls onResponse with a null bitmap when the image is
                // not cached; returning here keeps the dialog up until the real bitmap arrives.
                if (response == null || response.getBitmap() == null) {
                    return;
                }
                utility.closeProgressDialog();
                // Written to the file before sharing, because the share sheet is given the file,
                // not the bitmap.
                new HelperFileFormat().saveImageIntoMemo(response.getBitmap(), file);
                ShareData shareData = new ShareData();
                if (type == 0) {
                    AnalyticsFirebase.getInstance(ActivitySearchHospital.this).callSearchHospitalActions("ShareLocation");
                    shareFiles.shareThings(getSupportFragmentManager(), file, shareData.getHospitalShareData(name), shareData.getHospitalShareTitle(name));
                } else {
                    AnalyticsFirebase.getInstance(ActivitySearchHospital.this).callSearchHospitalActions("ShareDirection");
                    shareFiles.shareThings(getSupportFragmentManager(), file, shareData.getHospitalDirectionShareData(name), shareData.getHospitalDirectionShareTitle(name));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                utility.closeProgressDialog();
                MySnackBar.showSnackBarForMessage(ActivitySearchHospital.this, R.string.connection_something_went_wrong);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_linear_search:
                // The pick returns through onActivityResult under REQUEST_CODE_SEARCH.
                startActivityForResult(new Intent(this, ActivitySearch.class), REQUEST_CODE_SEARCH);
                break;
            case R.id.id_float_my_location:
                // Without a fix this only asks for location; the first fix then recentres only if
                // no card is open.
                if (myLatLng != null) {
                    moveCamera(myLatLng, IntentInterface.MAP_MY_ZOOM_LEVEL);
                    loadNearby(myLatLng);
                } else {
                    startLocation();
                }
                break;
            case R.id.id_image_call:
                AnalyticsFirebase.getInstance(this).callSearchHospitalActions("Call");
                // The call icon is visible only with a non-empty number, as set in showDetails.
                new HelperIntent(this).dialNumber(selected.getContactNumber());
                break;
            case R.id.id_image_website:
                AnalyticsFirebase.getInstance(this).callSearchHospitalActions("Website");
                startActivity(new Intent(this, ActivityBrowser.class).putExtra(IntentInterface.INTENT_FOR_URL, selected.getUrl()));
                break;
            case R.id.id_image_navigate:
                AnalyticsFirebase.getInstance(this).callSearchHospitalActions("Navigate");
                new HelperIntent(this).googleMapApp(selected.getLatitude(), selected.getLongitude());
                break;
            case R.id.id_image_direction:
                loadDirections();
                break;
            case R.id.id_image_share:
                shareImage(0);
                break;
            case R.id.id_image_share_direction:
                // Guard needed because shareImage type 1 reads directionsParser.
                if (directionsParser != null) {
                    shareImage(1);
                }
                break;
            case R.id.id_image_cancel:
                // Clearing selected makes late Places and direction callbacks skip the card.
                selected = null;
                clearRoute();
                findViewById(R.id.id_linear_details).setVisibility(View.GONE);
                break;
            case R.id.id_button_intro:
                // Persisted, so setupIntro hides the intro on later launches too.
                ClassSharedPreference.getInstance().setIntroSearchHospital(1);
                findViewById(R.id.id_frame_intro).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SEARCH && resultCode == RESULT_OK && data != null) {
            // The picked place comes back under "13"; it needs a placeId because openPlace fetches
            // by it.
            ModelGoogleSearch place = data.getParcelableExtra("13");
            if (place != null && place.getPlaceId() != null) {
                openPlace(place);
            } else {
                MySnackBar.showSnackBarForMessage(this, R.string.string_snack_bar_hospital_picker_failure);
            }
        } else if (requestCode == IntentInterface.REQUEST_CHECK_SETTINGS && resultCode == RESULT_OK) {
            // After location settings are accepted, the location request starts again.
            startLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the dialog is cancelled, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_CODE_LOCATION && granted) {
            if (map != null) {
                map.setMyLocationEnabled(true);
            }
            startLocation();
        } else if (requestCode == REQUEST_CODE_STORAGE && granted && pendingShare != -1 && selected != null) {
            shareImage(pendingShare);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (findViewById(R.id.id_linear_details).getVisibility() == View.VISIBLE) {
            // Back first closes the card through the same path as the cancel button; a second back
            // leaves.
            onClick(findViewById(R.id.id_image_cancel));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled so their callbacks do not run after the activity is gone; the address service
        // is stopped for the same reason.
        VolleyCancel.closeDefaultObject(nearbyRequest);
        VolleyCancel.closeDefaultObject(directionRequest);
        if (addressIntent != null) {
            stopService(addressIntent);
        }
        super.onDestroy();
    }

    /**
     * Reads the activity's hospitals and photos directly with no copy, so its positions match the
     * marker tags and it must be told of every change.
     */
    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.main_activity_search_hospital_nearby, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ModelGoogleSearch hospital = hospitals.get(position);
            holder.nameText.setText(hospital.getFullName());
            holder.addressText.setText(hospital.getAddress());
            ModelGooglePhoto photo = photos.get(hospital.getPlaceId());
            if (photo != null) {
                DownloadImage.download(ActivitySearchHospital.this, ApiKeys.Urls.URL_GOOGLE_IMAGE + photo.getPhoto()
                        + "&key=" + ClassSharedPreference.getInstance().getMapKey(), holder.photoImage);
            } else {
                // Set explicitly because a recycled holder would otherwise keep the previous row's
                // image.
                holder.photoImage.setImageResource(R.drawable.image_vd_hospital_two);
            }
        }

        @Override
        public int getItemCount() {
            return hospitals.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final AppCompatImageView photoImage;
            private final CustomTextView nameText;
            private final CustomTextView addressText;

            ViewHolder(View itemView) {
                super(itemView);
                photoImage = itemView.findViewById(R.id.id_image_photo);
                nameText = itemView.findViewById(R.id.id_text_name);
                addressText = itemView.findViewById(R.id.id_text_address);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // NO_POSITION occurs while the list is being laid out anew; such taps are ignored.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    selectHospital(hospitals.get(position));
                }
            }
        }
    }
}
