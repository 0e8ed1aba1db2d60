/*
 * Serves both as an activity-result callback and as a ComponentRegistrarProcessor.
 * processRegistrar hands back the registrar's component list. onActivityResult casts the result in
 * the branch chosen by kind (0, 1, 2 or any other) and reads one constant into a local; nothing
 * else happens.
 */
package app.ui;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.firebase.components.ComponentRegistrarProcessor;
import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.routelist.GroupRoutesFragment;
import com.privilia.android.myglocations.routelist.RouteListFragment;
import com.privilia.android.myglocations.routelist.RoutePhotoActivity2;
import com.google.firebase.components.ComponentRegistrar;

import java.util.List;

public final class RequestResultHandler implements ActivityResultCallback, ComponentRegistrarProcessor {
    public final int kind;

    public RequestResultHandler(int kind0) {
        kind = kind0;
    }

    @Override
    public List processRegistrar(ComponentRegistrar componentRegistrar) {
        // Returns getComponents' list as it is, without filtering or wrapping it.
        return componentRegistrar.getComponents();
    }

    @Override
    public final void onActivityResult(Object o) {
        switch (kind) {
            case 0: {
                // Each branch casts o, so a value that is not an ActivityResult throws
                // ClassCastException.
                ActivityResult it = (ActivityResult) o;
                int downloadRequestCode = MainActivity.REQUEST_EXPORT_MARKERS;
                break;
            }
            case 1: {
                ActivityResult it = (ActivityResult) o;
                int i = RouteListFragment.NO_FLAG;
                break;
            }
            case 2: {
                ActivityResult it = (ActivityResult) o;
                int i = GroupRoutesFragment.DEFAULT_INDEX;
                break;
            }
            default: {
                ActivityResult it = (ActivityResult) o;
                int i = RoutePhotoActivity2.defaultCode;
                break;
            }
        }
    }
}
