/*
 * Routes view clicks to one of three screens by kind. Kind 0 opens the route list on the main
 * activity, kind 1 handles the permission screen's button, and any other value toggles a settings
 * panel. For the permission screen, devices below API 23 go straight to the main activity. Newer
 * devices collect only the permissions not yet granted and request them with request code 23. The
 * settings branch uses the panel's measured width so the slide starts one full panel width
 * off-screen.
 */
package app.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.PermissionActivity;

import java.util.ArrayList;

/*
 * Dispatch click events to the real receivers
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ((MainActivity) target).openRouteList();
                return;
            case 1:
                PermissionActivity pa = (PermissionActivity) target;
                // Before API 23, permissions are granted at install time, so there is nothing to
                // ask for and this screen is replaced by the main activity.
                if (Build.VERSION.SDK_INT < 23) {
                    pa.startActivity(new Intent(pa.activity, MainActivity.class));
                    pa.finish();
                } else {
                    ArrayList<String> missingPermissions = new ArrayList<>();

                    // POST_NOTIFICATIONS is a runtime permission only from API 33, so earlier
                    // versions ask for location alone.
                    if (Build.VERSION.SDK_INT >= 33) {
                        if (!pa.locationGranted) {
                            missingPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                        }
                        if (!pa.notificationGranted) {
                            missingPermissions.add(Manifest.permission.POST_NOTIFICATIONS);
                        }
                    } else {
                        if (!pa.locationGranted) {
                            missingPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                        }
                    }
                    // Nothing is requested when every needed permission is already granted.
                    // Otherwise the outcome returns to the activity's onRequestPermissionsResult
                    // under request code 23.
                    if (missingPermissions.size() >= 1) {
                        String[] neededPermissions = missingPermissions.toArray(new String[]{});
                        Log.d("MyGLocations", "Request permissions: " + neededPermissions.length);
                        pa.requestPermissions(neededPermissions, 23);
                    }
                }
                return;
            default:     // Show or hide the settings panel
                Animation slideInAnim;
                SettingsPanel sp = (SettingsPanel) target;
                // The width is stored before either branch, so slideIn and the animation below
                // both use the current width. For example, a 300 px panel starts at x = -300 and
                // moves to 0.
                sp.lastState = sp.settingsView.getMeasuredWidth();
                if (sp.open) {
                    sp.slideIn();
                } else {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) sp.settingsView.getLayoutParams();
                    // The layout params are rebuilt with Gravity.START, keeping the width and
                    // height, so the panel is anchored to the leading edge before it becomes
                    // visible.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            lp.width,
                            lp.height,
                            Gravity.START
                    );
                    sp.settingsView.setLayoutParams(params);
                    sp.settingsView.setVisibility(View.VISIBLE);
                    slideInAnim = new TranslateAnimation(-sp.lastState, 0, 0, 0);
                    slideInAnim.setDuration(300);
                    sp.settingsView.setAnimation(slideInAnim);
                    // open is set before the animation starts, so a second click during the 300 ms
                    // slide takes the slideIn branch.
                    sp.open = true;
                    sp.overlayView.setVisibility(View.VISIBLE);
                    slideInAnim.startNow();
                }
                return;
        }
    }
}
