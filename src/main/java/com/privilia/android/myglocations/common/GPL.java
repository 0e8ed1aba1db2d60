/*
 * Foreground service that gathers high-accuracy fused locations and records them. onCreate posts
 * the ongoing notification, builds the request and callback, and holds a partial wake lock with no
 * timeout. onStartCommand reads the interval in seconds from the intent and registers the
 * callback, or, given -1, shuts down and reschedules alarms. Each accepted fix is written as the
 * current location to default shared preferences, inserted into the tLocation table when the
 * database is open, and sent as a local broadcast carrying the location. onDestroy unregisters the
 * callback, removes the notification and releases the lock.
 */
package com.privilia.android.myglocations.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import app.alarm.LocationAlarmScheduler;
import app.ui.AppUtils;
import app.ui.RouteDatabase;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.firebase.analytics.FirebaseAnalytics;



import java.util.ArrayList;
import java.util.List;




public class GPL extends Service
{
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;
    public LocationRequest locationRequest;
    public PowerManager.WakeLock wakeLock;
    public Notification notification;

    /**
     * One intent is reused for every broadcast, and its location extra is overwritten by each
     * accepted fix.
     */
    public Intent broadcastIntent;
    public GPL serviceInstance;
    public String dateFormat;
    /**
     * Fix time in milliseconds of the last accepted location. A fix is inserted only if it is
     * newer, so a repeated fix is not stored twice.
     */
    public long lastSavedTime = 0;
    public LocalBroadcastManager localBroadcastManager;
    public FirebaseAnalytics analytics;

    @Override
    public final void onCreate()
    {
        serviceInstance = this;
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        analytics = FirebaseAnalytics.getInstance(this);
        broadcastIntent = new Intent("com.example.android.myglocations.showLocation");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.example.android.myglocations.channelid",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        // Set notification
        Intent notificationIntent = new Intent(serviceInstance, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        PendingIntent intent = PendingIntent.getActivity(serviceInstance, 0, notificationIntent, flags);

        Notification.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(serviceInstance, "com.example.android.myglocations.channelid");
        } else {
            notificationBuilder = new Notification.Builder(serviceInstance);
        }

        notification = notificationBuilder
                .setContentText(getString(R.string.notification_content_locating))
                .setContentIntent(intent)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(getString(R.string.notification_content_locating))
                .setAutoCancel(true)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis())
                .build();

        // Notification id 131 is posted here and posted again in onStartCommand.
        startForeground(131, notification);


        // Build the location request, updates are requested in onStartCommand
        // FusedLocationProviderClient 内部负责对各种传感器进行融合，最终提供最灵敏、最准确的位置信息给我们使用
        locationRequest = LocationRequest.create()
                .setInterval(3600000L)
                .setFastestInterval(600000L);
        // These replace the values passed just above. Both are replaced again by onStartCommand
        // before updates are requested, so they matter only for the settings check below.
        locationRequest.setInterval(3000L);
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        List<LocationRequest> requestList = new ArrayList<>();
        if (locationRequest != null) {
            requestList.add(locationRequest);
        }

        //如果用户不想打开且无法自动打开位置权限,则需要false
        LocationSettingsRequest locationRequest = new LocationSettingsRequest.Builder()
                .addAllLocationRequests(requestList)
                .setAlwaysShow(false)
                .setNeedBle(false)
                .build();
        // Check the location settings
        LocationServices.getSettingsClient(serviceInstance).checkLocationSettings(locationRequest);

        // Get the LocationServices object
        locationClient = LocationServices.getFusedLocationProviderClient(serviceInstance);

