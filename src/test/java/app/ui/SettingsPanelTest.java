/*
 * Robolectric tests for the settings drawer of MainActivity. Each test clicks views by id, lets
 * the paused main looper run what the click posted, and then checks two things: the value stored
 * through AppUtils, and the live state it drives, such as the map type, MyApp statics, label text
 * or a scheduled alarm. The activity field is built fresh before every test and shared by the
 * click, choose and text helpers. One test also starts ColorPickerActivity on its own and reads
 * back the result it returns.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.GoogleMap;
import com.privilia.android.myglocations.ColorPickerActivity;
import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsPanelTest {
    private MainActivity activity;

    @Before
    public void openMainScreen() {
        // The scheduler keeps the AlarmManager in a static field; each test has a fresh one.
        app.alarm.LocationAlarmScheduler.alarmManager = null;
        // setup() takes the activity through create, start and resume, and idle() then runs the
        // tasks queued during startup, so every test begins from a settled screen.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /**
     * Robolectric's main looper is paused, so work posted by a click handler has not run yet when
     * performClick returns. Without this call, the assertions would read the state from before the
     * click.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        // A click runs the listener of whatever view has that id; a missing id throws
        // NullPointerException here rather than failing an assertion.
        activity.findViewById(id).performClick();
        idle();
    }

    /** Opens the dialog behind a drawer row and taps one of its choices. */
    private void choose(int rowId, String tag, int choiceId) {
        click(rowId);
        // The dialog is found by its fragment tag. Passing the tag as the assertion message names
        // the dialog that failed to appear.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        // The choice is looked up in the dialog's own view, not the activity's, because the radio
        // buttons live inside the dialog.
        dialog.getView().findViewById(choiceId).performClick();
        idle();
    }

    private String text(int id) {
        // The view must be a TextView, or the cast throws ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingIconOpensTheDrawerAndTheOverlayClosesIt() {
        // The drawer starts GONE. The setting icon makes it VISIBLE and sets
        // locationRecorder.open, and tapping the viewNull overlay clears that flag and hides the
        // overlay again.
        View drawer = activity.findViewById(R.id.svSetting);
        assertEquals(View.GONE, drawer.getVisibility());
        click(R.id.ivSetting);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        assertTrue(activity.locationRecorder.open);
        click(R.id.viewNull);
        assertEquals(false, activity.locationRecorder.open);
        assertEquals(View.GONE, activity.findViewById(R.id.viewNull).getVisibility());
    }

    @Test
    public void mapTypeThemeAndTrafficAreSavedAndShownOnTheMap() {
        click(R.id.rbMapTypeSatellite);
        // Satellite is stored as 2 under PREF_MAP_TYPE; the 1 is only the fallback passed to
        // getIntPref. The next line checks that the open map switched at once as well.
        assertEquals(2, AppUtils.getIntPref(1, activity, "PREF_MAP_TYPE"));
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, activity.map.getMapType());
        click(R.id.rbMapTypeTerrain);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, activity.map.getMapType());

        click(R.id.rbThemeDark);
        // Themes are stored by name as strings, and each click replaces the earlier value.
        assertEquals("map_theme_dark", AppUtils.getStringPref(activity, "PREF_MAP_THEME", ""));
        click(R.id.rbThemeDaylight);
        assertEquals("map_theme_daylight", AppUtils.getStringPref(activity, "PREF_MAP_THEME", ""));

        click(R.id.cbxMapModeTraffic);
        assertTrue(AppUtils.getBooleanPref(activity, "PREF_MAP_MODE_TRAFFIC"));
        // The traffic checkbox both saves a boolean and turns traffic on for the map.
        assertTrue(activity.map.isTrafficEnabled());
    }

    @Test
    public void distanceUnitLatLngAndPhotoSwitchesAreSaved() {
        click(R.id.rbDistanceMile);
        // Miles are stored as the string "2", and the same string is copied into
        // MyApp.distanceUnitValue so other code sees it without rereading preferences.
        assertEquals("2", AppUtils.getStringPref(activity, "PREF_DISTANCE_UNIT", ""));
        assertEquals("2", MyApp.distanceUnitValue);

        click(R.id.cbxShowLatLng);
        assertTrue(AppUtils.getBooleanPref(activity, "PREF_SHOW_LATITUDE_LONGITUDE"));
        assertTrue(MyApp.showLatLng);

        // The starting photo setting is not fixed here, so the test records it and expects the
        // click to flip it, whichever way it started.
        boolean shown = MyApp.isEnabled;
        click(R.id.cbxShowPhoto);
        assertEquals(!shown, MyApp.isEnabled);
    }

    @Test
    public void dialogsSaveAccuracyIntervalAndArrowFrequencyAndReArmTheAlarms() {
        choose(R.id.llMaxAccuracy, "maxAccuracySettingDialog", R.id.rbMaxAccuracy1000);
        assertEquals(1000, AppUtils.getMaxAccuracy(activity));
        assertEquals(activity.getString(R.string.max_accuracy_1000), text(R.id.tvMaxAccuracy));

        choose(R.id.llLocationFrequency, "locationFrequencySettingDialog", R.id.rbLocationFrequency600);
        // 60 is only the fallback; 600 must come from the dialog choice. The label must match the
        // string resource for that choice.
        assertEquals(600, AppUtils.getIntPref(60, activity, "PREF_LOCATION_INTERVAL"));
        assertEquals(activity.getString(R.string.location_frequency_600), text(R.id.tvLocationFrequency));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // A scheduled alarm on the shadow AlarmManager shows that changing the interval set an
        // alarm. The static alarmManager cleared in setup keeps an earlier test's manager from
        // being reused.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        choose(R.id.llSpeedFrequency, "speedFrequencySettingDialog", R.id.rbSpeedFrequency300);
        assertEquals(300, AppUtils.getIntPref(900, activity, "PREF_ARROW_FREQUENCY_VALUE"));
        assertEquals(activity.getString(R.string.arrow_frequency_300), text(R.id.tvSpeedFrequency));
    }

    @Test
    public void routeStyleDialogSavesBothLinesColoursAndWidths() {
        click(R.id.llRouteColorWidth);
        // This dialog is found by its type among the attached fragments, not by tag, and get()
        // throws if none was added.
        RouteStyleFragment dialog = (RouteStyleFragment) activity.getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof RouteStyleFragment).findFirst().get();
        // The colour and width fields are set directly instead of driving the pickers; confirming
        // must then save all four values.
        dialog.replayColor = 0xff00ff00;
        dialog.replayWidth = 12;
        dialog.currentColor = 0xffff0000;
        dialog.currentWidth = 20;
        dialog.getView().findViewById(R.id.btnConfirm).performClick();
        idle();
        assertEquals(0xff00ff00, AppUtils.getIntPref(0, activity, "PREF_REPLAY_ROUTE_COLOR"));
        assertEquals(12, AppUtils.getIntPref(0, activity, "PREF_REPLAY_ROUTE_WIDTH"));
        assertEquals(0xffff0000, AppUtils.getIntPref(0, activity, "PREF_CURRENT_ROUTE_COLOR"));
        assertEquals(20, AppUtils.getIntPref(0, activity, "PREF_CURRENT_ROUTE_WIDTH"));
        // The preview line in the drawer takes its height from the replay width, 12 here.
        assertEquals(12, activity.findViewById(R.id.vRouteLine).getLayoutParams().height);
    }

    @Test
    public void colourPickerAnswersTheColourChosen() {
        // The extra carries the starting colour in and, under the same key, the chosen colour back
        // out. Confirming without changing it must return that colour with RESULT_OK.
        Intent start = new Intent().putExtra("com.privilia.android.myglocations.routeColor", 0xff123456);
        ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class,
                start.setClass(activity, ColorPickerActivity.class)).setup().get();
        assertEquals(0xff123456, picker.colorPicker.getColor());
        picker.findViewById(R.id.btnConfirm).performClick();
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(0xff123456, shadow.getResultIntent().getIntExtra("com.privilia.android.myglocations.routeColor", 0));
    }
}
