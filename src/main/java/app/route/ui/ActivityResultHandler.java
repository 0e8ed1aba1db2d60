/*
 * Receives an activity result through the AndroidX result callback and discards it, so the launch
 * has no follow-up effect.
 */
package app.route.ui;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class ActivityResultHandler implements ActivityResultCallback<ActivityResult> {
    @Override
    public final void onActivityResult(ActivityResult result) {
        // The result is ignored.
    }
}
