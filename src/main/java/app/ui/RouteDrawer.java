/*
 * Draws stored recorded routes and imported routes as dashed geodesic polylines, capped at 50
 * routes in total, and feeds their points into the shared MapBounds builder. drawRoutes loads the
 * routes from the RouteDatabase and falls back to the preference color and width when a route
 * stores 0. It tags each line with the route name and reports a count in a snackbar. reload
 * removes the current lines and resets MapBounds before drawing again, while a direct drawRoutes
 * call leaves earlier lines on the map.
 */
package app.ui;

import android.util.Log;

import androidx.preference.PreferenceManager;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.bean.MyRouteBean;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.GoogleMap;

/**
 * Draw recorded and imported routes.
 */
public final class RouteDrawer {
    public final MainActivity activity;

    /**
     * Every line drawn by the last drawRoutes call; reload uses this list to remove them.
     */
    public ArrayList<Polyline> polylines;
    public final int defaultColor;
    public final int defaultWidth;

    public final RouteDatabase routeStore;
    public final GoogleMap map;

    public RouteDrawer(MainActivity activity, RouteDatabase rs, GoogleMap map) {
        this.activity = activity;
        this.map = map;

        this.routeStore = rs;

        // The defaults are read once here, so later preference changes apply only to a new drawer.
        defaultColor = PreferenceManager.getDefaultSharedPreferences(activity).getInt("PREF_ROUTE_LINE_COLOR", AppUtils.routeColor);
        defaultWidth = PreferenceManager.getDefaultSharedPreferences(activity).getInt("PREF_ROUTE_LINE_WIDTH", 18);
    }

    public void drawRoutes() {
        polylines = new ArrayList<Polyline>();

        // A 30 px dash and 20 px gap pattern is shared by every line drawn.
        List<PatternItem> patternDash =  Arrays.asList(new Dash(30), new Gap(20));

        // show recorded routes
        ArrayList<MyRouteBean> routes = routeStore.loadRoutes(true);
        // i is shared by both loops, so the cap of 50 covers recorded and imported routes
        // together; it is incremented before the check and reaches 51 when the cap stops a loop.
        int i = 0;
        for (MyRouteBean r : routes) {
            if (++i > 50) {

                break;
            }
            ArrayList<LatLng> locations;

            // Points are selected by the route's start time, end time and r.getMaxAccuray().
            locations = routeStore.loadLatLngs(r.getStartTime(), r.getEndTime(), r.getMaxAccuray());
            int color = r.getColor();
            // A stored color or width of 0 means none is set, so the preference defaults apply.
            if(color == 0){
                color = defaultColor;
            }
            int width = r.getWidth();
            if(width == 0){
                width = defaultWidth;
            }

            // A route with fewer than two points draws nothing and adds no bounds, but it still
            // counts toward the 50.
            if (locations.size() >= 2) {

                PolylineOptions lineOptions = new PolylineOptions();

                lineOptions.color(color);
                lineOptions.width(width);
                lineOptions.geodesic(true);
                lineOptions.pattern(patternDash);
                Polyline polyline = map.addPolyline(lineOptions);
                polyline.setPoints(locations);
                // The route name is used as the tag.
                polyline.setTag(r.getRouteName());

                polylines.add(polyline);
                // collect points into bounds.
                MapBounds.addPoints(locations);

            }

        }


        // show imported routes, only show first 50 when too much

        ArrayList<MyRouteBean> tracks = routeStore.loadImportedRoutes(true);

        Log.d("MyGLocations", "Selected imported routes:" + tracks.size());

        for (MyRouteBean t : tracks) {
            // Because i carries on from the first loop, no imported route is drawn once 50
            // recorded routes have been counted.
            if (++i > 50) {

                break;
            }
            ArrayList<LatLng> locations = routeStore.loadImportedLocations(t.getLid());
            Log.d("MyGLocations", "Follow imported Route:" + t.getRouteName() + "," + locations.size());
            int color = t.getColor();
            if(color == 0){
                color = defaultColor;
            }
            int width = t.getWidth();
            if(width == 0){
                width = defaultWidth;
            }
            if (locations.size() >= 2) {

                PolylineOptions lineOptions = new PolylineOptions();

                lineOptions.color(color);
                lineOptions.width(width);
                lineOptions.geodesic(true);
                lineOptions.pattern(patternDash);

                Polyline polyline = map.addPolyline(lineOptions);
                polyline.setPoints(locations);
                polyline.setTag(t.getRouteName());

                polylines.add(polyline);
                // collect points into Bounds.
                MapBounds.addPoints(locations);
            }
        }

        int recorededTrackCount = routes.size();
        int size = recorededTrackCount + tracks.size(); // total track count

        // i counts routes looked at, including ones skipped for having too few points. With 30
        // recorded and 40 imported routes, size is 70 and the snackbar shows "50/70".
        if (i > 0) {
            // When the total is 50 or less, i equals it, so 12 routes show "12".
            String count = size <= 50 ? String.valueOf(i) : Math.min(i, 50) + "/" + size;

            activity.showSnackbar(count);
        }
        Log.d("MyGLocations", polylines.size() + " tracks shown.");
    }

    /**
     * Reload routes.
     */
    public void reload() {
        // Null entries are skipped; the rest are removed from the map before redrawing.
        if (polylines != null) {
            for (Polyline polyline : polylines) {
                if (polyline != null) {
                    polyline.remove();
                }
            }
            Log.d("MyGLocations", polylines.size() + " tracks removed!");
        }

        polylines = new ArrayList<Polyline>();

        // clear points in building the Bounds
        MapBounds.pathBuilder = new LatLngBounds.Builder();
        MapBounds.pathCount = 0;

        drawRoutes();
    }
}
