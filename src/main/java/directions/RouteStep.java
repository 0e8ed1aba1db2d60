package directions;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/** One step of a directions leg: its decoded polyline. */
public final class RouteStep {
    public ArrayList<LatLng> points = new ArrayList<>();
}
