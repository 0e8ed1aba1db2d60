/*
 * Keeps the main activity's marker list in step with the tMarker table and with the markers drawn
 * on the map. loadMarkers creates the list, the adapter and a fresh MarkerMaps, so it must run
 * before any method that uses markers, adapter or markerMaps. The static maps on MarkerMaps link
 * each map Marker to its database id and back, and the add and remove paths here update both
 * together. The selected index, id and bean are set by the overflow button or by saveMarker;
 * deleteSelectedMarker, updateSelectedMarker and getSelectedMapMarker then act on them.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.MarkerDialogActivity;
import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.bean.MarkerBean;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class MarkerListController {
    public final MainActivity activity;
    public MarkerListAdapter adapter;
    public ArrayList<MarkerBean> markers;
    public final RouteDatabase database;

    /**
     * Holds -1 until a marker is chosen through the overflow button or saved with saveMarker.
     */
    public int selectedIndex = -1;
    public long selectedMarkerId;
    public MarkerBean selectedMarker;

    /**
     * One Intent is reused for every overflow click, so each launch overwrites all four extras.
     */
    public final Intent markerDialogIntent;

    public final LinearLayout markerListLayout;
    public final ListView markerListView;
    public final TextView hintView;

    public final View.OnClickListener overflowListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row position comes from the ImageView's tag, which must hold an Integer.
                    final int position = (Integer) ((ImageView) v).getTag();
                    if (markers == null || markers.size() < 1) {
                        return;
                    }
                    // Once the deadline has passed, the dialog is not opened and the selection is
                    // left unchanged.
                    if (AppUtils.isDeadlinePassed(activity)) {
                        activity.showExpiredHint();
                        return;
                    }
                    // The selection is recorded before the launch, so later calls such as
                    // deleteSelectedMarker and updateSelectedMarker act on this row.
                    selectedIndex = position;
                    selectedMarker = (MarkerBean) markers.get(position);
                    selectedMarkerId = selectedMarker.getMid();
                    markerDialogIntent.putExtra("com.example.android.myglocations.intentExtraName_action", "ACTION_CLICK_INFOWINDOW");
                    markerDialogIntent.putExtra("com.example.android.myglocations.intentExtraName_markerType", "MARKER_TYPE_OVERFLOW");
                    markerDialogIntent.putExtra("com.example.android.myglocations.intentExtraName_markerName", selectedMarker.getTitle());
                    markerDialogIntent.putExtra("com.example.android.myglocations.intentExtraName_markerColorId", selectedMarker.getColor());
                    activity.settingsLauncher.launch(markerDialogIntent);
                }
            };

    public MarkerMaps markerMaps;
    /**
     * Passed to MarkerListAdapter in loadMarkers. It first saves the selected flag to the
     * database. When the flag is set, it also adds the marker to the map and registers it in both
     * lookup maps; when cleared, it takes the marker off the map.
     */
    public final MarkerChangeListener checkListener =
            new MarkerListController.MarkerChangeListener() {
                @Override
                public void onMarkerChecked(long markerId, MarkerBean markerBean, boolean checked) {
                    database.setMarkerSelected(checked, markerId);
                    if (checked) {
                        Marker marker = activity.addMarkerToMap(markerBean);
                        // addMarkerToMap may return null; nothing is registered then, so later
                        // lookups for this id find no map marker.
                        if (marker != null) {
                            MarkerMaps.markerIds.put(marker, markerId);
                            MarkerMaps.markerObjects.put(markerId, marker);
                        }
                    } else {
                        removeMapMarker(markerId);
                    }
                }
            };

    public MarkerListController(MainActivity a) {
        this.activity = a;
        this.database = MyApp.database;

        this.markerListLayout = (LinearLayout) a.findViewById(R.id.llMarkerList);
        this.markerListView = (ListView) a.findViewById(R.id.lvMarkerList);
        this.hintView = (TextView) a.findViewById(R.id.tvHintOfNothing);

        this.markerDialogIntent = new Intent(a, MarkerDialogActivity.class);
    }

    /**
     * Deletes the database row, then the list item, then the map marker. The guard checks only
     * that the index is below the list size. For example, with 3 markers and selectedIndex 3
     * nothing is deleted and the restart message is shown.
     */
    public void deleteSelectedMarker() {
        if (selectedIndex < markers.size()) {
            // The id is built straight into the where clause, and no selection arguments are
            // passed.
            RouteDatabase.db.delete("tMarker", " _id=" + selectedMarkerId, null);
            markers.remove(selectedIndex);
            adapter.notifyDataSetChanged();
            // When the last marker goes, the list layout is hidden and the empty-list hint is
            // shown.
            if (markers.size() < 1) {
                hintView.setVisibility(View.VISIBLE);
                markerListLayout.setVisibility(View.GONE);
            }
            removeMapMarker(selectedMarkerId);
        } else {
            activity.showSnackbar("Error of marker list, exit the app and restart. ");
        }
    }

    /**
     * The bean is changed in place before notifyDataSetChanged, so the row shows the new name and
     * colour before the database update runs; the update result is only logged.
     */
    public void updateSelectedMarker(String markerName, int markerColor) {
        selectedMarker.setColor(markerColor);
        selectedMarker.setTitle(markerName);
        adapter.notifyDataSetChanged();
        int result = database.updateMarker(selectedMarkerId, markerColor, markerName);
        Log.d("MyGLocations", "The marker is renamed:" + markerName + ", result:" + result);
    }

    public Marker getSelectedMapMarker() {
        // Returns null when the selected id has no marker on the map, for example when the marker
        // is not checked.
        return markerMaps.markerObjects.get(selectedMarkerId);
    }

    /**
     * Does nothing when the id has no map marker. Otherwise it removes the marker from the map,
     * then drops it from both lookup maps.
     */
    public void removeMapMarker(long markerId) {
        Marker mapMarker = markerMaps.markerObjects.get(markerId);
        if (mapMarker != null) {
            mapMarker.remove();
            HashMap<Marker, Long> ids = MarkerMaps.markerIds;
            if (ids != null) {
                ids.remove(mapMarker);
            }
            HashMap<Long, Marker> objects = MarkerMaps.markerObjects;
            if (objects != null) {
                objects.remove(Long.valueOf(markerId));
            }
        }
    }

    /**
     * A new MarkerMaps is created on every call. When the database is missing or closed, markers
     * and the adapter keep their previous values, which are null on a first call.
     */
    public void loadMarkers(int maxRecords) {
        markerMaps = new MarkerMaps();
        if (database != null && database.isDatabaseOpen()) {
            markers = database.loadMarkers(maxRecords, 0, System.currentTimeMillis());
            adapter = new MarkerListAdapter(activity, markers, overflowListener, checkListener);
            markerListView.setAdapter(adapter);
            hintView.setVisibility(markers.size() < 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Inserts a row with selected set to 1. SQLiteDatabase.insert returns -1 on failure, and only
     * the error is logged then. On success, the new bean becomes the selection at index 0, is
     * placed at the top of the list, and the map marker is registered under its new id.
     */
    public void saveMarker(Marker marker, String markerName, int colorId, long makeTime) {
        LatLng latLng = marker.getPosition();
        ContentValues values = new ContentValues();
        values.put("lat", Double.valueOf(latLng.latitude));
        values.put("lng", Double.valueOf(latLng.longitude));
        values.put("color", Integer.valueOf(colorId));
        values.put("make_time", Long.valueOf(makeTime));
        values.put("marker_desc", markerName);
        values.put("selected", Integer.valueOf(1));
        // "_id" is passed as the null-column hack that insert requires when the values are empty.
        long markerId = RouteDatabase.db.insert("tMarker", "_id", values);
        if (markerId == -1) {
            Log.e("MyGLocations", "ERROR in saving marker.");
        } else {
            selectedMarkerId = markerId;
            selectedMarker = new MarkerBean(
                    markerId, latLng.latitude, latLng.longitude, markerName, "", colorId, makeTime, true);
            selectedIndex = 0;
            markers.add(0, selectedMarker);
            adapter.notifyDataSetChanged();
            hintView.setVisibility(View.GONE);
            markerListLayout.setVisibility(View.VISIBLE);
            MarkerMaps.markerIds.put(marker, markerId);
            MarkerMaps.markerObjects.put(markerId, marker);

            Log.d("MyGLocations", "one marker saved:" + markerName);
        }
    }

    /**
     * A marker missing from markerIds yields -1 and returns before anything changes. Otherwise the
     * first bean with that id leaves the list, both lookup maps drop the entry, and the database
     * row is deleted.
     */
    public void removeMarker(Marker marker) {
        long markerId;
        if (MarkerMaps.markerIds.get(marker) == null) {
            markerId = -1;
        } else {
            markerId = MarkerMaps.markerIds.get(marker);
        }
        if (markerId == -1) {
            return;
        }
        MarkerBean foundBean = null;
        for (Iterator i = markers.iterator(); i.hasNext();) {
            MarkerBean markerBean = (MarkerBean) i.next();
            if (markerBean.getMid() == markerId) {
                foundBean = markerBean;
                break;
            }
        }
        if (foundBean != null) {
            markers.remove(foundBean);
            adapter.notifyDataSetChanged();
        }
        // This runs even when no bean matched, so an already empty list still gets the hint shown.
        if (markers.size() < 1) {
            hintView.setVisibility(View.VISIBLE);
            markerListLayout.setVisibility(View.GONE);
        }

        HashMap<Marker, Long> ids = MarkerMaps.markerIds;
        if (ids != null) {
            ids.remove(marker);
        }
        HashMap<Long, Marker> objects = MarkerMaps.markerObjects;
        if (objects != null) {
            objects.remove(Long.valueOf(markerId));
        }

        int deleted = RouteDatabase.db.delete("tMarker", " _id=" + markerId, null);
        Log.d("MyGLocations", "===marker deleted:" + deleted);
    }

    /**
     * Uses the same lookup as removeMarker. Only the first bean with a matching id is updated, and
     * the database update runs even when no bean in the list matched.
     */
    public void renameMarker(Marker marker, String markerName, int colorId) {
        long markerId;
        if (MarkerMaps.markerIds.get(marker) == null) {
            markerId = -1;
        } else {
            markerId = MarkerMaps.markerIds.get(marker);
        }
        if (markerId == -1) {
            return;
        }
        for (Iterator i = markers.iterator(); i.hasNext();) {
            MarkerBean markerBean = (MarkerBean) i.next();
            if (markerBean.getMid() == markerId) {
                markerBean.setColor(colorId);
                markerBean.setTitle(markerName);
                adapter.notifyDataSetChanged();
                break;
            }
        }
        int result = database.updateMarker(markerId, colorId, markerName);
        Log.d("MyGLocations", "The marker is renamed:" + markerName + ", result:" + result);
    }

    /**
     * Counts beans whose selected flag is set; an empty list gives 0, and markers must have been
     * loaded first.
     */
    public int countSelected() {
        int count = 0;
        for (Iterator i = markers.iterator(); i.hasNext();) {
            MarkerBean markerBean = (MarkerBean) i.next();
            if (markerBean.getSelected()) {
                ++count;
            }
        }
        return count;
    }

    public interface MarkerChangeListener {

        void onMarkerChecked(long markderId, MarkerBean markderBean, boolean newValue);
    }
}
