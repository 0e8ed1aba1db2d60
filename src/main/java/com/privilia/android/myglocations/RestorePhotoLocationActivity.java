/*
 * Finds camera photos taken before the app's install time and stores each photo's GPS position as
 * a row in the route database's location table. onCreate loads a resume id and, on Android Q and
 * later, asks for ACCESS_MEDIA_LOCATION; the confirm button is enabled only once that permission
 * is held. onClick starts RestoreLocationTask. On Q and later the task reads EXIF coordinates from
 * each original image stream; on older versions it reads the MediaStore latitude and longitude
 * columns. Both paths share lastMaxId as the resume point saved to a preference, and the task's
 * counters drive the progress bar and hint text.
 */
package com.privilia.android.myglocations;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.io.InputStream;

import androidx.exifinterface.media.ExifInterface;
import app.ui.AppUtils;
import app.ui.RouteDatabase;

public class RestorePhotoLocationActivity extends AppCompatActivity
        implements View.OnClickListener {

    /**
     * Holds this activity so the inner task can pass it to AppUtils as a Context for preference
     * reads and writes.
     */
    public RestorePhotoLocationActivity activity;

    public FirebaseAnalytics analytics;
    public Button confirmButton;

    public ContentResolver contentResolver;

    /**
     * MediaStore _ID resume point: queries select only ids greater than this. The task sets it to
     * the id of each row it reads, so after a run it holds the last row's id.
     */
    public long lastMaxId;
    public ProgressBar progressBar;
    public TextView hintView;

    /**
     * Used only to open and close the transaction; the inserts themselves go through
     * RouteDatabase.db.
     */
    public RouteDatabase database;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnConfirm) {
            analytics.logEvent("Action-RestorePhotoLocation", null);

            // Both checks run on the UI thread, so they finish before the task's first query.
            AppUtils.checkDateTakenField(this, contentResolver);
            AppUtils.checkOrientationField(this, contentResolver);

            new RestoreLocationTask().execute(10);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_restore_photo_location);
        activity = this;
        contentResolver = getContentResolver();

        analytics = FirebaseAnalytics.getInstance(this);

        database = MyApp.database;

        confirmButton = findViewById(R.id.btnConfirm);
        confirmButton.setOnClickListener(this);
        // Stays disabled until the permission state is known. It is enabled either just below or
        // in onRequestPermissionsResult.
        confirmButton.setEnabled(false);

        progressBar = findViewById(R.id.progressBar);
        hintView = findViewById(R.id.tvHint);
        progressBar.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);

        // Loads the resume id from earlier runs, so photos already scanned are skipped.
        lastMaxId = AppUtils.getLongPref(activity, "PREF_PHOTO_PROCESSED_MAX_ID");

        boolean needPermission = false;
        // ACCESS_MEDIA_LOCATION exists only from Q. Below Q, needPermission stays false and the
        // button is enabled at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int permission = checkSelfPermission(Manifest.permission.ACCESS_MEDIA_LOCATION);

            needPermission = !(permission == PackageManager.PERMISSION_GRANTED);

        }
        // Request code 22 is the case handled in onRequestPermissionsResult.
        if (needPermission)
            requestPermissions(new String[]{Manifest.permission.ACCESS_MEDIA_LOCATION}, 22);
        else
            confirmButton.setEnabled(true);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MyGLocations", "RPLA:onActivityResult:"+requestCode+","+resultCode);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Android delivers empty results when the request is interrupted. Returning here leaves
        // the button disabled.
        if (grantResults.length == 0) {
            return;
        }
        boolean runNow = false;
        switch (requestCode) {
            case 22:
                // Only one permission was requested, so only the first result is checked.
                runNow = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (runNow)
                    confirmButton.setEnabled(true);
                else
                    Snackbar.make(this.findViewById(R.id.container), R.string.message_need_media_location_permission, Snackbar.LENGTH_LONG).show();
                break;

        }

    }

    @SuppressLint("StaticFieldLeak")
    public final class RestoreLocationTask extends AsyncTask<Integer, Integer, String> {

        public int total;
        public int recovered;

        @Override
        public String doInBackground(Integer... params) {

            // installTime is compared directly with DATE_TAKEN, which MediaStore stores in
            // milliseconds. Only Camera-bucket photos older than this are scanned.
            long installTime = AppUtils.getLongPref(activity, "PREF_INSTALL_TIME");

            Cursor cursor;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                cursor = contentResolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN},
                        " " + MediaStore.Images.Media.DATE_TAKEN + " < " + installTime + " and " + MediaStore.Images.Media._ID + " > " + lastMaxId + " and " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "='Camera' ",
                        null,
                        MediaStore.Images.Media._ID + " ASC");

                if (cursor == null) return "";

                total = cursor.getCount();
                // The bar maximum is 110% of the count, so the loop fills at most about 91% of it
                // and the final publishProgress fills the rest. For example, 200 photos give a
                // maximum of 220: the loop reaches 200, then 220 is published.
                progressBar.setMax((int) ((float) total * 1.1f));

                int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int dateTakenColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);

                double[] latLong;
                int cnt = 0;

                // A single transaction wraps every insert. If an exception escapes before
                // setTransactionSuccessful, endTransaction in the finally block rolls all of them
                // back.
                database.beginTransaction();

                try {
                    while (cursor.moveToNext()) {
                        publishProgress(++cnt);
                        boolean done = false;

                        // The resume id advances before the photo is opened, so a photo whose
                        // stream or EXIF read fails still counts as processed.
                        lastMaxId = cursor.getLong(idColumn);

                        long dateTaken = cursor.getLong(dateTakenColumn);

                        Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, lastMaxId);

                        // Requesting the original keeps the EXIF location that MediaStore would
                        // otherwise redact. Without ACCESS_MEDIA_LOCATION, opening this URI throws
                        // UnsupportedOperationException, which is caught below.
                        contentUri = MediaStore.setRequireOriginal(contentUri);

                        try (InputStream stream = contentResolver.openInputStream(contentUri)) {
                            if (stream == null) {
                                Log.e("MyGLocations", "stream null:" + cnt);
                                done = true;
                            } else {
                                ExifInterface exif = new ExifInterface(stream);
                                latLong = exif.getLatLong();

                                if (latLong != null) {
                                    double latitude = latLong[0];
                                    double longitude = latLong[1];
                                    // skip photos located at (0,0)
                                    if (Math.abs(latitude) < 1e-05 && Math.abs(longitude) < 1e-05) {
                                        Log.e("MyGLocations", "Restore Photo: latlng = 0: " + cnt);
                                        stream.close();
                                        done = true;
                                    } else {
                                        stream.close();
                                    }

                                    if (!done) {

                                        recovered++;
                                        insertLocation(latitude, longitude, dateTaken);
                                        Log.d("MyGLocations", "Photo" + recovered + "/" + cnt + "/" + total + "," + AppUtils.formatTimestampPrefix(19, dateTaken) + ", " + latitude + ", " + longitude);

                                    }
                                } else {
                                    Log.e("MyGLocations", "Restore Photo: latlng null: " + cnt);
                                    stream.close();
                                }
                            }
                        } catch (UnsupportedOperationException e) {
                            Log.e("MyGLocations", "ExifInterface Exception:", e);
                            break;
                        } catch (IOException e) {
                            Log.e("MyGLocations", "ExifInterface IOException:", e);
                        }
                    }

                    cursor.close();

                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                // The resume point is saved after the finally block, so it is written only when
                // the loop finishes without an exception.
                AppUtils.putLongPref(activity, "PREF_PHOTO_PROCESSED_MAX_ID", lastMaxId);

                Log.d("MyGLocations", "Insert locations finished---");
                publishProgress((int) ((float) total * 1.1f));


            }
            else {

                String timeName;
                // Only the exact value "datetaken" selects DATE_TAKEN. Any other value, including
                // the empty default, selects DATE_ADDED.
                String whatUsed = AppUtils.getStringPref(activity, "PREF_QUERY_PHOTO_TIME", "");
                boolean useDateTaken = whatUsed.equals("datetaken");
                if (useDateTaken)
                    timeName = "datetaken";
                else
                    timeName = "date_added";

                String[] projection;
                if (useDateTaken)
                    projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE};
                else
                    projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE};

                String selection;
                String orderBy;
                if (useDateTaken) {
                    selection = " " + MediaStore.Images.Media.DATE_TAKEN + " < " + installTime + " and " + MediaStore.Images.Media._ID + " > " + lastMaxId + " and " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "='Camera' ";
                    orderBy = timeName + " ASC";

                } else {
                    installTime = installTime / 1000;
                    selection = " " + MediaStore.Images.Media.DATE_ADDED + " < " + installTime + " and " + MediaStore.Images.Media._ID + " > " + lastMaxId + " and " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "='Camera' ";
                    orderBy = timeName + " ASC";
                }
                cursor = contentResolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        selection,
                        null,
                        orderBy);

                if (cursor == null) return "";

                total = cursor.getCount();
                progressBar.setMax((int) ((float) total * 1.1f));

                int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
                int latitudeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LATITUDE);
                int longitudeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LONGITUDE);
                int dateColumn;
                if (useDateTaken)
                    dateColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
                else
                    dateColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
                double latitude, longitude;
                int cnt = 0;

                database.beginTransaction();

                try {
                    while (cursor.moveToNext()) {
                        // Here coordinates come straight from MediaStore columns, so no image
                        // stream is opened and no EXIF is read.
                        publishProgress(++cnt);
                        latitude = cursor.getDouble(latitudeColumn);
                        longitude = cursor.getDouble(longitudeColumn);
                        lastMaxId = cursor.getLong(idColumn);
                        long dateTaken = cursor.getLong(dateColumn);
                        if (!useDateTaken)
                            dateTaken *= 1000;

                        // skip photos located at (0,0)
                        if (Math.abs(latitude) < 1e-05 && Math.abs(longitude) < 1e-05) {
                            // do nothing
                        } else {
                            recovered++;
                            insertLocation(latitude, longitude, dateTaken);
                        }
                    }
                    cursor.close();

                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                    // Unlike the Q path, the resume id is written inside finally. It is saved even
                    // when an exception rolls back the inserts.
                    AppUtils.putLongPref(activity, "PREF_PHOTO_PROCESSED_MAX_ID", lastMaxId);
                }
                publishProgress((int) ((float) total * 1.1f));

            }

            return "";
        }

        /**
         * Writes one location row with a fixed accuracy of -100 and the photo time as
         * location_time. With CONFLICT_IGNORE, a row that violates a table constraint is dropped
         * without an error. recovered is incremented before this call, so it counts attempted
         * inserts.
         */
        public void insertLocation(double latitude, double longitude, long dateTaken) {

            ContentValues row = new ContentValues();
            row.put("lat", latitude);
            row.put("lng", longitude);
            row.put("accuracy", -100);
            row.put("location_time", dateTaken);

            RouteDatabase.db.insertWithOnConflict("tLocation", "_id", row, SQLiteDatabase.CONFLICT_IGNORE);
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
            // Runs on the UI thread with the value from publishProgress: the running photo count
            // during the loop, then the 110% value at the end.
            progressBar.setProgress(progress[0]);
            hintView.setText(getString(R.string.message_restore_progress, progress[0], total));
            super.onProgressUpdate(progress);

        }

        @Override
        public void onPreExecute() {
            // Disabling the button at the start keeps a second tap from starting another run while
            // this one is active.
            findViewById(R.id.btnConfirm).setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.VISIBLE);
            // Reset so the count reflects only this run; total is reassigned by the query in
            // doInBackground.
            recovered = 0;
        }

        @Override
        public void onPostExecute(String data) {
            // Replaces the progress text with the number of locations recovered in this run.
            hintView.setText(getString(R.string.message_locations_recovered, recovered));

            super.onPostExecute(data);
        }

    }

}
