/*
 * Serves three callback roles, picked by which interface method is called; kind chooses only
 * between the two activity-result branches. Kind 0 saves a start/end location period returned to
 * MainActivity. Any other kind, on an OK result, fills the route detail screen's recordIntent and
 * starts the recording service, then starts the route animation in every case. onOpacityChanged
 * turns an opacity value into the replay line width of a RouteStyleFragment, and onRefresh starts
 * a refresh of a GroupRoutesFragment; target must be the type the called method casts it to.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.routelist.GroupRoutesFragment;
import com.privilia.android.myglocations.routelist.MyRouteDetailActivity;
import com.larswerkman.holocolorpicker.OpacityBar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class RefreshResultHandler implements ActivityResultCallback, OpacityBar.OnOpacityChangedListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * 0 selects the location-period result and any other value the recording result;
     * onOpacityChanged and onRefresh don't read it.
     */
    public final int kind;

    public final Object target;

    public RefreshResultHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        switch (this.kind) {
            case 0: {
                MainActivity mainActivity = (MainActivity) this.target;
                ActivityResult result = (ActivityResult) obj;
                Intent data = result.getData();
                // Acts only when result.getResultCode() is 10 and an Intent came back. A missing start or end
                // key reaches saveLocationPeriod as null.
                if (10 == result.getResultCode() && data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        String start = extras.getString("com.example.android.myglocations.location_start");
                        String end = extras.getString("com.example.android.myglocations.location_end");
                        mainActivity.locationRecorder.saveLocationPeriod(start, end);
                    }
                }
                return;
            }
            default: {
                MyRouteDetailActivity activity = (MyRouteDetailActivity) this.target;
                ActivityResult result = (ActivityResult) obj;
                Intent data = result.getData();
                int resultCode = result.getResultCode();
                // -1 is Activity.RESULT_OK; any other code skips recording, but the animation
                // below still starts.
                if (resultCode == -1) {
                    activity.recordIntent.putExtra("code", resultCode);
                    activity.recordIntent.putExtra("data", data);
                    activity.recordIntent.putExtra("audio", false);
                    activity.recordIntent.putExtra("width", activity.screenWidth);
                    activity.recordIntent.putExtra("height", activity.screenHeight);
                    // Density times 160 gives dots per inch, e.g. 2.0 becomes 320.
                    activity.recordIntent.putExtra("density", (int) (activity.density * 160));
                    activity.recordIntent.putExtra("quality", true);
                    DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                    activity.recordStartTime = System.currentTimeMillis();
                    String timestamp = format.format(new Date(activity.recordStartTime)).replace(" ", "");
                    // An empty or missing PREF_ROUTE_NAME falls back to "mylocations"; the
                    // 14-digit timestamp is then appended and the result kept in recordFileName.
                    if ("".equals(activity.recordFileName = PreferenceManager.getDefaultSharedPreferences(activity).getString("PREF_ROUTE_NAME", ""))) {
                        activity.recordFileName = "mylocations";
                    }
                    String fileName = activity.recordFileName = activity.recordFileName + timestamp;
                    activity.recordIntent.putExtra("fname", fileName);
                    Log.d("MyGLocations", "AVA:start video Recording...");
                    // The recording flag is set before startService and before startRouteAnimation
                    // runs.
                    activity.recording = true;
                    activity.startService(activity.recordIntent);
                }
                activity.startRouteAnimation();
                return;
            }
        }
    }

    @Override // com.larswerkman.holocolorpicker.OpacityBar.OnOpacityChangedListener
    public final void onOpacityChanged(int i) {
        RouteStyleFragment routeStyleFragment = (RouteStyleFragment) this.target;
        // Maps 255 to 36 and rounds down by integer division, e.g. 128 gives 4608 / 255 = 18.
        int i2 = (i * 36) / 255;
        routeStyleFragment.replayWidth = i2;
        routeStyleFragment.setReplayLineStyle(routeStyleFragment.replayColor, i2);
    }

    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
    public final void onRefresh() {
        GroupRoutesFragment groupRoutesFragment = (GroupRoutesFragment) this.target;
        // Message 73 reaches uiHandler four seconds after the load starts; this method never
        // clears the refreshing state itself.
        groupRoutesFragment.refreshLayout.setRefreshing(true);
        groupRoutesFragment.loadLatestShareTime(groupRoutesFragment.selectedGroupId);
        groupRoutesFragment.uiHandler.sendEmptyMessageDelayed(73, 4000L);
    }
}
