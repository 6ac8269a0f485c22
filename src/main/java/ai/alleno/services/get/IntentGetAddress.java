/*
 * Reverse-geocodes the latitude and longitude of a ModelAddress passed under extra key "13" and
 * returns the filled-in model to the caller's ResultReceiver (extra "RECEIVER"). Result code 1
 * carries the model in a bundle, and code 2 means the geocoder found nothing. An IOException from
 * the geocoder, or a null first result, sends no reply at all.
 */
package ai.alleno.services.get;

import ai.alleno.models.utility.ModelAddress;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class IntentGetAddress extends IntentService {

    public IntentGetAddress() {
        super(IntentGetAddress.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        if (intent == null) {
            return;
        }

        ResultReceiver receiver = intent.getParcelableExtra("RECEIVER");
        ModelAddress address = intent.getParcelableExtra("13");
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        try {

            // Asks for a single result; this call may block on the network, which runs on the
            // IntentService worker thread.
            List<Address> addressList = geocoder.getFromLocation(address.getLat(), address.getLng(), 1);

            String addressString = null;
            if (addressList != null && addressList.size() > 0) {

                Address temp = addressList.get(0);

                if (temp != null) {

                    if (temp.getAddressLine(0) != null) {
                        addressString = temp.getAddressLine(0);
                    }

                    // Falls back to the second address line when the first is missing or shorter
                    // than ten characters, e.g. a bare house number.
                    if (addressString == null && temp.getAddressLine(1) != null) {
                        addressString = temp.getAddressLine(1);
                    } else if (addressString != null && addressString.length() < 10 && temp.getAddressLine(1) != null) {
                        addressString = temp.getAddressLine(1);
                    }

                    if (temp.getPostalCode() != null) {
                        address.setPinCode(temp.getPostalCode());

                        if (addressString != null) {
                            // Postal code, country code, city, state and country are each set on
                            // the model and removed from the line. replaceAll treats each value as
                            // a regular expression and removes every occurrence, including inside
                            // longer words.
                            addressString = addressString.replaceAll(address.getPinCode(), "");
                        }

                    }

                    if (temp.getCountryCode() != null) {
                        address.setIso(temp.getCountryCode());

                        if (addressString != null) {
                            addressString = addressString.replaceAll(address.getIso(), "");
                        }

                    }

                    if (temp.getLocality() != null) {
                        address.setCity(temp.getLocality());

                        if (addressString != null) {
                            addressString = addressString.replaceAll(address.getCity(), "");
                        }

                    }

                    if (temp.getAdminArea() != null) {
                        address.setState(temp.getAdminArea());

                        if (addressString != null) {
                            addressString = addressString.replaceAll(address.getState(), "");
                        }
                    }

                    if (temp.getCountryName() != null) {
                        address.setCountry(temp.getCountryName());

                        if (addressString != null) {
                            addressString = addressString.replaceAll(address.getCountry(), "");
                        }
                    }

                    // Commas are stripped from what remains, so "12 Main Rd, Springfield, 56001"
                    // with city Springfield and pin 56001 leaves "12 Main Rd  " as the street.
                    if (addressString != null) {
                        address.setStreet(addressString.replaceAll(",", ""));
                    }

                    if (receiver != null) {

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("13", address);
                        // The same ModelAddress instance, now enriched, is returned under key
                        // "13".
                        receiver.send(1, bundle);
                    }

                }

            } else {

                if (receiver != null) {
                    receiver.send(2, null);
                }

            }

        } catch (IOException e) {

        }

    }

}
