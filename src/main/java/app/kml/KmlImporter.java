/*
 * Imports a KML document into the route database by acting as its own SAX handler, with
 * parseStream as the entry point. Each Placemark that has a coordinate becomes a row in
 * tImportedMarker. A multi-point coordinates list becomes tImportedLocation rows that are buffered
 * as SQL text. A gx:Track's points are written straight to tImportedLocation when the track
 * closes. Closing a gx:MultiTrack, LineString or LinearRing writes one tImportedRoute summary and
 * links the pending imported points to it. All callbacks share mutable state: text is gathered by
 * characters and cleared after every end tag, and placemark fields, per-track lists and route
 * totals carry across elements.
 */
package app.kml;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Log;

import app.ui.AppUtils;
import app.ui.RouteDatabase;

import com.privilia.android.myglocations.io.ImportActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import geo.LocationValidator;
import util.FileNameSanitizer;
import util.StorageDir;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * State is never cleared between documents (savedCount, recordingStartMillis, lastPlacemarkTime),
 * so a second parse with the same instance continues the first one's counters and synthetic clock.
 */
public final class KmlImporter extends DefaultHandler {
    /**
     * Buffered SQL statements; null until startDocument runs, and replaced by a fresh list after
     * each flush.
     */
    public ArrayList<String> pendingInserts;
    public RouteDatabase db;
    public String latitudeText;
    public Activity activity;

    public String altitudeText;
    public String sourceName;
    /**
     * Counts statements executed and track points written, not rows actually stored, since "insert
     * or ignore" can skip duplicates.
     */
    public int savedCount;
    public int insertCount;
    public Locator locator;
    public Uri uri;
    public String placemarkName;
    /**
     * Character data gathered since the last end tag; endElement reads it and then resets it to
     * null.
     */
    public String text;
    public String longitudeText;

    /**
     * Largest speed seen in the current route, in metres per second; finishRoute converts it with
     * the factor 3.6.
     */
    public float maxSpeed;

    public String time;

    public String routeName;
    public String routeDesc;
    public boolean inMultiTrack;
    public String routeStartTime;
    /**
     * Starts as the empty string so the first compareTo against a real timestamp is positive and
     * replaces it.
     */
    public String routeEndTime = "";
    /**
     * Millisecond time given to the last placemark that had no when element; 0 means no synthetic
     * placemark time yet.
     */
    public long lastPlacemarkTime = 0L;
    public String lastPlacemarkTimeText = null;
    /**
     * Synthetic clock for points that have no timestamp; 0 means not yet seeded. Values below 1000
     * are treated as "could not seed" by the callers of advanceTime.
     */
    public long recordingStartMillis = 0L;

    public float distance;
    public Location lastLocation;
    public ArrayList<String> times;
    /**
     * One entry per gx:coord, holding longitude, latitude and altitude text in that order;
     * altitude may be null.
     */
    public ArrayList<String[]> trackCoords;
    /**
     * Index of the next entry in times to pair with an incoming gx:coord.
     */
    public int coordIndex;
    public ArrayList<Float> speeds;
    public ArrayList<Float> bearings;
    public ArrayList<Float> accuracies;
    public ArrayList<Integer> powers;
    public ArrayList<Integer> cadences;
    public ArrayList<Integer> heartRates;
    /**
     * The name attribute of the current gx:SimpleArrayData, which tells gx:value which list to
     * append to.
     */
    public String arrayName;

    /**
     * routeName starts empty so that the first name element in the document becomes the route
     * name.
     */
    public KmlImporter(Activity activity, RouteDatabase db, Uri uri,
                       String sourceName) {
        this.activity = activity;
        this.db = db;
        this.uri = uri;
        this.sourceName = sourceName;
        placemarkName = "";
        routeName = "";
        savedCount = 0;
        insertCount = 0;
    }

