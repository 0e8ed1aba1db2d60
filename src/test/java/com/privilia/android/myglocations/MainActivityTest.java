/*
 * Robolectric tests of MainActivity. They check that its map and action bar exist after setup,
 * that the help menu item opens a help screen with seven topic groups, and that the dates list
 * shows one day's recorded time span and photo count. That last test fills the location table and
 * the CameraPhotos library before the activity is built, so the activity reads that data.
 */
package com.privilia.android.myglocations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithItsMapReady() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.map);
        assertTrue(activity.getSupportActionBar() != null);
    }

    @Test
    public void helpFromTheMenuListsItsSevenTopics() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu item is passed straight to onOptionsItemSelected; the intent it starts is then
        // used to build HelpActivity.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.miHelp));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, opened).setup().get();
        assertEquals(7, help.helpList.getExpandableListAdapter().getGroupCount());
        // Each child of the help list is a map, and the first child of the first group must hold
        // ht10 under "helptext".
        assertEquals(help.getString(R.string.ht10), ((java.util.Map<?, ?>) help.helpList
                .getExpandableListAdapter().getChild(0, 0)).get("helptext"));
    }

    @Test
    public void datesListShowsTheTimeRecordedAndThePhotosOfTheDay() throws Exception {
        // The library is installed before the activity is built, so the activity's photo queries
        // reach CameraPhotos.
        CameraPhotos.install();
        app.ui.RouteDatabase.db.delete("tLocation", null, null);
        java.util.Calendar day = java.util.Calendar.getInstance();
        // Setting the hour to 1 keeps both points on today's date, from about 01:00 to 02:02.
        day.set(java.util.Calendar.HOUR_OF_DAY, 1);
        long first = day.getTimeInMillis();
        // 3723000 ms is 1 h 2 min 3 s, which the row must show as 01:02:03.
        for (long time : new long[]{first, first + 3723000L}) {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("lat", 41.0);
            values.put("lng", 2.0);
            values.put("accuracy", 5f);
            values.put("location_time", time);
            app.ui.RouteDatabase.db.insert("tLocation", "_id", values);
        }
        // One photo taken one minute after the first point falls within that day, so the count is
        // 1. It has no GPS data.
        CameraPhotos.add(1, first + 60000L, null);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.bottomNavigation.setSelectedItemId(R.id.navigation_location_date);
        app.ui.LocationDateController dates = activity.locationDateController;
        // The first row is built straight from the adapter, which does not need it to be drawn on
        // screen.
        android.view.View row = dates.adapter.getView(0, null, dates.listView);
        assertEquals("01:02:03", ((android.widget.TextView) row.findViewById(R.id.tvPeriod)).getText().toString());
        assertEquals("1", ((android.widget.TextView) row.findViewById(R.id.tvPhotoCount)).getText().toString());
    }
}
