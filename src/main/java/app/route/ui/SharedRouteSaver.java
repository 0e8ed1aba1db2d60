/*
 * Stores a downloaded shared route locally. run gunzips the track text when it is non-empty and
 * parses it as a JSON array of points. Inside one database transaction it inserts each point into
 * tSharedPosition, each marker into tMarkerInSharedRoute and each photo, with a built image URL,
 * into tPhotoInSharedRoute, all keyed by the shared route id. It also rebuilds the activity's
 * routePoints from the same points and sends message 72 to the activity's handler when done.
 */
package app.route.ui;

import app.ui.AppUtils;
import android.content.ContentValues;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.privilia.android.myglocations.bean.LatLngBean;
import com.privilia.android.myglocations.bean.MarkerBean;
import com.privilia.android.myglocations.bean.PhotoBean;
import com.privilia.android.myglocations.bean.SharedRouteBean;
import com.privilia.android.myglocations.routelist.RoutePhotoActivity32;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import app.ui.RouteDatabase;

/**
 * Decompresses, parses and saves a shared route's track, markers and photos.
 */
public final class SharedRouteSaver implements Runnable {
    @Override
    public final void run() {
        // decompressedJson holds the gzip-compressed text passed to the constructor; this local is
        // replaced by the decompressed result.
        String json = decompressedJson;
        if (json != null) {
            try {
                if (json.length() != 0) {
                    // The track arrives gzip-compressed, stored one byte per char
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the string's
                    // chars turn back into the gzip bytes unchanged.
                    ByteArrayInputStream compressed = new ByteArrayInputStream(json.getBytes("ISO-8859-1"));
                    InputStream input = new GZIPInputStream(compressed);
                    byte[] buffer = new byte[256];
                    while (true) {
                        // Reads in 256-byte chunks until read returns -1 at the end of the stream.
                        int read = input.read(buffer);
                        if (read < 0) {
                            break;
                        }
                        output.write(buffer, 0, read);
                    }
                    // The decompressed bytes are decoded with the platform's default charset.
                    json = output.toString();
                }
            } catch (IOException e) {
                // Corrupt or non-gzip input stops the whole save before any row is written, and no
                // message is sent to the handler.
                Log.e("MyGLocations", "IOException", e);
                return;
            }
        }
        List<MarkerBean> markerList = routeBean.getMarkerList();
        List<PhotoBean> photoList = routeBean.getPhotoList();
        // All inserts share one transaction. setTransactionSuccessful is reached only when every
        // loop finishes, so an exception in any loop makes endTransaction roll back every row.
        RouteDatabase.beginTransaction();
        try {
        Log.d("MyGLocations", "RPA3: process locations---");
        // routePoints is replaced by a new list that fills alongside the inserts, so after a
        // failure it may hold only part of the track.
        activity.routePoints = new ArrayList<>();
        for (LatLngBean bean : JSON.parseArray(json, LatLngBean.class)) {
            activity.routePoints.add(bean.toLatLng());
            ContentValues values = new ContentValues();
            values.put("srid", sharedRouteId);
            values.put("lat", bean.getLatitude());
            values.put("lng", bean.getLongitude());
            // Points use a plain insert with no conflict handling. Markers and photos below use
            // mode 4, SQLiteDatabase.CONFLICT_IGNORE, which skips rows that break a constraint.
            RouteDatabase.db.insert("tSharedPosition", null, values);
        }
        Log.d("MyGLocations", "RPA3: process markers---");
        for (MarkerBean bean : markerList) {
            ContentValues values = new ContentValues();
            values.put("srid", sharedRouteId);
            values.put("lat", bean.getLatitude());
            values.put("lng", bean.getLongitude());
            values.put("markerDesc", String.valueOf(bean.getTitle()));
            values.put("color", bean.getColor());
            values.put("makeTime", bean.getMakeTime());
            RouteDatabase.db.insertWithOnConflict("tMarkerInSharedRoute", null, values, 4);
        }
        Log.d("MyGLocations", "RPA3: process photos---");
        for (PhotoBean bean : photoList) {
            // The URL joins the images base from preferences, the prefix and the photo path, then
            // the activity's photo width and height. With base B, prefix p, path a.jpg and 800 by
            // 600 it gives B/p/a.jpg?imageView2/2/w/800/h/600.
            String photoUrl = new StringBuilder(AppUtils.getStringPref(activity, "PREF_IMAGES_URL", "http://images.example")).append("/").append(photoPrefix).append("/").append(bean.getPath())
                    .append("?imageView2/2/w/").append(activity.photoWidth).append("/h/").append(activity.photoHeight).toString();
            ContentValues values = new ContentValues();
            values.put("srid", sharedRouteId);
            values.put("lat", bean.getLatitude());
            values.put("lng", bean.getLongitude());
            values.put("path", photoUrl);
            values.put("takeTime", bean.getTakeTime());
            values.put("orientation", bean.getOrientation());
            RouteDatabase.db.insertWithOnConflict("tPhotoInSharedRoute", null, values, 4);
        }
        Log.d("MyGLocations", "RPA3: saving---");
        RouteDatabase.setTransactionSuccessful();
        } finally {
            RouteDatabase.endTransaction();
        }
        Log.d("MyGLocations", "RPA3: process end!---");
        // Reached only after a committed transaction, because any exception above propagates past
        // this line.
        activity.handler.sendEmptyMessage(72);
    }


    public SharedRouteSaver(RoutePhotoActivity32 activity, String compressedJson, com.privilia.android.myglocations.bean.SharedRouteBean sharedRouteBean,
                                    String routeId, String prefix) {
        this.activity = activity;
        decompressedJson = compressedJson;
        routeBean = sharedRouteBean;
        sharedRouteId = routeId;
        photoPrefix = prefix;
    }

    public final RoutePhotoActivity32 activity;
    public final String decompressedJson;
    public final SharedRouteBean routeBean;
    public final String sharedRouteId;
    public final String photoPrefix;
}
