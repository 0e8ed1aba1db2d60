/*
 * Long-press handler for the group route list. It selects the pressed route, publishes it as the
 * app-wide shared route with its points loaded from the database, and launches the route action
 * screen. The actions offered depend on whether the route has stored points.
 */
package app.route.ui;

import android.view.View;
import android.widget.AdapterView;

import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.bean.SharedRouteBean;
import com.privilia.android.myglocations.routelist.GroupRoutesFragment;

final public class RouteLongClickListener2 implements AdapterView.OnItemLongClickListener {

    public final GroupRoutesFragment activity;

    public RouteLongClickListener2(GroupRoutesFragment activity) {
        this.activity = activity;
    }

    final public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        // A long press on the row at lastClickedIndex does nothing beyond consuming the event.
        if (position != activity.lastClickedIndex) {
            //positions after lastClickedIndex are shifted by one.
            if ((activity.lastClickedIndex >= 0) && (position >= activity.lastClickedIndex))
                position--;
            activity.selectedRouteIndex = position;
            activity.selectedRoute = activity.routeAdapter.routes.get(activity.selectedRouteIndex);

           MyApp.sharedRoute=activity.selectedRoute;

            //load the route's points into the selected route.
            String routePoints = activity.routeDb.getSharedRoutePoints(activity.selectedRoute.getSrid());
            activity.selectedRoute.setPoints(routePoints);

            // longPressIntent is reused, so each press overwrites the extras of the previous one.
            activity.longPressIntent.putExtra("com.privilia.android.myglocations.intentExtraName_action", "ACTION_LONGPRESS_ROUTELIST");
            activity.longPressIntent.putExtra("com.privilia.android.myglocations.intentExtraName_action_type",
                    (routePoints.length() > 0) ? "shareAndFollowAndDelete" : "shareAndDelete");
            activity.longPressIntent.putExtra("com.privilia.android.myglocations.routeName", activity.selectedRoute.getRouteName());
            activity.longPressIntent.putExtra("com.privilia.android.myglocations.shareTime", activity.selectedRoute.getShareTime());
            activity.longPressIntent.putExtra("com.privilia.android.myglocations.isMyOwnRoute", false);

            activity.routeActionLauncher.launch(activity.longPressIntent);
        }

        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
