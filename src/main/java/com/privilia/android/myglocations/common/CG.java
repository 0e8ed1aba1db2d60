/*
 * Short-lived foreground dispatcher that decides whether the location-tracking service GPL should
 * run right now. onCreate prepares an intent for GPL with a 60-second interval, briefly takes a
 * partial wake lock and posts a low-importance foreground notification. onStartCommand then
 * compares the current clock time with the stored begin and end times, or skips that check while a
 * route is being recorded. Depending on the result it starts GPL and asks LocationAlarmScheduler
 * for the next check, or stops GPL and reschedules the alarms. It always stops itself afterwards,
 * so onDestroy drops the notification and any lock still held.
 */
package com.privilia.android.myglocations.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.preference.PreferenceManager;

import app.alarm.LocationAlarmScheduler;
import app.ui.AppUtils;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.R;

import java.sql.Timestamp;

public class CG extends Service
{
    public CG serviceInstance;
    /**
     * Built once in onCreate and used both to start GPL and to stop it.
     */
    public Intent locationIntent;
    public PowerManager.WakeLock wakeLock;

    @Override
    public final void onCreate()
    {
        serviceInstance = this;

        locationIntent = new Intent(this, GPL.class);
        // The interval extra is read by GPL in seconds, so 60 asks for one fix per minute.
        locationIntent.putExtra("com.example.android.myglocations.intentExtraName_locationInterval", 60);

        // Create the wake lock if there is none, then acquire it if it is not held
        PowerManager.WakeLock lock = wakeLock;
        try {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (powerManager == null) {
                Log.e("MyGLocations", "Power manager null.");
            } else if (lock == null) {
                lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AllMyLocations:WakeLock:Tag2");
                if (lock == null) {
                    Log.e("MyGLocations", "Cannot create a new wake lock.");
                }
            }
            if (powerManager != null && lock != null && !lock.isHeld()) {
                // The one-second timeout lets the lock lapse on its own even if onDestroy never
                // releases it.
                lock.acquire(1000L);
                if (!lock.isHeld()) {
                    Log.e("MyGLocations", "Cannot acquire wake lock.");
                }
            }
        } catch (RuntimeException e) {
            Log.e("MyGLocations", e.getMessage(), e);
        }
        wakeLock = lock;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.example.android.myglocations.channelid1",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        // 更新CG的Notification
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Android 12 and later reject a PendingIntent that declares no mutability flag, so
        // FLAG_IMMUTABLE is added only there.
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(serviceInstance, 0, notificationIntent, flag);

        Notification.Builder notificationBuilder1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationBuilder1 = new Notification.Builder(serviceInstance, "com.example.android.myglocations.channelid1");
        else
            notificationBuilder1 = new Notification.Builder(serviceInstance);
        Notification notification1 = notificationBuilder1.
                setContentTitle(getString(R.string.notification_title)).
                setContentText(getString(R.string.notification_content_locating)).
                setContentIntent(pendingIntent).
                setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification)).
                setSmallIcon(R.drawable.ic_notification).
                setTicker(getString(R.string.notification_content_locating)).
                setAutoCancel(true).
                setOngoing(true).
                setWhen(System.currentTimeMillis()).
                build();

        // A service launched through startForegroundService must call startForeground soon after,
        // so this runs before onStartCommand.
        startForeground(110, notification1);
    }

    @Override
    public final int onStartCommand(Intent intent, int i, int i2)
    {
        Log.d("MyGLocations", "CG.onStart---");

        // Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f..." in local time, and characters 11 to
        // 19 are "hh:mm:ss", for example "14:05:30".
        String current_time = new Timestamp(System.currentTimeMillis()).toString().substring(11, 19);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Times are compared as strings, so they must be zero-padded "HH:mm". Against "08:00", the
        // value "08:00:00" counts as greater because it only adds characters, so the begin minute
        // is inclusive.
        String begin_time = prefs.getString("PREF_LOCATION_BEGIN_TIME", "08:00");
        String end_time = prefs.getString("PREF_LOCATION_END_TIME", "20:00");
        // A stored route start time above 10000 means a route is being recorded, and tracking then
        // runs regardless of the window.
        if (AppUtils.getLongPref(serviceInstance, "PREF_ROUTE_START_TIME") > 10000L) {
            // Tracking in progress? just (re)start the location service
            startServiceCompat(locationIntent);
            LocationAlarmScheduler.scheduleNextCheck(serviceInstance);
        } else {
            int timeOrder = begin_time.compareTo(end_time);
            if (timeOrder < 0) {
                // Same-day window: with "08:00" to "20:00", "12:30:15" starts GPL, while
                // "20:00:00" and "07:59:59" stop it.
                if (current_time.compareTo(begin_time) >= 0 && current_time.compareTo(end_time) < 0) {
                    startServiceCompat(locationIntent);
                    LocationAlarmScheduler.scheduleNextCheck(this);
                } else {
                    stopService(locationIntent);
                    LocationAlarmScheduler.scheduleLocationAlarms(this);
                }
            } else if (timeOrder > 0) {
                // Begin later than end means the window wraps past midnight: with "22:00" to
                // "06:00", both "23:10:00" and "05:00:00" start GPL.
                if (current_time.compareTo(begin_time) >= 0 || current_time.compareTo(end_time) < 0) {
                    startServiceCompat(locationIntent);
                    LocationAlarmScheduler.scheduleNextCheck(this);
                } else {
                    stopService(locationIntent);
                    LocationAlarmScheduler.scheduleLocationAlarms(this);
                }
            } else {
                // Equal begin and end times stop GPL and schedule no further alarm.
                stopService(locationIntent);
            }
        }
        // Every command ends with stopSelf, so each start of CG runs one decision and then
        // onDestroy.
        stopSelf();
        return START_NOT_STICKY;
    }

    /**
     * On Android 8 and later a background start must use startForegroundService; GPL then calls
     * startForeground in its own onCreate and onStartCommand.
     */
    public final void startServiceCompat(Intent i)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(i);
        else
            startService(i);
    }

    @Override
    public final IBinder onBind(Intent intent)
    {
        // Binding is not supported, and the service is only started.
        return null;
    }

    @Override
    public final void onDestroy()
    {
        // 停止本serv的前台运行
        stopForeground(true);

        //释放wakelock
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
