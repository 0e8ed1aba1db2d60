/*
 * Receives the result of one photo upload. On success it records the photo's path, position, take
 * time and the current time in tUploadedPhoto. On failure it sends message 89 to the activity's
 * handler and logs the response. Message 91 is sent on both paths after the result is handled.
 */
package app.route.ui;

import android.content.ContentValues;
import android.util.Log;

import com.privilia.android.myglocations.routelist.RouteShareActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import app.ui.RouteDatabase;

import org.json.JSONObject;

/**
 * Persists metadata after a photo upload completes.
 */
public final class PhotoUploadCompletion implements com.qiniu.android.storage.UpCompletionHandler {

    public PhotoUploadCompletion(RouteShareActivity activity, String photoPath, double lat, double lng, long time) {
        this.activity = activity;
        path = photoPath;
        latitude = lat;
        longitude = lng;
        takeTime = time;
    }

    @Override
    public final void complete(String photoKey, com.qiniu.android.http.ResponseInfo responseinfo, org.json.JSONObject jsonobject) {
        String message;
        if (responseinfo.isOK()) {
            boolean hasDatabase = activity.routeDatabase != null;
            // The non-short-circuit & calls isDatabaseOpen() even when the activity has no
            // database; the row is written only when both conditions hold.
            if (RouteDatabase.isDatabaseOpen() & hasDatabase) {
                ContentValues values = new ContentValues();
                values.put("path", path);
                values.put("lat", Double.valueOf(latitude));
                values.put("lng", Double.valueOf(longitude));
                values.put("takeTime", Long.valueOf(takeTime));
                values.put("makeTime", Long.valueOf(System.currentTimeMillis()));
                // Conflict mode 4 is SQLiteDatabase.CONFLICT_IGNORE, so an insert that breaks a
                // constraint is skipped rather than throwing.
                RouteDatabase.db.insertWithOnConflict("tUploadedPhoto", "_id", values, 4);
            }
            message = "Photo upload succeed---";
            Log.d("MyGLocations", message);
        } else {
            activity.handler.sendEmptyMessage(89);
            Log.d("MyGLocations", "PHOTO UPLOAD response:" + responseinfo.toString());
            // The JSON body may be null on failure, so it is logged only when present.
            if (jsonobject != null) {
                message = "-PHOTO UPLOAD:" + jsonobject.toString();
                Log.d("MyGLocations", message);
            }
        }
        activity.handler.sendEmptyMessage(91);
    }
    public final RouteShareActivity activity;
    public final String path;
    public final double latitude;
    public final double longitude;
    public final long takeTime;
}
