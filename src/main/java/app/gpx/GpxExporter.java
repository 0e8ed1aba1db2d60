/*
 * Writes the current route as a GPX 1.1 document. exportToUri opens an output stream for a content
 * Uri and passes it to writeGpx. writeGpx loads track points and markers from RouteDatabase,
 * bounded by the time window and accuracy limit of MyApp.currentRoute, and writes them as one trk
 * followed by wpt elements. Progress text goes through logMessage, which logs it and forwards it
 * to one of two route screens. The static activity and logPrefix are set by exportToUri and read
 * by the other methods, so a direct writeGpx call reuses whatever an earlier export left there.
 */
package app.gpx;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;



import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.bean.LocationBean;
import com.privilia.android.myglocations.bean.MarkerBean;
import com.privilia.android.myglocations.routelist.ImportedRouteDetailActivity;
import com.privilia.android.myglocations.routelist.RoutePhotoActivity2;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;

import app.ui.RouteDatabase;

import gpx.GpxFormat;





import util.FileNameSanitizer;

/**
 * 导出 gpx 文件
 **/
public final class GpxExporter {
    /**
     * Set from the errorMsg argument of exportToUri and prepended to each progress message that
     * writeGpx emits.
     */
    public static String logPrefix = "";
    public static Activity activity;

    /**
     * On FileNotFoundException this reports the can_not_create_file text plus the exception and
     * returns without writing, so the progress-ending calls at the end of writeGpx never run.
     */
    public static void exportToUri (Activity act, RouteDatabase mTrackDatabase, Uri uri, String errorMsg) {
        activity = act;
        logPrefix = errorMsg;
        OutputStream outputStream;
        try {
            outputStream = activity.getContentResolver().openOutputStream(uri);
        } catch (FileNotFoundException e) {
            logMessage(activity.getString(com.privilia.android.myglocations.R.string.can_not_create_file) + e);
            e.printStackTrace();
            return;
        }
        writeGpx(mTrackDatabase, outputStream);
    }

