/*
 * Receives the date-time picked in the picker and stores it as ChooseDateActivity's replay start
 * in epoch milliseconds, then shows it in the start field.
 */
package app.ui;

import datepicker.DateTimeListener;
import com.privilia.android.myglocations.ChooseDateActivity;

import java.util.Date;

/** Takes the replay start the user picked into ChooseDateActivity. */
public final class StartDateCallback extends DateTimeListener {
    public final ChooseDateActivity activity;

    public StartDateCallback(ChooseDateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateTimeSet(Date date) {
        activity.replayStart = date.getTime();
        activity.replayStartEdit.setText(AppUtils.formatTimestampPrefix(19, activity.replayStart));
        // Runs after replayStart and the field are both set, so the hints see the new start.
        activity.updateDateHints();
    }
}
