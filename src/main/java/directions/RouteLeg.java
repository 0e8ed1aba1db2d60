package directions;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/** One leg of a directions route: its steps and its two ends. */
public final class RouteLeg {
    public final ArrayList<RouteStep> steps = new ArrayList<>();
    public double startLat;
    public double startLng;
    public double endLat;
    public double endLng;

    /** Every step's points, in order. */
    public ArrayList<LatLng> getPoints() {
        ArrayList<LatLng> points = new ArrayList<>();
        for (RouteStep step : steps) {
            points.addAll(step.points);
        }
        return points;
    }
}
