/*
 * Serves three callbacks on different owners. A picked-file result on a BackupActivity stores the
 * chosen URI and starts a backup. A failed folder creation on a RouteExporter shows an error and
 * then hides the progress. A marker click on MainActivity records the clicked marker both on the
 * activity and in MyApp.locationCallbackHolder. The target must be of the type the callback in use
 * casts to.
 */
package app.ui;

import com.google.android.gms.maps.GoogleMap;
import android.content.Intent;
import android.util.Log;

import androidx.activity.result.ActivityResult;

import com.privilia.android.myglocations.BackupActivity;
import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.MyApp;

import app.sync.RouteExporter;
import com.google.android.gms.tasks.OnFailureListener;

public final class MainEventListener implements androidx.activity.result.ActivityResultCallback, GoogleMap.OnMarkerClickListener, OnFailureListener {
    public final Object target;

    public MainEventListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onActivityResult(Object obj) {
        BackupActivity activity = (BackupActivity) target;
        ActivityResult activityResult = (ActivityResult) obj;
        Intent intent = activityResult.getData();
        int resultCode = activityResult.getResultCode();
        // Only RESULT_OK (-1) together with returned data starts the backup.
        if (intent != null && resultCode == -1) {
            activity.backupUri = intent.getData();
            // BackupTask is an inner class of this activity and runs after backupUri has been set
            // on the line above.
            activity.new BackupTask().execute(new Integer[]{0});
        }
    }

    @Override
    public final void onFailure(Exception exc) {
        RouteExporter exporter = (RouteExporter) target;
        Log.e("MyGLocations", "Couldn't create folder--.", exc);
        exporter.showMessage("Error: unable to create folder on Drive.");
        // The error is shown first, then the progress is hidden.
        exporter.hideProgressLater();
    }

    @Override
    public final boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
        MainActivity activity = (MainActivity) target;
        Log.e("MyGLocations", "marker clicked1:" + marker.getSnippet());
        activity.markingMarker = marker;
        MyApp.locationCallbackHolder = marker;
        // Returning false lets the map carry on with its default handling, which centres on the
        // marker and opens its info window.
        return false;
    }
}
