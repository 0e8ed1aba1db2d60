/*
 * Schedules the app's location, end-of-window and cluster alarms from the stored interval,
 * begin/end time and route-start preferences. It builds one PendingIntent per job, turns the
 * "HH:mm" times into today's wall-clock instants, and then picks which alarms to set, cancel or
 * fire now. There are separate branches for an active route, an empty window, a same-day window
 * and a window that wraps past midnight. Each alarm goes through setAlarm, which needs the shared
 * static alarmManager to be filled in first.
 */
package app.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.preference.PreferenceManager;

import app.intent.ForegroundServiceIntents;
import app.intent.ServiceIntents;

import com.privilia.android.myglocations.common.CG;
import com.privilia.android.myglocations.common.GPL;

import java.util.Calendar;

import app.input.ForegroundIntents;
import app.ui.AppUtils;

public final class LocationAlarmScheduler {
  public static void scheduleLocationAlarms(Context context) {
    final Uri imageUri = AppUtils.imageUri;

    // Defaults to 60 when the preference has never been stored; the value travels to the location
    // intent as an extra.
    int locationInterval = PreferenceManager.getDefaultSharedPreferences(context).getInt("PREF_LOCATION_INTERVAL", 60);
    Log.d("MyGLocations", "Location Interval:" + locationInterval);

    final Intent intentLocationAlarm = new Intent(context, GPL.class);
    intentLocationAlarm.putExtra("com.example.android.myglocations.intentExtraName_locationInterval", locationInterval);
    final int apiLevel = Build.VERSION.SDK_INT;
    // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added there;
    // FLAG_CANCEL_CURRENT replaces any matching earlier PendingIntent.
    final int flags = (apiLevel >= 31)
        ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
        : PendingIntent.FLAG_CANCEL_CURRENT;
    final PendingIntent strLocation = (apiLevel >= 26)
        ? ForegroundServiceIntents.create(context, intentLocationAlarm, flags)
        : PendingIntent.getService(context, 3, intentLocationAlarm, flags);

    // The same intent is reused for the end-of-window alarm, marked by an interval of -1; below
    // API 26 the request codes 3 and 4 keep the two PendingIntents apart.
    intentLocationAlarm.putExtra("com.example.android.myglocations.intentExtraName_locationInterval", -1);
    final PendingIntent strLocationEnd = (apiLevel >= 26)
        ? ForegroundIntents.create(context, intentLocationAlarm, flags)
        : PendingIntent.getService(context, 4, intentLocationAlarm, flags);

    final Intent intentClusterAlarm = new Intent(context, CG.class);
    final PendingIntent strClusterStart = (apiLevel >= 26)
        ? ServiceIntents.create(context, intentClusterAlarm, flags)
        : PendingIntent.getService(context, 5, intentClusterAlarm, flags);

    final String sBTime, sETime;

    sBTime = PreferenceManager.getDefaultSharedPreferences(context).getString("PREF_LOCATION_BEGIN_TIME", "08:00");
    sETime = PreferenceManager.getDefaultSharedPreferences(context).getString("PREF_LOCATION_END_TIME", "20:00");

    // A time without a colon leaves a one-element array, so reading index 1 below throws.
    final String[] sBTelefon = sBTime.split(":");
    final String[] sETelefon = sETime.split(":");

    int locationBeginHour = 8;
    int locationBeginMinute = 0;
    int locationEndHour = 20;
    int locationEndMinute = 0;
    // Fields are parsed in order and the catch leaves the rest at their defaults: a begin time of
    // "7" sets the begin hour to 7, then fails on the missing minute, so the begin minute stays 0
    // and the end stays 20:00.
    try {
      locationBeginHour = Integer.parseInt(sBTelefon[0]);
      locationBeginMinute = Integer.parseInt(sBTelefon[1]);
      locationEndHour = Integer.parseInt(sETelefon[0]);
      locationEndMinute = Integer.parseInt(sETelefon[1]);
    } catch (Exception eMain) {
      Log.e("MyGLocations", "Exception-12:", eMain);
    } // CEnd: Exception - Allgemein.

    // Both times fall on today in local time.
    final Calendar kalTAlarm = Calendar.getInstance();
    kalTAlarm.set(Calendar.HOUR_OF_DAY, locationBeginHour);
    kalTAlarm.set(Calendar.MINUTE, locationBeginMinute);
    kalTAlarm.set(Calendar.SECOND, 0);
    kalTAlarm.set(Calendar.MILLISECOND, 0);

    long timeBegin = kalTAlarm.getTimeInMillis();

    // Seconds and milliseconds are still zero from the begin setup, so only the hour and minute
    // change.
    kalTAlarm.set(Calendar.HOUR_OF_DAY, locationEndHour);
    kalTAlarm.set(Calendar.MINUTE, locationEndMinute);
    long timeEnd = kalTAlarm.getTimeInMillis();

    // Filled lazily so setAlarm, which uses the static field directly, has a manager to call.
    if (alarmManager == null) {
      alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    final long timeAktuell = System.currentTimeMillis();
    long lRouteNewLocationStart = PreferenceManager.getDefaultSharedPreferences(context).getLong("PREF_ROUTE_START_TIME", 0);
    // A stored route start time means a route is running: location runs right away regardless of
    // the window, and any pending end alarm is dropped.
    if (lRouteNewLocationStart > 10000) {
      setAlarm(System.currentTimeMillis(), strLocation);
      alarmManager.cancel(strLocationEnd);

    } else {

      // Equal begin and end, such as 08:00 to 08:00, switch tracking off entirely by stopping the
      // service and cancelling all three alarms.
      if (timeBegin == timeEnd) {
        context.stopService(intentLocationAlarm);
        alarmManager.cancel(strLocation);
        alarmManager.cancel(strLocationEnd);
        alarmManager.cancel(strClusterStart);
      } else {
        if (timeBegin < timeEnd) {
          // Same-day window, e.g. 08:00 to 20:00: at 10:00 a cluster check is set for 10:15 and
          // the location alarm for 08:00, which AlarmManager fires at once because it is in the
          // past; at 06:00 only the service is stopped and location waits for 08:00.
          if (timeAktuell < timeEnd) {
            if (timeAktuell < timeBegin) {
              context.stopService(intentLocationAlarm);
            } else {
              setAlarm(timeAktuell + 900000L, strClusterStart);
            }
            setAlarm(timeBegin, strLocation);
          } else {
            // The window is over for today (e.g. 21:00), so both ends move 24 hours ahead and the
            // end alarm at the bottom uses tomorrow's 20:00.
            context.stopService(intentLocationAlarm);
            timeBegin += 86400000L;
            setAlarm(timeBegin, strLocation);
            timeEnd += 86400000L;
          } // CEnd: Endzeit < Aktuelle Zeit.
        } else {
          // Overnight window, e.g. 22:00 to 06:00: at 03:00 we are still in last night's window,
          // so location is sent now, the 06:00 end and tonight's 22:00 start are set, and the
          // early return skips the shared end alarm below.
          if (timeAktuell < timeEnd) {
            try {
              strLocation.send();
            } catch (PendingIntent.CanceledException eSend) {
              Log.e("MyGLocations", "Exception-13:", eSend);
            }
            setAlarm(timeEnd, strLocationEnd);
            setAlarm(timeBegin, strLocation);
            setAlarm(timeAktuell + 900000L, strClusterStart);
            return;
          }
          // Past today's end: at 12:00 the service is stopped before tonight's start, while at
          // 23:00 the window is already open, so a cluster check is set for 15 minutes ahead;
          // either way the end moves to tomorrow's 06:00.
          if (timeAktuell < timeBegin) {
            context.stopService(intentLocationAlarm);
          } else {
            setAlarm(timeAktuell + 900000L, strClusterStart);
          } // CEnd: Aktuelle Zeit < Beginn.
          setAlarm(timeBegin, strLocation);
          timeEnd += 86400000L;
        }
        setAlarm(timeEnd, strLocationEnd);

      } // CEnd: BeginnZeit == EndZeit.
    } // CEnd: RouteNewLocation? !> 10000.

 } // CEnd: scheduleLocationAlarms


  /**
   * Sets the next cluster check 15 minutes (900000 ms) from now. It builds the same intent, flags
   * and request code 5 as the cluster alarm in scheduleLocationAlarms.
   */
  public static void scheduleNextCheck(Context context) {
    final Intent intentClusterAlarm = new Intent(context, CG.class);
    final int apiLevel = Build.VERSION.SDK_INT;
    final int flags = (apiLevel >= 31)
        ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
        : PendingIntent.FLAG_CANCEL_CURRENT;
    final PendingIntent strClusterStart = (apiLevel >= 26)
        ? ServiceIntents.create(context, intentClusterAlarm, flags)
        : PendingIntent.getService(context, 5, intentClusterAlarm, flags);

    if (alarmManager == null) {
      alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
    setAlarm(System.currentTimeMillis() + 900000L, strClusterStart);
  }


  /**
   * From API 23 the alarm is exact even in idle mode; below that, setExact with wall-clock RTC_WAKEUP time
   * is used.
   */
  public static void setAlarm(long time, PendingIntent operation) {
    if (Build.VERSION.SDK_INT >= 23) {
      alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, operation);
    } else {
      alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, operation);
    }
  }

  /**
   * Shared by both scheduling methods, which set it before their first setAlarm call.
   */
  public static AlarmManager alarmManager;
}
