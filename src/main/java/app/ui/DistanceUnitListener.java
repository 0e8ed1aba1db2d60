/*
 * Reacts to the distance-unit radio group by picking a value from the settings panel's array for
 * the checked button. It stores the value in a static field and in preferences, then asks the
 * route recorder, if there is one, to reload its units.
 */
package app.ui;

import android.util.Log;
import android.widget.RadioGroup;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;

/**
 * Stores the chosen distance unit in MyApp.distanceUnitValue, saves it, and refreshes the route
 * recorder.
 */
public final class DistanceUnitListener implements RadioGroup.OnCheckedChangeListener {

    public final MainActivity activity;
    public final SettingsPanel settings;

    public DistanceUnitListener(SettingsPanel settings,
                                MainActivity activity) {
        this.settings = settings;
        this.activity = activity;
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Indices 0, 1 and 2 of distanceUnitValues match the km, mile and nm buttons. Any other id
        // keeps the current value, which is still saved again below.
        if (checkedId == R.id.rbDistanceKm) {
            Log.d("MyGLocations", "Distanceunit: km");
            MyApp.distanceUnitValue = settings.distanceUnitValues[0];
        } else if (checkedId == R.id.rbDistanceMile) {
            Log.d("MyGLocations", "Distanceunit: mile");
            MyApp.distanceUnitValue = settings.distanceUnitValues[1];
        } else if (checkedId == R.id.rbDistanceNm) {
            Log.d("MyGLocations", "Distanceunit: nm");
            MyApp.distanceUnitValue = settings.distanceUnitValues[2];
        }

        AppUtils.putStringPref(activity, "PREF_DISTANCE_UNIT", MyApp.distanceUnitValue);

        if (activity.routeRecorder != null) {
            // update the units used by the route recorder
            activity.routeRecorder.loadUnits();
        }

    }
}
