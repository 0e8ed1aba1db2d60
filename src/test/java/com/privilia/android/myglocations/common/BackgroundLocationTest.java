/*
 * Exercises background location recording under Robolectric. It covers the GPL service storing
 * fused fixes and moving MainActivity's map, the CG service starting or stopping GPL depending on
 * whether now falls inside the daily window, and LocationAlarmScheduler setting start, end and
 * check alarms from the window preferences. It also covers the period screen writing a new window
 * back. setWindow stores the window as HH:00 strings relative to hour, which is captured once per
 * test, and setUp clears the scheduler's static AlarmManager and the shared tLocation table.
 */
package com.privilia.android.myglocations.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.alarm.LocationAlarmScheduler;
import app.ui.RouteDatabase;

import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.model.LatLng;
import com.privilia.android.myglocations.LocationPeriodActivity;
import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.PermissionActivity;
import com.privilia.android.myglocations.R;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BackgroundLocationTest {

    /**
     * Intent extra carrying GPL's sampling interval in seconds; the end alarm puts -1 in it.
     */
    private static final String INTERVAL = "com.example.android.myglocations.intentExtraName_locationInterval";
    private Application app;
    private int hour;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The scheduler keeps the AlarmManager in a static field; each test has a fresh one.
        LocationAlarmScheduler.alarmManager = null;
        // Captured once per test; a window built as hour to hour + 1 begins at the top of the
        // current hour and normally contains now.
        hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The database stays open for the whole run, as in the app's process.
        RouteDatabase.db.delete("tLocation", null, null);
    }

    /**
     * Hours wrap modulo 24, so hour + 1 at 23 is stored as 00:00; commit writes synchronously, so
     * the code under test reads the new values at once.
     */
    private void setWindow(int beginHour, int endHour) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("PREF_LOCATION_BEGIN_TIME", String.format("%02d:00", beginHour % 24))
                .putString("PREF_LOCATION_END_TIME", String.format("%02d:00", endHour % 24))
                .commit();
    }

    /**
     * Builds a fused-provider fix stamped with the current time; accuracy is in metres, as
     * Location defines it.
     */
    private static Location fix(double lat, double lng, float accuracy) {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void fixFromFusedProviderIsStoredAndFollowedOnTheMap() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Follow mode makes the activity move its camera to new fixes, which the final map
        // assertion depends on.
        activity.followMode = true;

        // Started with interval 30, GPL's request must use 30 × 1000 = 30000 ms.
        GPL gpl = Robolectric.buildService(GPL.class,
                new Intent(app, GPL.class).putExtra(INTERVAL, 30)).create().startCommand(0, 1).get();
        assertEquals(30000L, gpl.locationRequest.getIntervalMillis());

        // The callback is invoked directly with two results; only the 12 m fix at 41.39, 2.17
        // should be kept.
        gpl.locationCallback.onLocationResult(LocationResult.create(Collections.singletonList(fix(41.39, 2.17, 12f))));
        // A fix as poor as 1000 m is not kept.
        gpl.locationCallback.onLocationResult(LocationResult.create(Collections.singletonList(fix(10.0, 10.0, 1000f))));
        // Runs work the callbacks posted to the main looper before anything is read back.
        shadowOf(Looper.getMainLooper()).idle();

        // One row, at the good fix's latitude, shows the 1000 m fix was dropped rather than
        // stored.
        try (Cursor c = RouteDatabase.db.rawQuery("SELECT lat, lng FROM tLocation", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(41.39, c.getDouble(0), 1e-9);
        }
        // The same fix reached the open activity both as currentLocation and as the camera target.
        assertEquals(41.39, activity.currentLocation.getLatitude(), 1e-9);
        LatLng target = activity.map.getCameraPosition().target;
        assertEquals(2.17, target.longitude, 1e-9);
    }

    @Test
    public void checkStartsRecordingInsideTheWindowAndStopsItOutside() {
        // A window from this hour to the next contains now, so CG must start GPL; with
        // PREF_LOCATION_INTERVAL unset in this test, the extra carries 60.
        setWindow(hour, hour + 1);
        Robolectric.buildService(CG.class).create().startCommand(0, 1);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GPL.class.getName(), started.getComponent().getClassName());
        assertEquals(60, started.getIntExtra(INTERVAL, 0));

        // A window starting next hour excludes now, so the second run starts nothing and stops GPL
        // instead.
        setWindow(hour + 1, hour + 2);
        Robolectric.buildService(CG.class).create().startCommand(0, 2);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(GPL.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** Today at this hour, the begin of the window that setWindow(hour, …) stores. */
    private static Calendar startOfThisHour() {
        // Zeroing minutes, seconds and milliseconds gives the time "HH:00" means today; for
        // example 14:37:12.500 becomes 14:00:00.000.
        Calendar begin = Calendar.getInstance();
        begin.set(Calendar.MINUTE, 0);
        begin.set(Calendar.SECOND, 0);
        begin.set(Calendar.MILLISECOND, 0);
        return begin;
    }

    @Test
    public void schedulerSetsStartEndAndCheckAlarmsFromThePrefs() {
        setWindow(hour, hour + 1);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("PREF_LOCATION_INTERVAL", 30).commit();
        // Interval 30 is stored as an int preference; the log check further down confirms the
        // scheduler read it.
        LocationAlarmScheduler.scheduleLocationAlarms(app);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Exactly three alarms are expected: start, end and check.
        assertEquals(3, scheduled.size());
        Calendar begin = startOfThisHour();
        // The end is begin plus 3600000 ms, matching the window from hour to hour + 1.
        long end = begin.getTimeInMillis() + 3600000L;
        boolean sawStart = false, sawEnd = false, sawCheck = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            // Robolectric keeps the scheduler's intent object rather than a copy, so the start and
            // end alarms are told apart by their request codes 3 and 4, and the check by 5.
            int requestCode = shadowOf(alarm.operation).getRequestCode();
            if (requestCode == 5) {
                // The check alarm must fire more than 890000 ms after now.
                sawCheck = alarm.triggerAtTime > System.currentTimeMillis() + 890000L;
            } else if (requestCode == 4) {
                // The end alarm must fire exactly at the window's end and carry -1 in the interval
                // extra.
                sawEnd = alarm.triggerAtTime == end
                        && shadowOf(alarm.operation).getSavedIntent().getIntExtra(INTERVAL, 0) == -1;
            } else if (requestCode == 3) {
                sawStart = alarm.triggerAtTime == begin.getTimeInMillis();
            }
        }
        assertTrue(sawStart);
        assertTrue(sawEnd);
        assertTrue(sawCheck);
        boolean readInterval = false;
        // ShadowLog keeps the app's log lines, so a matching message under the tag shows the
        // interval preference was read as 30.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyGLocations")) {
            readInterval |= "Location Interval:30".equals(item.msg);
        }
        assertTrue(readInterval);
    }
    @Test
    public void overnightWindowStillRunningStartsTrackingAtOnce() {
        // Local noon, so that the window 14:00-13:00 began yesterday and is still running.
        java.util.TimeZone saved = java.util.TimeZone.getDefault();
        // Picks zone GMT+(12 − UTC hour) so that local time is noon-ish; at 09:xx UTC the zone is
        // GMT+3 and local time is 12:xx. The 14:00–13:00 window wraps midnight, began yesterday at
        // 14:00 and runs until 13:00 today.
        int utcHour = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
        try {
            setWindow(14, 13);
            LocationAlarmScheduler.scheduleLocationAlarms(app);
        } finally {
            // The default zone is restored in finally, so later tests in the same JVM get the
            // usual zone even if scheduling throws.
            java.util.TimeZone.setDefault(saved);
        }
        // Because the window is already running, scheduling itself must have started GPL rather
        // than waiting for an alarm.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GPL.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void theAppsStartSchedulesTheDailyWindow() {
        setWindow(hour, hour + 1);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // With location granted, the gate goes straight to MainActivity, whose setup is expected
        // to schedule the alarms.
        PermissionActivity gate = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        Robolectric.buildActivity(MainActivity.class, shadowOf(gate).getNextStartedActivity()).setup();

        Calendar begin = startOfThisHour();
        java.util.Set<Integer> requestCodes = new java.util.HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            int requestCode = shadowOf(alarm.operation).getRequestCode();
            requestCodes.add(requestCode);
            if (requestCode == 3) {
                assertEquals(begin.getTimeInMillis(), alarm.triggerAtTime);
            }
        }
        // The set must hold exactly the start, end and check request codes; repeats of a code
        // collapse into one entry.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(3, 4, 5)), requestCodes);
    }

    @Test
    public void periodConfirmedOnItsScreenBecomesTheWindow() {
        // The period screen will read this 07:00–19:00 window and hand it back.
        setWindow(7, 19);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the period row must open LocationPeriodActivity.
        main.findViewById(R.id.llLocationPeriod).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(LocationPeriodActivity.class.getName(), opened.getComponent().getClassName());

        LocationPeriodActivity period = Robolectric.buildActivity(LocationPeriodActivity.class, opened).setup().get();
        period.findViewById(R.id.btnConfirm).performClick();
        // Confirming finishes the period screen with result code 10.
        assertEquals(10, shadowOf(period).getResultCode());
        // The screen read 07:00 to 19:00; only the answer can bring them back.
        setWindow(1, 2);
        // receiveResult delivers the period screen's code and intent to MainActivity, which writes
        // the window from them.
        shadowOf(main).receiveResult(opened, 10, shadowOf(period).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // Both preferences and the period label return to 07:00 and 19:00, so MainActivity saved
        // the times carried by the result.
        assertEquals("07:00", PreferenceManager.getDefaultSharedPreferences(app).getString("PREF_LOCATION_BEGIN_TIME", null));
        assertEquals("19:00", PreferenceManager.getDefaultSharedPreferences(app).getString("PREF_LOCATION_END_TIME", null));
        assertEquals(main.getString(R.string.message_location_period, "07:00", "19:00"),
                ((TextView) main.findViewById(R.id.tvLocationPeriod)).getText().toString());
    }
}
