/*
 * Records the device screen to an MP4 file in the app's external cache directory while running as
 * a foreground service. A caller starts it with an Intent that carries the screen-capture result
 * ("code", "data") and optional size, density, quality, audio and file-name extras. onStartCommand
 * posts the notification, obtains the MediaProjection, builds a recorder through
 * createMediaRecorder and mirrors the screen into that recorder's surface through a
 * VirtualDisplay. onCreate must run first, because it fills the context, notification manager and
 * analytics fields that onStartCommand uses. Stopping the service runs onDestroy, which takes the
 * chain down in order and finishes the file.
 */
package com.privilia.android.myglocations.animation;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.routelist.RoutePhotoActivity2;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

public class ScreenRecordService extends Service {
    public MediaRecorder mediaRecorder;
    public MediaProjection mediaProjection;
    public VirtualDisplay virtualDisplay;
    /**
     * The capture size is read from the start Intent; createMediaRecorder uses width and height
     * both as the video size and to work out the bit rate.
     */
    public int width, height, density;
    public boolean highQuality, audioEnabled;
    public String fileName;
    public NotificationManager notificationManager;
    public ScreenRecordService context;
    public FirebaseAnalytics firebaseAnalytics;

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("MyGLocations", "SRS: onStartCommand()---");

        Intent nIntent = new Intent(context, RoutePhotoActivity2.class);
        int flag = PendingIntent.FLAG_CANCEL_CURRENT;
        // On API 31 (S) and later, a hard-coded flag value is passed instead of
        // FLAG_CANCEL_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) flag = 0x14000000;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, nIntent, flag);

        Notification notification;
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_notification))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentText(getString(R.string.message_video_taking))
                .setWhen(System.currentTimeMillis());
        // Notification channels exist only from API 26 (O). If notificationManager is null, the
        // channel id is still set but no channel is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "com.privilia.android.myglocations.channelid";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            if (notificationManager != null) notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(channelId);
        }
        notification = builder.build();
        notification.defaults = Notification.DEFAULT_SOUND;
        // The service goes to the foreground with notification id 132 before the projection is
        // requested, because the platform expects a running foreground service when a
        // MediaProjection is obtained.
        startForeground(132, notification);

        // Missing extras fall back to defaults: code -1, 720x1280, density 1, with high quality
        // and audio on. "fname" has no default and is appended to the cache path unchanged.
        int resultCode = intent.getIntExtra("code", -1);
        Intent data = intent.getParcelableExtra("data");
        width = intent.getIntExtra("width", 720);
        height = intent.getIntExtra("height", 1280);
        density = intent.getIntExtra("density", 1);
        highQuality = intent.getBooleanExtra("quality", true);
        audioEnabled = intent.getBooleanExtra("audio", true);
        fileName = intent.getStringExtra("fname");
        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // This returns null when the result code and data do not grant capture, and the service
        // then stops without recording.
        mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        if (mediaProjection == null) {
            Log.e("MyGLocations", "media projection is null");
            stopSelf();
            return START_NOT_STICKY;
        }

        MyApp.isMapReady = false;
        try {
            mediaRecorder = createMediaRecorder();
            // The virtual display draws the screen straight into the recorder's input surface, so
            // the recorder must already be prepared. getSurface throws IllegalStateException when
            // prepare failed inside createMediaRecorder.
            virtualDisplay = mediaProjection.createVirtualDisplay("VD", width, height, density, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, mediaRecorder.getSurface(), null, null);
            mediaRecorder.start();
            firebaseAnalytics.logEvent("Success_videoRecording", null);
        } catch (Exception e) {
            Log.e("MyGLocations", "Exception in mediaRecorder start---", e);
            MyApp.isMapReady = true;
            // An IllegalStateException, such as one from getSurface on an unprepared recorder, is
            // logged as Exception_getSurface. Anything else, such as the NullPointerException from
            // a missing cache directory, is logged as Exception_videoRecording.
            firebaseAnalytics.logEvent(e instanceof IllegalStateException ? "Exception_getSurface" : "Exception_videoRecording", null);
            stopSelf();
        }

        return START_NOT_STICKY;
    }

    /**
     * MediaRecorder needs its sources set before the output format, and the format before the
     * file, size and encoders, so these calls cannot be reordered. A failed prepare is only
     * logged, and the unprepared recorder is still returned.
     */
    public final MediaRecorder createMediaRecorder() {
        MediaRecorder mediaRecorder = new MediaRecorder();

        if (audioEnabled) mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // getExternalCacheDir returns null when shared storage is unavailable; requireNonNull then
        // throws, and onStartCommand's catch handles it.
        File cacheDir = getExternalCacheDir();
        Objects.requireNonNull(cacheDir);
        mediaRecorder.setOutputFile(cacheDir.getPath() + "/" + fileName);
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (audioEnabled) mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // The bit rate is width*height bits per second. For example, 720*1280 gives 921,600 at 30
        // fps in standard quality, and five times that, 4,608,000, at 60 fps in high quality.
        if (!highQuality) {
            mediaRecorder.setVideoEncodingBitRate(width * height);
            mediaRecorder.setVideoFrameRate(30);
        } else {
            mediaRecorder.setVideoEncodingBitRate(5 * width * height);
            mediaRecorder.setVideoFrameRate(60);
        }
        try {
            mediaRecorder.prepare();
        } catch (IllegalStateException | IOException e) {
            Log.e("MyGLocations", "mediaRecorder.prepare():", e);
        }

        return mediaRecorder;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        context = this;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.i("MyGLocations", "Service onDestroy");

        // The virtual display is released first, so it stops feeding the recorder's surface before
        // the recorder is stopped.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(null);
            mediaProjection.stop();
            // stop finishes the MP4 file; release alone leaves it unreadable.
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded,
                // for example after a failed start. The exception is logged so that release still
                // runs.
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.e("MyGLocations", "mediaRecorder.stop():", e);
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        // This covers a projection that was obtained when no recorder was created, for example
        // because createMediaRecorder threw.
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }
}
