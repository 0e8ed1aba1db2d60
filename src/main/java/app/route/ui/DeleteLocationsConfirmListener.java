/*
 * Runs when the user confirms removing recorded locations. It deletes rows from tLocation that
 * fall inside both the time span of the activity's loaded locations and the latitude/longitude box
 * given at construction. It then recomputes the route's distance, maximum speed and average speed,
 * stores them on the bean and in the database, and refreshes the detail screen. When nothing is
 * deleted, only a message is shown.
 */
package app.route.ui;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.routelist.MyRouteDetailActivity;

import app.ui.RouteDatabase;

public final class DeleteLocationsConfirmListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int deletedCount = -1;
        int deletedRows = deletedCount;
        RouteDatabase trackDatabase = activity.routeDb;
        // The loaded locations must be non-empty and ordered by time, because the first and last
        // entries give the time bounds.
        long minTime = activity.locations.get(0).getLocationTime();
        long maxTime = activity.locations.get(activity.locations.size()-1).getLocationTime();
        // With one point or equal times no delete runs and the count stays -1, which leads to the
        // "no locations removed" message.
        if(maxTime > minTime)
        {
            // The time bounds are inclusive but the coordinate bounds are strict, so points lying
            // exactly on the box edge are kept.
            String whereClause = (new StringBuilder()).append(" location_time >= ").append(minTime).append(" and location_time <= ").append(maxTime).append(" and lat > ").append(minLat).append(" and lat < ").append(maxLat).append(" and lng > ").append(minLng).append(" and lng < ").append(maxLng).toString();
            SQLiteDatabase db = RouteDatabase.db;
            int deleted = db.delete("tLocation", whereClause, null);
            deletedRows = deleted;
        }
        deletedCount = deletedRows;
        if(deletedCount > 0)
        {
            activity.showMessage(activity.getString(R.string.message_locations_removed, new Object[] {
                Integer.valueOf(deletedCount)
            }));
            long startTime = activity.routeBean.getStartTime();
            long endTime = activity.routeBean.getEndTime();
            float maxAccuracy = activity.maxAccuracy;
            trackDatabase.getClass();
            // Distance and maximum speed come back as a two-element array computed over the whole
            // route span, limited by the activity's accuracy threshold.
            float dist_speed[] = RouteDatabase.getDistanceAndMaxSpeed(startTime, endTime, maxAccuracy);
            activity.distance = dist_speed[0];
            activity.maxSpeed = dist_speed[1];
            // Average equals 3600 × distance / duration in the route's time units, so a distance
            // of 5000 over 1800000 gives 10. Equal start and end times make this float division
            // give Infinity, or NaN when the distance is 0.
            activity.averageSpeed = 3600F * activity.distance / (float)(activity.routeBean.getEndTime() - activity.routeBean.getStartTime());
            activity.routeBean.setDistance(activity.distance);
            activity.routeBean.setMaxSpeed(activity.maxSpeed);
            activity.routeBean.setAverageSpeed(activity.averageSpeed);
            trackDatabase.getClass();
            // Statistics are written to the database before the screen is refreshed, so both show
            // the same values.
            RouteDatabase.updateRouteStatistics(activity.distance, activity.maxSpeed, activity.averageSpeed, activity.routeId);
            activity.updateRouteInfo();
            activity.refreshRoute(false);
        } else
        {
            activity.showMessageRes(R.string.message_no_locations_removed);
        }
    }
    public DeleteLocationsConfirmListener(MyRouteDetailActivity activity, double lowLat, double highLat, double lowLng, double highLng) {
        this.activity = activity;
        minLat = lowLat;
        maxLat = highLat;
        minLng = lowLng;
        maxLng = highLng;
    }

    public final MyRouteDetailActivity activity;
    public final double minLat;
    public final double maxLat;
    public final double minLng;
    public final double maxLng;

}
