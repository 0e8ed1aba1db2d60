/*
 * Handles the result of the replay-period picker. On result code 10 with extras, it reads the
 * start time, end time and any-time flag. It then shows the date range as the title and replays
 * that period on the main activity.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.privilia.android.myglocations.MainActivity;

public final class ReplayResultHandler implements ActivityResultCallback {
    public final MainActivity activity;

    public ReplayResultHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        ActivityResult activityResult = (ActivityResult) result;
        Intent data = activityResult.getData();
        if (10 == activityResult.getResultCode() && data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // Missing keys read as 0 and false from the Bundle, so an incomplete result still
                // replays with those defaults.
                long newStartTime = extras.getLong("com.example.android.myglocations.replay_start");
                long newEndTime = extras.getLong("com.example.android.myglocations.replay_end");
                boolean anyTime = extras.getBoolean("com.example.android.myglocations.replay_first");
                activity.showDateRangeTitle(newStartTime, newEndTime);
                activity.replayPeriod(newStartTime, newEndTime, anyTime);
            }
        }
    }

}
