/*
 * Receives location broadcasts for MainActivity and stores the location carried in the intent as
 * the activity's current location. When follow mode is on, it moves the map to that location. When
 * bearing mode is on and the fix has a bearing, it also turns the camera to that bearing.
 * Broadcasts with any other action are ignored.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.privilia.android.myglocations.MainActivity;
import com.google.android.gms.maps.model.LatLng;

public final class LocationBroadcastReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    public LocationBroadcastReceiver(MainActivity activity) {
        this.activity = activity;
    }

    // Follows the new location on the map and, if enabled, turns the camera to its bearing.
    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.example.android.myglocations.showLocation".equals(intent.getAction())) {
            // The field is overwritten before the null check, so a broadcast without a location
            // clears the stored current location.
            activity.currentLocation = (Location) intent.getParcelableExtra("com.example.android.myglocations.intentExtraName_location");
            Location location = activity.currentLocation;
            if (location == null) {
                return;
            }
            if (activity.followMode) {
                MainActivity mainActivity = activity;
                mainActivity.map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), activity.currentLocation.getLongitude())));
            }
            MainActivity mainActivity2 = activity;
            // hasBearing guards the rotation, because getBearing reports 0 for a fix that has no
            // bearing.
            if (mainActivity2.bearingMode && mainActivity2.currentLocation.hasBearing()) {
                MainActivity mainActivity3 = activity;
                mainActivity3.rotateCamera(mainActivity3.currentLocation.getBearing());
            }
        }
    }
}
