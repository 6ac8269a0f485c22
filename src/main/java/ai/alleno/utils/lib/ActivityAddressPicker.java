/*
 * Lets the user pick a postal address on a map and returns it to the caller as a parcelable
 * result. Setup runs only once the location permission check passes; it then binds views, asks for
 * the map asynchronously and follows the device location. Whenever the camera stops moving, and
 * whenever a location fix arrives, an IntentGetAddress service is started with the coordinates and
 * a ResultReceiverFromService, and its reply comes back through onReceiveResult to fill the camera
 * or current address. The user copies either address into the editable form, or types one, and
 * submit validates the form before finishing with the picked address.
 */
package ai.alleno.utils.lib;

import ai.alleno.R;
import ai.alleno.interfaces.InterfaceParentHelpers;
import ai.alleno.models.utility.ModelAddress;
import ai.alleno.models.utility.ModelGoogleSearch;
import ai.alleno.services.get.IntentGetAddress;
import ai.alleno.ui.main.hospitals.ActivitySearch;
import ai.alleno.utils.helpers.HelperLocation;
import ai.alleno.utils.helpers.MySnackBar;
import ai.alleno.utils.myapplication.MyApplication;
import ai.alleno.utils.resultreceivers.ResultReceiverFromService;
import ai.alleno.utils.utility.UtilityCheckPermission;
import ai.alleno.utils.utility.UtilityClass;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Collections;

/**
 * Serves as its own map-ready callback, camera listener and service result receiver, so every map
 * event and lookup reply lands on this activity's fields.
 */
public class ActivityAddressPicker extends AppCompatActivity implements GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, OnMapReadyCallback, ResultReceiverFromService.Receiver {
    /**
     * True once the form panel has been opened; onClickButton uses it to decide whether a tap
     * opens the panel or copies an address into it.
     */
    private boolean addressAdded;
    /**
     * Set while a camera lookup is in flight and cleared by its reply or by a mode 2 result, so
     * the next lookup knows whether a running service must be stopped first.
     */
    private boolean addressLookupRunning;
    /**
     * These two flags mark whether the camera and device addresses may be copied;
     * showAddedAddressView and onClickButton check the current address before the camera one.
     */
    private boolean hasCameraAddress;
    private boolean hasCurrentAddress;
    private Button buttonManually;
    private Button buttonSubmit;
    private EditText editCity;
    private EditText editCountry;
    private EditText editPincode;
    private EditText editState;
    private EditText editStreet;
    private FloatingActionButton buttonMyLocation;
    private GoogleMap map;
    private Intent addressIntent;
    private Intent currentIntent;
    /**
     * 1 when the launching intent brought an address with a street, which then fills the form
     * during setup and centres the map on it once the map is ready.
     */
    private int initialMode;
    private LatLng currentLatLng;
    /**
     * Address under the map centre, replaced by each camera lookup reply; pickedAddress can become
     * the same object as this one or currentAddress after a set-selected or set-current tap.
     */
    private ModelAddress cameraAddress;
    private ModelAddress currentAddress;
    private ModelAddress pickedAddress;
    private ResultReceiverFromService receiver;
    private TextView textCurrentAddress;
    private TextView textSelectedAddress;
    private UtilityClass utility;

    /**
     * Runs from onCreate and again from onRequestPermissionsResult; when the check with request
     * code 121 fails nothing is built, so every view and model field stays null until a later call
     * passes.
     */
    private void setupActivity() {
        if (UtilityCheckPermission.checkPermission(this, 121)) {
            utility = new UtilityClass(this);
            // An incoming address counts only when it has a street; otherwise a blank model
            // replaces it and initialMode stays 0.
            pickedAddress = getIntent().getParcelableExtra("13");
            if (pickedAddress != null && pickedAddress.getStreet() != null) {
                initialMode = 1;
            } else {
                pickedAddress = new ModelAddress();
            }

            cameraAddress = new ModelAddress();
            currentAddress = new ModelAddress();
            ResultReceiverFromService receiver = new ResultReceiverFromService(new Handler(), this);
            this.receiver = receiver;
            // The layout must be set and the views bound before the map request and the form fill,
            // because both write into views.
            setContentView(R.layout.library_activity_address_picker);
            bindViews();
            requestMapAndLocation();
            if (initialMode == 1) {
                fillFormFromAddress();
            }
        }
    }

