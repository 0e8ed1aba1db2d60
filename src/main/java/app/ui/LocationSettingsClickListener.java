/*
 * Dialog button handler that opens the system location-source settings screen, where location
 * services can be switched on.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.privilia.android.myglocations.MainActivity;

public final class LocationSettingsClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public LocationSettingsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // open location setting screen
        activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }
}
