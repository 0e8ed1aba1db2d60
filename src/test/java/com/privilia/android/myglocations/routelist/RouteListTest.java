/*
 * Robolectric tests of the route list screens, each starting from the three routes the @Before
 * method saves. A test drives activities through their fields, clicks and listener calls, then
 * checks the adapter, the database or the intent started next. A started activity is only
 * recorded, so a test reads it with getNextStartedActivity, builds the next activity from that
 * intent and returns its result with receiveResult. Queued work runs by idling the main looper, or
 * by polling with waitFor when it finishes later.
 */
package com.privilia.android.myglocations.routelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import app.ui.RouteDatabase;

import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.Screen;
import com.privilia.android.myglocations.bean.MyRouteBean;

import java.util.Calendar;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteListTest {

    private RouteListActivity list;

    @Before
    public void openListWithThreeRoutes() {
        // The database stays open for the whole run, as in the app's process.
        RouteDatabase.db.delete("tRoute", null, null);
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.MARCH, 2, 9, 0, 0);
        // Only offsets from this value matter, since set() leaves the milliseconds from
        // getInstance() as they were: 3600000 is one hour, 1800000 half an hour and 86400000 one
        // day.
        long monday = day.getTimeInMillis();
        // Two walks in one month and a ride in the next.
        RouteDatabase.saveRoute(monday, monday + 3600000L, "Morning walk", 2001, 0, 4000f, 2f, 4f, 0, 18);
        RouteDatabase.saveRoute(monday + 86400000L, monday + 86400000L + 1800000L, "Lunch walk", 2001, 0, 2000f, 2f, 4f, 0, 18);
        RouteDatabase.saveRoute(monday + 31 * 86400000L, monday + 31 * 86400000L + 3600000L, "Evening ride", 2002, 0, 15000f, 9f, 15f, 0, 18);
        list = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        // Runs what setup() left queued on the main looper, so the adapter holds all three rows
        // before a test reads it.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        assertTrue(Screen.waitFor(done, 200));
    }

    @Test
    public void myRoutesListsTheDatabaseAndSearchFiltersIt() throws InterruptedException {
        RouteListFragment2 routes = list.mainFragment;
        assertEquals(3, routes.adapter.getCount());
        list.onQueryTextChange("walk");
        // Filtering finishes later, so the count is polled: "walk" keeps Morning walk and Lunch
        // walk and drops Evening ride, taking 3 rows to 2.
        waitFor(() -> routes.adapter.getCount() == 2);
    }

    @Test
    public void actionSheetDeletesTheRouteFromDatabaseAndList() {
        RouteListFragment2 routes = list.mainFragment;
        View row = routes.adapter.getView(0, null, routes.listView);
        // The name comes from the adapter's own row 0, so the test does not rely on the list's
        // order.
        String name = ((MyRouteBean) routes.adapter.routes.get(0)).getRouteName();
        row.findViewById(R.id.ivOverflow).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(LongPressRouteListActivity.class.getName(), opened.getComponent().getClassName());

        LongPressRouteListActivity sheet = Robolectric.buildActivity(LongPressRouteListActivity.class, opened).setup().get();
        assertEquals(name, sheet.routeName);
        sheet.findViewById(R.id.llDelete).performClick();
        sheet.findViewById(R.id.btnConfirm).performClick();
        // Robolectric does not carry a finished activity's result back by itself; receiveResult
        // hands the sheet's result code and intent to the list, as the system would, before the
        // checks below.
        shadowOf(list).receiveResult(opened, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        idle();

        try (Cursor c = RouteDatabase.db.rawQuery("SELECT COUNT(*) FROM tRoute WHERE routeName = ?", new String[]{name})) {
            c.moveToFirst();
            // The three names saved in setup differ, so zero rows with this name means the chosen
            // route left the table.
            assertEquals(0, c.getInt(0));
        }
        assertEquals(2, routes.adapter.getCount());
    }

    /** Stores the imported route "Imported walk" and opens the list on its tab. */
    private static RouteListActivity openImportedTabWithOneRoute() {
        // Emptying the table leaves the new route as the only row, which the tests below open at
        // position 0.
        RouteDatabase.db.delete("tImportedRoute", null, null);
        ContentValues route = new ContentValues();
        route.put("routeName", "Imported walk");
        route.put("startTime", 1000L);
        route.put("endTime", 2000L);
        RouteDatabase.db.insert("tImportedRoute", null, route);
        RouteListActivity opened = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        ((androidx.viewpager2.widget.ViewPager2) opened.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        // Switches to page 1 without animation; idling runs the queued page change before callers
        // use routeFragment.
        idle();
        return opened;
    }

    @Test
    public void longPressOnAnImportedRouteOpensItsActionSheet() {
        RouteListActivity opened = openImportedTabWithOneRoute();
        ImportedRouteListFragment imported = opened.routeFragment;
        imported.routeListView.getOnItemLongClickListener().onItemLongClick(imported.routeListView, null, 0, 0);
        Intent sheet = shadowOf(opened).getNextStartedActivity();
        assertEquals(LongPressRouteListActivity.class.getName(), sheet.getComponent().getClassName());
        assertEquals("Imported walk", sheet.getStringExtra("com.privilia.android.myglocations.routeName"));
    }

    @Test
    public void editDialogOfAnImportedRouteOutlivesARotation() {
        RouteListActivity opened = openImportedTabWithOneRoute();
        opened.routeFragment.onItemClick(null, null, 0, 0);
        org.robolectric.android.controller.ActivityController<ImportedRouteDetailActivity> detail =
                Robolectric.buildActivity(ImportedRouteDetailActivity.class, shadowOf(opened).getNextStartedActivity()).setup();
        // A RoboMenuItem with miEdit plays the user's choice of Edit in the options menu.
        detail.get().onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.miEdit));
        idle();
        // recreate() destroys and rebuilds the activity as a rotation would, so the dialog must be
        // found again by its tag and still show the route name.
        detail.recreate();
        idle();
        EditSharedRouteDialogFragment edit = (EditSharedRouteDialogFragment)
                detail.get().getSupportFragmentManager().findFragmentByTag("EditImportedRoute");
        assertEquals("Imported walk", ((android.widget.EditText) edit.getDialog().findViewById(R.id.etRouteName)).getText().toString());
    }

    @Test
    public void statisticsAddTheRoutesUpByPeriod() {
        StatActivity2 stats = Robolectric.buildActivity(StatActivity2.class).setup().get();
        idle();
        // Only the two routes saved with 2001 pass; the ride was saved with 2002.
        stats.selectedRouteType = 2001;
        stats.selectPeriod(R.id.tvMonth);
        stats.refreshRoutes();
        assertEquals(1, stats.routeRows.size());
        HashMap<String, Object> march = stats.routeRows.get(0);
        // The two walks are a day apart, so with month selected they make the one row expected: 2
        // tracks, 4000 + 2000 = 6000 distance and 3600000 + 1800000 = 5400000 duration.
        assertEquals(2, march.get("tracks"));
        assertEquals(6000f, (Float) march.get("distance"), 0.01f);
        assertEquals(5400000L, march.get("duration"));
    }
}
