/*
 * Serves four callbacks, each casting target to a different owner, so only the callback that
 * matches the object passed in may be used. A picked-file result starts a restore on a
 * BackupActivity. A finished export deletes the exporter's temporary file and reports completion.
 * A color change restyles a RouteStyleFragment's line. An info-window click on MainActivity
 * selects the matching listed marker and launches the marker dialog with that marker's details.
 */
package app.ui;

import com.google.android.gms.maps.GoogleMap;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import androidx.activity.result.ActivityResult;

import com.privilia.android.myglocations.BackupActivity;
import com.privilia.android.myglocations.MainActivity;
import com.larswerkman.holocolorpicker.ColorPicker;

import java.io.File;

import app.sync.RouteExporter;
import com.google.android.gms.tasks.OnSuccessListener;

public final class BackupEventListener implements androidx.activity.result.ActivityResultCallback, GoogleMap.OnInfoWindowClickListener, ColorPicker.OnColorChangedListener, com.google.android.gms.tasks.OnSuccessListener {
    public final Object target;

    public BackupEventListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onActivityResult(Object obj) {
        BackupActivity activity = (BackupActivity) target;
        ActivityResult activityResult = (ActivityResult) obj;
        Intent intent = activityResult.getData();
        int resultCode = activityResult.getResultCode();
        // -1 is Activity.RESULT_OK; a cancelled pick or one with no data starts nothing.
        if (intent != null && resultCode == -1) {
            activity.restoreUri = intent.getData();
            // RestoreTask is an inner class created on this activity and runs after restoreUri has
            // been set on the line above, so these two lines must stay in this order.
            activity.new RestoreTask().execute(new Integer[]{0});
        }
    }


    @Override
    public final void onSuccess(Object obj) {
        RouteExporter exporter = (RouteExporter) target;
        String result = (String) obj;
        // The path is the directory and file name joined as they are, so directoryPath must end
        // with a separator for the right file to be deleted.
        if (new File(exporter.directoryPath + exporter.fileName).delete()) {
            Log.d("MyGLocations", "temp file deleted---");
        } else {
            Log.e("MyGLocations", "temp file can't be deleted---");
        }
        // The success value is not used; completion is reported the same way whatever it holds.
        exporter.showMessage("Finished.");
        exporter.hideProgressLater();
    }

    @Override
    public final void onColorChanged(int i) {
        RouteStyleFragment fragment = (RouteStyleFragment) target;
        fragment.currentColor = i;
        // Passing the stored width means only the color of the line style changes.
        fragment.setCurrentLineStyle(i, fragment.currentWidth);
    }

    @Override
    public final void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
        MainActivity activity = (MainActivity) target;
        activity.markingMarker = marker;
        // A marker from the list becomes its selection, which the dialog's result acts on.
        Long markerId = MarkerMaps.markerIds.get(marker);
        MarkerListController controller = activity.markerListController;
        // The scan does not stop at the first match, so if ids repeat, the last matching marker
        // becomes the selection.
        for (int i = 0; markerId != null && i < controller.markers.size(); i++) {
            if (controller.markers.get(i).getMid() == markerId) {
                controller.selectedIndex = i;
                controller.selectedMarker = controller.markers.get(i);
                controller.selectedMarkerId = markerId;
            }
        }
        Log.d("MyGLocations", "infoWindow clicked-");
        Object unwrapped;
        unwrapped = marker.getTag();
        // The tag must be a Bundle or null; a tag of any other type throws on this cast.
        Bundle bundle = (Bundle) unwrapped;
        if (bundle != null) {
            Log.d("MyGLocations", "infoWindow clicked---");
            String string = bundle.getString("PREF_MARKER_TYPE");
            long markerTime = bundle.getLong("PREF_MARKER_TIME");
            // The same markerIntent is reused, so these puts replace earlier values under the same
            // keys, while any other extras from earlier launches stay.
            activity.markerIntent.putExtra("com.example.android.myglocations.intentExtraName_action", "ACTION_CLICK_INFOWINDOW");
            activity.markerIntent.putExtra("com.example.android.myglocations.intentExtraName_markerName", marker.getTitle());
            activity.markerIntent.putExtra("com.example.android.myglocations.intentExtraName_markerType", string);
            activity.markerIntent.putExtra("com.example.android.myglocations.intentExtraName_markerTime", markerTime);
            activity.navigationLauncher.launch(activity.markerIntent);
            return;
        }
        Log.e("MyGLocations", "infoWindow clicked---");
    }
}
