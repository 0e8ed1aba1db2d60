/*
 * Handles the screen-capture consent result for RoutePhotoActivity2. When the user consents, it
 * fills the activity's record-service intent with the result, the screen size and density, and a
 * time-stamped file name, marks recording as started and starts the service. For kind 3 it then
 * starts the replay animation whatever the answer was.
 */
package record;

import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.privilia.android.myglocations.routelist.RoutePhotoActivity2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The screen-capture consent result. kind 3: RoutePhotoActivity2, which starts recording its
 * replay to a video when the user allowed it, then starts the replay either way.
 */
public final class ResultHandler implements ActivityResultCallback<ActivityResult> {
    public final int kind;
    public final Object target;

    public ResultHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // Only kind 3 has a target to act on, so other kinds do nothing.
        if (kind != 3) {
            return;
        }
        RoutePhotoActivity2 activity = (RoutePhotoActivity2) target;
        // -1 is Activity.RESULT_OK: only then is there a projection to record.
        if (result.getResultCode() == -1) {
            activity.recordServiceIntent.putExtra("code", result.getResultCode());
            activity.recordServiceIntent.putExtra("data", result.getData());
            activity.recordServiceIntent.putExtra("audio", false);
            activity.recordServiceIntent.putExtra("width", activity.screenWidthPx);
            activity.recordServiceIntent.putExtra("height", activity.screenHeightPx);
            activity.recordServiceIntent.putExtra("density", activity.screenDpi);
            activity.recordServiceIntent.putExtra("quality", true);
            // Locale.US keeps the digits ASCII whatever the device language, and the file name is
            // the recording's start second followed by "-HD.mp4".
            DateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
            activity.videoTimestamp = System.currentTimeMillis();
            // The name is built from the same timestamp that is stored in videoTimestamp, so the
            // two always agree.
            activity.videoFileName = format.format(new Date(activity.videoTimestamp)) + "-HD.mp4";
            activity.recordServiceIntent.putExtra("fname", activity.videoFileName);
            Log.d("MyGLocations", "RPA2:start video Recording...");
            // The flag is set before the service is started, so the activity already sees
            // recording as under way.
            activity.recordingStarted = true;
            activity.startService(activity.recordServiceIntent);
        }
        // Runs whether or not consent came, so a refused capture still replays, only without a
        // video.
        activity.startAnimation();
    }
}
