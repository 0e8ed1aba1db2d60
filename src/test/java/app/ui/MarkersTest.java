/*
 * Robolectric tests of the marker features of MainActivity. Each test starts from a tMarker table
 * with two markers, and only the newer one is checked. The tests drive the list, the search field,
 * the marker dialog, a long press on the map and the KML export, then check the database rows, the
 * list adapter and the map markers. Dialog results are handed back with receiveResult, and the
 * main looper is idled so that posted work runs before the asserts. RouteDatabase.db is shared by
 * all tests, so setup clears the table first.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.Marker;
import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.MarkerDialogActivity;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.Screen;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MarkersTest {

    private MainActivity main;

    @Before
    public void openWithTwoMarkers() {
        // The database stays open for the whole run, as in the app's process.
        RouteDatabase.db.delete("tMarker", null, null);
        // The park is newest, so it heads the list; only it is checked, so only it is on the map.
        insertMarker("Old bridge", 1, 1000L, 0);
        insertMarker("City park", 2, 2000L, 1);
        // setup() runs create, start and resume, so the list and the map have loaded their markers
        // once the looper is idled.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void insertMarker(String name, int color, long time, int selected) {
        ContentValues values = new ContentValues();
        // The time also spreads the markers apart: 1000 ms gives latitude 42.0 and 2000 ms gives
        // 43.0.
        values.put("lat", 41.0 + time / 1000.0);
        values.put("lng", 2.0);
        values.put("color", color);
        values.put("make_time", time);
        values.put("marker_desc", name);
        values.put("selected", selected);
        RouteDatabase.db.insert("tMarker", "_id", values);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Marker parkOnMap() {
        // The list's first row is the newest marker, the park, and its id is the key of the map
        // marker in MarkerMaps.markerObjects.
        return MarkerMaps.markerObjects.get(main.markerListController.markers.get(0).getMid());
    }

    /** Opens the dialog from the first row's overflow icon and hands back its intent. */
    private Intent openDialogFromFirstRow() {
        MarkerListController list = main.markerListController;
        // Building the row through the adapter gives a real overflow icon to click without laying
        // out the ListView.
        android.view.View row = list.adapter.getView(0, null, list.markerListView);
        row.findViewById(R.id.ivOverflow).performClick();
        // The click starts MarkerDialogActivity for a result, and the shadow records that intent
        // instead of launching it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MarkerDialogActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void answer(Intent opened, MarkerDialogActivity dialog) {
        // Confirming sets the dialog's result, and receiveResult delivers it to main as if the
        // dialog had closed.
        dialog.findViewById(R.id.btnConfirm).performClick();
        shadowOf(main).receiveResult(opened, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        idle();
    }

    @Test
    public void markersLoadIntoTheListAndCheckedOnesOntoTheMap() {
        assertEquals(2, main.markerListController.adapter.getCount());
        // Both markers are listed, but only the checked park is placed on the map.
        assertEquals(1, main.map.getMarkers().size());
        assertEquals("City park", main.map.getMarkers().get(0).getTitle());
    }

    @Test
    public void searchKeepsTheMarkersWhoseTitleMatches() throws InterruptedException {
        ((EditText) main.findViewById(R.id.etMarkerSearch)).setText("BRIDGE");
        // The filter works on its own thread and posts its result to the main one.
        Screen.waitFor(() -> main.markerListController.adapter.getCount() == 1, 200);
        // The upper-case query still matches "Old bridge", so matching ignores case.
        assertEquals(1, main.markerListController.adapter.getCount());
        assertEquals("Old bridge", ((com.privilia.android.myglocations.bean.MarkerBean) main.markerListController.adapter.getItem(0)).getTitle());
    }

    @Test
    public void dialogRenamesAndRecoloursThenDeletesTheMarker() {
        Intent opened = openDialogFromFirstRow();
        MarkerDialogActivity dialog = Robolectric.buildActivity(MarkerDialogActivity.class, opened).setup().get();
        // Edit mode is switched on before the name field and the colour swatch are changed.
        dialog.findViewById(R.id.llEdit).performClick();
        ((EditText) dialog.findViewById(R.id.etName)).setText("Lake");
        ((LinearLayout) dialog.findViewById(R.id.llMarkerColor)).getChildAt(4).performClick();
        // Child 4 of the colour row must come back as colour 4 in the database, so the swatch
        // index is the stored colour.
        answer(opened, dialog);

        try (Cursor c = RouteDatabase.db.rawQuery("SELECT marker_desc, color FROM tMarker WHERE make_time = 2000", null)) {
            c.moveToFirst();
            assertEquals("Lake", c.getString(0));
            assertEquals(4, c.getInt(1));
        }
        // The map marker's title follows the rename without the activity being reloaded.
        assertEquals("Lake", parkOnMap().getTitle());

        // The map marker's info window opens the same dialog, here to delete it.
        Marker marker = parkOnMap();
        main.map.performInfoWindowClick(marker);
        Intent fromMap = shadowOf(main).getNextStartedActivity();
        dialog = Robolectric.buildActivity(MarkerDialogActivity.class, fromMap).setup().get();
        // Delete removes the park, which leaves only the old bridge row.
        dialog.findViewById(R.id.llDelete).performClick();
        answer(fromMap, dialog);

        try (Cursor c = RouteDatabase.db.rawQuery("SELECT COUNT(*) FROM tMarker", null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
        assertEquals(1, main.markerListController.adapter.getCount());
        // The bridge that remains is unchecked, so the map empties while the list keeps one row.
        assertTrue(main.map.getMarkers().isEmpty());
    }

    @Test
    public void searchFindsMarkersAddedSinceTheListLoaded() throws InterruptedException {
        // A marker added after the list loaded must reach the filter's data, so "bridge" matches
        // both the old bridge and Tower Bridge.
        main.geoSearchController.addMarker("Tower Bridge", 51.505, -0.075);
        ((EditText) main.findViewById(R.id.etMarkerSearch)).setText("bridge");
        Screen.waitFor(() -> main.markerListController.adapter.getCount() == 2, 200);
        assertEquals(2, main.markerListController.adapter.getCount());
    }

    @Test
    public void longPressOnTheMapAddsAMarkerThatTheDialogNamesAndColours() {
        android.view.View mapView = main.findViewById(R.id.map);
        long now = android.os.SystemClock.uptimeMillis();
        // A lone ACTION_DOWN at the map centre, held for one second of looper time, counts as a
        // long press.
        mapView.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN,
                mapView.getWidth() / 2f, mapView.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The new marker is put on the map at once, before it is named, so the map holds it and
        // the park.
        assertEquals("ACTION_NEW_MARKERNAME", opened.getStringExtra("com.example.android.myglocations.intentExtraName_action"));
        assertEquals(2, main.map.getMarkers().size());

        MarkerDialogActivity dialog = Robolectric.buildActivity(MarkerDialogActivity.class, opened).setup().get();
        ((EditText) dialog.findViewById(R.id.etName)).setText("Picnic");
        ((LinearLayout) dialog.findViewById(R.id.llMarkerColor)).getChildAt(2).performClick();
        answer(opened, dialog);

        // Swatch 2 is stored as colour 2.
        try (Cursor c = RouteDatabase.db.rawQuery("SELECT color FROM tMarker WHERE marker_desc = 'Picnic'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(2, c.getInt(0));
        }
        // The named marker joins the two rows already listed, giving 3.
        assertEquals(3, main.markerListController.adapter.getCount());
    }

    @Test
    public void exportWritesTheCheckedMarkersAsKml() throws Exception {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.miExportMarkers));
        Intent picker = shadowOf(main).getNextStartedActivity();
        // Export first asks the user to create a target document.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "markers.kml");
        // Answering with a file Uri in the cache directory lets the test read back what was
        // written.
        shadowOf(main).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();

        String kml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(kml.contains("<kml"));
        assertTrue(kml.contains("City park"));
        // Only checked markers are written: the park is in the file and the unchecked bridge is
        // not.
        assertTrue(!kml.contains("Old bridge"));
    }
}
