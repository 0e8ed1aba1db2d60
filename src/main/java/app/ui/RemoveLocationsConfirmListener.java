/*
 * Runs when the user confirms deleting recorded locations. It asks the activity's dbHelper to
 * delete using the times of the first and last LocationBean plus the start and end LatLng, then
 * reports how many were removed. When the count is positive, it redraws the live route from its
 * stored start time and refreshes the replay data if a replay range is set. Otherwise it shows a
 * message that nothing was removed.
 */
package app.ui;

import android.content.DialogInterface;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.bean.LocationBean;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public final class RemoveLocationsConfirmListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final ArrayList locations;
    public final LatLng start;
    public final LatLng end;

    public RemoveLocationsConfirmListener(MainActivity a, ArrayList array, LatLng start, LatLng end) {
        this.activity = a;
        this.locations = array;
        this.start = start;
        this.end = end;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity a = this.activity;
        ArrayList array = this.locations;
        LatLng start = this.start;
        LatLng end = this.end;
        // The list must hold at least one LocationBean, since get(0) throws on an empty list. With
        // a single item, both time bounds are the same.
        int count = a.dbHelper.deleteLocationsInArea(
                ((LocationBean) array.get(0)).getLocationTime(),
                ((LocationBean) array.get(array.size() - 1)).getLocationTime(),
                start, end);

        if (count > 0) {
            a.showSnackbar(
                    a.getString(R.string.message_locations_removed, count));
            if (a.routeRecorder != null) {
                ArrayList<LatLng> points = a.routeRecorder.routeOverlay.points;
                // -1 stands for a null points list, so a null list and an empty list both skip the
                // reload.
                int pointsCount = points != null ? points.size() : -1;
                if (pointsCount > 0) {
                    RouteTracker recorder = a.routeRecorder;
                    // The overlay is cleared before the reload, so deleted points are not left on
                    // the map.
                    recorder.routeOverlay.clear();
                    long startTime = AppUtils.getLongPref(recorder.activity, "PREF_ROUTE_START_TIME");
                    recorder.startTime = startTime;
                    // only a stored start time reloads the route
                    if (startTime > 10000L) {
                        recorder.loadRoute(startTime);
                    }
                }
            }
            // Refreshes only when a track overlay exists and replayStart plus replayEnd is
            // positive; for example, a start of 0 with a nonzero end still counts.
            if (a.trackOverlay != null && a.replayStart + a.replayEnd > 0) {
                a.refreshLocationDate();
            }
        } else {
            a.showSnackbar(a.getString(R.string.message_no_locations_removed));
        }
    }
}
