/*
 * Handles back navigation in SelectPhotosActivity by logging the press and finishing with
 * RESULT_OK (-1). It is enabled from construction, so it replaces the default back behaviour.
 */
package app.route.ui;

import android.util.Log;

import com.privilia.android.myglocations.routelist.SelectPhotosActivity;

/**
 * Handles select-photo back navigation from AndroidX activity callbacks.
 */
public final class SelectPhotosBackPressCallback extends androidx.activity.OnBackPressedCallback {
    public SelectPhotosBackPressCallback(SelectPhotosActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        android.util.Log.d("MyGLocations", "SPA: back pressed---");
        activity.setResult(-1);
        activity.finish();
    }
    public final SelectPhotosActivity activity;
}
