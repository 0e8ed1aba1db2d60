/*
 * Receives the date-time picked in the picker and stores it as ChooseDateActivity's replay end in
 * epoch milliseconds, then shows it in the end field.
 */
package app.ui;

import datepicker.DateTimeListener;
import com.privilia.android.myglocations.ChooseDateActivity;

import java.util.Date;

/** Takes the replay end the user picked into ChooseDateActivity. */
public final class EndDateCallback extends DateTimeListener {
    public final ChooseDateActivity activity;

    public EndDateCallback(ChooseDateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateTimeSet(Date date) {
        activity.replayEnd = date.getTime();
        activity.replayEndEdit.setText(AppUtils.formatTimestampPrefix(19, activity.replayEnd));
        // Runs after replayEnd and the field are both set, so the hints see the new end.
        activity.updateDateHints();
    }
}
