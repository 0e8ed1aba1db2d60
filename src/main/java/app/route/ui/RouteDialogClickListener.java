/*
 * Handles a choice from a dialog whose meaning depends on the mode passed in. Mode 0 sets the
 * route type on a RouteListFragment and reloads its list, mode 1 deletes the selected imported
 * markers, and any other mode sets the route type on a RouteListFragment2. The stored fragment
 * must be of the class its mode expects, or the cast fails.
 */
package app.route.ui;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.privilia.android.myglocations.bean.MarkerBean;
import com.privilia.android.myglocations.routelist.ImportedRouteListFragment;
import com.privilia.android.myglocations.routelist.RouteListFragment;
import com.privilia.android.myglocations.routelist.RouteListFragment2;

import java.util.Iterator;

import app.ui.AppUtils;
import app.ui.RouteDatabase;

public final class RouteDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Picks the branch in onClick and so decides which fragment class the stored fragment is cast
     * to.
     */
    public final int mode;
    public final Fragment fragment;

    public RouteDialogClickListener(int mode, Fragment fragment) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                RouteListFragment f = (RouteListFragment) fragment;
                // Maps the clicked item index to a type id by adding 2001, so the first item gives
                // 2001; the same index picks the label from routeTypeNames.
                f.selectedTypeIndex = which + 2001;
                f.typeRoutesView.setText(f.routeTypeNames[which]);
                // The type id is saved as the selected-type preference before the list is reloaded
                // with it.
                AppUtils.putIntPref(f.selectedTypeIndex, f.activity, "PREF_TYPE_OF_SELECTED_ROUTE");
                f.loadRoutes(f.currentTab, f.selectedTypeIndex);
                break;
            }
            case 1: {
                ImportedRouteListFragment f = (ImportedRouteListFragment) fragment;
                // Removing through the iterator lets markers shrink during the walk without a
                // ConcurrentModificationException.
                Iterator<MarkerBean> iterator = f.markers.iterator();
                while (iterator.hasNext()) {
                    MarkerBean marker = iterator.next();
                    if (marker.getSelected()) {
                        // Deletes the database row by the marker id first, then drops the marker
                        // from both the full and the displayed lists.
                        RouteDatabase.db.delete("tImportedMarker", " _id = " + marker.getMid(), null);
                        iterator.remove();
                        f.displayedMarkers.remove(marker);
                    }
                }
                // Refreshes the adapter once after the loop, whether or not any marker was
                // selected.
                f.markerAdapter.notifyDataSetChanged();
                break;
            }
            // Same steps as mode 0 for RouteListFragment2, reloading with its filterMode instead
            // of a tab.
            default: {
                RouteListFragment2 f = (RouteListFragment2) fragment;
                f.selectedType = which + 2001;
                f.typeRoutesView.setText(f.routeTypeNames[which]);
                AppUtils.putIntPref(f.selectedType, f.activity, "PREF_TYPE_OF_SELECTED_ROUTE");
                f.loadRoutes(f.filterMode, f.selectedType);
                break;
            }
        }
    }
}
