/*
 * Builds and wires the settings drawer on the main screen. The constructor reads each stored
 * preference, checks the matching radio button or box or fills the summary text, and then attaches
 * that control's listener. Distance unit, latitude/longitude display and photo display are also
 * mirrored into static MyApp fields. slideIn sets the panel's left margin to minus 1.1 times its
 * width, animates it for 400 ms, and marks it closed. saveLocationPeriod,
 * updateLocationFrequencyText and applyRouteLineStyle each refresh one row and can be called again
 * after a change. All views are looked up on the activity, so its layout must already be set.
 */
package app.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.alarm.LocationAlarmScheduler;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;

public final class SettingsPanel {
    public final ImageView settingIcon;
    public final ScrollView settingsView;
    /**
     * Covers the rest of the screen while the panel is in use. A tap on it goes to
     * ActionClickListener with this panel.
     */
    public final View overlayView;
    public final String[] distanceUnitValues;
    /**
     * Set to false at construction and by slideIn. No code here sets it to true.
     */
    public boolean open;
    public int lastState;
    public final MainActivity activity;

    public SettingsPanel(final MainActivity activity) {
        this.activity = activity;
        this.settingIcon = activity.findViewById(R.id.ivSetting);
        this.settingsView = activity.findViewById(R.id.svSetting);
        this.overlayView = activity.findViewById(R.id.viewNull);
        // The panel starts hidden and marked closed.
        this.settingsView.setVisibility(View.GONE);
        this.open = false;
        this.distanceUnitValues = activity.getResources().getStringArray(R.array.distance_unit_value);
        activity.findViewById(R.id.ivSetting).setOnClickListener(new ClickDispatcher(2, this));
        this.overlayView.setOnClickListener(new ActionClickListener(2, this));
        RadioGroup mapTypeGroup = activity.findViewById(R.id.rgMapType);
        int mapType = PreferenceManager.getDefaultSharedPreferences(activity).getInt("PREF_MAP_TYPE", 1);
        // Map types 1, 2 and 3 select default, satellite and terrain. Any other stored value
        // leaves rbID at 0, so no button is checked.
        int rbID = 0;
        if (mapType == 1) {
            rbID = R.id.rbMapTypeDefault;
        } else if (mapType == 2) {
            rbID = R.id.rbMapTypeSatellite;
        } else if (mapType == 3) {
            rbID = R.id.rbMapTypeTerrain;
        }
        // The button is checked before the change listener is set, so restoring the stored value
        // does not fire the listener. The same order is used for every control below.
        if (rbID != 0) {
            ((RadioButton) activity.findViewById(rbID)).setChecked(true);
        }
        mapTypeGroup.setOnCheckedChangeListener(new MapTypeChangeListener(activity));
        RadioGroup distanceUnitGroup = activity.findViewById(R.id.rgDistanceUnit);
        // Stored as strings: "1" km, "2" mile, "3" nautical mile, default "1". The value is also
        // copied into the static MyApp.distanceUnitValue.
        String distanceUnit = PreferenceManager.getDefaultSharedPreferences(activity).getString("PREF_DISTANCE_UNIT", "1");
        MyApp.distanceUnitValue = distanceUnit;
        int radioId = 0;
        // An unknown stored unit leaves radioId at 0, so no unit button is checked.
        switch (distanceUnit) {
            case "1":
                radioId = R.id.rbDistanceKm;
                break;
            case "2":
                radioId = R.id.rbDistanceMile;
                break;
            case "3":
                radioId = R.id.rbDistanceNm;
                break;
        }
        if (radioId != 0) {
            ((RadioButton) activity.findViewById(radioId)).setChecked(true);
        }
        distanceUnitGroup.setOnCheckedChangeListener(new DistanceUnitListener(this, activity));
        CheckBox isShowTraffic = activity.findViewById(R.id.cbxMapModeTraffic);
        // Traffic defaults to off when it has never been set.
        isShowTraffic.setChecked(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("PREF_MAP_MODE_TRAFFIC", false));
        isShowTraffic.setOnCheckedChangeListener(new TrafficToggleListener(activity));
        RadioGroup themeGroup = activity.findViewById(R.id.rgMapTheme);
        // The theme defaults to following the device. An unknown theme id leaves the group
        // unchecked.
        String themeID = PreferenceManager.getDefaultSharedPreferences(activity).getString("PREF_MAP_THEME", "map_theme_device");
        int rbID3 = 0;
        switch (themeID) {
            case "map_theme_daylight":
                rbID3 = R.id.rbThemeDaylight;
                break;
            case "map_theme_device":
                rbID3 = R.id.rbThemeDevice;
                break;
            case "map_theme_dark":
                rbID3 = R.id.rbThemeDark;
                break;
        }
        if (rbID3 != 0) {
            themeGroup.check(rbID3);
        }
        themeGroup.setOnCheckedChangeListener(new ThemeRadioListener(activity));
        CheckBox isShowLatLng = activity.findViewById(R.id.cbxShowLatLng);
        // The show-latitude/longitude preference is mirrored into the static MyApp.showLatLng,
        // and the box is set from that field.
        MyApp.showLatLng = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("PREF_SHOW_LATITUDE_LONGITUDE", false);
        isShowLatLng.setChecked(MyApp.showLatLng);
        isShowLatLng.setOnCheckedChangeListener(new LatLngToggleListener(activity));
        CheckBox isShowPhoto = activity.findViewById(R.id.cbxShowPhoto);
        // Photo display defaults to on and is mirrored into MyApp.isEnabled before the box is set
        // from it.
        MyApp.isEnabled = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("PREF_SHOW_PHOTO", true);
        isShowPhoto.setChecked(MyApp.isEnabled);
        isShowPhoto.setOnCheckedChangeListener(new PhotoToggleListener(activity));
        // The period defaults to 08:00 to 20:00 and is shown through the message_location_period
        // format.
        String beginTime = AppUtils.getStringPref( activity,"PREF_LOCATION_BEGIN_TIME", "08:00");
        String endTime = AppUtils.getStringPref(activity, "PREF_LOCATION_END_TIME", "20:00");
        ((TextView)activity.findViewById(R.id.tvLocationPeriod)).setText(activity.getString(R.string.message_location_period, beginTime, endTime));
        // Mode 0 of ActivityClickListener3 opens the period screen unless a period recording is
        // pending.
        activity.findViewById(R.id.llLocationPeriod).setOnClickListener(new ActivityClickListener3(activity, 0));
        updateLocationFrequencyText();
        activity.findViewById(R.id.llLocationFrequency).setOnClickListener(new ActionClickListener2(1, this));
        // getIntPref takes the default first. Stored arrow frequencies 0, 60, 300, 900 and 3600
        // each have a label. Any other value falls back to the 900 label, which is also the
        // default.
        int arrowFrequency = AppUtils.getIntPref(900, activity, "PREF_ARROW_FREQUENCY_VALUE");
        int strId = R.string.arrow_frequency_900;
        if (arrowFrequency == 0) {
            strId = R.string.arrow_frequency_0;
        } else if (arrowFrequency == 60) {
            strId = R.string.arrow_frequency_60;
        } else if (arrowFrequency == 300) {
            strId = R.string.arrow_frequency_300;
        } else if (arrowFrequency == 900) {
            strId = R.string.arrow_frequency_900;
        } else if (arrowFrequency == 3600) {
            strId = R.string.arrow_frequency_3600;
        }
        ((TextView)activity.findViewById(R.id.tvSpeedFrequency)).setText(activity.getString(strId));
        activity.findViewById(R.id.llSpeedFrequency).setOnClickListener(new DialogOrPasswordClickListener(0, this));
        // The values are those MaxAccuracyDialog stores: 30, 150 (the default), 500 and 1000. Any
        // other value shows the 500 label.
        int maxAccuracy = AppUtils.getIntPref(150, activity, "PREF_MAX_ACCURACY_VALUE");
        int accuracyID = R.string.max_accuracy_500;
        if (maxAccuracy == 30) {
            accuracyID = R.string.max_accuracy_30;
        } else if (maxAccuracy == 150) {
            accuracyID = R.string.max_accuracy_150;
        } else if (maxAccuracy == 300) {
            accuracyID = R.string.max_accuracy_300;
        } else if (maxAccuracy == 500) {
            accuracyID = R.string.max_accuracy_500;
        } else if (maxAccuracy == 1000) {
            accuracyID = R.string.max_accuracy_1000;
        }
        ((TextView)activity.findViewById(R.id.tvMaxAccuracy)).setText(activity.getString(accuracyID));
        activity.findViewById(R.id.llMaxAccuracy).setOnClickListener(new AccuracyClickListener(1, this));
        activity.findViewById(R.id.llRouteColorWidth).setOnClickListener(new RouteWidthClickListener(this));
        // Runs last so the preview line reflects the stored route color and width as soon as the
        // panel is built.
        applyRouteLineStyle();
    }

