/*
 * Writes the app's current route, read from MyApp.currentRoute and the route database, as one KML
 * document to an output stream. One constructor opens the stream from a Uri through the content
 * resolver and leaves writer null if that fails; the other wraps a given file stream and derives
 * the file name from the route name and start time. Callers then run writeDocument, which emits
 * the header and styles, a markers folder, a tracks folder with start placemark, timed track and
 * end placemark carrying statistics, and the footer, and afterwards close, which flushes and
 * releases the stream. Progress text goes through logStatus to whichever screen created the
 * writer.
 */
package app.kml;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.bean.LocationBean;
import com.privilia.android.myglocations.bean.MarkerBean;
import com.privilia.android.myglocations.io.ImportActivity;
import com.privilia.android.myglocations.routelist.ImportedRouteDetailActivity;
import com.privilia.android.myglocations.routelist.RoutePhotoActivity2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import app.ui.AppUtils;
import app.ui.RouteDatabase;

import util.FileNameSanitizer;

public final class KmlWriter2 {
    public final Activity activity;
    public final RouteDatabase database;
    /**
     * Copied from MyApp.currentRoute when the writer is built; writeDocument still reads
     * currentRoute directly for distance, speeds and durations.
     */
    public String routeName, routeDesc;
    public long startTime, endTime;
    public int routeType;
    /**
     * Null when the Uri could not be opened or after close; writeDocument returns at once when it
     * is null, and most of its steps check it again.
     */
    public PrintWriter writer;
    /**
     * Used only in status messages and the final tip; the Uri constructor stores it as given.
     */
    public final String fileName; //output file name

