/*
 * Responds to the latitude/longitude display switch. It saves the choice to preferences and
 * updates the app-wide flag. It then rewrites the info-window snippet of every selected marker, so
 * the change shows on markers already on the map.
 */
package app.ui;

import android.widget.CompoundButton;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.bean.MarkerBean;
import com.google.android.gms.maps.model.LatLng;

public final class LatLngToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;

    public LatLngToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppUtils.putBooleanPref(activity, "PREF_SHOW_LATITUDE_LONGITUDE", isChecked);
        MyApp.showLatLng = isChecked;
        // refresh
        MarkerListController mc = activity.markerListController;

        // Markers that are not selected keep their old snippet. So do markers with no map marker,
        // where markerMaps returns null.
        for (MarkerBean marker : mc.markers) {
            if (marker.getSelected()) {
                com.google.android.gms.maps.model.Marker m = mc.markerMaps.getMapMarker(marker.getMid());
                if (m != null) {
                    // The snippet is rebuilt from the marker's saved make time and its stored
                    // coordinates, not from the current time.
                    String titleHeader = AppUtils.formatTimestampPrefix(19, marker.getMakeTime());
                    LatLng pos = new LatLng(marker.getLatitude(), marker.getLongitude());
                    String latLngInfo = AppUtils.formatLatLngInfo(pos);
                    m.setSnippet(titleHeader + latLngInfo);

                }
            }
        }
    }
}