    /**
     * Shared by back, go-back and destroy: sets the cancelled result code 0, drops both looked-up
     * models and stops each lookup service that was ever started.
     */
    private void cancelSearches() {
        cameraAddress = null;
        currentAddress = null;
        setResult(0);
        Intent intent = currentIntent;
        if (intent != null) {
            stopService(intent);
        }
        Intent intent2 = addressIntent;
        if (intent2 != null) {
            stopService(intent2);
        }
    }

    /**
     * Opens the form panel and hides the my-location controls. The toggle label names what a
     * further tap will copy: the current address first, then the camera address, else manual
     * entry.
     */
    private void showAddedAddressView() {
        addressAdded = true;
        if (hasCurrentAddress) {
            buttonManually.setText(R.string.string_button_name_set_current);
        } else if (hasCameraAddress) {
            buttonManually.setText(R.string.string_button_name_set_selected);
        } else {
            buttonManually.setText(R.string.string_button_name_add_manually);
        }
        buttonSubmit.setVisibility(View.VISIBLE);
        findViewById(R.id.id_button_arrow).setVisibility(View.VISIBLE);
        findViewById(R.id.id_linear_address_added).setVisibility(View.VISIBLE);
        buttonMyLocation.hide();
        findViewById(R.id.id_text_my_location).setVisibility(View.GONE);
        findViewById(R.id.id_parent_my_list).setVisibility(View.GONE);
    }

    /**
     * Only one camera lookup is kept running. A lookup still in flight is stopped before the next
     * one starts. The coordinates are written into the passed model, or into a fresh one when it is
     * the picked address, which travels to the service under "13".
     */
    private void startAddressLookup(LatLng latlng, ModelAddress address) {
        // After onClickSetSelected, pickedAddress and cameraAddress are the same object, so
        // writing coordinates into it would also change the address the form was filled from.
        if (address == pickedAddress) address = new ModelAddress();
        Intent intent;
        // Both the flag and the stored intent are needed for a stop; a finished lookup clears the
        // flag in onReceiveResult, so no stop is sent for it.
        if (addressLookupRunning && (intent = addressIntent) != null) {
            addressLookupRunning = false;
            stopService(intent);
        }
        address.setLng(latlng.longitude);
        address.setLat(latlng.latitude);
        // The receiver here is the one built once in setupActivity and travels in the intent so
        // the service can reply to this activity.
        Intent intent2 = new Intent("android.intent.action.SYNC", null, this, IntentGetAddress.class).putExtra("13", address).putExtra("RECEIVER", receiver);
        addressIntent = intent2;
        addressLookupRunning = true;
        startService(intent2);
    }

    /**
     * Uses its own receiver built with mode 1, so a reply with resultCode 1 takes the
     * current-address branch of onReceiveResult. The intent is kept so cancelSearches can stop it.
     */
    private void lookupCurrentAddress() {
        ResultReceiverFromService resultReceiver = new ResultReceiverFromService(new Handler(), this, 1);
        Intent intent = new Intent("android.intent.action.SYNC", null, this, IntentGetAddress.class).putExtra("13", currentAddress).putExtra("RECEIVER", resultReceiver);
        currentIntent = intent;
        startService(intent);
    }

