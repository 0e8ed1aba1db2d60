/*
 * Handles a tap in GroupRoutesFragment's list by converting the list position to a route index,
 * recording that route as the selection on the fragment and in MyApp, then either showing an
 * expiry snackbar or launching the share screen.
 */
package app.route.ui;

import android.view.View;
import android.widget.AdapterView;

import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.bean.SharedRouteBean;
import com.privilia.android.myglocations.routelist.GroupRoutesFragment;

import app.ui.AppUtils;

public final class RouteSelectListener implements AdapterView.OnItemClickListener {
    public final GroupRoutesFragment owner;

    public RouteSelectListener(GroupRoutesFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupRoutesFragment fragment = owner;
        // A tap on the row at lastClickedIndex is ignored entirely.
        if (position != fragment.lastClickedIndex) {
            // Shifts positions after lastClickedIndex down by one to index routes; with
            // lastClickedIndex 2, position 5 selects route 4 and position 1 stays 1, and a
            // negative index turns the shift off.
            if (fragment.lastClickedIndex >= 0 && position >= fragment.lastClickedIndex) {
                --position;
            }
            fragment.selectedRouteIndex = position;
            SharedRouteBean route = fragment.routeAdapter.routes.get(position);
            fragment.selectedRoute = route;
            MyApp.sharedRoute = route;
            // Marks the route starred when its srid is in starReviews.
            MyApp.isStarred = fragment.starReviews.contains(route.getSrid());
            if (AppUtils.isDeadlinePassed(fragment.activity)) {
                fragment.activity.showExpiredSnackbar();
            } else {
                fragment.shareLauncher.launch(fragment.photoIntent);
            }
        }
    }
}
