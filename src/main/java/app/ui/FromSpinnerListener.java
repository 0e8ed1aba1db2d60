/*
 * Records the start point chosen in a route-planning spinner on RoutePlanningActivity: its index,
 * a display label and an origin string. Position 0 stands for the current location, and later
 * positions map onto the activity's markers list, shifted by one. The confirm button is enabled
 * once the destination spinner has also picked something.
 */
package app.ui;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.privilia.android.myglocations.RoutePlanningActivity;
import com.privilia.android.myglocations.bean.MarkerBean;

public final class FromSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final RoutePlanningActivity activity;

    public FromSpinnerListener(RoutePlanningActivity routePlanningActivity) {
        this.activity = routePlanningActivity;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        RoutePlanningActivity routePlanningActivity = this.activity;
        Log.d("MyGLocations", "spFrom selected: " + i);
        routePlanningActivity.fromIndex = i;
        if (i == 0) {
            routePlanningActivity.fromLabel = "CurrentLocation";
            routePlanningActivity.origin = "CurrentLocation";
        } else {
            // Spinner position i shows markers[i - 1], e.g. position 3 reads the marker at index
            // 2.
            MarkerBean markerBean = routePlanningActivity.markers.get(i - 1);
            routePlanningActivity.fromLabel = markerBean.getTitle();
            // The origin is latitude and longitude joined by a comma, each formatted with
            // coordinateFormat.
            routePlanningActivity.origin = routePlanningActivity.coordinateFormat.format(markerBean.getLatitude()) + "," + routePlanningActivity.coordinateFormat.format(markerBean.getLongitude());
        }
        if (routePlanningActivity.toIndex > -1) {
            routePlanningActivity.confirmButton.setEnabled(true);
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
