/*
 * Fetches the device's last known position once and hands it to a caller-supplied callback.
 * startPicker stores the activity and callback, then requestLocationSettings asks Play services
 * whether location settings satisfy a balanced-power request. On success it creates the fused
 * client, and fetchLastLocation reads the cached fix. If settings need changing, a system dialog
 * is shown instead and no location is delivered on that path. startPicker must run first, because
 * every later step reads the fields it sets.
 */
package ai.alleno.utils.helpers;

import ai.alleno.utils.utility.UtilityCheckPermission;

import android.app.Activity;
import android.content.IntentSender;
import android.location.Location;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/*
 * Departure Class - HelperLocation
 * ACTIVITY - Activity{@link Activity} is Context for most of the classes
 * */
public class HelperLocation {

    private InterfaceGetMyLocation locationCallback;
    private FusedLocationProviderClient fusedLocationClient;
    private Activity activity;


    /**
     * Calling this again replaces the stored activity and callback, so a listener still pending
     * reports to the newest callback.
     */
    public void startPicker(Activity activity, InterfaceGetMyLocation interfaceGetMyLocation) {

        this.locationCallback = interfaceGetMyLocation;
        this.activity = activity;
        requestLocationSettings();
    }


    private void requestLocationSettings() {
        // When this check returns false nothing happens and the callback is never invoked.
        if (UtilityCheckPermission.checkPermission(activity, 121)) {

            LocationRequest locationRequest = LocationRequest.create();
            // The request only describes needs for the settings check; no updates are subscribed,
            // only the last known location is read later.
            locationRequest.setInterval(1000);
            locationRequest.setFastestInterval(1000);
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            locationRequest.setSmallestDisplacement(5); // 5 meter difference

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);

            SettingsClient client = LocationServices.getSettingsClient(activity);
            Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

            task.addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
                    fetchLastLocation();
                }
            });

            task.addOnFailureListener(activity, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // Only a resolvable failure gets a response; any other status ends the flow
                    // silently. The dialog's outcome returns to the activity's onActivityResult
                    // under request code 2.
                    if (((ApiException) e).getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            resolvable.startResolutionForResult(activity, 2); // Trigger resolution dialog
                        } catch (IntentSender.SendIntentException sendEx) {
                            // Ignore the error
                        }
                    }
                }
            });
        }
    }


    private void fetchLastLocation() {
        if (UtilityCheckPermission.checkPermission(activity, 121)) {
            // The client is set only in the settings success listener, so this guard skips the
            // read until that has run.
            if (fusedLocationClient != null) {
                fusedLocationClient.getLastLocation().addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // getLastLocation yields null when no fix is cached; then the callback is
                        // skipped.
                        if (location != null && locationCallback != null) {
                            locationCallback.getLatLng(location.getLatitude(), location.getLongitude());
                        }
                    }
                });
            }

        }
    }

    /**
     * Values are autoboxed from the location's doubles, so this class never passes null.
     */
    public interface InterfaceGetMyLocation {
        void getLatLng(Double latitude, Double longitude);
    }

}
