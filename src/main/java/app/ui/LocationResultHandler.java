/*
 * Serves two callbacks for the main screen. One is the completion of a last-location task, which
 * stores the location and centers the map bounds on it. The other is an activity result, which
 * after result code 17 resets the location views and reloads the markers.
 */
package app.ui;

import android.location.Location;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.R;
import com.google.android.gms.maps.model.LatLng;

public final class LocationResultHandler implements com.google.android.gms.tasks.OnCompleteListener, ActivityResultCallback {
    public final MainActivity activity;

    public LocationResultHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(com.google.android.gms.tasks.Task task) {
        // On a failed task the current location and center stay as they were, but the bounds are
        // still shown.
        if (task.isSuccessful()) {
            Location bestEffort = (Location) task.getResult();
            activity.currentLocation = bestEffort;
            Log.d("MyGLocations", "Main: show bounds ---");
            // A successful task with no fix sets currentLocation to null and returns without
            // redrawing the map.
            if (bestEffort == null) {
                return;
            }
            MapBounds.center = new LatLng(bestEffort.getLatitude(), bestEffort.getLongitude());
        }
        MapBounds.show(activity.map, activity.mapWidth, activity.mapHeight);
    }

    @Override
    public final void onActivityResult(Object result) {
        ActivityResult ar = (ActivityResult) result;
        if (ar.getResultCode() == 17) {
            Log.d("MyGLocations", "Restore success---");
            // Clicking the close button reuses its listener to empty the location-date list and
            // return to the map tab.
            activity.findViewById(R.id.ivCloseLocationDate).performClick();
            activity.resetLocationView();
            activity.markerListController.loadMarkers(1);
            activity.selectAllCount = 0;
        }
    }
}
