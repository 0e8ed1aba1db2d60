/*
 * Saves the photo display switch and mirrors it into the app-wide flag. When the switch is turned
 * on, it asks for permission to read images if that permission is not already held.
 */
package app.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.CompoundButton;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.MyApp;

public final class PhotoToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;

    public PhotoToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppUtils.putBooleanPref(activity, "PREF_SHOW_PHOTO", isChecked);
        MyApp.isEnabled = isChecked;
        // Turning the switch off revokes nothing; only the preference and the flag change.
        if (isChecked) {
            // request for permission if not granted
            int sdk = Build.VERSION.SDK_INT;
            // On API 33 and later, image access needs READ_MEDIA_IMAGES, and on API 23 to 32 it
            // needs READ_EXTERNAL_STORAGE. Below API 23, permissions are granted at install time,
            // so nothing is requested.
            if (sdk >= Build.VERSION_CODES.TIRAMISU) {
                boolean permissionGranted = activity.checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
                if (!permissionGranted) {
                    // Request code 22 identifies this request when the activity receives the
                    // result. Both branches use the same code.
                    activity.requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 22);
                }
            } else if (sdk >= Build.VERSION_CODES.M) {
                boolean permissionGranted = activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                if (!permissionGranted) {
                    activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 22);
                }
            }
        }
    }
}
