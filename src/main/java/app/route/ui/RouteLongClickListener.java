/*
 * Opens an action screen for a long-pressed shared route. It records the route as the fragment's
 * and MyApp's selection, loads the route's points from the database, and fills the fragment's
 * long-press intent with the action, allowed action set, route name, share time and an ownership
 * flag before launching it.
 */
package app.route.ui;

import android.view.View;
import android.widget.AdapterView;

import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.bean.SharedRouteBean;
import com.privilia.android.myglocations.routelist.RouteListFragment;

public final class RouteLongClickListener implements AdapterView.OnItemLongClickListener {
    public final RouteListFragment adapter;

    public RouteLongClickListener(RouteListFragment adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        RouteListFragment fragment = adapter;
        // The analytics event is logged before any selection state changes.
        fragment.activity.logEvent("LongClickAllTracksList");
        fragment.selectedPosition = position;
        SharedRouteBean route = fragment.adapter.routes.get(position);
        fragment.selectedRoute = route;
        MyApp.sharedRoute = route;
        // Loads the stored points by srid and attaches them to the selected route.
        String points = fragment.routeDb.getSharedRoutePoints(route.getSrid());
        fragment.selectedRoute.setPoints(points);
        fragment.longPressIntent.putExtra("com.privilia.android.myglocations.intentExtraName_action", "ACTION_LONGPRESS_ROUTELIST");
        // Offers the follow action only when points exist: a non-empty string gives
        // shareAndFollowAndDelete, an empty one shareAndDelete.
        fragment.longPressIntent.putExtra("com.privilia.android.myglocations.intentExtraName_action_type",
                (points.length() > 0) ? "shareAndFollowAndDelete" : "shareAndDelete");
        fragment.longPressIntent.putExtra("com.privilia.android.myglocations.routeName", fragment.selectedRoute.getRouteName());
        fragment.longPressIntent.putExtra("com.privilia.android.myglocations.shareTime", fragment.selectedRoute.getShareTime());
        // Routes in this list are always flagged as not the user's own.
        fragment.longPressIntent.putExtra("com.privilia.android.myglocations.isMyOwnRoute", false);
        fragment.longPressLauncher.launch(fragment.longPressIntent);
        // Returning true consumes the long press, so no normal item click follows it.
        return true;
    }
}
