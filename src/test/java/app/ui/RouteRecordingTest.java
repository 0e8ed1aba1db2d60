/*
 * Robolectric tests of route recording, replay by date and area erasing in MainActivity. Each test
 * starts with empty tLocation and tRoute tables in the shared RouteDatabase.db and writes location
 * fixes straight into tLocation. It then drives the record dialog, the date chooser, the dates
 * panel or the eraser. It checks the saved rows, the route start-time preference and the points
 * drawn by trackOverlay.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.privilia.android.myglocations.ChooseDateActivity;
import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.R;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RouteRecordingTest {

    private MainActivity main;

    @Before
    public void openMainScreen() {
        // The database stays open for the whole run, as in the app's process.
        RouteDatabase.db.delete("tLocation", null, null);
        RouteDatabase.db.delete("tRoute", null, null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Altitude, speed, bearing and accuracy are fixed, so only position and time vary between
     * fixes.
     */
    private static void insertLocation(double lat, double lng, long time) {
        ContentValues values = new ContentValues();
        values.put("lat", lat);
        values.put("lng", lng);
        values.put("alt", 10.0);
        values.put("speed", 1.0f);
        values.put("bearing", 0f);
        values.put("accuracy", 5f);
        values.put("location_time", time);
        RouteDatabase.db.insert("tLocation", "_id", values);
    }

    private static int count(String sql) {
        try (Cursor c = RouteDatabase.db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Opens the record dialog from the menu, picks a choice and confirms it. */
    private CreateRouteFragment recordDialog(int choiceId, int buttonId) {
        // The menu item shows CreateRouteFragment under the tag "createRouteDialog", and idling
        // lets the fragment transaction commit before the fragment is looked up.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.miRecordRoute));
        idle();
        CreateRouteFragment dialog = (CreateRouteFragment) main.getSupportFragmentManager().findFragmentByTag("createRouteDialog");
        ((RadioButton) dialog.view.findViewById(choiceId)).setChecked(true);
        // Only ending a route asks for a name.
        if (choiceId == R.id.rbEnd) {
            ((EditText) dialog.view.findViewById(R.id.etRouteName)).setText("Morning walk");
        }
        dialog.view.findViewById(buttonId).performClick();
        idle();
        return dialog;
    }

    @Test
    public void routeStartedFedAndEndedIsSavedWithItsDistance() throws InterruptedException {
        recordDialog(R.id.rbStart, R.id.btnConfirm);
        // Starting a route stores its start in PREF_ROUTE_START_TIME, and a real clock value is
        // far above 10000.
        long start = AppUtils.getLongPref(main, "PREF_ROUTE_START_TIME");
        assertTrue(start > 10000L);
        // About 111 m northward in three fixes.
        insertLocation(41.0000, 2.0, start + 1);
        // The fixes are timed 1 to 3 ms after the start, so they fall inside the route.
        insertLocation(41.0005, 2.0, start + 2);
        insertLocation(41.0010, 2.0, start + 3);
        // The pause puts the end of the route after the time of the last fix.
        Thread.sleep(20);

        recordDialog(R.id.rbEnd, R.id.btnConfirm);
        try (Cursor c = RouteDatabase.db.rawQuery("SELECT routeName, distance FROM tRoute", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Morning walk", c.getString(0));
            // 0.001 degrees of latitude is about 111 m, so the stored distance must lie within 2 m
            // of that.
            assertEquals(111f, c.getFloat(1), 2f);
        }
        // Ending a route resets the start time to 0.
        assertEquals(0L, AppUtils.getLongPref(main, "PREF_ROUTE_START_TIME"));
    }

    @Test
    public void discardedRouteLeavesNoRow() {
        recordDialog(R.id.rbStart, R.id.btnConfirm);
        // Discard ends the route without saving a row but still clears the start time.
        recordDialog(R.id.rbEnd, R.id.btnDiscard);
        assertEquals(0, count("SELECT COUNT(*) FROM tRoute"));
        assertEquals(0L, AppUtils.getLongPref(main, "PREF_ROUTE_START_TIME"));
    }

    @Test
    public void chosenDateRangeReplaysTheStoredLocations() {
        long now = System.currentTimeMillis();
        insertLocation(41.0, 2.0, now - 3 * 3600000L);
        insertLocation(41.001, 2.0, now - 2 * 3600000L);
        insertLocation(41.002, 2.0, now - 3600000L);
        // The window opens 150 minutes ago, so of the fixes from 3 h, 2 h and 1 h ago only the
        // last two fall inside it.
        AppUtils.putLongPref(main, "PREF_REPLAY_START", now - 150 * 60000L);
        AppUtils.putLongPref(main, "PREF_REPLAY_END", now);

        main.onOptionsItemSelected(new RoboMenuItem(R.id.miReplay));
        Intent opened = shadowOf(main).getNextStartedActivity();
        ChooseDateActivity choose = Robolectric.buildActivity(ChooseDateActivity.class, opened).setup().get();
        choose.findViewById(R.id.btnConfirm).performClick();
        // The confirm result of ChooseDateActivity is handed back to main, which then replays the
        // stored window.
        shadowOf(main).receiveResult(opened, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        idle();

        assertEquals(now - 150 * 60000L, main.replayStart);
        // Only the two fixes inside the window are drawn.
        assertEquals(2, main.trackOverlay.locations.size());
        // The first point drawn is the fix from 2 h ago at 41.001, so the points come in time
        // order.
        assertEquals(41.001, main.trackOverlay.locations.get(0).getLatitude(), 1e-9);
    }

    @Test
    public void datesPanelListsDaysWithLocationsAndReplaysTheTappedDay() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 12);
        // Fixes exist on two days: one two days back, and two today at noon and one hour later.
        insertLocation(41.0, 2.0, day.getTimeInMillis() - 2 * 86400000L);
        insertLocation(41.1, 2.0, day.getTimeInMillis());
        insertLocation(41.2, 2.0, day.getTimeInMillis() + 3600000L);

        main.bottomNavigation.setSelectedItemId(R.id.navigation_location_date);
        idle();
        ListView list = main.locationDateController.listView;
        // The panel shows one row for each day that has fixes, giving 2.
        assertEquals(2, list.getAdapter().getCount());

        // Tapping row 0 (today) starts the replay at today's midnight and draws today's two fixes.
        list.performItemClick(null, 0, 0);
        idle();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        assertEquals(day.getTimeInMillis(), main.replayStart);
        assertEquals(2, main.trackOverlay.locations.size());
    }

    @Test
    public void removingAnAreaDeletesOnlyTheLocationsInIt() {
        long now = System.currentTimeMillis();
        insertLocation(41.0, 2.0, now - 4000);
        insertLocation(41.0001, 2.0001, now - 3000);
        insertLocation(45.0, 9.0, now - 2000);
        // replayPeriod over the last 5 seconds loads all three fixes before the eraser is used.
        main.replayPeriod(now - 5000, now, false);
        idle();
        // Zoom 15, centred between the two close fixes, keeps them on screen and leaves the fix at
        // 45.0, 9.0 far outside.
        main.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.00005, 2.00005), 15f));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.miEraser));
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The eraser deletes only after its confirmation dialog is accepted.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Only the fix outside the visible area survives.
        assertEquals(1, count("SELECT COUNT(*) FROM tLocation"));
        assertEquals(1, count("SELECT COUNT(*) FROM tLocation WHERE lat = 45.0"));
    }
}
