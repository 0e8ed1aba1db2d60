/*
 * Saves the traffic toggle state to the PREF_MAP_MODE_TRAFFIC preference, then has the activity
 * apply the traffic mode, so the preference is written before applyTrafficMode runs.
 */
package app.ui;

import android.widget.CompoundButton;

import com.privilia.android.myglocations.MainActivity;

public final class TrafficToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final MainActivity activity;

    public TrafficToggleListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppUtils.putBooleanPref(activity, "PREF_MAP_MODE_TRAFFIC", isChecked);

        // set traffic mode
        activity.applyTrafficMode();

    }
}
