/*
 * Handles back navigation for RoutePhotoActivity32 by finishing it with RESULT_OK (-1). The
 * callback is enabled from construction, so it replaces the default back behaviour.
 */
package app.route.ui;

import com.privilia.android.myglocations.routelist.RoutePhotoActivity32;

public final class PhotoBackPressCallback2 extends androidx.activity.OnBackPressedCallback {
    public PhotoBackPressCallback2(RoutePhotoActivity32 activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        activity.setResult(-1);
        activity.finish();
    }
    public final RoutePhotoActivity32 activity;
}