    /* current route to the kml file behind the uri */
    public KmlWriter2(final Activity activity, final RouteDatabase database, final Uri uri, final String fileName) {
        this.activity = activity;
        this.database = database;
        this.routeName = MyApp.currentRoute.getRouteName();
        this.routeDesc = MyApp.currentRoute.getRouteDesc();
        this.startTime = MyApp.currentRoute.getStartTime();
        this.endTime = MyApp.currentRoute.getEndTime();
        this.routeType = MyApp.currentRoute.getRouteType();
        this.fileName = fileName;
        try {
            // A FileNotFoundException shows a short toast and leaves writer null, so writeDocument
            // later writes nothing.
            final OutputStream outputStream = this.activity.getContentResolver().openOutputStream(uri);
            this.writer = new PrintWriter(outputStream);
        } catch (final FileNotFoundException e) {
            Toast.makeText(this.activity, R.string.can_not_create_file, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /* writes into an already opened file; the app's private external directory must exist */
    public KmlWriter2(final RoutePhotoActivity2 activity, final RouteDatabase database, final FileOutputStream outputStream) {
        this.activity = activity;
        this.database = database;
        this.routeName = MyApp.currentRoute.getRouteName();
        this.routeDesc = MyApp.currentRoute.getRouteDesc();
        this.startTime = MyApp.currentRoute.getStartTime();
        this.endTime = MyApp.currentRoute.getEndTime();
        this.routeType = MyApp.currentRoute.getRouteType();

        final File privateDir = activity.getExternalFilesDir(null);
        Objects.requireNonNull(privateDir);

        final Date fileTime = new Date(startTime);
        // The name becomes the sanitized route name, an underscore, the fourteen-digit local start
        // time and .kml; the leading underscore in the pattern is a literal character.
        final DateFormat dateformat = new SimpleDateFormat("_yyyyMMddHHmmss", Locale.getDefault());
        final String outFileName = dateformat.format(fileTime);
        final String newFileFullName = FileNameSanitizer.toFileName(routeName);
        this.fileName = newFileFullName + outFileName + ".kml";
        /* Write the information in KML format to the file */
        this.writer = new PrintWriter(outputStream);
    }

    public final void writeDocument() {
        if (this.writer == null) { return; }
        Log.d("MyGLocations", "Begin to write kml file:" + routeName);
        this.logStatus(this.fileName + "\nwrite header---");
        final String name = routeName;
        final String description = routeDesc;

        if (this.writer != null) {
            this.writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            // The gx prefix covers the track extension elements written below and atom the author
            // element.
            this.writer.println("<kml xmlns=\"http://www.opengis.net/kml/2.2\"");
            this.writer.println("xmlns:gx=\"http://www.google.com/kml/ext/2.2\"");
            this.writer.println("xmlns:atom=\"http://www.w3.org/2005/Atom\">");
            this.writer.println("<Document>");
            this.writer.println("<open>1</open>");
            this.writer.println("<visibility>1</visibility>");
            this.writer.println("<name>" + escapeXml(name) + "</name>");
            this.writer.println("<description>" + escapeXml(description) + "</description>");
            // routetype is not a standard KML element; it carries the raw route type number.
            this.writer.println("<routetype>" + routeType + "</routetype>");
            this.writer.println("<atom:author><atom:name>"+ "Created by 我的足迹" + " (https://downloads.example) from Alex Morgan " + "</atom:name></atom:author>");

            /* track style */
            this.writer.println("<Style id=\"track\">");
            // Referenced as #track by the track placemark; the line is drawn 4 pixels wide.
            this.writer.println("<LineStyle><color>7f0000ff</color><width>4</width></LineStyle>");
            this.writer.println("<IconStyle>");
            this.writer.println("<scale>1.3</scale>");
            this.writer.println("<Icon><href>https://earth.google.com/images/kml-icons/track-directional/track-0.png</href></Icon>");
            this.writer.println("</IconStyle>"); this.writer.println("</Style>");

            /* start and end style */
            this.writeIconStyle( 32, 1,"start", "https://maps.google.com/mapfiles/kml/paddle/grn-circle.png");
            this.writeIconStyle( 32,1,"end", "https://maps.google.com/mapfiles/kml/paddle/red-circle.png");

            /* statistics and waypoint style */
            this.writeIconStyle( 20,2,"statistics","https://maps.google.com/mapfiles/kml/pushpin/ylw-pushpin.png");
            this.writeIconStyle(20, 2,"waypoint", "https://maps.google.com/mapfiles/kml/pushpin/blue-pushpin.png");
        } //end writer not null

        this.logStatus(this.fileName + "\nwrite markers---");
        final long minTime = this.startTime;
        final long maxTime = this.endTime;
        // Markers are loaded for the route's start-to-end time window, and the folder is written
        // only when at least one exists, so an empty list leaves no empty folder.
        ArrayList<MarkerBean> markerList = database.loadMarkers(1, minTime, maxTime);

        if (markerList.size() > 0) {
            this.startFolder(this.activity.getString(R.string.markers));
            for (int i = 0; i < markerList.size(); i++) {
                final MarkerBean bean = markerList.get(i);
                final String markerName = bean.getTitle();
                // The color number is kept as text so that writePlacemark adds it as ExtendedData;
                // the title is escaped there.
                final String makerColor = String.valueOf(bean.getColor());
                final String markerNote = "";
                final String makerCategory = "waypoint";
                final double makerLat = bean.getLatitude();
                final double makerLon = bean.getLongitude();
                // writePlacemark writes only longitude and latitude when the altitude is not above
                // -999.
                final float makerAlt   = -999; // markers are written without altitude
                final long makerTime  = bean.getMakeTime();
                this.writePlacemark(markerName,makerColor, markerNote, makerCategory, makerLat, makerLon, makerAlt, makerTime);
            }
            if (this.writer != null) { this.writer.println("</Folder>"); }
        }

        this.logStatus(this.fileName + "\nwrite locations---");
        // The route's max accuracy is passed along with the time window to select the track
        // points.
        final float maxAccuray = MyApp.currentRoute.getMaxAccuray();
        ArrayList<LocationBean> tourList = database.loadTrackLocationsDetailed( minTime, maxTime, maxAccuray);

        final int count = tourList.size();
        // With no track points the whole tracks folder, start and end placemarks included, is left
        // out.
        if (count > 0) {
            this.startFolder(this.activity.getString(R.string.tracks));
            LocationBean loc = tourList.get(0);

            if (this.writer != null) {
                // The first point becomes the start placemark with the #start style and no color
                // data; its coordinates are cast to float before being widened back to double.
                this.writePlacemark(this.activity.getString(R.string.marker_route_start), "", "",
                        "start", (float) loc.getLatitude(), (float) loc.getLongitude(), (float) loc.getAltitude(), loc.getLocationTime());
                this.writer.println("<Placemark id=\"tour\">");
                this.writer.println("<name>" + escapeXml(this.routeName) + "</name>");
                this.writer.println("<description></description>");
                this.writer.println("<styleUrl>#track</styleUrl>");

                this.writer.println("<gx:MultiTrack>");
                this.writer.println("<altitudeMode>absolute</altitudeMode>");
                this.writer.println("<gx:interpolate>0</gx:interpolate>");
            }

            // In a gx:Track all when values come first and all gx:coord values follow; the nth
            // time pairs with the nth coordinate, so both loops walk tourList in the same order.
            if (this.writer != null) { this.writer.println("<gx:Track>"); }
            for (int i = 0; i < count; i++) {
                loc = tourList.get(i);
                final long loctime = loc.getLocationTime();
                if (this.writer != null) { this.writer.println("<when>" + FileNameSanitizer.formatTime(loctime) + "</when>"); }
            }

            for (int i = 0; i < count; i++) {
                loc = tourList.get(i);
                final double latitude = loc.getLatitude();
                final double longtitude = loc.getLongitude();
                final double altitude = loc.getAltitude();
                // kml expects longitude before latitude
                if (this.writer != null) { this.writer.println("<gx:coord>" + longtitude + " " + latitude + " " + altitude + "</gx:coord>"); }
            }

            if (this.writer != null) {
                this.writer.println("<ExtendedData>");
                this.writer.println("<SchemaData schemaUrl=\"#schema\">");
            }

            // Each SimpleArrayData holds one gx:value per point in coordinate order. A negative
            // speed becomes -999, which writeValue writes as an empty value so the array keeps its
            // length; a speed of 36 is written as 36 / 3.6 = 10.0.
            this.startArrayData("speed");
            for (int i = 0; i < count; i++) {
                loc = tourList.get(i);
                final float speed = loc.getSpeed();
                this.writeValue(speed < 0 ?  -999 : speed / 3.6F);
            }
            if (this.writer != null) { this.writer.println("</gx:SimpleArrayData>"); }

            // Negative accuracy or bearing values also come out empty through writeValue, keeping
            // each array as long as the point list.
            this.startArrayData("accuracy");
            for (int i = 0; i < count; i++) {
                loc = tourList.get(i);
                this.writeValue(loc.getAccuracy());
            }
            if (this.writer != null) { this.writer.println("</gx:SimpleArrayData>"); }

            this.startArrayData("bearing");
            for (int i = 0; i < count; i++) {
                loc = tourList.get(i);
                this.writeValue(loc.getBearing());
            }
            if (this.writer != null) { this.writer.println("</gx:SimpleArrayData>"); }

            if (this.writer != null) {
                this.writer.println("</SchemaData>");
                this.writer.println("</ExtendedData>");
            }
            if (this.writer != null) { this.writer.println("</gx:Track>"); }

            // count is at least 1 here, so the last point exists; with a single location it is the
            // same point as the start.
            loc = tourList.get(count - 1);
            final float end_latitude = (float) loc.getLatitude();
            final float end_longhitude = (float) loc.getLongitude();
            final float end_altitude = (float)loc.getAltitude();
            final long endtime = loc.getLocationTime();
            if (this.writer != null) {
                this.writer.println("</gx:MultiTrack>");
                this.writer.println("</Placemark>");

                final String routeEndName = this.routeName + "(" + this.activity.getString(R.string.marker_route_end) + ")";
                // The activity type label is taken from a string array at the index
                // AppUtils.yearIndex gives for the route type.
                final String activityTypeString = this.activity.getResources().getStringArray(R.array.route_type_arrays)[AppUtils.yearIndex(this.routeType)];
                final String distanceString = AppUtils.formatDistanceShort(MyApp.currentRoute.getDistance());
                // traveltime spans the route's start to end time, while moveTime is its duration,
                // so the average and moving figures differ only in the divisor.
                final long traveltime = MyApp.currentRoute.getEndTime() - MyApp.currentRoute.getStartTime();
                final String totalTimeString = AppUtils.formatDuration(traveltime);
                // Distance times 3600 over elapsed time: a distance of 5000 over a time of 1800000
                // gives 10, which formatSpeed then turns into text.
                final float averageSpeed = MyApp.currentRoute.getDistance() * 3600f / traveltime;
                final String averageSpeedString = AppUtils.formatSpeed(averageSpeed, false, true);
                final String maxSpeedString = AppUtils.formatSpeed(MyApp.currentRoute.getMaxSpeed(), false, true);
                // The elevation figures come from MyApp fields, not from the route object.
                final String maxElevationString = AppUtils.formatDistance(MyApp.maxAltitude, true);
                final String minElevationString = AppUtils.formatDistance(MyApp.minAltitude, true);
                final float elevationGain = MyApp.totalAscent;
                final String elevationGainString = AppUtils.formatDistance(elevationGain, true);
                final long moveTime = MyApp.currentRoute.getDuration();
                final String moveTimeString = AppUtils.formatDuration(moveTime);
                final float moveSpeed = MyApp.currentRoute.getDistance() * 3600f / moveTime;
                final String moveSpeedString = AppUtils.formatSpeed(moveSpeed, false, true);
                // Each statistic goes on its own line of the end placemark's description; both
                // grade lines get empty values.
                final StringBuilder strDescription = new StringBuilder("Created by My Tracks on Android\n\nName: ").append(this.routeName);
                strDescription.append("\nDescription: ").append(this.routeDesc)
                        .append("\nActivity type: ").append(activityTypeString)
                        .append("\nTotal distance: ").append(distanceString)
                        .append("\nTotal time: ").append(totalTimeString)
                        .append("\nMoving time: ").append(moveTimeString)
                        .append("\nAverage speed: ").append(averageSpeedString)
                        .append("\nAverage moving speed: ").append(moveSpeedString)
                        .append("\nMax speed: ").append(maxSpeedString)
                        .append("\nAverage pace: ").append(AppUtils.formatSpeed(averageSpeed, true, true))
                        .append("\nAverage moving pace: ").append(AppUtils.formatSpeed(moveSpeed, true, true))
                        .append("\nFastest pace: ").append(AppUtils.formatSpeed(MyApp.currentRoute.getMaxSpeed(), true, true))
                        .append("\nMax elevation: ").append(maxElevationString)
                        .append("\nMin elevation: ").append(minElevationString)
                        .append("\nElevation gain: ").append(elevationGainString)
                        .append("\nMax grade: ").append("")
                        .append("\nMin grade:").append("")
                        .append("\nRecorded: ").append(AppUtils.formatTimestampPrefix(19, this.startTime));

                // The end placemark uses the last point, the #end style and the statistics text as
                // its description, which writePlacemark escapes.
                this.writePlacemark(routeEndName, "", strDescription.toString(), "end", end_latitude, end_longhitude, end_altitude, endtime);
            }
            // Closes the tracks folder opened by startFolder.
            if (this.writer != null) { this.writer.println("</Folder>"); }
        }
        this.logStatus(this.fileName + "\nwrite footer---");
        // The closing kml tag is printed without a line break, so the output ends right after it.
        if (this.writer != null) { this.writer.println("</Document>");  this.writer.print("</kml>"); }

        Log.d("MyGLocations", "End writing---");
        // The Uri constructor may receive a null fileName, in which case the last status reads
        // Finished.
        final String tip = this.fileName != null ? this.fileName : "Finished.";
        this.logStatus(tip);

        // Ends the progress display on the two route screens; an ImportActivity keeps the last
        // status text.
        if (this.activity instanceof RoutePhotoActivity2) {
            ((RoutePhotoActivity2) this.activity).hideProgress();
        } else if (this.activity instanceof ImportedRouteDetailActivity) {
            ((ImportedRouteDetailActivity) this.activity).finishProgress();
        }
    }

    /**
     * Each message is logged and then shown as progress on RoutePhotoActivity2 or
     * ImportedRouteDetailActivity, or as status on ImportActivity; any other activity only gets
     * the log line.
     */
    public final void logStatus(final String info) {
        Log.d("MyGLocations", info);
        if (this.activity instanceof RoutePhotoActivity2) {
            ((RoutePhotoActivity2) this.activity).showProgress(info);
        } else if (this.activity instanceof ImportedRouteDetailActivity) {
            ((ImportedRouteDetailActivity) this.activity).showProgress(info);
        } else if (this.activity instanceof ImportActivity) {
            ((ImportActivity) this.activity).showStatus(info);
        }
    }

    /**
     * PrintWriter buffers its text, so closing flushes it and closes the stream beneath. Setting
     * writer to null makes a second call do nothing and makes the null-checked steps write
     * nothing.
     */
    public final void close() {
        if (this.writer != null) {
            this.writer.close();
            this.writer = null;
        }
    }

    /* opens a folder */
    public final void startFolder(String name) {
        // Only opens the element; the caller writes the matching </Folder>, as writeDocument does
        // after the markers and after the tracks.
        if (this.writer != null) {
            this.writer.println("<Folder>" + "<name>" + escapeXml(name) + "</name>");
            this.writer.println("<open>1</open>");
        }
    }

    /**
     * Zero and positive values are written; any negative value gives an empty gx:value, so -999
     * and -1 both leave a blank slot.
     */
    public final void writeValue(float paramFloat) {
        if (paramFloat >= 0.0F) {
            this.writer.println("<gx:value>" + paramFloat + "</gx:value>");
        } else {
            this.writer.println("<gx:value></gx:value>");
        }
    }

    /**
     * writeDocument calls this for speed, accuracy and bearing and closes each array itself with
     * </gx:SimpleArrayData>.
     */
    public final void startArrayData(String string) {
        if (this.writer != null) {
            this.writer.println("<gx:SimpleArrayData name=\"" + string + "\">");
        }
    }

    /* icon style with its hot spot given in pixels */
    public final void writeIconStyle(int x, int y, final String id, final String href) {
        // The hot spot is set in pixels: writeDocument passes 32,1 for the start and end icons and
        // 20,2 for the pushpins.
        this.writer.println("<Style id=\"" + id + "\"><IconStyle>");
        this.writer.println("<scale>1.3</scale>");
        this.writer.println("<Icon><href>" + href + "</href></Icon>");
        this.writer.println("<hotSpot x=\"" + x + "\" y=\"" + y + "\" xunits=\"pixels\" yunits=\"pixels\"/>");
        this.writer.println("</IconStyle></Style>");
    }

    /**
     * iconColor is used as a style id, so start gives styleUrl #start, and a non-empty color adds
     * an ExtendedData color entry. Example: altitude -999 writes lon,lat, while 12.5 writes
     * lon,lat,12.5. These coordinates are comma separated, unlike the space-separated gx:coord
     * values.
     */
    public final void writePlacemark(String name, String color, String desc, String iconColor, double latitude, double longtitude, float altitude, long time) {
        this.writer.println("<Placemark>");
        this.writer.println("<name>" + escapeXml(name) + "</name>");
        this.writer.println("<description>" + escapeXml(desc) + "</description>");
        this.writer.println("<TimeStamp><when>" + FileNameSanitizer.formatTime(time) + "</when></TimeStamp>");
        this.writer.println("<styleUrl>#" + iconColor + "</styleUrl>");

        if (color != null && !color.equals("")) {
            this.writer.println("<ExtendedData>");
            this.writer.println("<Data name=\"color\"><value>" + color + "</value></Data>");
            this.writer.println("</ExtendedData>");
        }

        this.writer.println("<Point>");
        // kml expects longitude before latitude; -999 means no altitude
        if (altitude > -999) {
            this.writer.println("<coordinates>" + longtitude + "," + latitude + "," + altitude + "</coordinates>");
        } else {
            this.writer.println("<coordinates>" + longtitude + "," + latitude + "</coordinates>");
        }
        this.writer.println("</Point>");
        this.writer.println("</Placemark>");
    }

    /* escapes text placed inside xml elements */
    private static String escapeXml(final String text) {
        if (text == null) { return null; }
        // "&" is replaced first so the entities added afterwards are not escaped again: "a<b"
        // becomes "a&lt;b", not "a&amp;lt;b". Quotes are left as they are, which is enough for
        // element text.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
