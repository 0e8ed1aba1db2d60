package photo;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.privilia.android.myglocations.routelist.RouteListFragment2;

/**
 * The return from a recorded route's detail screen. kind 2: RouteListFragment2, whose list is
 * reloaded when the route changed (result 20).
 */
public final class PhotoResultHandler implements ActivityResultCallback<ActivityResult> {
    public final int kind;
    public final Object target;

    public PhotoResultHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if (kind == 2 && result.getResultCode() == 20) {
            RouteListFragment2 fragment = (RouteListFragment2) target;
            fragment.loadRoutes(fragment.filterMode, fragment.selectedType);
        }
    }
}
