/*
 * Streams a GPX document through SAX callbacks and writes its contents to the imported-routes
 * database. startElement resets per-point or per-route state, characters gathers element text, and
 * endElement turns that text into fields such as name, desc, time and ele, or, when a point
 * closes, into a Location via parseLocation and then an SQL insert string queued in
 * pendingInserts. flushInserts runs the queued statements in one transaction when the queue grows
 * large, before a route row is written, and when the gpx element closes. Closing a trk or rte
 * inserts a tImportedRoute row with distance and speed statistics gathered point by point and then
 * calls RouteDatabase.assignImportedToLastRoute; points without a time get one from stampTime.
 */
package gpx;

import android.app.Activity;
import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Log;

import app.ui.AppUtils;
import app.ui.RouteDatabase;

import com.privilia.android.myglocations.io.ImportActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import geo.LocationValidator;

import util.FileNameSanitizer;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** Imports GPX XML files into the imported routes database.
 *
 * Waypoints become imported markers; tracks and routes become imported routes with their points.
 */

public final class GpxParser extends DefaultHandler {

    /** context */
    public final Activity activity;

    /** database for inserting content */
    public final RouteDatabase store;

    /** URI of the GPX file to import */
    public Uri uri;

    /** Parser's location in document, for error reporting */
    public Locator locator;

    /** Whether the parser is inside a <trk> or <rte> element */
    public boolean inTrack;

    /** Name of route or waypoint, from the <name> element */
    public String routeName;

    /** Description of route or waypoint, from the <desc> element */
    public String description;

    /** Text collected in the current element */
    public String text;

    /** Text representation of latitude, or null */
    public String latText;

    /** Text representation of longitude, or null */
    public String lonText;

    /** Text representation of altitude, or null */
    public String elevationText;

    /** Text representation of time, or null */
    public String timeText;

    /** Start and end time of route */
    public String routeStartTime,routeEndTime = "";
    
    /**
     * Name and description read inside metadata; they become the route's name and description when
     * a track or route ends without a name of its own.
     */
    public String metadataName,metadataDesc;
    
    /**
     * True between the metadata start and end tags, so name and desc seen there are also copied to
     * the metadata fields.
     */
    public boolean inMetadata;

    /** Number of imported track points */
    public int pointCount;

    /** Route statistics */
    public float maxSpeed, totalDistance;

    /** Whether any track point had no timestamp */
    public boolean timesMissing = false;

    /**
     * Last generated timestamp in milliseconds; zero until stampTime first runs, after which each
     * call advances it by one millisecond.
     */
    public long lastTimeMillis = 0;

    /**
     * Previous kept point of the current track or route; parseLocation measures distance, bearing
     * and speed from it, and startElement clears it at each trk or rte.
     */
    public Location lastLocation;

    /**
     * SQL statements waiting for flushInserts; created in startDocument and replaced with an empty
     * list after each flush.
     */
    public ArrayList<String> pendingInserts;

    public GpxParser(Activity activity, RouteDatabase store, Uri uri) {
        this.activity = activity;
        this.store = store;
        this.uri = uri;
        routeName = "";
        pointCount = 0;
        // Starting the metadata fields as empty strings lets endElement test their length without
        // a null check.
        metadataName = "";
        metadataDesc = "";
        inMetadata = false;
    }

