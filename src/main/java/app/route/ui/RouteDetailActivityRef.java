/*
 * Holds a MyRouteDetailActivity in a final field and has no behaviour of its own.
 */
package app.route.ui;

import com.google.android.gms.maps.GoogleMap;
import com.privilia.android.myglocations.routelist.MyRouteDetailActivity;

/**
 * 回调接口实现，持有路线详情页面的引用
 */
public final class RouteDetailActivityRef {
    public final MyRouteDetailActivity activity;

    public RouteDetailActivityRef(MyRouteDetailActivity act) {
        activity = act;
    }
}
