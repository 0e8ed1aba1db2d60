/*
 * Routes callbacks to one of several screens, picked by an integer kind fixed at construction,
 * with the receiver held as an untyped target that each branch casts. As a Task success listener
 * it passes a signed-in account to a RouteExporter target so the Drive folder lookup can begin. As
 * an activity-result callback, kinds 1 and 2 act on the result of a route dialog from the route
 * list or a group's routes, and kind 3 does so for the second route list. Every other kind writes
 * a picked document Uri in the chosen export format. Kind and target class must agree, or the cast
 * throws ClassCastException.
 */
package app.sync;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.activity.result.ActivityResult;

import csv.CsvExporter;
import util.FileNameUtil;
import app.gpx.GpxExporter;
import app.kml.KmlWriter2;
import app.kmz.KmzWriter;
import app.ui.RouteDatabase;

import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.routelist.GroupRoutesFragment;
import com.privilia.android.myglocations.routelist.RouteListFragment;
import com.privilia.android.myglocations.routelist.RouteListFragment2;
import com.privilia.android.myglocations.routelist.RoutePhotoActivity2;
import com.privilia.android.myglocations.routelist.RouteShareActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class ActivityResultHandler implements com.google.android.gms.tasks.OnSuccessListener, androidx.activity.result.ActivityResultCallback {
    /**
     * Chooses the branch in onActivityResult: 1, 2 and 3 have their own cases, and any other
     * value, 0 included, falls to the export case.
     */
    public final int kind;
    /**
     * Receiver of the callback. Its runtime class must be what the branch for kind casts it to,
     * and RouteExporter when used through onSuccess.
     */
    public final Object target;

    public ActivityResultHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The Task result must be a GoogleSignInAccount. It goes straight to queryDriveFolder, which
     * builds the Drive session and starts the folder lookup.
     */
    @Override
    public void onSuccess(Object account) {
        ((RouteExporter) target).queryDriveFolder((GoogleSignInAccount) account);
    }

    @Override
    public void onActivityResult(Object o) {
        switch (kind) {
            // Route list: result code 3 clears the route's group share by passing group id 0 and
            // reloads the list. Code 5 opens the share screen with the route's srid and name. Any
            // other code does nothing.
            case 1: {
                RouteListFragment fragment = (RouteListFragment) target;
                ActivityResult result = (ActivityResult) o;
                // Name and srid are read before the code is checked, so selectedRoute must be set
                // even when the result is ignored.
                String routeName = fragment.selectedRoute.getRouteName();
                long srid = fragment.selectedRoute.getSrid();
                int resultCode = result.getResultCode();
                if (resultCode != 3) {
                    if (resultCode == 5) {
                        Intent intent = new Intent(fragment.activity, RouteShareActivity.class);
                        intent.putExtra("com.privilia.android.myglocations.routeSrid", srid);
                        intent.putExtra("com.privilia.android.myglocations.routeName", routeName);
                        fragment.startActivity(intent);
                    }
                } else {
                    // A positive count of changed rows counts as success. Zero or less shows the
                    // not-deleted hint and leaves the list unchanged.
                    if (RouteDatabase.setRouteSharedToGroup(0L, srid) > 0) {
                        fragment.activity.showSnackbarText(fragment.getString(R.string.hint_route_deleted, routeName));
                        Log.d("MyGLocations", "route name:" + routeName + "," + srid + " is deleted!");
                        // A negative tab means no tab is current, so the all-routes tab is
                        // selected first. For example, currentTab -1 becomes 0 before loadRoutes
                        // runs.
                        if (fragment.currentTab < 0) {
                            fragment.selectTab(R.id.tvAllRoutes);
                            fragment.currentTab = 0;
                        }
                        fragment.loadRoutes(fragment.currentTab, fragment.selectedTypeIndex);
                    } else {
                        fragment.activity.showSnackbarText(fragment.getString(R.string.hint_route_not_deleted, routeName));
                        Log.d("MyGLocations", "route name:" + routeName + "," + srid + " is NOT deleted!");
                    }
                }
                return;
            }
            // Group routes: handles the same codes as kind 1, but passes the route's own sgid to
            // setRouteSharedToGroup and refreshes the group that is still selected.
            case 2: {
                GroupRoutesFragment fragment = (GroupRoutesFragment) target;
                ActivityResult result = (ActivityResult) o;
                String routeName = fragment.selectedRoute.getRouteName();
                long sgid = fragment.selectedRoute.getSgid();
                long srid = fragment.selectedRoute.getSrid();
                int resultCode = result.getResultCode();
                if (resultCode != 3) {
                    if (resultCode == 5) {
                        Intent intent = new Intent(fragment.activity, RouteShareActivity.class);
                        intent.putExtra("com.privilia.android.myglocations.routeSrid", srid);
                        intent.putExtra("com.privilia.android.myglocations.routeName", routeName);
                        fragment.startActivity(intent);
                    }
                } else {
                    if (RouteDatabase.setRouteSharedToGroup(sgid, srid) > 0) {
                        fragment.activity.showSnackbarText(fragment.getString(R.string.hint_route_deleted, routeName));
                        Log.d("MyGLocations", "route name:" + routeName + "," + srid + " is deleted!");
                        fragment.showGroupRoutes(fragment.selectedGroupId);
                    } else {
                        fragment.activity.showSnackbarText(fragment.getString(R.string.hint_route_not_deleted, routeName));
                        Log.d("MyGLocations", "route name:" + routeName + "," + srid + " is NOT deleted!");
                    }
                }
                return;
            }
            // Second route list: code 5 shares only when a route is selected, and sends getSid as
            // the route id. Code 3 deletes the route by its local id, then deletes the markers
            // between its start and end times.
            case 3: {
                RouteListFragment2 fragment = (RouteListFragment2) target;
                ActivityResult result = (ActivityResult) o;
                Log.d("MyGLocations", "MRLF:onActivityResult---longpressRoutelist");
                int resultCode = result.getResultCode();
                if (resultCode != 3) {
                    if (resultCode == 5 && fragment.selectedRoute != null) {
                        Intent intent = new Intent(fragment.activity, RouteShareActivity.class);
                        intent.putExtra("com.privilia.android.myglocations.routeSrid", fragment.selectedRoute.getSid());
                        intent.putExtra("com.privilia.android.myglocations.routeName", fragment.selectedRoute.getRouteName());
                        fragment.startActivity(intent);
                    }
                } else {
                    int routesDeleted = RouteDatabase.deleteRoute(fragment.selectedRoute.getLid());
                    long startTime = fragment.selectedRoute.getStartTime();
                    long endTime = fragment.selectedRoute.getEndTime();
                    // Markers are deleted whether or not the route row went; their count is only
                    // logged.
                    int markersDeleted = RouteDatabase.deleteMarkers(startTime, endTime);
                    // Only a deleted route brings the message and the reload with the fragment's
                    // current filter mode and type.
                    if (routesDeleted > 0) {
                        String routeName = fragment.selectedRoute.getRouteName();
                        fragment.activity.showSnackbarText(fragment.getString(R.string.message_route_deleted, routeName));
                        Log.d("MyGLocations", "route(" + routeName + ") is deleted, " + markersDeleted + " markers deleted.");
                        fragment.loadRoutes(fragment.filterMode, fragment.selectedType);
                    }
                }
                return;
            }
            // Export: nothing happens unless the result carries an Intent, that Intent has a Uri,
            // and the code is -1 (Activity.RESULT_OK).
            default: {
                RoutePhotoActivity2 activity = (RoutePhotoActivity2) target;
                ActivityResult result = (ActivityResult) o;
                Intent resultData = result.getData();
                if (resultData != null) {
                    Uri uri = resultData.getData();
                    int resultCode = result.getResultCode();
                    if (uri != null && resultCode == -1) {
                        // The display name found for the Uri is passed to the GPX, KML and CSV
                        // writers. The KMZ writer takes only the Uri.
                        String fileName = FileNameUtil.getFileName(activity.activity, uri);
                        Log.d("MyGLocations", "uri:" + uri);
                        // exportFormat is matched against the upper-case names GPX, KML, KMZ and
                        // CSV. Any other value writes nothing.
                        if ("GPX".equals(activity.exportFormat)) {
                            activity.logEvent("ExportGpxToLocal");
                            GpxExporter.exportToUri(activity, activity.routeDb, uri, fileName);
                        } else if ("KML".equals(activity.exportFormat)) {
                            activity.logEvent("ExportKmlToLocal");
                            // KML and CSV are written on this thread and closed right away. KMZ
                            // starts its own write task and is not closed here.
                            KmlWriter2 kmlWriter2 = new KmlWriter2(activity, activity.routeDb, uri, fileName);
                            kmlWriter2.writeDocument();
                            kmlWriter2.close();
                        } else if ("KMZ".equals(activity.exportFormat)) {
                            activity.logEvent("ExportKmzToLocal");
                            new KmzWriter(activity.activity, activity.routeDb, uri).startWriteTask();
                        } else if ("CSV".equals(activity.exportFormat)) {
                            activity.logEvent("ExportCsvToLocal");
                            CsvExporter writer = new CsvExporter(activity, activity.routeDb, uri, fileName);
                            writer.export();
                            writer.close();
                        }
                    }
                }
                return;
            }
        }
    }
}
