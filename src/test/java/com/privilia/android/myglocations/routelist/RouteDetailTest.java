package com.privilia.android.myglocations.routelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.content.Intent;
import android.os.Looper;

import app.ui.RouteDatabase;

import com.github.mikephil.charting.data.Entry;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.privilia.android.myglocations.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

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
    public void eraserRemovesTheBoxedPointsAndUpdatesTheStats() {
        float before = detail.distance;
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.miEraser));
        // The box is centred on the last point; at this zoom it holds no other.
        detail.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.004, 2.0), 18f));
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.ivAcceptRubber).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        try (Cursor c = RouteDatabase.db.rawQuery("SELECT COUNT(*) FROM tLocation", null)) {
            c.moveToFirst();
            assertEquals(4, c.getInt(0));
        }
        assertEquals(before * 3 / 4, detail.distance, 2f);
        try (Cursor c = RouteDatabase.db.rawQuery("SELECT distance FROM tRoute", null)) {
            c.moveToFirst();
            assertEquals(detail.distance, c.getFloat(0), 0.01f);
        }
        assertEquals(4, detail.locationCount);
        assertEquals(4, detail.routeDrawer.points.size());
    }

    @Test
    public void replayWalksThePoints() {
        detail.findViewById(R.id.ibReplay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment settings = (androidx.fragment.app.DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("settingDialog");
        settings.getDialog().findViewById(R.id.btnConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.animating);
        // Each step is timed from the wall clock, which stands still here while the looper's runs
        // on, so the steps come later than in the app.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(120));
        assertEquals(5, detail.animationIndex);
        assertEquals(5, detail.routeDrawer.points.size());
        assertTrue(!detail.animating);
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
