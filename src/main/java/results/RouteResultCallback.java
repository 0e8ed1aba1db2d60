package results;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.privilia.android.myglocations.routelist.ImportedRouteListFragment;

/**
 * The return from an imported route's detail screen. kind 2: ImportedRouteListFragment, whose
 * lists are reloaded when the route changed (result 20).
 */
public final class RouteResultCallback implements ActivityResultCallback<ActivityResult> {
    public final int kind;
    public final Object target;

    public RouteResultCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if (kind == 2 && result.getResultCode() == 20) {
            ((ImportedRouteListFragment) target).reloadLists();
        }
    }
}
