/*
 * Handles results returned to the imported route list by its route action screen, dispatching on
 * the result code to delete, share or export the fragment's selected route. Result codes other
 * than 3, 5 and 8 are ignored.
 */
package app.route.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.routelist.ImportedRouteListFragment;
import com.privilia.android.myglocations.routelist.RouteShareActivity;

final public class RouteListResultCallback implements ActivityResultCallback {
    public final ImportedRouteListFragment activity;

    public RouteListResultCallback(ImportedRouteListFragment activity) {
        this.activity = activity;
    }

    @Override
    final public void onActivityResult(Object result) {
        ActivityResult activityResult=(ActivityResult)result;

        int resultCode= activityResult.getResultCode();
        Intent data= activityResult.getData();
        Bundle bundle = null;
        if (data != null) {
            bundle = data.getExtras();
        }
        switch (resultCode) {
            case 3:
                //delete
                int deleteResult = activity.routeRepository.deleteImportedRoute(activity.selectedRoute.getLid());
                if (deleteResult > 0) {
                    String routeName = activity.selectedRoute.getRouteName();
                    activity.activity.showSnackbarText(activity.getString(R.string.message_route_deleted, routeName));
                    Log.d("MyGLocations", "route(" + routeName + ") is deleted, ");
                    //refresh lists
                    activity.reloadLists();
                }
                break;
            case 5:
                //share
                if (activity.selectedRoute != null) {
                    Intent intent = new Intent(activity.activity, RouteShareActivity.class);
                    // The share screen receives the route's sid under the routeSrid key.
                    intent.putExtra("com.privilia.android.myglocations.routeSrid", activity.selectedRoute.getSid());

                    activity.startActivity(intent);
                }
                break;
            case 8:
                //export
                if (activity.selectedRoute != null) {
                    // Export needs a result intent with extras, because bundle stays null when no
                    // data came back and both keys are read from it.
                    activity.exportType = bundle.getString("com.privilia.android.myglocations.exportType");
                    String exportTo = bundle.getString("com.privilia.android.myglocations.exportTo");

                    Log.d("MyGLocations", "export type:" + activity.exportType+ ", to:" + exportTo);
                    // Only the PHONE destination opens the file picker, with a name built from the
                    // export type; any other destination is just logged, and a missing exportTo
                    // throws here.
                    if (exportTo.equals("PHONE")) {
                        activity.launchExportPicker(activity.buildExportFileName(activity.exportType));
                    }
                }
                break;
        }
    }
}
