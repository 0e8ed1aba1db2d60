/*
 * Handles a tap on a shared route in RouteListFragment: it records the route as the selection on
 * the fragment and in MyApp's static fields, then either shows an expiry snackbar or launches the
 * fragment's photo intent.
 */
package app.route.ui;

import android.view.View;
import android.widget.AdapterView;

import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.bean.SharedRouteBean;
import com.privilia.android.myglocations.routelist.RouteListFragment;

import app.ui.AppUtils;

public final class RouteItemClickListener implements AdapterView.OnItemClickListener {
    public final RouteListFragment adapter;

    public RouteItemClickListener(RouteListFragment adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.selectedPosition = position;
        // The position indexes the adapter's current routes list directly.
        SharedRouteBean sharedRoute = adapter.adapter.routes.get(position);
        adapter.selectedRoute = sharedRoute;
        MyApp.sharedRoute = sharedRoute;
        // Marks the route starred when its srid is in the fragment's groups collection.
        MyApp.isStarred = adapter.groups.contains(sharedRoute.getSrid());
        // When the deadline check reports expiry, nothing is launched, but the selection has
        // already been stored.
        if (AppUtils.isDeadlinePassed(adapter.activity)) {
            adapter.activity.showExpiredSnackbar();
        } else {
            adapter.photoLauncher.launch(adapter.photoIntent);
        }
    }
}