    /** Parses the GPX file at uri */
    public final void parseUri() throws IOException, ParserConfigurationException, SAXException {
        Log.d("MyGLocations","path:");
        // The stream comes from the content resolver and is closed in the finally block whether
        // parsing returns or throws.
        final InputStream body = activity.getContentResolver().openInputStream(uri);
        final SAXParserFactory factory = SAXParserFactory.newInstance();
        // endElement matches desc, type, time and ele by local name, which only a namespace-aware
        // parser reports.
        factory.setNamespaceAware(true);
        final SAXParser parser = factory.newSAXParser();
        try {
            final long parseStart = System.currentTimeMillis();
            Log.d("MyGLocations","Now begin to parse ------ ");
            // parse drives the callbacks below on this object; a SAXException thrown from
            // endElement stops the parse and is logged and rethrown here.
            parser.parse(body, this);
            Log.d("MyGLocations","Total gpx parse time: " + (System.currentTimeMillis() - parseStart) + "ms");
        } catch (SAXException se) {
            Log.d("MyGLocations","---"+se.toString());
            throw se;
        } catch (IOException ioe) {
            Log.d("MyGLocations","---"+ioe.toString());
            throw ioe;
        } finally {
            if (body != null) {
                body.close();
            }
        }
    }

    /** Never loads external entities */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        // The empty reader makes every external entity resolve to no text.
        return new InputSource(new StringReader(""));
    }

    @Override
    public final void setDocumentLocator(Locator locator) { this.locator = locator; }

    @Override
    public final void startDocument() {
        // Each parse starts with an empty queue.
        pendingInserts = new ArrayList();
    }

    /** Record start of new element, resetting point or route state. */
    @Override
    public final void startElement (String namespaceURI, String localName, String qName, Attributes atts) {
        // Elements here are matched by qName, so a prefixed name such as gpx:wpt would not match.
        if (qName.equals("wpt")) {
            // A missing lat or lon attribute gives null, which makes parseLocation skip the point.
            latText = atts.getValue("lat");
            lonText = atts.getValue("lon");
            // Clearing elevation and time means a point without ele or time children never
            // inherits them from the previous point.
            elevationText = null;
            timeText = null;
        } else if (qName.equals("trk") || qName.equals("rte")) {
            Log.i("MyGLocations","<trk>---");
            // A null routeStartTime lets the first time seen in this track become its start, and a
            // null lastLocation means its first point adds no distance.
            routeName = null;
            description = null;
            inTrack = true;
            routeStartTime = null;
            lastLocation = null;
            totalDistance = maxSpeed = 0f;
            timesMissing = false;
        } else if (qName.equals("trkseg")) {
            Log.i("MyGLocations","<trkseg>---");
        } else if (qName.equals("trkpt") || qName.equals("rtept")) {
            latText = atts.getValue("lat");
            lonText = atts.getValue("lon");
            elevationText = null;
            timeText = null;
        } else if (qName.equals("metadata")) {
            inMetadata = true;
        }
    }

    /** Update element's text */
    @Override
    public final void characters(char[] ch, int start, int length) {
        // SAX may split one element's text across several calls, so chunks are appended until
        // endElement clears text. Whitespace before a child's start tag is prepended to the
        // child's text, which the trim calls in endElement remove.
        String text = new String(ch, start, length);
        if (this.text == null) {
            this.text = text;
        } else {
            this.text = this.text + text;
        }
    }

    /** Assigns a generated timestamp to a point that has none.
     * Leaves the time empty while a route is being recorded. */
    public final void stampTime() {
        long t = lastTimeMillis;
        // The preference is consulted only while lastTimeMillis is still zero, that is for the
        // first generated time of this parser; callers treat the resulting empty string as a
        // failure.
        if (t == 0) {
            if (AppUtils.getLongPref(activity, "PREF_ROUTE_START_TIME") != 0) {
                timeText = "";
                return;
            }
            lastTimeMillis = System.currentTimeMillis();
        } else {
            // Later calls advance one millisecond each, e.g. 1000, 1001, 1002, so generated times
            // keep increasing.
            lastTimeMillis = t + 1;
        }
        timeText = FileNameSanitizer.formatTime(lastTimeMillis);
        // Same start and end bookkeeping as for time elements in endElement, so a generated time
        // can open the route or extend its end.
        if (inTrack){
            if (routeStartTime == null){
                routeStartTime = timeText;
                routeEndTime = routeStartTime;
                Log.i("MyGLocations","route begin time:"+timeText);
            }
        }
        // The end time advances by lexical comparison of the formatted strings.
        if (timeText.compareTo(routeEndTime) > 0){
            routeEndTime = timeText;
        }
    }

    /** @return parsed location, or null if coordinates are missing or the point repeats the previous timestamp */
    public final Location parseLocation() throws SAXException {
        if (latText == null || lonText == null) {
            return null;
        }
        final double lat, lon;
        try {
            lat = Double.parseDouble(latText);
            lon = Double.parseDouble(lonText);
        } catch (NumberFormatException nfe) {
            // A parse failure becomes a SAXException carrying the document position, which stops
            // the whole import.
            throw new SAXException(formatError(
                String.format("Unable to parse latitude longitude: %s %s", latText, lonText)), nfe);
        }
        final Double alt;
        if (elevationText != null) {
            try {
                alt = Double.parseDouble(elevationText);
            } catch (NumberFormatException nfe) {
                throw new SAXException(formatError(String.format("Unable to parse altitude: %s",
                                                                 elevationText)), nfe);
            }
        } else {
            alt = null;
        }
        final long time;
        try {
            // Both callers fill timeText before this call, either from a time element or from
            // stampTime.
            time = FileNameSanitizer.parseTime(timeText);
        } catch (IllegalArgumentException iae) {
            throw new SAXException(formatError(String.format("Unable to parse time: %s", timeText)),
                                   iae);
        }

        final Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        if (alt != null) {
            location.setAltitude(alt);
        } else {
            location.removeAltitude();
        }
        location.setTime(time);
        location.removeAccuracy();

        if (inTrack) {
            if (lastLocation != null) {
                // The gap is measured from the previous kept point; a dropped point never becomes
                // lastLocation, so the next point is compared with the one before it.
                final long deltaMillis = time - lastLocation.getTime();
                if (deltaMillis == 0) {
                    return null; // drop a point with the same timestamp as the previous one
                }
                final float segMeters = lastLocation.distanceTo(location);
                totalDistance += segMeters;
                location.setBearing(lastLocation.bearingTo(location));
                // Metres per second, e.g. 50 m over 10000 ms gives 50 * 1000 / 10000 = 5 m/s.
                final float mPerS = segMeters * 1000 / deltaMillis;
                // Gaps of 600 ms or less, and negative gaps, still add distance and bearing but
                // leave speed unset and maxSpeed unchanged.
                if (deltaMillis > 600) {
                    maxSpeed = Math.max(maxSpeed, mPerS);
                    location.setSpeed(mPerS);
                }
            }
            lastLocation = location;
        } else {
            // Waypoints carry neither bearing nor speed.
            location.removeBearing();
            location.removeSpeed();
        }
        return location;
    }

    /** Process end of element. Assign route data fields or insert point row.
     * @throws SAXException if point cannot be parsed */
    @Override
    public final void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        if (qName.equals("gpx")){
            // Closing gpx writes whatever is still queued, such as waypoints after the last track.
            flushInserts();
        } else if (qName.equals("wpt")) {
            // A waypoint without a time gets a generated one; unlike a track point it does not set
            // timesMissing.
            if (timeText == null) {
                stampTime();
                if ("".equals(timeText)) {
                    throw new SAXException(formatError(
                        "during recording, a new route can't be imported. "));
                }
            }
            // Outside a track parseLocation returns null only when lat or lon is missing, and such
            // a waypoint is skipped without error.
            Location location = parseLocation();
            if (location != null) {
                // An invalid waypoint aborts the whole import instead of being skipped.
                if (!LocationValidator.isValid(location)) {
                    throw new SAXException(formatError("Invalid location detected: " + location));
                }

                double lat = location.getLatitude();
                double lng = location.getLongitude();

                // The note joins name and description: name Hut with desc closed gives
                // Hut(closed), a desc alone gives closed, and neither gives an empty note.
                String note = routeName;
                String desc = description;
                if (note == null) {
                    if (desc != null) {
                        note = desc;
                    } else {
                        note = "";
                    }
                } else if (desc != null) {
                    note = routeName + "(" + description + ")";
                }
                
                long time;
                try {
                    time = FileNameSanitizer.parseTime(timeText);
                } catch (IllegalArgumentException iae) {
                    throw new SAXException(formatError(String.format("Unable to parse time: %s",
                                                                     timeText)), iae);
                }

                // Values are concatenated into the SQL text; doubling single quotes keeps the note
                // inside its string literal, and insert or ignore skips rows that break a table
                // constraint.
                String sSql = "insert or ignore into tImportedMarker (lat, lng, marker_desc, make_time) values ("
                    + lat + "," + lng + ",'" + note.replace("'", "''") + "'," + time
                    + ")";
                pendingInserts.add(sSql);
                // Flushing once the queue passes 512 statements bounds memory and transaction size
                // for large files.
                if (pendingInserts.size() > 512) {
                    flushInserts();
                }
            }
        } else if (qName.equals("trk")|| qName.equals("rte")) {
            Log.i("MyGLocations","</trk>---");
            inTrack = false;
            // A track or route without a non-empty name takes the metadata name and description,
            // if metadata had a name.
            if (routeName == null || routeName.length() == 0){
                if (metadataName.length() > 0){
                    routeName = metadataName;
                    description = metadataDesc;
                }
            }            
            
            Log.i("MyGLocations","route end time:"+routeEndTime+", name:"+routeName+", decription:"+description);
            long startTime = 0, endTime = 0, deltaTime = 0;
            try {
                // If either time fails to parse, the route row is not written and the method
                // returns early after clearing text.
                startTime = FileNameSanitizer.parseTime(routeStartTime);
                endTime = FileNameSanitizer.parseTime(routeEndTime);

            } catch (IllegalArgumentException iae) {
                Log.e("MyGLocations", String.format("Unable to parse time: %s", timeText));
                text = null;
                return;
            }
            // Duration in milliseconds.
            deltaTime = endTime - startTime;
            // Every imported track or route gets type 2001.
            String type = String.valueOf(2001);
            
            if (routeName == null){
                routeName = "";
            }
            if (description == null){
                description = "";
            }
            
            float avgSpeed = 0.0f;

            // When any point got a generated time, duration and maximum speed are stored as 0 and
            // average speed stays 0.
            if (timesMissing){
                maxSpeed = 0;
                deltaTime = 0;
            }else if(deltaTime != 0){
                // Metres per millisecond times 3600 gives km/h: 1000 m over 3600000 ms gives 1000
                // * 3600 / 3600000 = 1 km/h.
                avgSpeed = (totalDistance * 3600) / deltaTime;
            }
            // Queued point rows are written before the route row is inserted and
            // assignImportedToLastRoute runs.
            flushInserts();
            
            ContentValues cv = new ContentValues();
            cv.put("routeName", routeName);
            cv.put("routeDesc", description);
            cv.put("routeType", Integer.valueOf(type));
            cv.put("startTime", startTime);
            cv.put("endTime", endTime);
            cv.put("duration", deltaTime);
            cv.put("distance", totalDistance);
            cv.put("averageSpeed", avgSpeed);
            // maxSpeed is kept in m/s and stored in km/h, e.g. 5 m/s becomes 18.
            cv.put("maxSpeed", maxSpeed * 3.6);
            
            // CONFLICT_IGNORE makes a constraint clash return -1 instead of throwing.
            long rowID = RouteDatabase.db.insertWithOnConflict("tImportedRoute", "_id", cv,
                    SQLiteDatabase.CONFLICT_IGNORE);

            // On -1 the unassigned imported rows are removed, the task shows a duplicate-route
            // message, and the unchecked SQLException ends the import as a failure.
            if (rowID == -1) {// insertion error
                RouteDatabase.removeUnassignedImported();
                ((ImportActivity)activity).importTask.reportDuplicateRoute();
                throw new SQLException("Maybe the same route is existed.");
            }
            RouteDatabase.assignImportedToLastRoute();
        } else if (qName.equals("trkseg")) {
            Log.i("MyGLocations","</trkseg>---");
        } else if (qName.equals("trkpt") || qName.equals("rtept")) {
            // A generated time on any track point marks the whole route as timesMissing.
            if (timeText == null) {
                stampTime();
                if ("".equals(timeText)) {
                    throw new SAXException(formatError(
                                               "during recording, a new route can't be imported. "));
                }
                timesMissing = true;
            }
            Location location = parseLocation();
            if (location != null) {
                double lat = location.getLatitude();
                double lng = location.getLongitude();
                // Counts only points kept by parseLocation.
                pointCount++;
                if (location.hasSpeed()) {
                    // Speed and bearing columns are written only when parseLocation set a speed;
                    // getAltitude gives 0.0 for a point without elevation.
                    pendingInserts.add("insert or ignore into tImportedLocation (lat,lng,alt,location_time,speed, bearing) values( " + lat + "," + lng +
                                "," + location.getAltitude() +
                                "," + location.getTime() + "," + location.getSpeed() + "," + location.getBearing() +
                                ")");
                } else {
                    pendingInserts.add("insert or ignore into tImportedLocation (lat,lng,alt,location_time) values( " + lat + "," + lng +
                                "," + location.getAltitude() +
                                "," + location.getTime() +
                                ")");
                }
                if (pendingInserts.size() >= 512) {
                    flushInserts();
                }
            }
        } else if (qName.equals("name")) {
            // Any name element, whatever its parent, overwrites routeName; inside metadata it is
            // also kept in metadataName.
            String name = text;
            if (name != null) {
                routeName = AppUtils.sanitizeText(name.trim());
                if (inMetadata){
                    metadataName = routeName;
                }
            }
        } else if (localName.equals("desc")) {
            String desc = text;
            if (desc != null) {
                description = AppUtils.sanitizeText(desc.trim());
                if (inMetadata){
                    metadataDesc = description;
                }
            }
        } else if (localName.equals("type")) {
        } else if (localName.equals("time")) {
            // The first time in a track sets its start; any time, inside a track or not, can
            // advance routeEndTime.
            String temp = text;
            if (temp != null) {
                timeText = temp.trim();
                if (inTrack){
                    if (routeStartTime == null){
                        routeStartTime = timeText;
                        routeEndTime = routeStartTime;
                        Log.i("MyGLocations","route begin time:"+timeText);
                    }
                }
                if (timeText.compareTo(routeEndTime) > 0){
                    routeEndTime = timeText;
                }
            }
        } else if (localName.equals("ele")) {
            String ele = text;
            if (ele != null) {
                elevationText = ele.trim();
            }
        } else if (qName.equals("metadata")) {
            inMetadata = false;
        }
        // Clearing text after every element keeps one element's text from leaking into the next.
        text = null;
    }

    /** Create error message for registering as a SAXException */
    public final String formatError(String desc) {
        // Needs the locator from setDocumentLocator; gives messages such as Parsing error at line:
        // 12 column: 5. followed by the description.
        return String.format(Locale.US, "Parsing error at line: %d column: %d. %s",
                             locator.getLineNumber(), locator.getColumnNumber(), desc);
    }

    /** Executes the pending inserts in one transaction */
    public final void flushInserts() {
        if (pendingInserts == null || pendingInserts.size() <= 0) {
            return;
        }
        // All queued statements commit in one transaction, and the queue is replaced only after it
        // ends.
        RouteDatabase.beginTransaction();
        for (int i = 0; i < pendingInserts.size(); i++) {
            RouteDatabase.execute(pendingInserts.get(i));
        }
        RouteDatabase.setTransactionSuccessful();
        RouteDatabase.endTransaction();
        pendingInserts = new ArrayList();
    }
}
