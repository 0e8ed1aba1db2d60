package app.ui;

import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;

/** The two-way index between the markers shown on the map and their tMarker ids. */
public final class MarkerMaps {
    public static HashMap<Marker, Long> markerIds = new HashMap<>();
    public static HashMap<Long, Marker> markerObjects = new HashMap<>();

    public MarkerMaps() {
        markerIds = new HashMap<>();
        markerObjects = new HashMap<>();
    }

    public Marker getMapMarker(long markerId) {
        return markerObjects.get(markerId);
    }
}
