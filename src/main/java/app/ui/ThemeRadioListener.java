/*
 * Saves the map theme picked in a radio group under PREF_MAP_THEME, then has MainActivity apply
 * the stored theme.
 */
package app.ui;

import android.widget.RadioGroup;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.R;

public final class ThemeRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final MainActivity activity;

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        String theme;
        if (checkedId == R.id.rbThemeDevice) {
            theme = "map_theme_device";
            AppUtils.putStringPref(this.activity, "PREF_MAP_THEME", theme);
        } else if (checkedId == R.id.rbThemeDaylight) {
            theme = "map_theme_daylight";
            AppUtils.putStringPref(this.activity, "PREF_MAP_THEME", theme);
        } else if (checkedId == R.id.rbThemeDark) {
            theme = "map_theme_dark";
            AppUtils.putStringPref(this.activity, "PREF_MAP_THEME", theme);
        }
        // Runs on every change, including ids matched by no branch above; in that case the stored
        // theme is left as it was.
        this.activity.applyMapTheme();
    }

    public ThemeRadioListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
