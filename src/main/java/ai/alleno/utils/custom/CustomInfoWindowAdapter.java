/*
 * Supplies Google Map marker info windows. getInfoWindow returns null, so the map keeps its
 * default frame and asks getInfoContents for the body, which splits the marker's snippet on commas
 * and returns infoView.
 */
package ai.alleno.utils.custom;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private View infoView;

    public CustomInfoWindowAdapter(Activity activity) {
    }

    private void parseSnippet(Marker marker, View view) {
        // The marker needs a non-null snippet, since split is called on it directly.
        marker.getSnippet().split(",");
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        parseSnippet(marker, infoView);
        return infoView;
    }
}
