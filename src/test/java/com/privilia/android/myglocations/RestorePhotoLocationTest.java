/*
 * Tests that RestorePhotoLocationActivity turns geotagged camera photos taken before the install
 * into tLocation rows, and that a second run adds nothing. The @Before seeds CameraPhotos with
 * times relative to PREF_INSTALL_TIME and grants media location. restoreAndReadCount presses
 * confirm, then polls hintView, which other threads fill in, until it shows the recovered-count
 * message.
 */
package com.privilia.android.myglocations;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.DatabaseUtils;
import android.os.Looper;

import app.ui.AppUtils;
import app.ui.RouteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RestorePhotoLocationTest {

    private long installTime;

    @Before
    public void cameraHoldsPhotosFromBeforeTheInstall() throws Exception {
        // The database stays open across tests in the run, so earlier rows are removed first.
        RouteDatabase.db.delete("tLocation", null, null);
        installTime = AppUtils.getLongPref(RuntimeEnvironment.getApplication(), "PREF_INSTALL_TIME");
        CameraPhotos.install();
        // Of the four photos, 1 and 3 predate the install and carry GPS, 2 predates it without
        // GPS, and 4 is a minute after the install; only 1 and 3 should be restored.
        CameraPhotos.add(1, installTime - 7200000L, new double[]{41.38, 2.17});
        CameraPhotos.add(2, installTime - 3600000L, null);
        CameraPhotos.add(3, installTime - 1800000L, new double[]{41.40, 2.19});
        CameraPhotos.add(4, installTime + 60000L, new double[]{48.85, 2.35});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_MEDIA_LOCATION);
    }

    @Test
    public void photosWithGpsBecomeLocationsOnceOnly() throws Exception {
        assertEquals("2", restoreAndReadCount());
        // Restored rows are recognised by accuracy -100. The latest location_time is photo 3's,
        // install time minus 1800000 ms, which shows photo 4 was left out.
        assertEquals(2, DatabaseUtils.queryNumEntries(RouteDatabase.db, "tLocation", "accuracy = -100"));
        assertEquals(installTime - 1800000L, DatabaseUtils.longForQuery(RouteDatabase.db,
                "SELECT max(location_time) FROM tLocation", null));

        // A second run recovers 0 and the table still holds 2 rows, so photos already restored are
        // not added twice.
        assertEquals("0", restoreAndReadCount());
        assertEquals(2, DatabaseUtils.queryNumEntries(RouteDatabase.db, "tLocation"));
    }

    private String restoreAndReadCount() throws InterruptedException {
        RestorePhotoLocationActivity activity = Robolectric.buildActivity(RestorePhotoLocationActivity.class).setup().get();
        activity.confirmButton.performClick();
        // Formatting the message with an empty argument gives the text that precedes the number,
        // used as a prefix to match and then strip.
        String prefix = activity.getString(R.string.message_locations_recovered, "");
        // Polls for up to 20 s, idling the main looper every 10 ms so results posted from worker
        // threads reach hintView.
        long deadline = System.currentTimeMillis() + 20000;
        while (!activity.hintView.getText().toString().startsWith(prefix) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity.hintView.getText().toString().substring(prefix.length());
    }
}
