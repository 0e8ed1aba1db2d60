/*
 * Handles the system back press on the route list screen by writing a debug log line and finishing
 * the activity.
 */
package app.route.ui;

import android.util.Log;

import androidx.activity.OnBackPressedCallback;

import com.privilia.android.myglocations.routelist.RouteListActivity;

public final class BackPressCallback extends OnBackPressedCallback {
    public final RouteListActivity activity;

    public BackPressCallback(RouteListActivity activity) {
        // Passing true registers the callback as enabled, so it takes back presses as soon as it
        // is added to a dispatcher.
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        Log.d("MyGLocations", "RLA: onBackPressed-----");
        activity.finish();
    }
}
