package app.input;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * The PendingIntent of the end alarm of LocationAlarmScheduler from API 26, where a service the
 * alarm starts must be started in the foreground. Request code 4 keeps it apart from the others.
 */
public final class ForegroundIntents {
    private ForegroundIntents() {
    }

    public static PendingIntent create(Context context, Intent intent, int flags) {
        return PendingIntent.getForegroundService(context, 4, intent, flags);
    }
}
