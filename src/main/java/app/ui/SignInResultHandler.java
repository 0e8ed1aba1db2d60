/*
 * Handles two kinds of activity result and one task success, each acting on the object passed in
 * as target. Kind 0 takes results returned to the main screen and, by result code, does one of
 * four things to the selected marker: renames or recolors it, starts directions to it, deletes it,
 * or searches location history at its position. Any other kind takes the Google sign-in result on
 * the route photo screen and attaches success and failure listeners built around the exporter
 * stored on that screen. onSuccess is used with a RouteExporter target and receives a folder id
 * string, creating the folder when the id is null and otherwise writing the file.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.listener.FailureListener;
import app.sync.ActivityResultHandler;
import app.sync.RouteExporter;
import app.sync.SyncTask;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.routelist.RoutePhotoActivity2;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.maps.model.Marker;

import java.util.concurrent.ExecutorService;

// Result callback for the main screen and the Drive sign-in; kind selects which one.
public final class SignInResultHandler implements ActivityResultCallback, OnSuccessListener {
    /**
     * Picks the branch: 0 for the main screen, anything else for the sign-in result.
     */
    public final int kind;
    /**
     * Cast per use: to MainActivity for kind 0, to RoutePhotoActivity2 for other kinds, and to
     * RouteExporter when the object serves as a success listener.
     */
    public final Object target;

    public SignInResultHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onActivityResult(Object obj) {
        // Marker icon index. It stays 0, the first bitmap, when the returned color id is out of
        // range.
        int type = 0;
        switch (this.kind) {
            case 0:
                MainActivity activity = (MainActivity) this.target;
                int reqCode = MainActivity.PHOTO_CHANGE_REQCODE;
                ActivityResult result = (ActivityResult) obj;
                int resultCode = result.getResultCode();
                Intent data = result.getData();
                Bundle bundle = null;
                if (data != null) {
                    bundle = data.getExtras();
                }
                // Code 1 applies the edited name and color id to the selected marker, both on the
                // map and in the list.
                if (resultCode == 1) {
                    String name = bundle.getString("com.example.android.myglocations.intentExtraName_markerName");
                    int colorId = bundle.getInt("com.example.android.myglocations.intentExtraName_markerColorId");
                    // An empty name is replaced by a single space before it becomes the marker
                    // title.
                    if ("".equals(name)) {
                        name = " ";
                    }
                    // Range check against the bitmap array: with 8 bitmaps, a color id of 8 or -1
                    // leaves type at 0.
                    if (colorId >= 0 && colorId < activity.markerBitmaps.length) {
                        type = colorId;
                    }
                    Marker mapMarker = activity.markerListController.getSelectedMapMarker();
                    activity.markingMarker = mapMarker;
                    // The map marker is changed only if one is selected, with its info window
                    // hidden and shown again around the changes. The list entry is updated in any
                    // case.
                    if (mapMarker != null) {
                        mapMarker.hideInfoWindow();
                        activity.markingMarker.setTitle(name);
                        activity.markingMarker.setIcon(BitmapDescriptorFactory.fromBitmap(activity.markerBitmaps[type]));
                        activity.markingMarker.showInfoWindow();
                    }
                    activity.markerListController.updateSelectedMarker(name, type);
                    return;
                } else if (resultCode == 7) {
                    String mode = bundle.getString("com.example.android.myglocations.navigationMode");
                    LatLng latLng = activity.markerListController.getSelectedMapMarker().getPosition();
                    String destination = (float) latLng.latitude + "," + (float) latLng.longitude;
                    Log.d("MyGLocations", "navigate to :" + destination);
                    DirectionsNavigator navigator = activity.navigationController;
                    // The navigator is created on first use; a reused navigator first hides its
                    // previous result.
                    if (navigator == null) {
                        activity.navigationController = new DirectionsNavigator(activity);
                    } else {
                        navigator.hideResult();
                    }
                    activity.navigationController.requestDirections(mode, "CurrentLocation", destination, "");
                    activity.showMapTab();
                    // If the marker's list entry is not marked selected, a click on it is
                    // simulated so the list selection matches the map.
                    if (!activity.markerListController.selectedMarker.getSelected()) {
                        MarkerListController controller = activity.markerListController;
                        View itemView = controller.adapter.getView(controller.selectedIndex, null, null);
                        controller.markerListView.performItemClick(itemView, controller.selectedIndex, controller.selectedMarkerId);
                        controller.adapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                } else if (resultCode != 13) {
                    if (resultCode != 16) {
                        return;
                    }
                    activity.searchLocationHistory(activity.markerListController.getSelectedMapMarker().getPosition());
                    return;
                } else {
                    activity.markerListController.deleteSelectedMarker();
                    return;
                }
            default:
                RoutePhotoActivity2 photoActivity = (RoutePhotoActivity2) this.target;
                ActivityResult signInActivityResult = (ActivityResult) obj;
                Intent signInData = signInActivityResult.getData();
                int signInResultCode = signInActivityResult.getResultCode();
                // Sign-in continues only on RESULT_OK with returned data. Otherwise the failure
                // code is logged and shown on the screen.
                if (signInResultCode != -1 || signInData == null) {
                    Log.e("MyGLocations", "Sign-in failed. resultCode:" + signInResultCode);
                    photoActivity.showProgress("Sign-in failed. resultCode:" + signInResultCode);
                    return;
                }
                Log.d("MyGLocations", "SA:onActivityResult---");
                RouteExporter exporter = photoActivity.adHelper;
                // The account in the result means success; its absence carries the failure.
                Task<GoogleSignInAccount> signInTask = GoogleSignIn.getSignedInAccountFromIntent(signInData);
                ActivityResultHandler activityResultHandler = new ActivityResultHandler(0, exporter);
                FailureListener failureListener = new FailureListener(1, exporter);
                // Both listeners run on the main thread and act on the exporter stored before
                // sign-in was launched.
                signInTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, activityResultHandler);
                signInTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, failureListener);
                return;
        }
    }

    @Override
    public final void onSuccess(Object obj) {
        // The task result is cast to String, taken as the folder id, and stored on the exporter
        // before the branch.
        RouteExporter adHelper = (RouteExporter) this.target;
        adHelper.folderRefId = (String) obj;
        // No Drive folder found yet: create it, otherwise write the file right away.
        if (adHelper.folderRefId == null) {
            // Without a session nothing happens. With one, the folder-creating SyncTask runs on
            // the session's executor, and its outcome comes back on the main thread to the
            // callback or to the failure listener.
            if (adHelper.session != null) {
                Log.d("MyGLocations", "createMyTracksFolder.");
                ExecutorService executorService = adHelper.session.executor;
                Task<String> task = Tasks.call(executorService, new SyncTask(adHelper.session));
                MapTabFolderCallback callback = new MapTabFolderCallback(adHelper);
                MainEventListener listener = new MainEventListener(adHelper);
                task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, callback);
                task.addOnFailureListener(TaskExecutors.MAIN_THREAD, listener);
                return;
            }
            return;
        }
        adHelper.writeFile();
    }
}
