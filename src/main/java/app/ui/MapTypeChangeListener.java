/*
 * Saves the map type picked in a radio group as the PREF_MAP_TYPE preference (1, 2 or 3 for
 * default, satellite or terrain), then asks the main screen to apply it.
 */
package app.ui;

import android.widget.RadioGroup;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.R;

public final class MapTypeChangeListener implements RadioGroup.OnCheckedChangeListener {
  public final MainActivity activity;

  public MapTypeChangeListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onCheckedChanged(RadioGroup group, int checkedId) {
    MainActivity mainActivity = this.activity;
    int mapType;
    if (checkedId == R.id.rbMapTypeDefault) {
      mapType = 1;
      AppUtils.putIntPref(mapType, mainActivity, "PREF_MAP_TYPE");
    } else if (checkedId == R.id.rbMapTypeSatellite) {
      mapType = 2;
      AppUtils.putIntPref(mapType, mainActivity, "PREF_MAP_TYPE");
    } else if (checkedId == R.id.rbMapTypeTerrain) {
      mapType = 3;
      AppUtils.putIntPref(mapType, mainActivity, "PREF_MAP_TYPE");
    }

    // Runs even for an unmatched button, which leaves the stored type unchanged.
    mainActivity.applyMapType();
  }
}
