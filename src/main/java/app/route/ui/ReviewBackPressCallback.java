/*
 * Handles back navigation in RouteReviewActivity by logging the press and then finishing with
 * RESULT_OK (-1). It is enabled from construction, so it takes over the default back behaviour.
 */
package app.route.ui;

import android.util.Log;

import com.privilia.android.myglocations.routelist.RouteReviewActivity;

/**
 * Handles route-review back navigation from AndroidX activity callbacks.
 */
public final class ReviewBackPressCallback extends androidx.activity.OnBackPressedCallback {
    public ReviewBackPressCallback(RouteReviewActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        Log.d("MyGLocations", "SPA: back pressed---");
        activity.setResult(-1);
        activity.finish();
    }
    public final RouteReviewActivity activity;
}
