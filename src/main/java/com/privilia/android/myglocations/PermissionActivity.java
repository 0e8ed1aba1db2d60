/*
 * Gates entry to MainActivity on location permission. onCreate checks what is already granted for
 * the running Android version, then either forwards straight to MainActivity or shows a permission
 * screen whose OK button is handled by a ClickDispatcher. When the system reports the outcome of a
 * permission request, onRequestPermissionsResult records the results and forwards to MainActivity.
 */
package com.privilia.android.myglocations;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.ClickDispatcher;

public class PermissionActivity extends AppCompatActivity {
    public static final int DEFAULT_VALUE = 0;
    public PermissionActivity activity;

    public boolean locationGranted;
    public boolean notificationGranted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // Notification permission is only checked on Android 13 and later and counts as granted
        // below that. Below Android 6 there are no runtime permissions, so both flags start true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.locationGranted = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            this.notificationGranted = checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            this.locationGranted = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            this.notificationGranted = true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.locationGranted = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            this.notificationGranted = true;
        } else {
            this.locationGranted = true;
            this.notificationGranted = true;
        }

        Log.d("MyGLocations", "Location:" + locationGranted + ", Notification:" + notificationGranted);
        // Only the location flag decides the path; finish removes this screen so Back does not
        // return to it.
        if (locationGranted) {
            Intent intent = new Intent(activity, MainActivity.class);
            startActivity(intent);
            this.finish();
        } else {
            setContentView(R.layout.activity_permission);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            Button ok = findViewById(R.id.btnOk);
            ok.setOnClickListener(new ClickDispatcher(1, this));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was cancelled, so nothing is recorded and the
        // permission screen stays up.
        if (grantResults.length == 0) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            // Fine location updates the flag only below Android 10; from Android 10 on, the flag
            // follows the background-location result instead. Permissions not listed here are
            // ignored.
            if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                this.locationGranted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
            } else if (permissions[i].equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                this.locationGranted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
            } else if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                int storageResult = grantResults[i];
            } else if (permissions[i].equals("android.permission.READ_MEDIA_IMAGES")) {
                int mediaImagesResult = grantResults[i];
            } else if (permissions[i].equals("android.permission.ACCESS_MEDIA_LOCATION")) {
                int mediaLocationResult = grantResults[i];
            } else if (permissions[i].equals(Manifest.permission.POST_NOTIFICATIONS)) {
                this.notificationGranted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
        }

        // Any non-empty result moves on to MainActivity, whether or not the permissions were
        // granted.
        Intent intent = new Intent(activity, MainActivity.class);
        startActivity(intent);
        this.finish();
    }

}
