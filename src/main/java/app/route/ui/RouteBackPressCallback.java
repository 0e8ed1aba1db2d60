/*
 * Handles the back press on the route detail screen. It sets a result code that tells the caller
 * whether the route changed, then closes the activity.
 */
package app.route.ui;

import android.app.Activity;
import android.util.Log;

import androidx.activity.OnBackPressedCallback;

import com.privilia.android.myglocations.routelist.MyRouteDetailActivity;

/**
 * 返回键回调：按路线是否修改设置结果并关闭页面
 **/
public final class RouteBackPressCallback extends OnBackPressedCallback {
    public final MyRouteDetailActivity activity;

    @Override
    public final void handleOnBackPressed() {
        Log.d("MyGLocations", "onBackPressed()");
        // The result is 20 when routeChanged is true and RESULT_OK otherwise, so the caller can
        // tell the two cases apart.
        activity.setResult(activity.routeChanged ? 20 : Activity.RESULT_OK);
        activity.finish();
    }

    public RouteBackPressCallback(MyRouteDetailActivity act) {
        // Created enabled, so it intercepts back presses as soon as it is registered.
        super(true);
        activity = act;
    }
}