    /**
     * Animates over 2000 ms to zoom 17; a call made before onMapReady has set the map is dropped,
     * not queued.
     */
    private void moveCameraTo(LatLng latLng) {
        if (map != null) {
            map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(17.0f).build()), 2000, null);
        }
    }

    /**
     * Hides the address panels and location controls while the camera moves; showSelectionViews
     * restores all of them except the added-address panel.
     */
    private void hideSelectionViews() {
        findViewById(R.id.id_linear_address_added).setVisibility(View.GONE);
        findViewById(R.id.id_view_selected).setVisibility(View.GONE);
        findViewById(R.id.id_linear_current).setVisibility(View.GONE);

        findViewById(R.id.id_linear_buttons).setVisibility(View.GONE);
        findViewById(R.id.id_view_address).setVisibility(View.GONE);
        buttonMyLocation.hide();
        findViewById(R.id.id_text_my_location).setVisibility(View.GONE);
        findViewById(R.id.id_parent_my_list).setVisibility(View.GONE);
    }

    /**
     * The map arrives later through onMapReady, and location fixes arrive through the
     * HelperLocation callback, so either may come first.
     */
    private void requestMapAndLocation() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        HelperLocation helperLocation = new HelperLocation();
        helperLocation.startPicker(ActivityAddressPicker.this, new HelperLocation.InterfaceGetMyLocation() {
            @Override
            public void getLatLng(Double lat, Double lng) {
                // Only the first fix jumps the camera, to zoom 18; later fixes only update the
                // stored position, and onMapReady covers a first fix that arrived before the map.
                if (currentLatLng == null) {
                    currentLatLng = new LatLng(lat, lng);
                    if (map != null) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 18f));
                    }
                } else {
                    currentLatLng = new LatLng(lat, lng);
                }
                // Every fix, first or not, starts a new current-address lookup.
                updateCurrentAddress();
            }
        });

    }

    private void bindViews() {
        buttonManually = findViewById(R.id.id_button_manually);
        buttonSubmit = findViewById(R.id.id_button_submit);
        editStreet = findViewById(R.id.id_edit_street);
        editCity = findViewById(R.id.id_edit_city);
        editState = findViewById(R.id.id_edit_state);
        editCountry = findViewById(R.id.id_edit_country);
        editPincode = findViewById(R.id.id_edit_pincode);
        textCurrentAddress = findViewById(R.id.id_text_current_address);
        textSelectedAddress = findViewById(R.id.id_text_selected_address);
        buttonMyLocation = findViewById(R.id.id_float_my_location);
    }

    /**
     * Joins the non-null parts with a trailing comma each and puts the pin code in brackets;
     * street 12 Main, city Pune and pin 411001 give "12 Main, Pune,  (411001)", and a model with
     * no fields gives an empty string.
     */
    private String formatAddress(ModelAddress address) {
        StringBuilder l_addr = new StringBuilder();

        if (address.getStreet() != null) {
            l_addr.append(address.getStreet()).append(", ");
        }

        if (address.getCity() != null) {
            l_addr.append(address.getCity()).append(", ");
        }

        if (address.getState() != null) {
            l_addr.append(address.getState()).append(", ");
        }

        if (address.getCountry() != null) {
            l_addr.append(address.getCountry()).append(", ");
        }

        if (address.getPinCode() != null) {
            l_addr.append(" (").append(address.getPinCode()).append(")");
        }

        return l_addr.toString();
    }

    /**
     * Writes the fix into currentAddress and starts its lookup. The text set here uses a street
     * from an earlier reply, if any; the new reply overwrites it later in onReceiveResult.
     */
    private void updateCurrentAddress() {
        if (currentLatLng != null) {
            currentAddress.setLng(currentLatLng.longitude);
            currentAddress.setLat(currentLatLng.latitude);
            lookupCurrentAddress();
            hasCurrentAddress = true;
            if (currentAddress.getStreet() != null) {
                textCurrentAddress.setText(formatAddress(currentAddress));
            }
        }
    }

    /**
     * Copies each non-null field of pickedAddress into its edit text; a null field leaves that
     * box's earlier text in place.
     */
    private void fillFormFromAddress() {
        if (pickedAddress.getStreet() != null) {
            editStreet.setText(pickedAddress.getStreet());
        }

        if (pickedAddress.getState() != null) {
            editState.setText(pickedAddress.getState());
        }

        if (pickedAddress.getCity() != null) {
            editCity.setText(pickedAddress.getCity());
        }

        if (pickedAddress.getCountry() != null) {
            editCountry.setText(pickedAddress.getCountry());
        }

        if (pickedAddress.getPinCode() != null) {
            editPincode.setText(pickedAddress.getPinCode());
        }

        // showAddedAddressView already shows both of these views; the two calls after it repeat
        // that.
        showAddedAddressView();
        findViewById(R.id.id_linear_address_added).setVisibility(View.VISIBLE);
        findViewById(R.id.id_button_arrow).setVisibility(View.VISIBLE);
    }

    /**
     * Limits zoom to 4 through 23, turns off the built-in location and toolbar buttons and hooks
     * the camera events. The location layer is turned on only if the permission check passes
     * again.
     */
    private void configureMap() {
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setMinZoomPreference(4f);
        map.setMaxZoomPreference(23f);

        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        map.setOnCameraIdleListener(this);
        map.setOnCameraMoveStartedListener(this);

        if (UtilityCheckPermission.checkPermission(this, 121))
            map.setMyLocationEnabled(true);

    }

    private void showSelectionViews() {
        findViewById(R.id.id_view_selected).setVisibility(View.VISIBLE);
        findViewById(R.id.id_linear_current).setVisibility(View.VISIBLE);
        findViewById(R.id.id_linear_buttons).setVisibility(View.VISIBLE);
        findViewById(R.id.id_view_address).setVisibility(View.VISIBLE);
        buttonMyLocation.show();
        findViewById(R.id.id_text_my_location).setVisibility(View.VISIBLE);
        findViewById(R.id.id_parent_my_list).setVisibility(View.VISIBLE);
    }

    /**
     * Street, city, state and country are required and pin code is optional. A true result from
     * checkEditTextEmpty stops the read, and nothing is written into pickedAddress unless all four
     * checks pass.
     */
    private boolean readForm() {
        if (utility.checkEditTextEmpty(editStreet)) return false;
        if (utility.checkEditTextEmpty(editCity)) return false;
        if (utility.checkEditTextEmpty(editState)) return false;
        if (utility.checkEditTextEmpty(editCountry)) return false;
        pickedAddress.setStreet(editStreet.getText().toString());
        pickedAddress.setCountry(editCountry.getText().toString());
        pickedAddress.setCity(editCity.getText().toString());
        pickedAddress.setPinCode(editPincode.getText().toString());
        pickedAddress.setState(editState.getText().toString());
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the search started by onClickSearchPicker or by the retry snackbar.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            ModelGoogleSearch searchResultModel = data.getParcelableExtra("13");
            if (searchResultModel != null && searchResultModel.getPlaceId() != null) {
                // Only the coordinates are fetched; the camera move they cause ends in
                // onCameraIdle, which looks up the address at that point.
                FetchPlaceRequest request = FetchPlaceRequest.builder(searchResultModel.getPlaceId(), Collections.singletonList(Place.Field.LAT_LNG)).build();
                MyApplication.getInstance().getPlaceClient().fetchPlace(request).addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
                    @Override
                    public void onSuccess(FetchPlaceResponse response) {
                        Place p = response.getPlace();
                        if (p.getLatLng() != null) {
                            moveCameraTo(new LatLng(p.getLatLng().latitude, p.getLatLng().longitude));
                        }
                        utility.closeProgressDialog();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });
            } else {
                // A result without a place id offers a retry that reopens the search, this time
                // without the extra that onClickSearchPicker adds.
                MySnackBar.showSnackBarForMessage(ActivityAddressPicker.this, R.string.string_snack_bar_hospital_picker_failure, R.string.string_button_name_try_again, new InterfaceParentHelpers.InterfaceClick() {
                    @Override
                    public void getOnClick() {
                        startActivityForResult(new Intent(ActivityAddressPicker.this, ActivitySearch.class), 1);
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result is marked cancelled and the services stopped before the default back handling
        // finishes the activity.
        cancelSearches();
        super.onBackPressed();
    }

    @Override
    public void onCameraIdle() {
        // The service replies later, so the text set next shows whatever cameraAddress held from
        // the previous reply until onReceiveResult overwrites it.
        startAddressLookup(map.getCameraPosition().target, cameraAddress);
        textSelectedAddress.setText(formatAddress(cameraAddress));
        hasCameraAddress = true;
        showSelectionViews();
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Any camera move makes the selected address unusable until the next idle.
        hasCameraAddress = false;
        textSelectedAddress.setText(R.string.string_text_search_hint_current_address);
        hideSelectionViews();
    }

    /**
     * Collapses the form panel and brings back the location controls. addressAdded stays true, so
     * a later toggle tap copies an address and reopens the panel through fillFormFromAddress.
     */
    public void onClickArrow(View view) {
        buttonManually.setText(R.string.string_button_name_add_manually);
        buttonSubmit.setVisibility(View.INVISIBLE);
        findViewById(R.id.id_linear_address_added).setVisibility(View.GONE);
        findViewById(R.id.id_button_arrow).setVisibility(View.GONE);
        buttonMyLocation.show();
        findViewById(R.id.id_text_my_location).setVisibility(View.VISIBLE);
        findViewById(R.id.id_parent_my_list).setVisibility(View.VISIBLE);
    }

    /**
     * The first tap only opens the panel; later taps copy the current address, or the camera
     * address when no current one exists, into the form.
     */
    public void onClickButton(View view) {
        if (!addressAdded) {
            showAddedAddressView();
        } else if (hasCurrentAddress) {
            pickedAddress = currentAddress;
            fillFormFromAddress();
            buttonManually.setText(R.string.string_button_name_set_current);
        } else if (hasCameraAddress) {
            pickedAddress = cameraAddress;
            fillFormFromAddress();
            buttonManually.setText(R.string.string_button_name_set_selected);
        }
    }

    /**
     * Same cancel path as back, then closes the screen.
     */
    public void onClickGoBack(View view) {
        cancelSearches();
        finish();
    }

    public void onClickMyLocation(View view) {
        if (map != null && currentLatLng != null) {
            map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(currentLatLng).zoom(18.0f).build()), 2000, null);
        }
    }

    /**
     * Request code 1 sends the chosen place back to onActivityResult.
     */
    public void onClickSearchPicker(View view) {
        startActivityForResult(new Intent(ActivityAddressPicker.this, ActivitySearch.class).putExtra("14", 1), 1);
    }

    /**
     * Does nothing until a location fix has started a current-address lookup.
     */
    public void onClickSetCurrent(View view) {
        if (hasCurrentAddress) {
            pickedAddress = currentAddress;
            fillFormFromAddress();
        }
    }

    public void onClickSetSelected(View view) {
        if (hasCameraAddress) {
            pickedAddress = cameraAddress;
            fillFormFromAddress();
        }
    }

    /**
     * -1 is RESULT_OK. pickedAddress has just been filled from the form and may be the same object
     * as currentAddress or cameraAddress.
     */
    public void onClickSubmit(View view) {
        if (readForm()) {
            setResult(-1, new Intent().putExtra("13", pickedAddress));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity();
        // utility is non-null only when setupActivity got past the permission check; without that
        // the views are unbound, so the saved bundle is ignored.
        if (savedInstanceState != null && utility != null) {
            restoreState(savedInstanceState);
        }
    }

    /**
     * Keys match onSaveInstanceState; a missing entry keeps the model built in setupActivity.
     * fillFormFromAddress is not called here.
     */
    private void restoreState(Bundle state) {
        ModelAddress saved = state.getParcelable("S");
        if (saved != null) pickedAddress = saved;
        ModelAddress savedCurrent = state.getParcelable("1");
        if (savedCurrent != null) currentAddress = savedCurrent;
        ModelAddress savedCamera = state.getParcelable("2");
        if (savedCamera != null) cameraAddress = savedCamera;
        if (state.getBoolean("3")) showAddedAddressView();
    }

    @Override
    protected void onDestroy() {
        cancelSearches();
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        if (map != null) {
            configureMap();
            // A latitude of exactly 0.0 is read as an address without coordinates, so the map
            // falls back to the device location if a fix has arrived.
            if (initialMode == 1 && pickedAddress.getLat() != 0.0d) {
                moveCameraTo(new LatLng(pickedAddress.getLat(), pickedAddress.getLng()));
            } else if (currentLatLng != null) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 18f));
            }
        }
    }

    @Override
    public void onReceiveResult(int resultCode, int mode, Bundle resultData) {
        if (mode != 1) {
            if (mode == 2) {
                addressLookupRunning = false;
            }
        } else if (resultCode == 1) {
            hasCurrentAddress = true;
            ModelAddress modelAddress = resultData.getParcelable("13");
            this.currentAddress = modelAddress;
            if (modelAddress != null) {
                // A blank street falls back to the free-form other field; when both are blank, the
                // text and panels keep their earlier state.
                if (modelAddress.getStreet() != null && !this.currentAddress.getStreet().equals("")) {
                    this.textCurrentAddress.setText(this.currentAddress.getStreet());
                    this.findViewById(R.id.id_linear_current).setVisibility(View.VISIBLE);
                    this.findViewById(R.id.id_view_selected).setVisibility(View.VISIBLE);
                } else if (this.currentAddress.getOther() != null && !this.currentAddress.getOther().equals("")) {
                    this.textCurrentAddress.setText(this.currentAddress.getOther());
                    this.findViewById(R.id.id_linear_current).setVisibility(View.VISIBLE);
                    this.findViewById(R.id.id_view_selected).setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Clears the running flag so the next idle does not stop a finished service, then
            // replaces cameraAddress with the service's model.
            addressLookupRunning = false;
            hasCameraAddress = true;
            ModelAddress modelAddress2 = resultData.getParcelable("13");
            cameraAddress = modelAddress2;
            if (modelAddress2 != null) {
                if (modelAddress2.getStreet() != null) {
                    textSelectedAddress.setText(cameraAddress.getStreet());
                } else {
                    textSelectedAddress.setText(cameraAddress.getOther());
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Re-runs setup on any reply to request 121; setupActivity checks the permission again, so
        // a denial leaves the screen unbuilt.
        if (requestCode == 121) {
            setupActivity();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys S, 1, 2 and 3 are read back by restoreState.
        outState.putParcelable("S", this.pickedAddress);
        outState.putParcelable("1", this.currentAddress);
        outState.putParcelable("2", this.cameraAddress);
        outState.putBoolean("3", this.addressAdded);
    }
}