    /**
     * Offset = (int)(measuredWidth × 1.1). For example, width 300 gives 330 px.
     */
    public final void slideIn() {
        double measuredWidth = (double) this.settingsView.getMeasuredWidth();
        int width = (int) (measuredWidth * 1.1d);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.settingsView.getLayoutParams();
        // left is the current left margin plus the offset. With width 300 and a margin of 0, left
        // is 330.
        int left = layoutParams.leftMargin + width;
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height);
        // The new params keep the width, height and top margin, but set the left margin to -width
        // and reset the right and bottom margins to 0.
        layoutParams2.setMargins(-width, layoutParams.topMargin, 0, 0);
        this.settingsView.setLayoutParams(layoutParams2);
        this.settingsView.setVisibility(View.VISIBLE);
        // The animation starts left pixels to the right of the new position and ends at it. In the
        // example, the panel starts 330 px right of its -330 margin, at x 0, and ends at -330.
        Animation animation = new TranslateAnimation(left, 0.0f, 0.0f, 0.0f);
        animation.setDuration(400);
        this.settingsView.setAnimation(animation);
        animation.startNow();
        // The panel is marked closed, the gear icon is shown again, and the overlay is removed so
        // taps reach the screen.
        this.open = false;
        this.settingIcon.setVisibility(View.VISIBLE);
        this.overlayView.setVisibility(View.GONE);
    }

    /**
     * Saves both times and refreshes the period summary row. It then reschedules the location
     * alarms through LocationAlarmScheduler, so the rescheduling happens only after the new times
     * are stored.
     */
    public final void saveLocationPeriod(String startTime, String finishTime) {
        AppUtils.putStringPref(activity, "PREF_LOCATION_BEGIN_TIME", startTime);
        AppUtils.putStringPref(activity, "PREF_LOCATION_END_TIME", finishTime);
        ((TextView)activity.findViewById(R.id.tvLocationPeriod)).setText(activity.getString(R.string.message_location_period, startTime, finishTime));
        LocationAlarmScheduler.scheduleLocationAlarms(this.activity);
    }

    /**
     * Maps the stored interval 1, 60 or 600 to its label. The default and any other value show the
     * 60 label.
     */
    public final void updateLocationFrequencyText() {
        int frequency = AppUtils.getIntPref(60, activity, "PREF_LOCATION_INTERVAL");
        int strId = R.string.location_frequency_60;
        if (frequency == 1) {
            strId = R.string.location_frequency_1;
        } else if (frequency == 60) {
            strId = R.string.location_frequency_60;
        } else if (frequency == 600) {
            strId = R.string.location_frequency_600;
        }
        ((TextView)activity.findViewById(R.id.tvLocationFrequency)).setText(activity.getString(strId));
    }

    /**
     * Applies the stored replay route color and width to the preview line, with the width used as
     * the line's height in pixels. A width outside 0 to 40 is reset to 18 and written back, so a
     * bad stored value is repaired once; for example, 55 becomes 18.
     */
    public final void applyRouteLineStyle() {
        int color = AppUtils.getIntPref(AppUtils.defaultRouteColor, activity, "PREF_REPLAY_ROUTE_COLOR");
        int width = AppUtils.getIntPref(18, activity, "PREF_REPLAY_ROUTE_WIDTH");
        if (width < 0 || width > 40) {
            width = 18;
            AppUtils.putIntPref(18, activity, "PREF_REPLAY_ROUTE_WIDTH");
        }
        View view = activity.findViewById(R.id.vRouteLine);
        view.setBackgroundColor(color);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.height = width;
        view.setLayoutParams(layoutParams);
    }
}
