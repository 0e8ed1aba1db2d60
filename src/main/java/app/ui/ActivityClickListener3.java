/*
 * Shared click handler that picks its behavior from the mode given at construction and casts the
 * stored activity to the class that mode expects. Mode 0 opens the location-period screen through
 * the main activity's launcher unless a period recording is pending. Mode 1 closes the long-press
 * route list with result code 5. Any other mode hides the photo screen's progress overlay.
 */
package app.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.privilia.android.myglocations.LocationPeriodActivity;
import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.routelist.LongPressRouteListActivity;
import com.privilia.android.myglocations.routelist.RoutePhotoActivity2;

public final class ActivityClickListener3 implements View.OnClickListener {
    /**
     * Selects the branch in onClick. Callers must pair it with an activity of the matching class,
     * or the cast there throws ClassCastException.
     */
    public final int mode;
    public final FragmentActivity activity;

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                final MainActivity mainActivity = (MainActivity) this.activity;
                String startTime = PreferenceManager.getDefaultSharedPreferences(mainActivity).getString("PREF_LOCATION_PERIOD_PENDING", "");
                // An empty pending start time means no period is waiting, so the period screen is
                // launched. Otherwise the screen is not opened and the resume-recording message is
                // shown instead.
                if (startTime.equals("")) {
                    Intent intent = new Intent(mainActivity.context, LocationPeriodActivity.class);
                    mainActivity.locationPermissionLauncher.launch(intent);
                    return;
                }
                mainActivity.showSnackbar(mainActivity.getString(R.string.message_resume_recording));
                return;
            case 1:
                LongPressRouteListActivity activity2 = (LongPressRouteListActivity) this.activity;
                activity2.setResult(5);
                activity2.finish();
                return;
            default:
                RoutePhotoActivity2 activity3 = (RoutePhotoActivity2) this.activity;
                int i2 = RoutePhotoActivity2.defaultCode;
                Log.d("MyGLocations", "RPA2: flProgress.onClick()===");
                // 8 is View.GONE. Clearing progressShown keeps the flag in step with the hidden
                // overlay.
                activity3.progressLayout.setVisibility(8);
                activity3.progressShown = false;
                return;
        }
    }

    public ActivityClickListener3(FragmentActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