    /**
     * The stream is wrapped in a PrintWriter that is closed at the end, so the caller must not
     * reuse the stream afterwards.
     */
    public static void writeGpx (RouteDatabase mTrackDatabase, OutputStream outputStream) {
        logMessage(logPrefix + "\n write locations---");
        long mStartTime = MyApp.currentRoute.getStartTime();
        long mEndTime = MyApp.currentRoute.getEndTime();
        float mMaxAccuracy = MyApp.currentRoute.getMaxAccuray();

        // The start and end times and the maximum accuracy of the current route decide which
        // stored locations are exported.
        ArrayList<LocationBean> list = mTrackDatabase.loadTrackLocationsDetailed(mStartTime, mEndTime,
                mMaxAccuracy);

        String name = MyApp.currentRoute.getRouteName(),
                desc = MyApp.currentRoute.getRouteDesc();
        int type = MyApp.currentRoute.getRouteType();

        GpxFormat format = new GpxFormat();
        format.writer = new PrintWriter(outputStream);
        format.writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        format.writer.println("<gpx");
        format.writer.println("version=\"1.1\"");
        format.writer.println("creator=\"Created by 我的足迹 MyLocations (https://files.example) from Sam Lee \"");
        format.writer.println("xmlns=\"http://www.topografix.com/GPX/1/1\"");
        format.writer.println("xmlns:topografix=\"http://www.topografix.com/GPX/Private/TopoGrafix/0/1\"");
        format.writer.println("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
        format.writer.println("xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd http://www.topografix.com/GPX/Private/TopoGrafix/0/1 http://www.topografix.com/GPX/Private/TopoGrafix/0/1/topografix.xsd\">");
        format.writer.println("<metadata>");

        // The name and description are wrapped with wrapCdata both here in metadata and again
        // inside trk, so each appears twice in the file.
        format.writer.println("<name>" + GpxFormat.wrapCdata(name) + "</name>");
        format.writer.println("<desc>" + GpxFormat.wrapCdata(desc) + "</desc>");
        format.writer.println("</metadata>");

        // <trk>
        String typeText = String.valueOf(type);
        // writer was assigned just above and is cleared only after closing, so this check and the
        // later ones pass throughout the method.
        if (format.writer != null) {
            format.writer.println("<trk>");
            format.writer.println("<name>" + GpxFormat.wrapCdata(name) + "</name>");
            format.writer.println("<desc>" + GpxFormat.wrapCdata(desc) + "</desc>");
            format.writer.println("<type>" + GpxFormat.wrapCdata(typeText) + "</type>");
            // The track colour is a fixed hex value, unlike the per-marker colour written later.
            format.writer.println("<extensions><topografix:color>3A73E2</topografix:color></extensions>");
        }
        // All points go into a single segment; an empty location list still produces an empty
        // trkseg element.
        format.writer.println("<trkseg>");

        for (int i = 0; i < list.size(); i++) {
            LocationBean loc = list.get(i);
            double lat = loc.getLatitude();
            double lon = loc.getLongitude();
            double alt = loc.getAltitude();
            loc.getSpeed();
            loc.getBearing();
            long timestamp = loc.getLocationTime();
            if (format.writer != null) {
                // Latitude and longitude become attributes of trkpt through latLonAttributes,
                // while elevation and time are written as child elements.
                format.writer.println("<trkpt " + GpxFormat.latLonAttributes(lat, lon) + ">");
                // ele uses GpxFormat.shortFormat and time uses FileNameSanitizer, so every point
                // shares one format.
                format.writer.println("<ele>" + GpxFormat.shortFormat.format(alt) + "</ele>");
                format.writer.println("<time>" + FileNameSanitizer.formatTime(timestamp) + "</time>");
                format.writer.println("</trkpt>");
            }
        }

        format.writer.println("</trkseg>");
        if (format.writer != null) {
            format.writer.println("</trk>");
        }


        logMessage(logPrefix + "\n write markers---");
        // Markers are selected by the same start and end times, but the accuracy limit is not
        // applied to them.
        ArrayList<MarkerBean> list2 = mTrackDatabase.loadMarkers(1, mStartTime, mEndTime);
        for (int i = 0; i < list2.size(); i++) {
            MarkerBean loc = list2.get(i);
            double lat = loc.getLatitude();
            double lon = loc.getLongitude();
            long createdAt = loc.getMakeTime();
            String title = loc.getTitle();
            int color = loc.getColor();
            if (format.writer != null) {
                format.writer.println("<wpt " + GpxFormat.latLonAttributes(lat, lon) + ">");
                format.writer.println("<time>" + FileNameSanitizer.formatTime(createdAt) + "</time>");
                format.writer.println("<name>" + GpxFormat.wrapCdata(title) + "</name>");
                // The colour int is written in decimal by String.valueOf, so 255 becomes "255",
                // unlike the hex text used for the track.
                format.writer.println("<extensions><topografix:color>" + String.valueOf(color)
                        + "</topografix:color></extensions>");
                format.writer.println("</wpt>");
            }
        }

        if (format.writer != null) {
            format.writer.println("</gpx>");
        }

        // Closing the PrintWriter flushes it and closes the underlying content stream.
        if (format.writer != null) {
            format.writer.close();
            format.writer = null;
        }
        // With a null prefix only "Finished" is shown; otherwise "Finished" follows the prefix and
        // a newline.
        logMessage(logPrefix == null ? "Finished" : logPrefix + "\n Finished");
        // Ends the progress display on whichever route screen started the export; any other
        // activity gets no call.
        if (activity instanceof RoutePhotoActivity2)
            ((RoutePhotoActivity2) activity).hideProgress();
        else if (activity instanceof ImportedRouteDetailActivity)
            ((ImportedRouteDetailActivity) activity).finishProgress();
    }

    /**
     * Logs under the tag MyGLocations and mirrors the text into the stored activity's progress
     * display when it is one of the two route screens.
     */
    public static void logMessage (String msg) {
        Log.d("MyGLocations", msg);
        if (activity instanceof RoutePhotoActivity2)
            ((RoutePhotoActivity2) activity).showProgress(msg);
        else if (activity instanceof ImportedRouteDetailActivity)
            ((ImportedRouteDetailActivity) activity).showProgress(msg);
    }
}
