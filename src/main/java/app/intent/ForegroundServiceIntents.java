package app.intent;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * The PendingIntent of the start alarm of LocationAlarmScheduler from API 26, where a service the
 * alarm starts must be started in the foreground. Request code 3 keeps it apart from the others.
 */
public final class ForegroundServiceIntents {
    private ForegroundServiceIntents() {
    }

    public static PendingIntent create(Context context, Intent intent, int flags) {
        return PendingIntent.getForegroundService(context, 3, intent, flags);
    }
}
