/*
 * Serves two detail screens. As an activity-result callback it must hold an imported-route detail
 * screen, and as a map click listener a route detail screen, because each method casts the held
 * activity to its own type and throws ClassCastException otherwise. Result handling marks the
 * configuration changed and, for result code 3, deletes the imported route and closes the screen.
 */
package app.route.ui;

import com.google.android.gms.maps.GoogleMap;
import android.content.Intent;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.routelist.ImportedRouteDetailActivity;
import com.privilia.android.myglocations.routelist.MyRouteDetailActivity;
import com.google.android.gms.maps.model.LatLng;

final public class RouteDetailCallback implements ActivityResultCallback, GoogleMap.OnMapClickListener {

    public final AppCompatActivity activity;

    public RouteDetailCallback(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    final public void onActivityResult(Object result) {
        ImportedRouteDetailActivity importedRouteDetailActivity=(ImportedRouteDetailActivity)activity;
        ActivityResult activityResult=(ActivityResult)result;

        Intent extraIntent=activityResult.getData();
        if (extraIntent != null) {
            extraIntent.getExtras();
        }

        // Set for every returned result, whatever its code, before the delete check.
        importedRouteDetailActivity.configChanged = true;

        //delete
        if (activityResult.getResultCode() == 3) {
            // A positive count means rows were deleted; only then are the snackbar, log and
            // app-wide imported-routes flag updated.
            int deleteResult = importedRouteDetailActivity.routeDao.deleteImportedRoute(importedRouteDetailActivity.routeLid);
            if (deleteResult > 0) {
                importedRouteDetailActivity.showSnackbar(importedRouteDetailActivity.getString(R.string.hint_route_deleted) + importedRouteDetailActivity.routeName);
                Log.d("MyGLocations", "route(" + importedRouteDetailActivity.routeName + ") is deleted,  ");
                MyApp.importedRoutesChanged = true;
            }
            // Result 20 and finish happen even when nothing was deleted, so the caller receives
            // code 20 after any delete request.
            importedRouteDetailActivity.setResult(20);
            importedRouteDetailActivity.finish();
        }
    }

    @Override
    final public void onMapClick(LatLng point) {
        MyRouteDetailActivity myRouteDetailActivity=(MyRouteDetailActivity)activity;
        if (myRouteDetailActivity.replayAnimator!=null) {
            //a click on the map clears it.
            myRouteDetailActivity.replayAnimator.hideInfoWindow();
            // Cleared after hideInfoWindow(), so later map clicks find no animator and do nothing.
            myRouteDetailActivity.replayAnimator=null;
        }
    }
}