    @Override
    public final void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }

    /**
     * SAX calls this before any element callback, so pendingInserts exists before any placemark or
     * coordinate is buffered.
     */
    @Override
    public final void startDocument() {
        pendingInserts = new ArrayList<String>();
    }

    public final void parseStream(InputStream inputStream)
            throws ParserConfigurationException, SAXException, IOException {
        Log.d("MyGLocations", "Now begin to parse：" + sourceName);
        // The handler keeps all its state in fields, so it is passed as the callback object to a
        // new parser for each call.
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // endElement matches coordinates, description, value and when by local name, which only
        // a namespace-aware parser reports.
        spf.setNamespaceAware(true);
        SAXParser saxParser = spf.newSAXParser();
        long parseStart = System.currentTimeMillis();
        saxParser.parse(inputStream, this);
        long parseEnd = System.currentTimeMillis();
        Log.d("MyGLocations", "Total kml parse time: "
                + (parseEnd - parseStart) + "ms");
    }

    /**
     * Element names are matched on qName, including the literal "gx:" prefix, so track extensions
     * are only recognised when the file uses that prefix.
     */
    @Override
    public final void startElement(String uri, String localName, String qName,
                                   Attributes attributes) {
        // Clears the previous placemark's fields so a placemark without a name, coordinate or time
        // does not inherit them.
        if (qName.equals("Placemark")) {
            this.placemarkName = null;
            this.routeDesc = null;
            this.latitudeText = null;
            this.longitudeText = null;
            this.altitudeText = null;
            this.time = null;
            return;
        }
        if (qName.equals("gx:MultiTrack")) {
            startMultiTrack();
            return;
        }
        if (qName.equals("gx:Track")) {
            Log.i("MyGLocations", "<gx:Track>---");
            trackCoords = new ArrayList<String[]>();
            times = new ArrayList<String>();
            coordIndex = 0;
            speeds = new ArrayList<Float>();
            bearings = new ArrayList<Float>();
            accuracies = new ArrayList<Float>();
            powers = new ArrayList<Integer>();
            cadences = new ArrayList<Integer>();
            heartRates = new ArrayList<Integer>();
            return;
        }
        if (qName.equals("gx:SimpleArrayData")) {
            // Remembers which extended-data array follows, so later gx:value elements know which
            // list to fill.
            arrayName = attributes.getValue("name");
        } else if (qName.equals("LineString")) {
            Log.d("MyGLocations", "start LineString---");
            // LineString and LinearRing reuse the multi-track reset, so each starts a fresh route
            // summary.
            startMultiTrack();
        } else if (qName.equals("LinearRing")) {
            Log.d("MyGLocations", "start LinearRing---");
            startMultiTrack();
        }
    }

    @Override
    public final void characters(char[] ch, int start, int length) {
        String s = new String(ch, start, length);
        if (this.text == null) {
            this.text = s;
        } else {
            this.text = this.text + s;
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException {
        Location location;
        if (qName.equals("kml")) {
            // The closing root tag writes whatever is still buffered.
            flushInserts();
        } else if (qName.equals("Placemark")) {
            // A placemark without a when gets a synthetic time. The first one starts 2 ms after
            // the route start, else after the first track time, else after the synthetic clock.
            // Each later one adds 1 ms. Example: if the start parses to T, placemarks get T+2,
            // T+3, T+4 and so on.
            if (time == null) {
                long t;
                if (lastPlacemarkTime == 0L) {
                    long startMillis;
                    if (routeStartTime != null) {
                        lastPlacemarkTimeText = routeStartTime;
                    } else if (times != null && times.size() > 0) {
                        lastPlacemarkTimeText = times.get(0);
                    }
                    if (lastPlacemarkTimeText != null) {
                        startMillis = FileNameSanitizer.parseTime(lastPlacemarkTimeText);
                    } else {
                        advanceTime();
                        startMillis = recordingStartMillis;
                        // advanceTime leaves the clock unseeded when the preference for a running
                        // route start time exceeds 1000, which is reported as an import during
                        // recording.
                        if (startMillis < 1000L) {
                            throw new SAXException(formatParseError("during recording, a new route can't be imported. "));
                        }
                    }
                    t = startMillis + 2L;
                } else {
                    t = lastPlacemarkTime + 1L;
                }
                lastPlacemarkTime = t;
                time = FileNameSanitizer.formatTime(t);
            }
            // Only a placemark that received a single coordinate tuple or a gx:coord produces a
            // location; without one, nothing is inserted.
            if (latitudeText != null && longitudeText != null) {

                double latitude;
                double longitude;
                try {
                    latitude = Double.parseDouble(latitudeText);
                    longitude = Double.parseDouble(longitudeText);
                } catch (NumberFormatException e) {
                    throw new SAXException(formatParseError(String.format("Unable to parse latitude longitude: %s %s", latitudeText, longitudeText)), e);
                }

                Double altitude = null;
                if (altitudeText != null) {
                    try {
                        altitude = Double.parseDouble(altitudeText);
                    } catch (NumberFormatException e) {
                        throw new SAXException(formatParseError(String.format("Unable to parse altitude: %s", altitudeText)), e);
                    }
                }

                long t;
                try {
                    t = FileNameSanitizer.parseTime(time);
                } catch (IllegalArgumentException ill) {
                    throw new SAXException(formatParseError(String.format("Unable to parse time: %s", time)), ill);
                }
                location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                if (altitude != null) {
                    location.setAltitude(altitude.doubleValue());
                } else {
                    // Clearing altitude and accuracy ensures that values from elsewhere are not
                    // reported for the imported fix.
                    location.removeAltitude();
                }

                location.setTime(t);
                location.removeAccuracy();

                // Inside a route, each placemark adds its distance from the previous one and gets
                // a bearing and a speed. Example: 50 m covered in 10000 ms gives 1000*50/10000 = 5
                // m/s.
                if (inMultiTrack) {
                    if (lastLocation != null) {
                        float distanceDelta = lastLocation.distanceTo(location);
                        distance += distanceDelta;
                        location.setBearing(lastLocation.bearingTo(location));
                        long timeDelta = t - lastLocation.getTime();
                        // Two consecutive points with the same time would divide by zero, so the
                        // later point is dropped and lastLocation stays on the earlier one.
                        if (timeDelta == 0L) {
                            Log.e("MyGLocations", "timedelta == 0");
                            location = null;
                        } else {
                            float speed = 1000.0F * distanceDelta / (float) timeDelta;
                            if (timeDelta > 600L) {
                                maxSpeed = Math.max(maxSpeed, speed);
                                location.setSpeed(speed);
                            } else {
                                maxSpeed = Math.max(maxSpeed, speed);
                                location.setSpeed(speed);
                            }
                            lastLocation = location;
                        }
                    } else {
                        lastLocation = location;
                    }
                } else {
                    // Outside a route there is no previous point to derive bearing or speed from.
                    location.removeBearing();
                    location.removeSpeed();
                }
            } else {
                location = null;
            }

            if (location != null) {
                // An invalid fix aborts the whole parse rather than being skipped.
                if (!LocationValidator.isValid(location)) {
                    throw new SAXException(formatParseError("Invalid location detected: " + location));
                }

                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                // The description is the placemark name, with the description text appended in
                // parentheses when both exist. Example: name Cafe and description open give
                // Cafe(open). With neither, the description is empty.
                String description = this.placemarkName;
                if (description == null) {
                    description = this.routeDesc;
                    if (description == null) {
                        description = "";
                    }
                } else if (this.routeDesc != null) {
                    description = description + "(" + routeDesc + ")";
                }

                description = AppUtils.sanitizeText(description);

                long time__;
                try {
                    time__ = FileNameSanitizer.parseTime(this.time);
                } catch (IllegalArgumentException ill) {
                    throw new SAXException(formatParseError(String.format("Unable to parse time: %s", this.time)), ill);
                }

                this.pendingInserts.add("insert or ignore into tImportedMarker (lat, lng, marker_desc, make_time) values ("
                                + latitude + "," + longitude + "," + "'" + description + "'" + "," + time__ + ")");
                // Flushes once the buffer passes 512 statements, so memory stays bounded on large
                // files.
                if (this.pendingInserts.size() > 512) {
                    flushInserts();
                }
            }
        } else if (localName.equals("coordinates")) {
            if (this.text != null) {
                // Tuples may be separated by newlines or, when that yields only one piece, by
                // spaces. Example: "1,2 3,4" has no newline, so it splits on the space into two
                // tuples.
                String[] coordinates = this.text.trim().split("\n");
                if (coordinates.length == 1) {
                    coordinates = this.text.trim().split(" ");
                }

                // A single tuple is the placemark's own point in KML order longitude, latitude and
                // optional altitude; any other part count leaves the placemark without a position.
                if (coordinates.length == 1) {
                    String[] longitudeLatitudeAltitude = this.text.trim().split(",");
                    if (longitudeLatitudeAltitude.length == 2 || longitudeLatitudeAltitude.length == 3) {
                        this.longitudeText = longitudeLatitudeAltitude[0];
                        this.latitudeText = longitudeLatitudeAltitude[1];
                        this.altitudeText = longitudeLatitudeAltitude.length == 3 ? longitudeLatitudeAltitude[2] : null;
                    }

                } else {
                    // -1000 marks that there is no previous point yet
                    double lastLatitude = -1000.0D;
                    double lastLongitude = -1000.0D;
                    double latitude;
                    double longitude;
                    double altitude;

                    String coordinateText;
                    for (int i = 0; i < coordinates.length; ++i) {
                        coordinateText = coordinates[i];
                        String[] coordinateParts = coordinateText.trim().split(",");
                        // Tuples that do not have two or three comma parts are skipped silently,
                        // and they also do not break the distance chain.
                        if (coordinateParts.length == 2 || coordinateParts.length == 3) {
                            String longitudeText = coordinateParts[0];
                            String latitudeText = coordinateParts[1];
                            String altitudeText = coordinateParts.length == 3 ? coordinateParts[2] : null;
                            try {
                                latitude = Double.parseDouble(latitudeText);
                                longitude = Double.parseDouble(longitudeText);
                                if (altitudeText == null) {
                                    // A missing altitude is stored as 0 in this path.
                                    altitude = 0.0D;
                                } else {
                                    altitude = Double.parseDouble(altitudeText);
                                }
                            } catch (NumberFormatException e) {
                                throw new SAXException(formatParseError(String.format("Unable to parse latitude longitude: %s %s %s", latitudeText, longitudeText, altitudeText == null ? "" : altitudeText)), e);
                            }

                            // Coordinate lists carry no timestamps, so every tuple gets the next
                            // millisecond from the synthetic clock, which keeps location_time
                            // values distinct.
                            advanceTime();
                            long time1 = recordingStartMillis;
                            if (time1 < 1000L) {
                                throw new SAXException(formatParseError("during recording, a new route can't be imported. "));
                            }

                            this.pendingInserts.add("insert or ignore into tImportedLocation (lat,lng,alt,location_time) values( "
                                            + latitude + "," + longitude + "," + altitude + "," + time1 + ")");

                            if (this.pendingInserts.size() >= 512) {
                                this.flushInserts();
                            }

                            // Any latitude above -500 counts as a real previous point, so the
                            // first tuple adds no distance.
                            if (lastLatitude > -500.0D) {
                                distance += AppUtils.distanceMeters(lastLatitude, lastLongitude, latitude, longitude);
                            }

                            lastLatitude = latitude;
                            lastLongitude = longitude;
                        }
                    }

                    Log.d("MyGLocations", "Tuples length:" + coordinates.length + ", distance:" + distance);
                }
            }
        } else if (qName.equals("gx:MultiTrack")) {
            finishRoute();
        } else if (qName.equals("gx:Track")) {
            Log.i("MyGLocations", "</gx:Track>---");
            // The point count comes from gx:coord entries. Each point needs a when at the same
            // index in times, or get(i) fails.
            int length = trackCoords.size();
            if (length > 0) {
                // A side array is used only if it has at least one value per point. A single
                // malformed gx:value, being skipped, makes its whole array fall back to -1.
                boolean hasSpeeds = this.speeds.size() >= length;
                boolean hasBearings = this.bearings.size() >= length;
                boolean hasAccuracies = this.accuracies.size() >= length;
                // All points of a track go in one transaction; any parse error thrown inside rolls
                // back every point of this track, because endTransaction runs in finally without
                // setTransactionSuccessful.
                this.db.beginTransaction();
                try {
                double lastLatitude = -1000.0D;
                double lastLongitude = -1000.0D;

                long lastTime = 0L;
                for (int i = 0; i < length; ++i) {
                    String[] coordinate = trackCoords.get(i);
                    if (coordinate[2] == null) {
                        // Points without altitude are stored with the fixed value -999 in this
                        // path, unlike coordinate lists, which store 0.
                        coordinate[2] = String.valueOf(-999);
                    }

                    String time = this.times.get(i);

                    long timms;
                    try {
                        timms = FileNameSanitizer.parseTime(time);
                    } catch (IllegalArgumentException ill) {
                        throw new SAXException(formatParseError(String.format("Unable to parse time: %s", time)), ill);
                    }
                    float speed = hasSpeeds ? this.speeds.get(i) : -1.0F;
                    float bearing = hasBearings ? this.bearings.get(i) : -1.0F;
                    float accuracy = hasAccuracies ? this.accuracies.get(i) : -1.0F;

                    double latitude;
                    double longitude_;
                    try {
                        latitude = Double.parseDouble(coordinate[1]);
                        longitude_ = Double.parseDouble(coordinate[0]);
                    } catch (NumberFormatException e) {
                        throw new SAXException(formatParseError(String.format("Unable to parse latitude longitude: %s %s", coordinate[1], coordinate[0])), e);
                    }

                    double altitude_;
                    try {
                        altitude_ = Double.parseDouble(coordinate[2]);
                    } catch (NumberFormatException e) {
                        throw new SAXException(formatParseError(String.format("Unable to parse altitude: %s", coordinate[2])), e);
                    }

                    this.db.execute("insert or ignore into tImportedLocation (lat,lng,alt,location_time,speed, bearing, accuracy) values( "
                                    + latitude + "," + longitude_ + "," + altitude_ + "," + timms + "," + speed +
                                    "," + bearing + "," + accuracy + ")");

                    if (lastLatitude > -500.0D) {
                        float distanceDelta = AppUtils.distanceMeters(lastLatitude, lastLongitude, latitude, longitude_);
                        distance += distanceDelta;
                        // without a recorded speed, derive it from distance and time
                        if (speed == -1.0F) {
                            if (timms != lastTime) {
                                speed = 1000.0F * distanceDelta / (float) (timms - lastTime);
                            } else {
                                speed = 0.0F;
                            }
                        }

                        maxSpeed = Math.max(maxSpeed, speed);
                    }

                    lastTime = timms;
                    lastLatitude = latitude;
                    lastLongitude = longitude_;
                }

                this.db.setTransactionSuccessful();
                } finally {
                    this.db.endTransaction();
                }
                savedCount += length;
                Log.d("MyGLocations", "Locations saved: " + savedCount);
                showMessage("Locations saved: " + savedCount);
                // Dropping the time list stops later when elements from being appended to a
                // finished track, and it stops timeless placemarks from borrowing its first time.
                this.times = null;
            }
        } else if (qName.equals("gx:coord")) {
            if (this.text != null) {
                String[] coordinates = this.text.trim().split(" ");
                if (coordinates.length == 2 || coordinates.length == 3) {
                    // The point is also kept as the placemark position, so the enclosing
                    // Placemark's end tag adds a marker at the track's last coordinate.
                    this.longitudeText = coordinates[0];
                    this.latitudeText = coordinates[1];
                    this.altitudeText = coordinates.length == 3 ? coordinates[2] : null;
                    // Pairs the coordinate with the when at the same position, assuming all when
                    // elements precede the coordinates.
                    if (this.times != null && this.times.size() > 0 && coordIndex < this.times.size()) {
                        this.time = times.get(coordIndex++);
                    }

                    this.trackCoords.add(new String[]{this.longitudeText, this.latitudeText, this.altitudeText});
                }
            }
        } else if (qName.equals("gx:value")) {
            if (this.text != null) {
                try {
                    if ("speed".equals(this.arrayName)) {
                        this.speeds.add(Float.parseFloat(this.text.trim()));
                    } else if ("bearing".equals(this.arrayName)) {
                        this.bearings.add(Float.parseFloat(this.text.trim()));
                    } else if ("accuracy".equals(this.arrayName)) {
                        this.accuracies.add(Float.parseFloat(this.text.trim()));
                    } else {
                        // Any array not named speed, bearing or accuracy is parsed as an integer.
                        // Only power, heart_rate and cadence are kept, and other names are parsed
                        // and dropped.
                        int value = Integer.parseInt(this.text.trim());
                        if ("power".equals(this.arrayName)) {
                            this.powers.add(value);
                        } else if ("heart_rate".equals(this.arrayName)) {
                            this.heartRates.add(value);
                        } else if ("cadence".equals(this.arrayName)) {
                            this.cadences.add(value);
                        }
                    }
                } catch (NumberFormatException ignored) {
                    // malformed values are skipped
                }
            }
        } else if (qName.equals("name")) {
            // Any name element matches here, including one for a document or folder, so the first
            // name in the file becomes routeName.
            if (this.text != null) {
                this.placemarkName = AppUtils.sanitizeText(this.text.trim());
                if ("".equals(this.routeName)) {
                    this.routeName = placemarkName;
                }
            }
        } else if (localName.equals("description")) {
            if (text != null) {
                routeDesc = AppUtils.sanitizeText(text.trim());
            }
        } else if (localName.equals("routetype") || localName.equals("value")) {
            // route type and extended values are not imported
        } else if (localName.equals("when")) {
            if (text != null) {
                time = text.trim();
                // Pads shortened timestamps to full seconds. A 10-character date gets midnight
                // appended, and a 16-character value ending in minutes gets :00 appended.
                if (time.length() == 10) {
                    time += "T00:00:00";
                } else if (time.length() == 16) {
                    time += ":00";
                }
                if (inMultiTrack) {
                    if (routeStartTime == null) {
                        routeEndTime = routeStartTime = time;
                        Log.i("MyGLocations", "route begin time:" + time);
                    }
                }

                // The route end is the greatest time by string order, which matches time order
                // only while all timestamps share one format.
                if (this.time.compareTo(this.routeEndTime) > 0) {
                    this.routeEndTime = time;
                }

                if (times != null) {
                    times.add(time);
                }
            }
        } else {
            // Apart from the listed element names, every other end tag is ignored except
            // LineString and LinearRing, which close their route.
            if (!localName.equals("styleUrl")) {
                if (qName.equals("LineString")) {
                    Log.d("MyGLocations", "end LineString---");
                    finishRoute();
                } else if (qName.equals("LinearRing")) {
                    Log.d("MyGLocations", "end LinearRing---");
                    finishRoute();
                }
            }
        }

        // Text must be reset after every end tag, otherwise the next element's value would be
        // prefixed by this one's.
        this.text = null;
    }

    /**
     * Runs all buffered statements in one transaction and then starts a new buffer. It is called
     * at 512 statements, at each route end and at the root's end tag.
     */
    public final void flushInserts() {
        if (pendingInserts != null && pendingInserts.size() > 0) {
            Log.d("MyGLocations", "size of insert  sentence:" + pendingInserts.size());
            db.beginTransaction();
            for (int i = 0; i < pendingInserts.size(); i++) {
                db.execute(pendingInserts.get(i));
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            savedCount += pendingInserts.size();
            showMessage("Locations saved: " + savedCount);
            pendingInserts = new ArrayList<>();
        }
    }

    /**
     * Resets only the per-route start time, previous fix and totals; routeName and routeEndTime
     * are left as they are.
     */
    public final void startMultiTrack() {
        Log.i("MyGLocations", "<gx:MultiTrack>---");
        inMultiTrack = true;
        routeStartTime = null;
        lastLocation = null;
        maxSpeed = 0.0F;
        distance = 0.0F;
    }

    /**
     * Parses the route's start and end time. If either is missing or unparsable, it logs and
     * returns without writing a route or flushing the buffer.
     */
    public final void finishRoute() {
        Log.i("MyGLocations", "</gx:MultiTrack>---");
        inMultiTrack = false;
        Log.i("MyGLocations", "route time:" + routeStartTime + "  " + routeEndTime + ", route name:" + routeName);
        long begin;
        long end;
        try {
            begin = FileNameSanitizer.parseTime(routeStartTime);
            end = FileNameSanitizer.parseTime(routeEndTime);
        } catch (IllegalArgumentException ill) {
            Log.e("MyGLocations", String.format("Unable to parse time: %s", time));
            return;
        }

        int type = 2001;
        float avgSpeed = 0.0F;
        long duration = 0L;
        // Speeds are computed only when no synthetic clock was started, because synthetic times
        // are 1 ms apart and would produce meaningless rates.
        if (recordingStartMillis < 1000L) {
            duration = end - begin;
            if (duration >= 3000L) {
                // Metres divided by milliseconds, times 3600, is km/h. Example: 10000 m over
                // 3600000 ms gives 10000*3600/3600000 = 10 km/h. Routes shorter than 3000 ms keep
                // an average of 0 and have their max speed cleared.
                avgSpeed = distance * 3600.0F / (float) duration;
            } else {
                maxSpeed = 0.0F;
            }
        } else {
            maxSpeed = 0.0F;
        }

        // Buffered points must be in the database before assignImportedToLastRoute links them to
        // the new route row.
        flushInserts();
        ContentValues values = new ContentValues();
        values.put("routeName", routeName);
        values.put("routeDesc", routeDesc);
        values.put("routeType", type);
        values.put("startTime", begin);
        values.put("endTime", end);
        values.put("duration", duration);
        values.put("distance", distance);
        values.put("averageSpeed", avgSpeed);
        values.put("maxSpeed", (double) maxSpeed * 3.6D);
        // CONFLICT_IGNORE returns -1 when the insert is rejected, which is taken to mean that the
        // route already exists.
        long rowId = RouteDatabase.db.insertWithOnConflict("tImportedRoute", "_id", values, SQLiteDatabase.CONFLICT_IGNORE);
        if (rowId == -1L) {
            // The unlinked imported rows are removed and the SQLException escapes parse, ending
            // the import.
            db.removeUnassignedImported();
            showMessage("Maybe the same route is existed.");
            throw new SQLException("Maybe the same route is existed.");
        } else {
            db.assignImportedToLastRoute();
        }
    }

    /**
     * Sets time to the next synthetic millisecond. The first call seeds from the current clock,
     * and each later call adds 1 ms.
     */
    public final void advanceTime() {
        if (recordingStartMillis == 0L) {
            // When the stored route start preference exceeds 1000, the method returns leaving
            // recordingStartMillis at 0 and time untouched; callers detect this by the value
            // staying below 1000.
            if (AppUtils.getLongPref(activity, "PREF_ROUTE_START_TIME") > 1000L) {
                return;
            }
            recordingStartMillis = System.currentTimeMillis();
        } else {
            recordingStartMillis = recordingStartMillis + 1L;
        }

        time = FileNameSanitizer.formatTime(recordingStartMillis);
        // The first synthetic time inside a route also becomes the route start, and every one
        // extends the end, so finishRoute can parse both.
        if (inMultiTrack) {
            if (routeStartTime == null) {
                routeStartTime = this.time;
                routeEndTime = this.time;
                Log.i("MyGLocations", "route begin time:" + time);
            }
        }

        if (time.compareTo(routeEndTime) > 0) {
            routeEndTime = time;
        }
    }

    /**
     * Copies the zip entry the stream is positioned on to a file named pathInZip in the storage
     * directory, then asks the media scanner to index it. An empty path writes nothing.
     */
    public final void savePhoto(ZipInputStream inpZip, String pathInZip) throws IOException {
        if (pathInZip.equals("")) {
            return;
        }
        Log.d("MyGLocations", "read photo " + pathInZip);
        FileOutputStream fos = null;
        try {
            File storagePath = StorageDir.getDirectory();
            if (!(storagePath.exists() && storagePath.isDirectory())) {
                storagePath.mkdirs();
            }
            File file = new File(storagePath, pathInZip);
            fos = new FileOutputStream(file);
            int n;
            byte[] buf = new byte[8192];
            // ZipInputStream returns -1 at the end of the current entry, so only this entry is
            // copied.
            while ((n = inpZip.read(buf)) != -1) {
                fos.write(buf, 0, n);
            }

            Uri iuri = Uri.fromFile(file);
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanFileIntent.setData(iuri);
            activity.sendBroadcast(scanFileIntent);
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * Needs the locator that the parser passes to setDocumentLocator; Locale.US keeps the line and
     * column digits in a fixed format.
     */
    public final String formatParseError(String msg) {
        return String.format(Locale.US, "Parsing error at line: %d column: %d. %s",
                this.locator.getLineNumber(),
                this.locator.getColumnNumber(),
                msg);
    }

    /**
     * The activity must be an ImportActivity with a running kmlImportTask, or the cast or field
     * access fails.
     */
    public final void showMessage(String message) {
        ((ImportActivity) activity).kmlImportTask.reportProgress(message);
    }

    /**
     * Reads the rest of the current zip entry fully into memory.
     */
    public static byte[] readAllBytes(ZipInputStream inp) throws IOException {
        try (ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
            byte[] data = new byte[8192];
            int nRead;
            while ((nRead = inp.read(data)) != -1) {
                buffer.write(data, 0, nRead);
            }
            return buffer.toByteArray();
        }
    }
}
