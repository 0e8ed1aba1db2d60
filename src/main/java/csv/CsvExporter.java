/*
 * Exports a route's recorded points to CSV. A constructor opens a PrintWriter, either on a content
 * Uri or on a stream the caller supplies. export then writes the header and the rows. close must
 * follow to flush and release the output, because export leaves the writer open. PrintWriter never
 * throws on a failed write, so write errors are not reported here.
 */
package csv;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.bean.LocationBean;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.ui.RouteDatabase;

/**
 * Writes the track points of MyApp.currentRoute, between its start and end times and within its
 * max accuracy, as CSV: one header row, then one row a point.
 */
public final class CsvExporter {
    public final Activity activity;
    public final RouteDatabase database;
    public final String fileName;
    /** Null when the output could not be opened; export then writes nothing. */
    public PrintWriter writer;

    public CsvExporter(Activity activity, RouteDatabase database, Uri uri, String fileName) {
        this.activity = activity;
        this.database = database;
        this.fileName = fileName;
        try {
            // openOutputStream throws FileNotFoundException when the Uri cannot be opened. The
            // catch shows a short toast and leaves writer null.
            OutputStream outputStream = activity.getContentResolver().openOutputStream(uri);
            this.writer = new PrintWriter(outputStream);
        } catch (FileNotFoundException e) {
            Toast.makeText(activity, R.string.can_not_create_file, Toast.LENGTH_SHORT).show();
            Log.e("MyGLocations", "CSV output", e);
        }
    }

    /**
     * fileName stays null on this path. The caller opens the stream, and close will also close it
     * through the PrintWriter.
     */
    public CsvExporter(Activity activity, RouteDatabase database, OutputStream outputStream) {
        this.activity = activity;
        this.database = database;
        this.fileName = null;
        this.writer = new PrintWriter(outputStream);
    }

    public final void export() {
        if (writer == null) {
            return;
        }
        // Locale.US keeps Western digits whatever the device locale is. The pattern has no zone,
        // so times are written in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        writer.println("time,latitude,longitude,altitude,speed,bearing,accuracy");
        // The route's start time, end time and max accuracy decide which points are loaded, so
        // MyApp.currentRoute must be set before export runs.
        ArrayList<LocationBean> points = RouteDatabase.loadTrackLocationsDetailed(MyApp.currentRoute.getStartTime(),
                MyApp.currentRoute.getEndTime(), MyApp.currentRoute.getMaxAccuray());
        for (LocationBean point : points) {
            // Each row follows the header order. For example, a fix at 12.5,3.25 with no other
            // readings set ends in 12.5,3.25,0.0,0.0,0.0,0.0. Values are written as they are, with
            // no quoting.
            writer.println(format.format(new Date(point.getLocationTime())) + "," + point.getLatitude() + ","
                    + point.getLongitude() + "," + point.getAltitude() + "," + point.getSpeed() + ","
                    + point.getBearing() + "," + point.getAccuracy());
        }
    }

    public final void close() {
        if (writer != null) {
            writer.flush();
            writer.close();
            // Setting writer to null makes a second close, or a later export, do nothing.
            writer = null;
        }
    }
}
