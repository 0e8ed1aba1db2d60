package app.ui;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.routelist.EditSharedRouteDialogFragment;
import com.privilia.android.myglocations.routelist.RoutePhotoActivity32;

/**
 * Result callback chosen by kind. kind 2: the colour picked for a shared route being edited
 * (EditSharedRouteDialogFragment); kind 4: back from the reviews of a shared route
 * (RoutePhotoActivity32). Other kinds take no action on the result.
 */
public final class ActivityResultHandler implements ActivityResultCallback<ActivityResult> {
    public final int kind;
    public final Object target;

    public ActivityResultHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if (kind == 2 && result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            EditSharedRouteDialogFragment fragment = (EditSharedRouteDialogFragment) target;
            Intent data = result.getData();
            fragment.routeColor = data.getIntExtra("com.privilia.android.myglocations.routeColor", fragment.routeColor);
            fragment.routeColorEdit.setText(fragment.getString(R.string.route_color_text,
                    Integer.toHexString(fragment.routeColor).toUpperCase()));
            fragment.updateColorPreview(fragment.routeColor);
        } else if (kind == 4) {
            // Back from the reviews of a shared route; a review count of zero leaves the label.
            RoutePhotoActivity32 activity = (RoutePhotoActivity32) target;
            if (activity.routeBean.getReviews() != 0) {
                activity.tvReviews.setText(String.valueOf(activity.routeBean.getReviews()));
            }
        }
    }
}
