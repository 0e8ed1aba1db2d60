/*
 * Robolectric tests of address search and route planning in MainActivity, run against the HTTP
 * server of the class rule. Setup clears tMarker and points the geocode and directions preference
 * URLs at that server. Each test opens the activity and waits for answers that arrive on worker
 * threads. A search with one match saves a marker, and a search with several matches offers a
 * list. Planning builds its parameters from the checked markers and the current position and then
 * draws the returned directions.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import android.app.AlertDialog;

import com.google.android.gms.maps.model.Marker;
import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.Screen;
import com.privilia.android.myglocations.RoutePlanningActivity;
import com.privilia.android.myglocations.StandIn;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchAndDirectionsTest {

    /**
     * A single server answers for the whole class, and setup reads its base address.
     */
    @ClassRule
    public static final StandIn server = new StandIn();
    private MainActivity main;

    @Before
    public void openMainScreenOnTheStandIn() {
        RouteDatabase.db.delete("tMarker", null, null);
        // The URLs are set before the activity is created, so its requests go to the server.
        AppUtils.putStringPref(RuntimeEnvironment.getApplication(), "PREF_GEOCODE_URL", server.base + "/maps/api/geocode/json");
        AppUtils.putStringPref(RuntimeEnvironment.getApplication(), "PREF_DIRECTIONS_URL", server.base + "/maps/api/directions/xml");
    }

    /**
     * Opening is left to each test, so rows inserted before the call are loaded with the activity.
     */
    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The answers come on other threads and are handed to the main one. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Waits up to 500 ms and fails the test if the condition never holds.
        assertTrue(Screen.waitFor(done, 500));
    }

    private void search(String text) {
        EditText field = main.findViewById(R.id.etSearch);
        field.setText(text);
        // The keyboard's search action sends the geocode request.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void oneAddressFoundBecomesASavedMarker() throws InterruptedException {
        open();
        search("Eiffel");
        waitFor(() -> main.map.getMarkers().size() == 1);
        Marker marker = main.map.getMarkers().get(0);
        // A single match is marked at once, with the query as its title.
        assertEquals("Eiffel", marker.getTitle());
        assertEquals(48.85837, marker.getPosition().latitude, 1e-6);
        // The found place is also saved as a marker in the list.
        assertEquals(1, main.markerListController.markers.size());
    }

    @Test
    public void severalAddressesAreOfferedAndTheChosenOneIsMarked() throws InterruptedException {
        open();
        search("park");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Three matches are offered with numbers, and tapping index 2 marks the third one, Hyde
        // Park.
        assertEquals(3, choice.getListView().getAdapter().getCount());
        assertTrue(choice.getListView().getAdapter().getItem(2).toString().startsWith("3. Hyde Park"));
        choice.getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(51.507268, main.map.getMarkers().get(0).getPosition().latitude, 1e-6);
    }

    @Test
    public void plannedRouteReturnsItsParametersAndItsDirectionsAreDrawn() throws InterruptedException {
        // Both waypoint markers are saved checked before the activity opens and loads them.
        insertSelectedMarker("A", 41.3870, 2.1700, 1000L);
        insertSelectedMarker("B", 41.4036, 2.1744, 2000L);
        open();
        Location here = new Location("fused");
        here.setLatitude(41.38);
        here.setLongitude(2.17);
        // A known current position lets planning start from it, which is passed as
        // "CurrentLocation".
        main.currentLocation = here;

        main.onOptionsItemSelected(new RoboMenuItem(R.id.miRoutePlanning));
        Intent opened = shadowOf(main).getNextStartedActivity();
        RoutePlanningActivity planning = Robolectric.buildActivity(RoutePlanningActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        planning.findViewById(R.id.btnConfirm).performClick();
        // Confirming returns result code 10 with five parameter strings.
        assertEquals(10, shadowOf(planning).getResultCode());
        String[] params = shadowOf(planning).getResultIntent().getStringArrayExtra("com.privilia.android.myglocations.navigationParams");
        assertEquals("CurrentLocation", params[1]);
        assertEquals(5, params.length);

        // Lines are counted from those already drawn, so only the newly drawn lines are compared.
        int linesBefore = main.map.getPolylines().size();
        shadowOf(main).receiveResult(opened, 10, shadowOf(planning).getResultIntent());
        // One line per leg (current position → waypoint → destination) and the straight red one.
        waitFor(() -> main.map.getPolylines().size() == linesBefore + 3);
        TextView result = main.findViewById(R.id.tvNavigateResult);
        // The summary text names the driving mode.
        assertTrue(result.getText().toString().contains(main.getString(R.string.drive)));
    }

    @Test
    public void planningWithNoMarkerCheckedOpensWithNoWaypoints() {
        insertSelectedMarker("A", 41.3870, 2.1700, 1000L);
        insertSelectedMarker("B", 41.4036, 2.1744, 2000L);
        // Unchecking every marker before opening leaves no waypoints, so passbyText is empty.
        RouteDatabase.db.execSQL("UPDATE tMarker SET selected = 0");
        open();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.miRoutePlanning));
        Intent opened = shadowOf(main).getNextStartedActivity();
        RoutePlanningActivity planning = Robolectric.buildActivity(RoutePlanningActivity.class, opened).setup().get();
        assertEquals("", planning.passbyText);
    }

    /**
     * The rows match markers saved by the app, but they are always checked.
     */
    private static void insertSelectedMarker(String name, double lat, double lng, long time) {
        ContentValues values = new ContentValues();
        values.put("lat", lat);
        values.put("lng", lng);
        values.put("color", 0);
        values.put("make_time", time);
        values.put("marker_desc", name);
        values.put("selected", 1);
        RouteDatabase.db.insert("tMarker", "_id", values);
    }
}
