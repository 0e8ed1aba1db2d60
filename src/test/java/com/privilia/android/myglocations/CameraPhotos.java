/*
 * A ContentProvider registered under the MediaStore authority serves a photo library held in an
 * in-memory SQLite table. install() must run before add(), because add() writes to the static
 * database that install() creates. add() writes a small JPEG under the cache directory and records
 * its path. query hands any request straight to the table, and openFile maps the id at the end of
 * a Uri to that file.
 */
package com.privilia.android.myglocations;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The device's photo library: rows of the images table, each naming a JPEG file in DCIM/Camera. */
public final class CameraPhotos extends ContentProvider {
    /**
     * Shared by the static helpers and the provider instance. Each install() replaces it, so rows
     * from earlier installs are gone.
     */
    static SQLiteDatabase images;

    /** Puts an empty library in place of the media store. */
    public static void install() {
        // A null path gives an in-memory database that is lost when it is closed.
        images = SQLiteDatabase.create(null);
        images.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, datetaken INTEGER, "
                + "bucket_display_name TEXT, _data TEXT, orientation INTEGER DEFAULT 0)");
        // Registered under MediaStore.AUTHORITY, resolver queries for media reach this class
        // instead.
        Robolectric.setupContentProvider(CameraPhotos.class, MediaStore.AUTHORITY);
    }

    /** Takes a photo at that time, with GPS EXIF when latLng is given; returns its path. */
    public static String add(long id, long taken, double[] latLng) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/Camera");
        dir.mkdirs();
        // The file name comes from the id, so reusing an id overwrites the file, and
        // SQLiteDatabase.insert returns -1 for the duplicate _id row instead of throwing.
        File file = new File(dir, "IMG_" + id + ".jpg");
        // ImageIO writes an 8 by 8 black JPEG on the JVM, where Android's bitmap encoder is not
        // used.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        if (latLng != null) {
            ExifInterface exif = new ExifInterface(file.getPath());
            // latLng[0] is the latitude and latLng[1] the longitude; the EXIF block is saved into
            // the file just written.
            exif.setLatLong(latLng[0], latLng[1]);
            exif.saveAttributes();
        }
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("datetaken", taken);
        row.put("bucket_display_name", "Camera");
        row.put("_data", file.getPath());
        images.insert("images", null, row);
        return file.getPath();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The Uri is ignored, so every media query reads this one table with the caller's
        // projection, filter and order.
        return images.query("images", projection, selection, args, null, null, order);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The id is the last path segment of the Uri. With no matching row, stringForQuery throws
        // instead of returning null.
        String path = DatabaseUtils.stringForQuery(images, "SELECT _data FROM images WHERE _id = ?",
                new String[]{String.valueOf(ContentUris.parseId(uri))});
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri is reported as a JPEG.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes change nothing: insert returns null, and delete and update report zero rows.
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
