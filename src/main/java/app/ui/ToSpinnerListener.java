/*
 * Records the destination chosen in a route-planning spinner on RoutePlanningActivity: its index,
 * a display label and a destination string. Position 0 means the current location, and later
 * positions map onto the markers list, shifted by one. The confirm button is enabled once the
 * start spinner has also picked something, and nothing here disables it again.
 */
package app.ui;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.privilia.android.myglocations.RoutePlanningActivity;
import com.privilia.android.myglocations.bean.MarkerBean;

public final class ToSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final RoutePlanningActivity activity;

    public ToSpinnerListener(RoutePlanningActivity routePlanningActivity) {
        this.activity = routePlanningActivity;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        RoutePlanningActivity routePlanningActivity = this.activity;
        Log.d("MyGLocations", "spTo selected: " + i);
        routePlanningActivity.toIndex = i;
        if (i == 0) {
            routePlanningActivity.toLabel = "CurrentLocation";
            routePlanningActivity.destination = "CurrentLocation";
        } else {
            // Position i reads markers[i - 1], e.g. position 1 gives the first marker.
            MarkerBean markerBean = routePlanningActivity.markers.get(i - 1);
            routePlanningActivity.toLabel = markerBean.getTitle();
            // Latitude and longitude are joined by a comma, each formatted with coordinateFormat.
            routePlanningActivity.destination = routePlanningActivity.coordinateFormat.format(markerBean.getLatitude()) + "," + routePlanningActivity.coordinateFormat.format(markerBean.getLongitude());
        }
        if (routePlanningActivity.fromIndex > -1) {
            routePlanningActivity.confirmButton.setEnabled(true);
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
