/*
 * Drives the route detail screen, RoutePhotoActivity2, on a five-point route recorded an hour ago.
 * It covers drawing, the eraser, replay, the speed and altitude chart, export to a file in each
 * format, and import of those files through ImportActivity. It also covers recreation, the
 * long-press action sheet in each mode, and renaming. The @Before empties the route tables,
 * records the route with recordHillWalk (which DriveExportTest also uses) and opens it from
 * RouteListActivity. export answers the action sheet and the document picker with a cache file,
 * importFile feeds a file to ImportActivity's Select button, and count reads one integer from SQL.
 */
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
import com.privilia.android.myglocations.Screen;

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
    /**
     * Start of the recorded route in ms, used to check imported point times.
     */
    private long start;

    @Before
    public void openARecordedRouteFromTheList() {
        // The database stays open for the whole run, as in the app's process.
        RouteDatabase.db.delete("tRoute", null, null);
        RouteDatabase.db.delete("tLocation", null, null);
        start = recordHillWalk();

        RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list.mainFragment.onItemClick(null, null, 0, 0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        detail = Robolectric.buildActivity(RoutePhotoActivity2.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores five points an hour ago and the route "Hill walk" over them; returns its start. */
    static long recordHillWalk() {
        // Integer division drops the milliseconds, e.g. 123456 becomes 123000, so point times
        // written out and read back can compare equal.
        long start = (System.currentTimeMillis() - 3600000L) / 1000 * 1000;
        // Five points 0.001° of latitude apart (about 111 m), each 10 higher and 1 faster than the
        // last, at one-minute steps after start.
        for (int i = 0; i < 5; i++) {
            ContentValues values = new ContentValues();
            values.put("lat", 41.0 + i * 0.001);
            values.put("lng", 2.0);
            values.put("alt", 100.0 + i * 10);
            values.put("speed", 2.0f + i);
            values.put("bearing", 0f);
            values.put("accuracy", 5f);
            // Point i is at start + (i + 1) × 60000, so the fifth (i = 4, lat 41.004) is at start
            // + 300000, which the import test looks for.
            values.put("location_time", start + 60000L * (i + 1));
            RouteDatabase.db.insert("tLocation", "_id", values);
        }
        // Distance and maximum speed are computed from the stored points over the route's 600000
        // ms span and then saved with the route.
        float[] stats = RouteDatabase.getDistanceAndMaxSpeed(start, start + 600000L, 150f);
        RouteDatabase.saveRoute(start, start + 600000L, "Hill walk", 2001, 0, stats[0], stats[1], 2f, 0, 18);

        return start;
    }

    @Test
    public void recordedRouteOpensWithItsTrackAndStats() {
        // Five points drawn, no photos, and at least one polyline on the map.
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
        // Accepting the box asks for confirmation; the dialog's positive button carries out the
        // deletion.
        detail.findViewById(R.id.ivAcceptRubber).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        try (Cursor c = RouteDatabase.db.rawQuery("SELECT COUNT(*) FROM tLocation", null)) {
            c.moveToFirst();
            // Only the last point was removed, leaving 4 of 5.
            assertEquals(4, c.getInt(0));
        }
        // The legs are equal, about 111 m each, so removing the last of four leaves three and the
        // distance drops to 3/4, within 2.
        assertEquals(before * 3 / 4, detail.distance, 2f);
        try (Cursor c = RouteDatabase.db.rawQuery("SELECT distance FROM tRoute", null)) {
            c.moveToFirst();
            // The saved route row carries the new distance as well.
            assertEquals(detail.distance, c.getFloat(0), 0.01f);
        }
        assertEquals(4, detail.locationCount);
        assertEquals(4, detail.routeDrawer.points.size());
    }

    @Test
    public void replayWalksThePoints() {
        detail.findViewById(R.id.ibReplay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The replay settings dialog is found by its tag and confirmed to start the animation.
        androidx.fragment.app.DialogFragment settings = (androidx.fragment.app.DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("settingDialog");
        settings.getDialog().findViewById(R.id.btnConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.animating);
        // Each step is timed from the wall clock, which stands still here while the looper's runs
        // on, so the steps come later than in the app.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(120));
        // animationIndex reaches 5, one past the last point index, and animating is cleared once
        // the replay ends.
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
        // Each chart's first data set must hold one entry per point, and altitude rises from 100
        // at the first point to 140 at the fifth.
        List<Entry> speeds = chart.speedChart.getData().getDataSets().get(0).getValues();
        List<Entry> altitudes = chart.altitudeChart.getData().getDataSets().get(0).getValues();
        assertEquals(5, speeds.size());
        assertEquals(5, altitudes.size());
        assertTrue(altitudes.get(4).getY() > altitudes.get(0).getY());
    }
    /** Exports the route through the action sheet's answer and the document picker. */
    private java.io.File export(String type) throws InterruptedException {
        // The sheet is answered with result code 8 and PHONE as destination; the detail screen
        // then starts a create-document picker.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.miExport));
        Intent sheet = shadowOf(detail).getNextStartedActivity();
        shadowOf(detail).receiveResult(sheet, 8, new Intent()
                .putExtra("com.privilia.android.myglocations.exportType", type)
                .putExtra("com.privilia.android.myglocations.exportTo", "PHONE"));
        Intent picker = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        // The picker's suggested title names a file in the cache dir; returning its file URI makes
        // the app write there.
        java.io.File file = new java.io.File(detail.getCacheDir(), picker.getStringExtra(Intent.EXTRA_TITLE));
        shadowOf(detail).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        // Waits for bytes to appear, then sleeps briefly and idles so the writer can finish and
        // its main-thread work can run.
        Screen.waitFor(() -> file.length() > 0, 300);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        return file;
    }

    private static String read(java.io.File file) throws java.io.IOException {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void exportedGpxKmlAndCsvHoldTheRoutesPoints() throws Exception {
        for (String type : new String[]{"GPX", "KML", "CSV"}) {
            String text = read(export(type));
            for (int i = 1; i < 5; i++) {
                // Points 1 to 4 are checked in each format by their latitude text, 41.001 to
                // 41.004.
                assertTrue(type + " point " + i, text.contains("41.00" + i));
            }
        }
        // Only GPX is also checked for track point elements.
        assertTrue(read(export("GPX")).contains("<trkpt"));
    }

    @Test
    public void exportedKmzHoldsDocKml() throws Exception {
        java.io.File kmz = export("KMZ");
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(kmz)) {
            // A KMZ is a zip archive whose main document must be doc.kml.
            assertTrue(zip.getEntry("doc.kml") != null);
        }
    }

    @Test
    public void exportedFilesImportWithTheirPointsAndTimes() throws Exception {
        for (String type : new String[]{"GPX", "KML", "KMZ"}) {
            java.io.File file = export(type);
            // The imported tables are cleared each round, so the counts concern only the file just
            // imported.
            RouteDatabase.db.delete("tImportedLocation", null, null);
            RouteDatabase.db.delete("tImportedRoute", null, null);
            importFile(file);
            Screen.waitFor(() -> count("SELECT COUNT(*) FROM tImportedRoute") > 0, 300);
            assertEquals(type, 5, count("SELECT COUNT(*) FROM tImportedLocation"));
            // Exactly one imported point has the fifth latitude and time start + 300000, which
            // shows positions and times survive export and import.
            assertEquals(type, 1, count("SELECT COUNT(*) FROM tImportedLocation WHERE lat = 41.004 AND location_time = " + (start + 300000L)));
        }
    }

    @Test
    public void truncatedKmzImportShowsTheError() throws Exception {
        // Keeping only the first half (integer division) of a valid KMZ gives a broken archive,
        // and the importer must report it with error_gpx_import.
        byte[] kmz = java.nio.file.Files.readAllBytes(export("KMZ").toPath());
        java.io.File file = new java.io.File(detail.getCacheDir(), "cut.kmz");
        java.nio.file.Files.write(file.toPath(), java.util.Arrays.copyOf(kmz, kmz.length / 2));
        com.privilia.android.myglocations.io.ImportActivity importer = importFile(file);
        String error = importer.getString(R.string.error_gpx_import);
        assertTrue(Screen.waitFor(() -> importer.statusView.getText().toString().startsWith(error), 300));
    }

    @Test
    public void rotatedDetailOpensAgain() {
        // recreate() destroys and rebuilds the activity as a configuration change does; the new
        // instance must reload all five points.
        RoutePhotoActivity2 rotated = Robolectric.buildActivity(RoutePhotoActivity2.class, detail.getIntent()).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, rotated.routeDrawer.points.size());
    }

    @Test
    public void unknownFileTypeOffersTheTypeMenu() throws Exception {
        // The .dat name gives no hint of the type, so the importer must show a popup menu offering
        // GPX.
        java.io.File file = new java.io.File(detail.getCacheDir(), "track.dat");
        java.nio.file.Files.write(file.toPath(), read(export("GPX")).getBytes("UTF-8"));
        importFile(file);
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(menu.getMenu().findItem(R.id.miGpx) != null);
    }

    /** Opens the action sheet as the detail screen does, with the given action type. */
    private LongPressRouteListActivity sheet(String type) {
        // Builds the intent the way the detail screen does: the long-press action, the route name
        // and a mode.
        Intent intent = new Intent(detail, LongPressRouteListActivity.class)
                .putExtra("com.privilia.android.myglocations.intentExtraName_action", "ACTION_LONGPRESS_ROUTELIST")
                .putExtra("com.privilia.android.myglocations.routeName", "Hill walk")
                .putExtra("com.privilia.android.myglocations.intentExtraName_action_type", type);
        return Robolectric.buildActivity(LongPressRouteListActivity.class, intent).setup().get();
    }

    @Test
    public void actionSheetShowsTappableRowsInEveryMode() {
        // share finishes at once with result code 5 rather than showing a form.
        assertEquals(5, shadowOf(sheet("share")).getResultCode());
        // A direct action opens its form with a labelled confirm button.
        String[][] forms = {{"edit", "tvEdit"}, {"delete", "tvDelete"}, {"export", "tvOutput"}, {"adjust", "tvAdjust"}};
        for (String[] form : forms) {
            LongPressRouteListActivity sheet = sheet(form[0]);
            android.widget.Button confirm = sheet.findViewById(R.id.btnConfirm);
            // A height above 0 shows the form and its label are laid out, and the confirm button
            // must have text.
            assertTrue(form[0], sheet.contentLayout.getHeight() > 0 && confirm.getText().length() > 0);
            // Ids are looked up by name so the table can list them as strings.
            int label = sheet.getResources().getIdentifier(form[1], "id", sheet.getPackageName());
            assertTrue(form[0], ((android.widget.TextView) sheet.findViewById(label)).getHeight() > 0);
        }
        // A choice of rows shows just those, each with height and a click.
        String[][] choices = {{"shareAndDelete", "llShare", "llDelete"},
                {"shareAndFollowAndDelete", "llShare", "llFollow", "llDelete"},
                {"shareAndExportAndDelete", "llShare", "llOutput", "llDelete"}};
        String[] rows = {"llShare", "llFollow", "llEdit", "llSpeedChart", "llOutput", "llDelete", "llAdjust"};
        for (String[] choice : choices) {
            LongPressRouteListActivity sheet = sheet(choice[0]);
            java.util.List<String> shown = java.util.Arrays.asList(choice).subList(1, choice.length);
            for (String row : rows) {
                android.view.View view = sheet.findViewById(sheet.getResources().getIdentifier(row, "id", sheet.getPackageName()));
                // A row counts as tappable only when it is shown, has height and has a click
                // listener; it must be tappable exactly when the mode lists it.
                boolean tappable = view.isShown() && view.getHeight() > 0 && view.hasOnClickListeners();
                assertEquals(choice[0] + " " + row, shown.contains(row), tappable);
            }
        }
    }

    @Test
    public void editFromTheDetailRenamesTheRoute() {
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.miEdit));
        Intent opened = shadowOf(detail).getNextStartedActivity();
        LongPressRouteListActivity sheet = Robolectric.buildActivity(LongPressRouteListActivity.class, opened).setup().get();
        // The new name is typed and confirmed, and the sheet's code and intent are handed back to
        // the detail screen, which renames the route.
        sheet.routeNameInput.setText("Ridge walk");
        sheet.findViewById(R.id.btnConfirm).performClick();
        shadowOf(detail).receiveResult(opened, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The only route must now be called Ridge walk.
        assertEquals(1, count("SELECT COUNT(*) FROM tRoute WHERE routeName = 'Ridge walk'"));
    }

    /** Opens the import screen and picks file through its Select button. */
    private static com.privilia.android.myglocations.io.ImportActivity importFile(java.io.File file) {
        com.privilia.android.myglocations.io.ImportActivity importer =
                Robolectric.buildActivity(com.privilia.android.myglocations.io.ImportActivity.class).setup().get();
        // Select starts a picker, and returning the file's URI as its result starts the import.
        importer.findViewById(R.id.btnSelect).performClick();
        Intent picker = shadowOf(importer).getNextStartedActivity();
        shadowOf(importer).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        return importer;
    }

    /**
     * Reads the first column of the first row; every query given here is a COUNT(*), which yields
     * one row.
     */
    private static int count(String sql) {
        try (Cursor c = RouteDatabase.db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
