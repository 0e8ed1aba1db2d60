/*
 * Combines three callbacks over one untyped target, cast per callback. A polyline tap on the main
 * map shows the line's tag in a snackbar, tab setup labels the route list tabs, and a successful
 * task yielding a folder id stores that id on the exporter and starts writing the file. The target
 * must be of the class the called method expects.
 */
package app.ui;

import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.GoogleMap;
import android.os.RemoteException;
import android.util.Log;

import app.sync.RouteExporter;
import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.routelist.RouteListActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public final class MapTabFolderCallback implements GoogleMap.OnPolylineClickListener, com.google.android.gms.tasks.OnSuccessListener, TabLayoutMediator.TabConfigurationStrategy {

    private final Object target;

    public MapTabFolderCallback(Object target) {
        this.target = target;
    }

    @Override
    public final void onPolylineClick(Polyline polyline) {
        MainActivity thisActivity = (MainActivity) target;

        Log.d("MyGLocations", "onPolylineClick---");
        Object tag = polyline.getTag();
        if (tag != null) {
            // Tags must be Strings; a polyline with no tag is ignored.
            String color = (String) tag;
            Log.d("MyGLocations", "onPolylineClick: " + color);
            thisActivity.showSnackbar(color);
        }
    }

    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int position) {
        RouteListActivity thisActivity = (RouteListActivity) target;
        int resId = R.string.tab_my_routes;
        switch (position) {
            case 0:
                resId = R.string.tab_my_routes;
                tab.setText(thisActivity.getString(resId).toUpperCase());
                break;
            case 1:
                resId = R.string.tab_imported_routes;
                tab.setText(thisActivity.getString(resId).toUpperCase());
                break;
            // Positions 2 and 3, like any other position past 1, get no text from this strategy.
            case 2:
                break;
            case 3:
                break;
        }
    }

    @Override
    public final void onSuccess(Object o) {
        RouteExporter thisObj = (RouteExporter) target;

        String folderId = (String) o;
        // The id is stored before the null check, so a null result also replaces any earlier
        // folderRefId; writeFile only runs with a non-null id.
        thisObj.folderRefId = folderId;
        if (folderId != null) {
            Log.d("MyGLocations", "MyTracksFolder:" + folderId);
            thisObj.writeFile();
        } else {
            Log.e("MyGLocations", "Couldn't create folder-.");
        }
    }
}
