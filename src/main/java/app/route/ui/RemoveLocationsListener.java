/*
 * Dialog confirmation handler that deletes the route's stored locations inside a map area, then
 * rebuilds distance, maximum and average speed from what remains. The new figures go into the
 * route object, then the database, then the screen, and the map is reloaded; if nothing is
 * deleted, only a message appears.
 */
package app.route.ui;

import android.content.DialogInterface;

import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.routelist.RoutePhotoActivity2;
import com.google.android.gms.maps.model.LatLng;

final public class RemoveLocationsListener implements DialogInterface.OnClickListener {
    public final RoutePhotoActivity2 activity;
    public final LatLng start;
    public final LatLng end;

    public RemoveLocationsListener(RoutePhotoActivity2 activity, LatLng start, LatLng end) {
        this.activity=activity;
        this.start=start;
        this.end=end;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // Deletion is limited to the activity's time range and the area between the two points; a
        // positive result means locations were removed and is shown in the message.
        int distance = activity.routeDb.deleteLocationsInArea(activity.timeRange[0], activity.timeRange[1], start, end);
        if (distance > 0) {
            activity.showMessage(activity.getString(R.string.message_locations_removed, distance));
            float[] distanceSpeed = activity.routeDb.getDistanceAndMaxSpeed(activity.route.getStartTime(), activity.route.getEndTime(), activity.maxAccuracy);
            activity.distance = distanceSpeed[0];
            activity.maxSpeed = distanceSpeed[1];
            //refresh average speed too
            long duration = activity.route.getEndTime() - activity.route.getStartTime();
            // Example: distance 10 over a duration of 7200 gives 3600 * 10 / 7200 = 5. This is
            // float division, so a zero duration yields Infinity or NaN.
            activity.averageSpeed = 3600f * activity.distance / duration;
            activity.route.setDistance(activity.distance);
            activity.route.setMaxSpeed(activity.maxSpeed);
            activity.route.setAverageSpeed(activity.averageSpeed);
            activity.routeDb.updateRouteStatistics(activity.distance, activity.maxSpeed, activity.averageSpeed, activity.routeId);
            activity.updateStats();
            activity.reloadRoute(false);
        } else {
            activity.showMessage(activity.getString(R.string.message_no_locations_removed));
        }
    }
}
