package app.ui;

import android.app.Activity;
import android.view.View;

/**
 * The marker dialog's "search location history here" row: the dialog closes with result 16,
 * which its caller answers by replaying the locations recorded around the marker.
 */
public final class ReplayClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        Activity activity = (Activity) view.getContext();
        activity.setResult(16);
        activity.finish();
    }
}