        // Define the call back to handle locations
        locationCallback = new LocationCallback()
        {
            @Override
            public final void onLocationResult(LocationResult p1)
            {
                // Take the most recent location of the result
                List locations = p1.getLocations();
                // A result may batch several fixes, and the last one in the list is the most
                // recent.
                Location location = locations.isEmpty() ? null : (Location) locations.get(locations.size() - 1);
                //Set 24hrs
                float speed = location.getSpeed() * 3.6f;
                // A fix is accepted only if its speed is at most 2000 km/h, its time is within
                // 86,400,000 ms (24 hours) of now in either direction, and its accuracy radius is
                // under 1000 metres.
                if (speed <= 2000.0F &&
                        Math.abs(location.getTime() - System.currentTimeMillis()) <= 24*60*60*1000L &&
                        location.getAccuracy() < 1000.0F) {
                    //Save latest location
                    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(serviceInstance);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong("PREF_CURRENT_LOCATION_TIME", location.getTime());
                    // Coordinates are cast to float here, so the preferences keep less precision
                    // than the database row, which stores doubles.
                    editor.putFloat("PREF_CURRENT_LATITUDE", (float) location.getLatitude());
                    editor.putFloat("PREF_CURRENT_LONGITUDE", (float) location.getLongitude());
                    // apply writes to disk asynchronously, so the callback does not block on
                    // storage.
                    editor.apply();

                    //Save all locations to database, each time save only 1 location max
                    if(MyApp.database != null && RouteDatabase.isDatabaseOpen()) {
                        if (location.getTime() > lastSavedTime) {
                            ContentValues values = new ContentValues();
                            values.put("lat", location.getLatitude());
                            values.put("lng", location.getLongitude());
                            // The value -999 marks a field the fix does not carry, since readers
                            // of the table cannot otherwise tell a missing value from a real zero.
                            values.put("alt", location.hasAltitude() ? location.getAltitude() : -999.0);
                            values.put("speed", location.hasSpeed() ? location.getSpeed() : -999.0F);
                            values.put("bearing", location.hasBearing() ? location.getBearing() : -999.0F);
                            values.put("accuracy", location.hasAccuracy() ? location.getAccuracy() : -999.0F);
                            values.put("location_time", location.getTime());
                            try {
                                // CONFLICT_IGNORE skips a row that violates a table constraint
                                // without throwing, and other SQL errors are only logged.
                                RouteDatabase.db.insertWithOnConflict("tLocation", "_id", values, SQLiteDatabase.CONFLICT_IGNORE);
                            } catch (SQLException e) {
                                Log.e("MyGLocations", "Exception of saveLocation:" + e.toString());
                            }
                        }
                    } else {
                        // A missing database is reported as an analytics event, and the fix is
                        // then kept only in preferences and in the broadcast.
                        analytics.logEvent("Error_NoDB_GPL", null);

                        Log.e("MyGLocations", "GPL: DB not open while saving---");
                    }
                    // Updated even when the database was closed or the insert failed, so that fix
                    // is not retried later.
                    lastSavedTime = location.getTime();

                    broadcastIntent.putExtra("com.example.android.myglocations.intentExtraName_location", location);
                    // Broadcasts the Intent to receivers in this AllMyLocations.
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                }
                else {
                    // Rejected fixes are only logged, with their time and accuracy.
                    Log.d("MyGLocations", "GPL:error location time:" + AppUtils.formatTimestamp(location.getTime(), 19, dateFormat) + "，" + location.getAccuracy());
                }
            }
        };

        // Assigned after the callback is built but before any fix can arrive, because updates
        // start only in onStartCommand.
        dateFormat = getString(R.string.yesterday);
        // Create and acquire the wake lock if there is none, else acquire it if it is not held
        PowerManager.WakeLock lock = wakeLock;
        try {
            PowerManager powerManager = (PowerManager) serviceInstance.getSystemService(Context.POWER_SERVICE);
            if (powerManager == null) {
                Log.e("MyGLocations", "Power manager null.");
            } else if (lock == null) {
                lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyGLocations:WAKEUPTAG");
                if (lock == null) {
                    Log.e("MyGLocations", "Cannot create a new wake lock.");
                } else {
                    // Acquired with no timeout, so the CPU stays awake until onDestroy releases
                    // the lock.
                    lock.acquire();
                }
            } else if (!lock.isHeld()) {
                lock.acquire();
                if (!lock.isHeld()) {
                    Log.e("MyGLocations", "Cannot acquire wake lock.");
                }
            }
        } catch (RuntimeException e) {
            Log.e("MyGLocations", e.getMessage(), e);
        }
        wakeLock = lock;
    }

    @Override
    public final IBinder onBind(Intent intent)
    {
        // Binding is not supported, and the service is only started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public final void onDestroy()
    {
        //停止Location更新
        stopLocationUpdates();
        // 停止本Service的前台运行
        stopForeground(true);

        //释放wakelock
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int i, int i2)
    {
        startForeground(131, notification);

        // The intent is null when the system restarts this START_STICKY service, and the default
        // of 60 seconds then applies.
        int locationInterval = 60;
        if (intent != null) {
            locationInterval = intent.getIntExtra("com.example.android.myglocations.intentExtraName_locationInterval", 60);
        }
        // An interval of -1 is the stop command, which ends tracking and hands control back to the
        // alarm schedule.
        if (locationInterval == -1) {
            Log.d("MyGLocations", "GPL:receive CLOSE info, stop now!---");

            stopLocationUpdates();
            // stopForeground(true) will remove this notification.
            stopForeground(true);
            LocationAlarmScheduler.scheduleLocationAlarms(serviceInstance);
            stopSelf();
            return START_NOT_STICKY;
        }

        /* Must set both !*/
        locationRequest.setFastestInterval(locationInterval * 1000L);
        // Seconds are converted to milliseconds: 60 gives 60000 ms for both the normal and the
        // fastest interval.
        locationRequest.setInterval(locationInterval * 1000L);
        Log.d("MyGLocations", "GPL:INTERVAL=" + locationInterval *1000);

        try {
            // Start updates
            locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        }
        catch (SecurityException e) {
            // Thrown when location permission is not granted. The service then keeps running in
            // the foreground without receiving updates.
            Log.e("MyGLocations" , "Location SecurityException", e);
        }
        // START_STICKY asks the system to recreate the service if it is killed, and it then comes
        // back with a null intent.
        return START_STICKY;
    }

    /**
     * Called from onDestroy and from the stop command, and unregisters the one callback created in
     * onCreate.
     */
    public final void stopLocationUpdates()
    {
        // Unregister the callback that was registered
        locationClient.removeLocationUpdates(locationCallback);
    }

    public static final int DEFAULT_FLAGS = 0;
}
