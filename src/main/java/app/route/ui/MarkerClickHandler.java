package app.route.ui;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * The route detail screens' map listeners: a marker tap keeps the map's default (the marker's
 * info window opens), and a long press on the map does nothing.
 */
public final class MarkerClickHandler implements GoogleMap.OnMarkerClickListener, GoogleMap.OnMapLongClickListener {
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onMapLongClick(LatLng point) {
    }
}
