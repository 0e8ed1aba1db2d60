/*
 * Writes the selected markers as a KML document to a content URI. The constructor opens the stream
 * and wraps it in a PrintWriter. writeKml then emits the header with four icon styles built by
 * writeStyle, a folder of Placemarks, and the footer. It then closes the writer and sets it to
 * null. If the stream could not be opened, every write step is skipped, so no output is produced.
 */
package app.kml;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.bean.MarkerBean;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import util.FileNameSanitizer;

//write markers into a KML file
public final class KmlWriter {
    /**
     * Held by reference as passed in; writeKml reads it and writes only entries whose
     * getSelected() is true.
     */
    public final List<MarkerBean> markers;
    public final Activity activity;
    /**
     * Null when opening the URI failed or after writeKml has finished; each write step checks for
     * this.
     */
    public PrintWriter writer;
    /**
     * Counts the Placemarks written; it is never reset, so it grows if writeKml runs again with a
     * writer.
     */
    public int markerCount;

    public KmlWriter(Activity activity, ArrayList<MarkerBean> markerList, Uri uri) {
        this.activity = activity;
        this.markers = markerList;
        try {
            // A FileNotFoundException here is caught below: the user sees a toast and writer stays
            // null.
            OutputStream opt = activity.getContentResolver().openOutputStream(uri);
            this.writer = new PrintWriter(opt);
        } catch (FileNotFoundException e) {
            Toast.makeText(this.activity, R.string.can_not_create_file, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        this.markerCount = 0;
    }

    /**
     * Assumes writer is non-null; writeKml calls it only inside its null check. For example,
     * writeStyle(32, 1, "start", ...) yields Style id "start" with hotSpot x="32" y="1" in pixels,
     * and the icon is always scaled to 1.3.
     */
    public final void writeStyle(int xAxis, int yAxis, String tag, String src) {
        writer.println("<Style id=\"" + tag + "\"><IconStyle>");
        writer.println("<scale>1.3</scale>");
        writer.println("<Icon><href>" + src + "</href></Icon>");
        writer.println("<hotSpot x=\"" + xAxis + "\" y=\"" + yAxis + "\" xunits=\"pixels\" yunits=\"pixels\"/>");
        writer.println("</IconStyle></Style>");
    }

    //write kml file
    public final void writeKml() {
        Log.d("MyGLocations", "Now begin to write kml file---");

        //header
        Log.d("MyGLocations", "\nwrite header---");
        if (writer != null) {
            writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            writer.println("<kml xmlns=\"http://www.opengis.net/kml/2.2\"");
            writer.println("xmlns:gx=\"http://www.google.com/kml/ext/2.2\"");
            writer.println("xmlns:atom=\"http://www.w3.org/2005/Atom\">");
            writer.println("<Document>");
            writer.println("<open>1</open>");
            writer.println("<visibility>1</visibility>");
            writer.println("<name>" + "" + "</name>");
            writer.println("<atom:author><atom:name>AllMyLocations from https://downloads.example by " +
                    "Sample Author</atom:name></atom:author>");

            // Placemarks below refer only to "#waypoint"; the other three styles are defined but
            // not used by this method.
            writeStyle(32, 1, "start", "https://maps.google.com/mapfiles/kml/paddle/grn-circle.png");
            writeStyle(32, 1, "end", "https://maps.google.com/mapfiles/kml/paddle/red-circle.png");
            writeStyle(20, 2, "statistics", "https://maps.google.com/mapfiles/kml/pushpin/ylw-pushpin.png");
            writeStyle(20, 2, "waypoint", "https://maps.google.com/mapfiles/kml/pushpin/blue-pushpin" +
                    ".png");
        }

        //markers
        Log.d("MyGLocations", "\nwrite markers---");
        // A non-empty list always gets a Folder, even when no marker is selected, giving an empty
        // Folder.
        if (markers.size() > 0) {
            String content = activity.getString(R.string.markers);
            if (writer != null) {
                writer.println("<Folder><name>" + content + "</name>");
                writer.println("<open>1</open>");
            }

            for (MarkerBean marker : this.markers) {
                // Unselected markers produce no Placemark and are not counted.
                if (marker.getSelected() && writer != null) {
                    markerCount++;

                    //now write the marker info to the new file
                    String title = marker.getTitle();
                    // escape XML special characters so the title cannot break the document
                    if (title != null) {
                        // Escapes characters such as < and & so the title stays text inside the
                        // name element; a null title is concatenated below as the text "null".
                        title = TextUtils.htmlEncode(title);
                    }
                    String desc = "";
                    String colorString = String.valueOf(marker.getColor());
                    double lat = marker.getLatitude();
                    double lnt = marker.getLongitude();
                    long time = marker.getMakeTime();

                    writer.println("<Placemark>");
                    writer.println("<name>" + title + "</name>");
                    writer.println("<description>" + desc + "</description>");
                    writer.println("<TimeStamp><when>" + FileNameSanitizer.formatTime(time) + "</when></TimeStamp>");
                    writer.println("<styleUrl>#waypoint</styleUrl>");
                    if (colorString != null && !colorString.equals("")) {
                        writer.println("<ExtendedData>");
                        writer.println("<Data name=\"color\">" + "<" + "value>" + colorString + "</value></Data>");
                        writer.println("</ExtendedData>");
                    }
                    writer.println("<Point>");
                    // KML puts longitude first, so lat 41.4 and longitude 2.17 are written as
                    // "2.17,41.4".
                    writer.println("<coordinates>" + lnt + "," + lat + "</coordinates>");
                    writer.println("</Point>");
                    writer.println("</Placemark>");
                }
            }

            if (writer != null) {
                writer.println("</Folder>");
            }
        }

        //footer
        Log.d("MyGLocations", "\nwrite footer---");
        if (writer != null) {
            writer.println("</Document>");
            writer.println("</kml>");
        }

        Log.d("MyGLocations", "End of writing kml file.---");
        // Closing flushes the buffered output to the stream; nulling the writer makes any later
        // call write nothing.
        if (writer != null) {
            writer.close();
            writer = null;
        }
        Log.d("MyGLocations", "");
    }
}
