package com.privilia.android.myglocations;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import app.ui.AppUtils;
import app.ui.RouteDatabase;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RestorePhotoLocationTest {

    /** The device's photo library: rows of the images table, each naming a JPEG file. */
    public static final class CameraPhotos extends ContentProvider {
        static SQLiteDatabase images;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return images.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            String path = DatabaseUtils.stringForQuery(images, "SELECT _data FROM images WHERE _id = ?",
                    new String[]{String.valueOf(ContentUris.parseId(uri))});
            return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private long installTime;

    @Before
    public void cameraHoldsPhotosFromBeforeTheInstall() throws Exception {
        RouteDatabase.db.delete("tLocation", null, null);
        installTime = AppUtils.getLongPref(RuntimeEnvironment.getApplication(), "PREF_INSTALL_TIME");
        CameraPhotos.images = SQLiteDatabase.create(null);
        CameraPhotos.images.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, datetaken INTEGER, "
                + "bucket_display_name TEXT, _data TEXT)");
        addPhoto(1, installTime - 7200000L, new double[]{41.38, 2.17});
        addPhoto(2, installTime - 3600000L, null);
        addPhoto(3, installTime - 1800000L, new double[]{41.40, 2.19});
        addPhoto(4, installTime + 60000L, new double[]{48.85, 2.35});
        Robolectric.setupContentProvider(CameraPhotos.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_MEDIA_LOCATION);
    }

    @Test
    public void photosWithGpsBecomeLocationsOnceOnly() throws Exception {
        assertEquals("2", restoreAndReadCount());
        assertEquals(2, DatabaseUtils.queryNumEntries(RouteDatabase.db, "tLocation", "accuracy = -100"));
        assertEquals(installTime - 1800000L, DatabaseUtils.longForQuery(RouteDatabase.db,
                "SELECT max(location_time) FROM tLocation", null));

        assertEquals("0", restoreAndReadCount());
        assertEquals(2, DatabaseUtils.queryNumEntries(RouteDatabase.db, "tLocation"));
    }

    private String restoreAndReadCount() throws InterruptedException {
        RestorePhotoLocationActivity activity = Robolectric.buildActivity(RestorePhotoLocationActivity.class).setup().get();
        activity.confirmButton.performClick();
        String prefix = activity.getString(R.string.message_locations_recovered, "");
        long deadline = System.currentTimeMillis() + 20000;
        while (!activity.hintView.getText().toString().startsWith(prefix) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity.hintView.getText().toString().substring(prefix.length());
    }

    private static void addPhoto(long id, long taken, double[] latLng) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_" + id + ".jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        if (latLng != null) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setLatLong(latLng[0], latLng[1]);
            exif.saveAttributes();
        }
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("datetaken", taken);
        row.put("bucket_display_name", "Camera");
        row.put("_data", file.getPath());
        CameraPhotos.images.insert("images", null, row);
    }
}
