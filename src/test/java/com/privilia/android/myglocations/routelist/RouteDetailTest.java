package com.privilia.android.myglocations.routelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import app.ui.RouteDatabase;

import com.github.mikephil.charting.data.Entry;
import com.privilia.android.myglocations.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class RouteDetailTest {

    private RoutePhotoActivity2 detail;

    @Before
    public void openARecordedRouteFromTheList() {
        // The database stays open for the whole run, as in the app's process.
        RouteDatabase.db.delete("tRoute", null, null);
        RouteDatabase.db.delete("tLocation", null, null);
        long start = System.currentTimeMillis() - 3600000L;
        for (int i = 0; i < 5; i++) {
            ContentValues values = new ContentValues();
            values.put("lat", 41.0 + i * 0.001);
            values.put("lng", 2.0);
            values.put("alt", 100.0 + i * 10);
            values.put("speed", 2.0f + i);
            values.put("bearing", 0f);
            values.put("accuracy", 5f);
            values.put("location_time", start + 60000L * (i + 1));
            RouteDatabase.db.insert("tLocation", "_id", values);
        }
        float[] stats = RouteDatabase.getDistanceAndMaxSpeed(start, start + 600000L, 150f);
        RouteDatabase.saveRoute(start, start + 600000L, "Hill walk", 2001, 0, stats[0], stats[1], 2f, 0, 18);

        RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list.mainFragment.onItemClick(null, null, 0, 0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        detail = Robolectric.buildActivity(RoutePhotoActivity2.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordedRouteOpensWithItsTrackAndStats() {
        assertEquals(5, detail.routeDrawer.points.size());
        assertEquals(0, detail.photoCount);
        assertTrue(detail.googleMap.getPolylines().size() >= 1);
    }

    @Test
    public void chartGetsTheRoutesSpeedAndAltitudeSeries() {
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.miSpeedChart));
        Intent opened = shadowOf(detail).getNextStartedActivity();
        SpeedAltitudeChartActivity chart = Robolectric.buildActivity(SpeedAltitudeChartActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<Entry> speeds = chart.speedChart.getData().getDataSets().get(0).getValues();
        List<Entry> altitudes = chart.altitudeChart.getData().getDataSets().get(0).getValues();
        assertEquals(5, speeds.size());
        assertEquals(5, altitudes.size());
        assertTrue(altitudes.get(4).getY() > altitudes.get(0).getY());
    }
}
