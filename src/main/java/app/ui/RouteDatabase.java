/*
 * Stores and reads the app's location fixes, markers, recorded, imported and group-shared routes,
 * photo-sharing flags and install, payment and identifier records in one SQLite file under the
 * app's files directory. A RouteDatabase instance sets the file path, and its openDatabase call
 * opens the shared connection kept in the static db field through a single DatabaseHelper, which
 * builds the schema on first use or runs the upgrade chain. The static data methods then use that
 * connection, so openDatabase must have run before any of them. Opens and closes are
 * reference-counted, and the helper is closed when the count drops back to zero. Several loaders
 * also feed AltitudeTracker and publish distance and altitude totals into static MyApp fields,
 * while the instance methods turn stored fixes into distance and speed markers and photo
 * positions.
 */
package app.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import tracking.AltitudeTracker;

import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.bean.GroupBean;
import com.privilia.android.myglocations.bean.LocationBean;
import com.privilia.android.myglocations.bean.MarkerBean;
import com.privilia.android.myglocations.bean.MyRouteBean;
import com.privilia.android.myglocations.bean.NumberMarkerBean;
import com.privilia.android.myglocations.bean.PhotoBean;
import com.privilia.android.myglocations.bean.SharedRouteBean;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * A final class whose state is almost all static, so every instance shares one connection, helper
 * and open count; instances only add the number formatter and the Context that openDatabase and
 * assignPhotoLatLng need.
 */
public final class RouteDatabase {
	/**
	 * Lower bound used by loadLatLngs and the track loaders: when endTime is not past this
	 * instant, the time range counts as invalid and those methods return an empty list without
	 * querying.
	 */
	public static final long minValidTime = AppUtils.dateToMillis(2010,1,1);
    /**
     * Set by the constructor and read by the DatabaseHelper constructor, so a RouteDatabase must
     * be built before the helper is first created; changing it later does not move a helper that
     * already exists.
     */
    public static String dbPath = "";
    /**
     * The single connection used by every static data method in the class; it is null until the
     * first openDatabase, and after closeDatabase it still holds the closed instance, which is why
     * isDatabaseOpen also checks isOpen.
     */
    public static SQLiteDatabase db = null;
    /**
     * Copy of DatabaseHelper.instance stored by openDatabase, so that closeDatabase can close it
     * without access to an instance.
     */
    public static DatabaseHelper helper = null;
    /**
     * Count of openDatabase calls not yet matched by closeDatabase; only the move from 0 to 1
     * opens the file and only the move back to 0 closes it, so each open must be paired with
     * exactly one close.
     */
    public static int openCount = 0;
    /**
     * Table of routes recorded on this device; the name is shared by onCreate, the version 17
     * upgrade step and every route query and update below.
     */
    private static final String ROUTE_TABLE = "tRoute";        
    /**
     * Pattern "##0.0" prints one decimal place with at least one integer digit, e.g. 3.21 becomes
     * "3.2" and 0.5 stays "0.5"; buildSpeedMarkers uses it for its labels.
     */
    public DecimalFormat decimalFormat;
    /**
     * Kept for openDatabase, which builds the helper from the application context, and for
     * assignPhotoLatLng, which reads the accuracy limit through it.
     */
    public Context context;

    /**
     * Besides storing the context, this constructor fixes the static database path to
     * allGLocations.sql inside the app's private files directory.
     */
    public RouteDatabase(Context c) {
    	Calendar.getInstance();
        decimalFormat = new DecimalFormat("##0.0");
        context = c;
        FirebaseAnalytics.getInstance(context);
        // This overwrites the static dbPath on every construction; the same Context-derived path
        // results each time, and a helper created earlier keeps the path it was given.
        dbPath = context.getFilesDir().getPath() + File.separator + "allGLocations.sql";
    }

    /**
     * True only when a connection has been opened and has not been closed since; a null db gives
     * false without any call.
     */
    public static boolean isDatabaseOpen() {
        return !(db == null) && db.isOpen();
    }

    /**
     * Opens the database file at dbPath with schema version 20: a new file goes through onCreate,
     * an older file through onUpgrade, and a newer one reaches the empty onDowngrade.
     */
    public static final class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Process-wide single helper, created lazily by openDatabase while it holds the
         * DatabaseHelper class lock, so concurrent first opens share one object.
         */
        public static DatabaseHelper instance;

        public DatabaseHelper(Context context) {
            // Version 20 must match the last case of onUpgrade; raising it requires a new case
            // there and the same schema change in onCreate, or fresh installs and upgraded
            // installs end up with different tables.
            super(context, dbPath, null, 20);
        }

        /**
         * SQLiteOpenHelper throws on a downgrade by default; this empty override instead lets a
         * file with a newer version open with its schema unchanged.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * Builds the whole version 20 schema in one pass for a new file; every table and index
         * here must also be reachable through the onUpgrade chain, so the two must be changed
         * together.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        	Log.d("MyGLocations", "DB onCreate---");
            // Columns defaulting to -999 mark missing altitude, speed, bearing or accuracy; the
            // loaders test altitude > -999 and skip negative speeds, and a -999 accuracy passes
            // every accuracy <= limit filter.
            db.execSQL("CREATE TABLE tLocation (_id \t\t\t\tINTEGER PRIMARY KEY," +
                    "lat \t\t\t\tREAL," +
                    "lng \t\t\t\tREAL," +
                    "alt \t\t\t\tREAL default -999," +
                    "speed \t\t\tREAL default -999," +
                    "bearing \t\t\tREAL default -999," +
                    "accuracy \t\tREAL default -999," +
                    "effective \t\tINTEGER default 1," +
                    "location_time \tINTEGER default 0," +
                    "sent_time \t\tINTEGER default 0)");
            // A unique timestamp means at most one fix per millisecond, and a second insert with
            // the same location_time fails on this index.
            db.execSQL("CREATE UNIQUE INDEX idx_location_lt ON tLocation(location_time)");

            // Fixes and markers are independent tables; markers link to a time range only through
            // make_time, which loadMarkers and deleteMarkers filter on.
            db.execSQL("CREATE TABLE tMarker (_id \t\t\t\tINTEGER PRIMARY KEY," +
                    "lat \t\t\t\tREAL," +
                    "lng \t\t\t\tREAL," +
                    "color \t\t\tINTEGER default 0," +
                    "selected \t\tINTEGER default 0," +
                    "marker_desc \t\tTEXT default''," +
                    "make_time \t\tINTEGER default 0)");
            // With this unique index, make_time identifies a marker, so two markers made in the
            // same millisecond cannot both be stored.
            db.execSQL("CREATE UNIQUE INDEX idx_marker_mt ON tMarker(make_time)");

            // The IF NOT EXISTS forms here and on later tables make the statements harmless when
            // the table is already present.
            db.execSQL("CREATE TABLE IF NOT EXISTS tGroup (_id \t\t\t\tINTEGER PRIMARY KEY," +
                    "sgid \t\t\tINTEGER default 0," +
                    "group_name \t\tTEXT default''," +
                    "group_no \t\tTEXT default''," +
                    "pwd\t\t \t\tTEXT default''," +
                    "my_aid\t \t\tTEXT default''," +
                    "by_aid\t \t\tTEXT default''," +
                    "my_name\t \t\tTEXT default''," +
                    "make_time \t\tINTEGER default 0)");
            // Only one group row per sgid can exist.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_group_sgid ON tGroup(sgid)");

            db.execSQL("CREATE TABLE IF NOT EXISTS tCountry (_id \t\t\t\tINTEGER PRIMARY KEY," +
                    "country \t\t\tTEXT default'')");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_country  ON tCountry(country)");

            db.execSQL("CREATE TABLE IF NOT EXISTS tProvince (_id \t\t\t\tINTEGER PRIMARY KEY," +
                    "province \t\tTEXT default'')");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_province  ON tProvince(province)");

            // tAppInstall keeps one row per distinct install_time, which saveAppInstallTime relies
            // on to ignore repeated saves of the same time.
            db.execSQL("CREATE TABLE tAppInstall (_id \t\t\t\tINTEGER PRIMARY KEY," +
                    "aid\t \t\t\tTEXT default''," +
                    "install_time \tINTEGER default 0)");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_install_time ON tAppInstall(install_time)");
            
            // The unique index below allows each address string once.
            db.execSQL("CREATE TABLE tAddress (_id INTEGER PRIMARY KEY,address TEXT default'',make_time INTEGER default 0)");
        	db.execSQL("CREATE UNIQUE INDEX addressIndex ON tAddress(address)");
        	
        	// Payment records; getPayDeadline reads the largest deadline from here.
        	db.execSQL("CREATE TABLE tPay (_id \t\t\t\tINTEGER PRIMARY KEY," +
                    "aid\t \t\t\tTEXT default ''," +
					"pay_way\t \t\tTEXT default ''," +
					"pay_time \t\tINTEGER default 0," +
                    "deadline \t\tINTEGER default 0," +
                    "make_time \t\tINTEGER default 0" +
                    ")");
            // A unique deadline means a payment with a deadline already stored is rejected.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_pay_deadline ON tPay(deadline)");
            
            db.execSQL("CREATE TABLE tAid (_id INTEGER PRIMARY KEY,initial_aid TEXT default'',make_time INTEGER default 0)");
            
            // Column order here does not matter to the loaders, which name the columns they
            // select; maxAccuracy defaults to 150 and markDistance to 0 for rows saved without
            // them.
            db.execSQL("CREATE TABLE " + ROUTE_TABLE + " (_id INTEGER PRIMARY KEY,sid INTEGER default 0," +
                    "routeName TEXT default''," +
                    "routeType INTEGER default -1," +
                    "routeDesc TEXT default''," +
            		"maxAccuracy INTEGER default 150," +
                    "startTime INTEGER default 0," +
                    "endTime INTEGER default 0," +
                    "duration INTEGER default 0," +
                    "distance REAL default 0," +
                    "averageSpeed REAL default 0," +
        			"maxSpeed REAL default 0," +
        			"photos INTEGER default 0," +
        			"markStop INTEGER default 0," +
        			"markDuration INTEGER default 0," +
                    "markDistance INTEGER default 0," +
                    "selected INTEGER default 0," +
                    "color INTEGER default 0," +
                    "width INTEGER default 0" +
        			")");
            // Unique on the (startTime, endTime) pair, so saveRoute with the same interval as an
            // existing route inserts nothing and returns -1 through CONFLICT_IGNORE.
            db.execSQL("CREATE UNIQUE INDEX idx_route_point_time ON " + ROUTE_TABLE + "(startTime, endTime)");
            
            // Photo-sharing flags keyed by file path; the unique path index below is what lets
            // savePhotoShared replace an existing flag rather than add a second row.
            db.execSQL("CREATE TABLE tLocalPhotoShared (_id INTEGER PRIMARY KEY,path TEXT default'',shared INTEGER default 0,makeTime INTEGER default 0)");
        	db.execSQL("CREATE UNIQUE INDEX pathIndex ON tLocalPhotoShared(path)");
        	
            // This path index is not unique, so several rows may share one path.
            db.execSQL("CREATE TABLE tUploadedPhoto (_id INTEGER PRIMARY KEY,path TEXT default'',lat REAL default 0,lng REAL default 0,takeTime INTEGER default 0,makeTime INTEGER default 0)");
        	db.execSQL("CREATE INDEX IF NOT EXISTS idx_uploadedphoto_path ON tUploadedPhoto(path)");
        	
        	// No unique index, so each saveUuid adds a row and getUuid returns whichever row the
        	// query yields first.
        	db.execSQL("CREATE TABLE tUuid (_id INTEGER PRIMARY KEY,uuid TEXT default'',makeTime INTEGER default 0)");
        	
        	// Routes received through groups, stored with their points as one text column that
        	// getSharedRoutePoints returns whole.
        	db.execSQL("CREATE TABLE tSharedRoute (_id INTEGER PRIMARY KEY,srid INTEGER default -1,aid TEXT default''," +
                    "nickname TEXT default'',routeName TEXT default'',routeType INTEGER default -1,routeDesc TEXT default''," +
                    "startTime INTEGER default 0,endTime INTEGER default 0,duration INTEGER default 0,distance REAL default 0," +
                    "averageSpeed REAL default 0,maxSpeed REAL default 0,photos INTEGER default 0,points TEXT default''," +
                    "country TEXT default'',province TEXT default'',city TEXT default''," +
                    "selected INTEGER default 0, color INTEGER default 0, width INTEGER default 0," +
                    " stars INTEGER default 0,reviews INTEGER default 0,shares INTEGER default 0)");
        	// Unique srid keeps the first stored copy of a shared route; saveSharedRoute's later
        	// inserts for the same srid are ignored.
        	db.execSQL("CREATE UNIQUE INDEX sridIndex ON tSharedRoute(srid)");
        	
        	// Photos attached to shared routes; the (srid, path) index below allows each path once
        	// per route.
        	db.execSQL("CREATE TABLE tPhotoInSharedRoute (_id INTEGER PRIMARY KEY,srid INTEGER default 0," +
                    "path TEXT default'',lat REAL default 0,lng REAL default 0," +
                    "orientation INTEGER default 0,takeTime INTEGER default 0,makeTime INTEGER default 0)");
        	db.execSQL("CREATE UNIQUE INDEX spIndex ON tPhotoInSharedRoute(srid, path)");
        	
        	// Markers of shared routes, unique per (srid, makeTime).
        	db.execSQL("CREATE TABLE tMarkerInSharedRoute (_id INTEGER PRIMARY KEY,srid INTEGER default 0," +
                    "lat REAL,lng REAL," +
                    "markerDesc TEXT default''," +
                    "color INTEGER default 0," +
                    "makeTime INTEGER default 0)");
        	db.execSQL("CREATE UNIQUE INDEX smIndex ON tMarkerInSharedRoute(srid, makeTime)");
        	
        	// Reviews indexed by (srid, makeTime) without uniqueness, so one route may hold
        	// several reviews with the same time.
        	db.execSQL("CREATE TABLE tSharedRouteReview (_id \t\t\tINTEGER PRIMARY KEY,aid \t\tTEXT default''," +
        			"nickname \tTEXT default''," +
        			"srid \t\tINTEGER default 0,review \t\tTEXT default''," +
        			"makeTime \tINTEGER default 0)");
        	db.execSQL("CREATE INDEX stIndex ON tSharedRouteReview(srid, makeTime ASC)");
        	// Routes this user starred, one row per srid; loadSharedRouteStars returns these ids.
        	db.execSQL("CREATE TABLE tSharedRouteMyStar (_id \t\t\tINTEGER PRIMARY KEY,srid \t\tINTEGER default 0," +
        			"makeTime \tINTEGER default 0)");
        	db.execSQL("CREATE UNIQUE INDEX idx_srms_srid ON tSharedRouteMyStar(srid)");

        	// Positions of shared routes, indexed by (srid, _id) so one route's points come back
        	// in insertion order.
        	db.execSQL("CREATE TABLE tSharedPosition (_id INTEGER PRIMARY KEY,srid INTEGER default -1,lat REAL,lng REAL)");
        	db.execSQL("CREATE INDEX locationSridIndex ON tSharedPosition(srid, _id)");
        	
        	// Links groups to shared routes; deleted = 1 hides a link from loadSharedRoutesByGroup
        	// without removing the row.
        	db.execSQL("CREATE TABLE IF NOT EXISTS tGroupRouteRelation (_id \t\t\t\tINTEGER PRIMARY KEY," +
                    "sgid \t\t\tINTEGER default 0," +
                    "srid \t\t\tINTEGER default 0," +
                    "deleted \t\t\tINTEGER default 0," +
                    "shareTime \t\tINTEGER default 0)");
            // Unique on (sgid, shareTime), so one group cannot hold two shares made at the same
            // time.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_group_route_sgidtime ON tGroupRouteRelation(sgid, shareTime)");

			// Imported fixes start with rid -1, meaning not yet attached to a route, until
			// assignImportedToLastRoute sets the route id or removeUnassignedImported deletes
			// them.
			db.execSQL("CREATE TABLE tImportedLocation (_id \t\t\t\tINTEGER PRIMARY KEY," +
					"rid \t\t\t\tINTEGER default -1," +
					"lat \t\t\t\tREAL," +
					"lng \t\t\t\tREAL," +
					"alt \t\t\t\tREAL default -999," +
					"speed \t\t\tREAL default -999," +
					"bearing \t\t\tREAL default -999," +
					"accuracy \t\tREAL default -999," +
					"location_time \tINTEGER default 0)");
			// Non-unique index on rid, which serves every per-route read, reassignment and delete
			// of imported fixes.
			db.execSQL("CREATE INDEX idx_imported_location_rid ON tImportedLocation(rid)");

			// Same layout as tRoute except that markDistance defaults to 1 rather than 0.
			db.execSQL("CREATE TABLE tImportedRoute (_id INTEGER PRIMARY KEY,sid INTEGER default 0," +
					"routeName TEXT default''," +
					"routeType INTEGER default -1," +
					"routeDesc TEXT default''," +
					"maxAccuracy INTEGER default 150," +
					"startTime INTEGER default 0," +
					"endTime INTEGER default 0," +
					"duration INTEGER default 0," +
					"distance REAL default 0," +
					"averageSpeed REAL default 0," +
					"maxSpeed REAL default 0," +
					"photos INTEGER default 0," +
					"markStop INTEGER default 0," +
					"markDuration INTEGER default 0," +
					"markDistance INTEGER default 1," +
					"selected INTEGER default 0," +
					"color INTEGER default 0," +
					"width INTEGER default 0" +
					")");
			// Like tRoute, an imported route with an existing (startTime, endTime) pair is
			// rejected.
			db.execSQL("CREATE UNIQUE INDEX idx_imroute_time ON tImportedRoute(startTime, endTime)");

			// Imported markers share the rid -1 convention of tImportedLocation.
			db.execSQL("CREATE TABLE tImportedMarker (_id \t\t\t\tINTEGER PRIMARY KEY," +
					"rid \t\t\t\tINTEGER default -1," +
					"lat \t\t\t\tREAL," +
					"lng \t\t\t\tREAL," +
					"color \t\t\tINTEGER default 0," +
					"selected \t\tINTEGER default 0," +
					"marker_desc \t\tTEXT default''," +
					"make_time \t\tINTEGER default 0)");
			// Unique per (rid, make_time), so two unassigned markers with the same make_time
			// collide at rid -1.
			db.execSQL("CREATE UNIQUE INDEX idx_immarker_rmt ON tImportedMarker(rid, make_time)");
        }

        /**
         * Applies schema steps from the first version after oldVersion up to 20 in order;
         * newVersion is only logged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, final int oldVersion, final int newVersion) {
            Log.w("MyGLocations", "Upgrading database from version " + oldVersion + " to "
                    + newVersion);
            // Switching on oldVersion + 1 starts at the first missing step, and the cases have no
            // break before case 20, so control falls through every later step; e.g. oldVersion 16
            // runs cases 17 to 20, oldVersion 19 runs only case 20.
            switch(oldVersion + 1) {
                // A file older than version 11 matches no case and is left unchanged.
                case 12:
                	db.execSQL("Alter table tLocation ADD effective INTEGER default 1");
                    
                // Each case below lists only the change made at that version; later statements
                // rely on the earlier cases having run in the same pass.
                case 13:
                	db.execSQL("Alter table tMarker ADD selected INTEGER default 0");

                // Creates tPay with its unique deadline index at version 14.
                case 14:
                    db.execSQL("Alter table tAppInstall ADD aid TEXT default ''");
                    db.execSQL("CREATE TABLE tPay (_id \t\t\t\tINTEGER PRIMARY KEY," +
		                    "aid\t \t\t\tTEXT default ''," +
		                    "pay_way\t \t\tTEXT default ''," +
		                    "pay_time \t\tINTEGER default 0," +
		                    "deadline \t\tINTEGER default 0," +
		                    "make_time \t\tINTEGER default 0)");
                    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_pay_deadline ON tPay(deadline)");

				// The index drop names tPay as a schema qualifier; IF EXISTS makes it a no-op when
				// no such index exists, and the unique deadline index is then ensured with IF NOT
				// EXISTS.
				case 15:
					db.execSQL("DROP INDEX IF EXISTS tPay.idx_pay_time");
                    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_pay_deadline ON tPay(deadline)");
					Log.d("MyGLocations", "Drop key and createt a new key--- ");
				// tAid has no index, so this CREATE TABLE fails if the table already exists.
				case 16:
					db.execSQL("CREATE TABLE tAid (_id INTEGER PRIMARY KEY,initial_aid TEXT default'',make_time INTEGER default 0)");
					Log.d("MyGLocations", "Create aid table --- ");
				// Step 17 creates tRoute already including maxAccuracy, along with the
				// photo-sharing and uploaded-photo tables.
				case 17:
					db.execSQL("CREATE TABLE " + ROUTE_TABLE + " (_id INTEGER PRIMARY KEY,sid INTEGER default 0," +
                            "routeName TEXT default''," +
                            "routeType INTEGER default -1," +
                            "routeDesc TEXT default''," +
                    		"maxAccuracy INTEGER default 150," +
                            "startTime INTEGER default 0," +
                            "endTime INTEGER default 0," +
                            "duration INTEGER default 0," +
                            "distance REAL default 0," +
                            "averageSpeed REAL default 0," +
                			"maxSpeed REAL default 0," +
                			"photos INTEGER default 0," +
                			"markStop INTEGER default 0," +
                			"markDuration INTEGER default 0," +
                            "markDistance INTEGER default 0," +
                            "selected INTEGER default 0," +
                            "color INTEGER default 0," +
                            "width INTEGER default 0" +
                			")");
                    db.execSQL("CREATE UNIQUE INDEX idx_route_point_time ON " + ROUTE_TABLE + "(startTime, endTime)");
                    
                    db.execSQL("CREATE TABLE tLocalPhotoShared (_id INTEGER PRIMARY KEY,path TEXT default'',shared INTEGER default 0,makeTime INTEGER default 0)");
                	db.execSQL("CREATE UNIQUE INDEX pathIndex ON tLocalPhotoShared(path)");
                	
                    db.execSQL("CREATE TABLE tUploadedPhoto (_id INTEGER PRIMARY KEY,path TEXT default'',lat REAL default 0,lng REAL default 0,takeTime INTEGER default 0,makeTime INTEGER default 0)");
                	db.execSQL("CREATE INDEX IF NOT EXISTS idx_uploadedphoto_path ON tUploadedPhoto(path)");
                	
                // Adds the identifier table read by getUuid.
                case 18:
                	db.execSQL("CREATE TABLE tUuid (_id INTEGER PRIMARY KEY,uuid TEXT default'',makeTime INTEGER default 0)");
                // Step 19 is wrapped in try, so one failing statement skips the remaining
                // statements of this step, the exception is logged, and control still falls
                // through to case 20.
                case 19:                	
                	// These statements repeat the onCreate definitions of the shared-route,
                	// review, star, position, group-link and imported-fix tables so an upgraded
                	// file matches a new one.
                	try {
                	db.execSQL("CREATE TABLE tSharedRoute (_id INTEGER PRIMARY KEY,srid INTEGER default -1,aid TEXT default''," +
                            "nickname TEXT default'',routeName TEXT default'',routeType INTEGER default -1,routeDesc TEXT default''," +
                            "startTime INTEGER default 0,endTime INTEGER default 0,duration INTEGER default 0,distance REAL default 0," +
                            "averageSpeed REAL default 0,maxSpeed REAL default 0,photos INTEGER default 0,points TEXT default''," +
                            "country TEXT default'',province TEXT default'',city TEXT default''," +
                            "selected INTEGER default 0, color INTEGER default 0, width INTEGER default 0," +
                            " stars INTEGER default 0,reviews INTEGER default 0,shares INTEGER default 0)");
                	db.execSQL("CREATE UNIQUE INDEX sridIndex ON tSharedRoute(srid)");
                	
                	db.execSQL("CREATE TABLE tPhotoInSharedRoute (_id INTEGER PRIMARY KEY,srid INTEGER default 0," +
                            "path TEXT default'',lat REAL default 0,lng REAL default 0," +
                            "orientation INTEGER default 0,takeTime INTEGER default 0,makeTime INTEGER default 0)");
                	db.execSQL("CREATE UNIQUE INDEX spIndex ON tPhotoInSharedRoute(srid, path)");
                	
                	db.execSQL("CREATE TABLE tMarkerInSharedRoute (_id INTEGER PRIMARY KEY,srid INTEGER default 0," +
                            "lat REAL,lng REAL," +
                            "markerDesc TEXT default''," +
                            "color INTEGER default 0," +
                            "makeTime INTEGER default 0)");
                	db.execSQL("CREATE UNIQUE INDEX smIndex ON tMarkerInSharedRoute(srid, makeTime)");
                	
                	db.execSQL("CREATE TABLE tSharedRouteReview (_id \t\t\tINTEGER PRIMARY KEY,aid \t\tTEXT default''," +
                			"nickname \tTEXT default''," +
                			"srid \t\tINTEGER default 0,review \t\tTEXT default''," +
                			"makeTime \tINTEGER default 0)");
                	db.execSQL("CREATE INDEX stIndex ON tSharedRouteReview(srid, makeTime ASC)");
                	db.execSQL("CREATE TABLE tSharedRouteMyStar (_id \t\t\tINTEGER PRIMARY KEY,srid \t\tINTEGER default 0," +
                			"makeTime \tINTEGER default 0)");
                	db.execSQL("CREATE UNIQUE INDEX idx_srms_srid ON tSharedRouteMyStar(srid)");

                	db.execSQL("CREATE TABLE tSharedPosition (_id INTEGER PRIMARY KEY,srid INTEGER default -1,lat REAL,lng REAL)");
                	db.execSQL("CREATE INDEX locationSridIndex ON tSharedPosition(srid, _id)");
                    
                	db.execSQL("CREATE TABLE IF NOT EXISTS tGroupRouteRelation (_id \t\t\t\tINTEGER PRIMARY KEY," +
                            "sgid \t\t\tINTEGER default 0," +
                            "srid \t\t\tINTEGER default 0," +
                            "deleted \t\t\tINTEGER default 0," +
                            "shareTime \t\tINTEGER default 0)");
                    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_group_route_sgidtime ON tGroupRouteRelation(sgid, shareTime)");
                    
                    // Only when oldVersion is 17 or higher did tRoute exist before this pass; for
                    // older files case 17 just created it with maxAccuracy, so the column is added
                    // only in the first situation.
                    if (oldVersion >= 17) db.execSQL("ALTER TABLE " + ROUTE_TABLE + " ADD maxAccuracy INTEGER default 150");
					db.execSQL("CREATE TABLE tImportedLocation (_id \t\t\t\tINTEGER PRIMARY KEY," +
										"rid \t\t\t\tINTEGER default -1," +
										"lat \t\t\t\tREAL," +
										"lng \t\t\t\tREAL," +
										"alt \t\t\t\tREAL default -999," +
										"speed \t\t\tREAL default -999," +
										"bearing \t\t\tREAL default -999," +
										"accuracy \t\tREAL default -999," +
										"location_time \tINTEGER default 0)");
					db.execSQL("CREATE INDEX idx_imported_location_rid ON tImportedLocation(rid)");
                }
                catch (SQLiteException exception) {
					// After logging, execution continues into case 20 rather than aborting the
					// upgrade.
					Log.e("MyGLocations", "Exception:", exception);
				}
				// Step 20 adds the imported route and imported marker tables; it runs outside the
				// try, so an exception here reaches the caller of the upgrade.
				case 20:
					db.execSQL("CREATE TABLE tImportedRoute (_id INTEGER PRIMARY KEY,sid INTEGER default 0," +
							"routeName TEXT default''," +
							"routeType INTEGER default -1," +
							"routeDesc TEXT default''," +
							"maxAccuracy INTEGER default 150," +
							"startTime INTEGER default 0," +
							"endTime INTEGER default 0," +
							"duration INTEGER default 0," +
							"distance REAL default 0," +
							"averageSpeed REAL default 0," +
							"maxSpeed REAL default 0," +
							"photos INTEGER default 0," +
							"markStop INTEGER default 0," +
							"markDuration INTEGER default 0," +
							"markDistance INTEGER default 1," +
							"selected INTEGER default 0," +
							"color INTEGER default 0," +
							"width INTEGER default 0" +
							")");
					db.execSQL("CREATE UNIQUE INDEX idx_imroute_time ON tImportedRoute(startTime, endTime)");

					db.execSQL("CREATE TABLE tImportedMarker (_id \t\t\t\tINTEGER PRIMARY KEY," +
							"rid \t\t\t\tINTEGER default -1," +
							"lat \t\t\t\tREAL," +
							"lng \t\t\t\tREAL," +
							"color \t\t\tINTEGER default 0," +
							"selected \t\tINTEGER default 0," +
							"marker_desc \t\tTEXT default''," +
							"make_time \t\tINTEGER default 0)");
					db.execSQL("CREATE UNIQUE INDEX idx_immarker_rmt ON tImportedMarker(rid, make_time)");
				// The single break ends the fall-through after the last step.
				break;
            }
        }
    }

    /**
     * Creates the helper on the first call in the process and opens the writable connection only
     * when the open count goes from 0 to 1; later calls only raise the count.
     */
    public final void openDatabase() {
    	DatabaseHelper localHelper;
    	// Locking on the class makes check-and-create atomic, so two threads opening at once
    	// cannot build two helpers.
    	synchronized (DatabaseHelper.class) {
    		if (DatabaseHelper.instance == null) {
    			DatabaseHelper.instance = new DatabaseHelper(context.getApplicationContext());
    		}
    		localHelper = DatabaseHelper.instance;
    	}
    	// The static helper is set on every call, which keeps closeDatabase able to reach the same
    	// helper instance.
    	helper = localHelper;
    	// Post-increment compares the old count, so only the call that finds 0 opens the file;
    	// e.g. three opens leave openCount at 3 with one real connection.
    	if(openCount++ == 0) {
    		db = localHelper.getWritableDatabase();
    		// Write-ahead logging is turned on once per real open, letting reads proceed while a
    		// write transaction is running.
    		db.enableWriteAheadLogging();
    	}
    }
    
    /**
     * Thin static wrappers over the shared connection: the usual Android order is
     * beginTransaction, the writes, setTransactionSuccessful, then endTransaction in a finally
     * block; ending without marking success rolls the writes back.
     */
    public static void setTransactionSuccessful() {
    	db.setTransactionSuccessful();
    }
    
    /**
     * Runs one statement on the shared connection; SQL errors propagate to the caller as
     * SQLException.
     */
    public static void execute(String sql) {
    	db.execSQL(sql);
    }
    
    /**
     * Nested begins are allowed by SQLiteDatabase and commit only when the outermost transaction
     * ends successfully.
     */
    public static void beginTransaction() {
    	db.beginTransaction();
    }
    
    public static void endTransaction() {
    	db.endTransaction();
    }
    
    /**
     * Pre-decrement closes the helper only when the last outstanding open is released; an extra
     * close drives the count below zero and the helper is not closed again.
     */
    public static void closeDatabase() {
        if(--openCount == 0){
    		helper.close();
    	}
    }

//    Loads the groups stored for the given aid.
    public static ArrayList loadGroups(String aid) {
        // The aid is bound as a parameter, and each GroupBean receives that same aid back along
        // with the stored columns, newest make_time first.
        ArrayList groups = new ArrayList();
        String where = " my_aid=?";

        Cursor cursor = db.query("tGroup",
                new String[]{ "_id", "group_name", "group_no", "pwd", "my_name", "make_time", "sgid" },
                where, new String[]{ aid }, null, null, " make_time DESC ");

        // Column indexes follow the projection above: 1 name, 2 number, 3 pwd, 4 my_name, 5
        // make_time, 6 sgid; _id at index 0 is selected but not passed on.
        while (cursor.moveToNext()) {
            GroupBean bean = new GroupBean(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), aid, cursor.getLong(5), cursor.getLong(6));
            groups.add(bean);
        }
        cursor.close();
        return groups;
    }    

    //Returns the track points between the given times as LatLngs.
    public static ArrayList loadLatLngs(long startTime, long endTime, float maxAccuracy) {
        // Returns fixes in time order with only positions, for drawing a track line.
        ArrayList trackPoints = new ArrayList();
        String where;
        // The range is half-open, from startTime inclusive to endTime exclusive; e.g. startTime
        // 1000 with endTime 500 returns an empty list without touching the database.
        if (endTime > startTime && endTime > minValidTime)
            where = " location_time >= " + startTime +
                                        " and location_time < " + endTime +
                                        " and accuracy <= " + maxAccuracy;
        else return trackPoints;

        // Fixes whose accuracy is the -999 default satisfy the accuracy filter, so they are
        // included.
        Cursor cursor = db.query("tLocation",
                new String[] { "_id", "lat", "lng" },
                where, null, null, null, " location_time ASC ");

        while (cursor.moveToNext()) {
            LatLng latLng = new LatLng(cursor.getDouble(1), cursor.getDouble(2));
            trackPoints.add(latLng);
        }
        cursor.close();

        return trackPoints;
    }     

//    Loads the track locations and publishes the distance and altitude bounds to MyApp.
    public static ArrayList loadTrackLocations(long startTime, long endTime, float maxAccuracy)
    {
        // Besides returning the fixes, this resets and refills AltitudeTracker and overwrites the
        // MyApp totals, so two calls with different ranges leave MyApp holding the later range.
        ArrayList<LocationBean> beans = new ArrayList();
        String where;
        // endTime 0 means no upper bound, e.g. startTime 5000 with endTime 0 reads every fix from
        // 5000 on; any other invalid range returns before the tracker is reset, leaving MyApp
        // untouched.
        if (endTime > startTime && endTime > minValidTime)
            where = " location_time >= " + startTime +
                                        " and location_time < " + endTime +
                                        " and accuracy <= " + maxAccuracy;
        else if (endTime == 0)
            where = " location_time >= " + startTime + " and accuracy <= " + maxAccuracy;
        else return beans;        

    	// Resetting before the query keeps earlier loads from mixing their altitudes into this
    	// one.
    	AltitudeTracker.reset();

        Cursor cursor = db.query("tLocation", 
        		new String[] { "_id", "lat", "lng", "alt", "speed", "bearing", "accuracy", "location_time"},
        		where, null, null, null, " location_time ASC ");

        // -999 marks no previous point; the > -500 test below is false only for that sentinel, so
        // the first row adds no distance.
        double latitude, longitude, previousLatitude = -999, previousLongitude = -999;
        float altitude, speed, maxSpeed = 0;
        float totalDistance = 0;
        
        while (cursor.moveToNext()) {
        	latitude = cursor.getDouble(1);
        	longitude = cursor.getDouble(2);
        	LocationBean bean = new LocationBean(latitude, longitude, cursor.getLong(7));
        	altitude = cursor.getFloat(3);
        	// The -999 default means no altitude, so such rows stay out of the altitude bounds and
        	// ascent totals while still being returned with altitude -999.
        	if (altitude > -999) {
        		AltitudeTracker.addAltitude(altitude);        		
		    }
        	speed = cursor.getFloat(4);
        	if (speed > maxSpeed) maxSpeed = speed;
        	bean.setAltitude(altitude);
        	bean.setSpeed(speed);
        	bean.setBearing(cursor.getFloat(5));
        	bean.setAccuracy(cursor.getFloat(6));
        	beans.add(bean);
        	// Distance is summed between consecutive returned fixes only, so fixes dropped by the
        	// accuracy filter shorten the path to straight segments between the kept ones.
        	if (previousLatitude > -500) 
        		totalDistance += AppUtils.distanceMeters(previousLatitude, previousLongitude, latitude, longitude);
        	previousLatitude = latitude;
        	previousLongitude = longitude;
        }
        cursor.close();
        // MyApp receives the summed AppUtils.distanceMeters values and the tracker's bounds.
        // Callers read these after the call returns.
        MyApp.totalDistance = totalDistance;
        MyApp.minAltitude = AltitudeTracker.minAltitude;
        MyApp.maxAltitude = AltitudeTracker.maxAltitude;
        MyApp.totalAscent = AltitudeTracker.totalAscent;
    	MyApp.totalDescent = AltitudeTracker.totalDescent;
    	MyApp.lastAltitude = AltitudeTracker.lastAltitude;

        return beans;        
    }

//    Loads the track locations and publishes the distance and altitude bounds to MyApp.
    public static ArrayList loadTrackLocationsDetailed(long startTime, long endTime, float maxAccuracy)
    {
        // Runs the same range rules, query and aggregation as loadTrackLocations and publishes the
        // same MyApp totals.
        ArrayList<LocationBean> beans = new ArrayList();
        String where;
        // endTime 0 again means no upper bound; any other invalid range returns an empty list
        // before the tracker is reset.
        if (endTime > startTime && endTime > minValidTime)
            where = " location_time >= " + startTime +
                            " and location_time < " + endTime +
                            " and accuracy <= " + maxAccuracy;
        else if (endTime == 0)
            where = " location_time >= " + startTime + " and accuracy <= " + maxAccuracy;
        else return beans;

    	// The reset must come before the loop so that this load's altitudes are the only ones
    	// counted.
    	AltitudeTracker.reset();

        Cursor cursor = db.query("tLocation",
        		new String[] { "_id", "lat", "lng", "alt", "speed", "bearing", "accuracy", "location_time"},
        		where, null, null, null, " location_time ASC ");

        double latitude, longitude, previousLatitude = -999, previousLongitude = -999;
        float altitude, speed, maxSpeed = 0;
        float totalDistance = 0;

        while (cursor.moveToNext()) {
        	latitude = cursor.getDouble(1);
        	longitude = cursor.getDouble(2);
        	LocationBean bean = new LocationBean(latitude, longitude, cursor.getLong(7));
           	altitude = cursor.getFloat(3);
        	if (altitude > -999) {
        		AltitudeTracker.addAltitude(altitude);        		
		    }
        	speed = cursor.getFloat(4);
        	if (speed > maxSpeed) maxSpeed = speed;
        	bean.setAltitude(altitude);
        	bean.setSpeed(speed);
        	bean.setBearing(cursor.getFloat(5));
        	bean.setAccuracy(cursor.getFloat(6));
        	beans.add(bean);
        	if (previousLatitude > -500)
        		totalDistance += AppUtils.distanceMeters(previousLatitude, previousLongitude, latitude, longitude);
        	previousLatitude = latitude;
        	previousLongitude = longitude;
        }
        cursor.close();

        MyApp.totalDistance = totalDistance;
        MyApp.minAltitude = AltitudeTracker.minAltitude;
        MyApp.maxAltitude = AltitudeTracker.maxAltitude;
        MyApp.totalAscent = AltitudeTracker.totalAscent;
    	MyApp.totalDescent = AltitudeTracker.totalDescent;
    	MyApp.lastAltitude = AltitudeTracker.lastAltitude;

        return beans;
    }

    /**
     * A path with no row, or with a shared value other than 1, yields false.
     */
    public static boolean isPhotoShared(String path)
	{
		// Stays 0 when the query finds no row, which leads to false below.
		int shared = 0;
		String where = "path=?";
		Cursor cursor = RouteDatabase.db.query("tLocalPhotoShared",
				new String[] { "path", "shared" }, where, new String[] { path }, null, null, null);
        // The path index is unique, so at most one row can match.
        if (cursor.moveToNext()) {
			shared = cursor.getInt(1);
		}
        cursor.close();
		if (shared == 1) 
			return true;
		else
			return false;
	}
    
    /**
     * Reads the fixes of one imported route in time order, refills AltitudeTracker from them and
     * publishes its bounds to MyApp.
     */
    public static ArrayList loadImportedLocations(long rid)
	{
        ArrayList trackPoints = new ArrayList();
        // rid -1 selects imported fixes not yet attached to any route.
        String where = " rid = " + rid;

        Cursor cursor = db.query("tImportedLocation", 
        		new String[] { "_id", "lat", "lng", "alt"},
        		where, null, null, null, " location_time ASC ");        
        
        // If the route has no fixes, the tracker stays in its reset state, and that state is what
        // reaches MyApp.
        double latitude = 0, longitude = 0;
        float altitude = -998;
        // Reset comes before reading so only this route's altitudes count.
        AltitudeTracker.reset();
        while (cursor.moveToNext()) {
        	latitude = cursor.getDouble(1);
        	longitude = cursor.getDouble(2);
        	altitude = cursor.getFloat(3);
        	if (altitude > -999) {
        		AltitudeTracker.addAltitude(altitude);        		
		    }
            trackPoints.add(new LatLng(latitude, longitude));
        }   
        cursor.close();
        Log.d("MyGLocations", "All imported locations' size" + cursor.getCount());

        // Only the bounds are published here. MyApp.totalDistance keeps its earlier value.
        MyApp.minAltitude = AltitudeTracker.minAltitude;
        MyApp.maxAltitude = AltitudeTracker.maxAltitude;
        MyApp.totalAscent = AltitudeTracker.totalAscent;
    	MyApp.totalDescent = AltitudeTracker.totalDescent;
    	MyApp.lastAltitude = AltitudeTracker.lastAltitude;
        return trackPoints;
	}

    /**
     * Deletes the fixes of a time range that fall inside a rectangle given by its top-left and
     * bottom-right corners, returning the number of rows removed.
     */
    public static int deleteLocationsInArea(long startTime, long endTime, LatLng topLeft, LatLng bottomRight)
    {
        // The time bounds are inclusive, while the box edges are strict: latitude must lie between
        // bottomRight and topLeft, and longitude between topLeft and bottomRight, so points
        // exactly on an edge survive.
        if (endTime > startTime) {
            String where = " location_time>= " + startTime + " and location_time<= " + endTime +
                    " and lat < " +  topLeft.latitude + " and lat > " + bottomRight.latitude +
                    " and lng > " + topLeft.longitude + " and lng < " +  bottomRight.longitude;
            return db.delete("tLocation", where, null);
        }
        else {
            // -1 signals a reversed or empty range, which differs from 0 for a valid range with
            // nothing deleted.
            return -1;
        }
    }

    /**
     * Returns a two-element array, index 0 the summed distance from AppUtils.distanceMeters and
     * index 1 the highest scaled speed.
     */
    public static float[] getDistanceAndMaxSpeed(long beginTime, long endTime, float maxAccuracy)
    {
    	float speed, maxSpeed = 0, totalDistance = 0;
    	double previousLatitude = 0, previousLongitude = 0, latitude, longitude;
    	int loadIndex = 0;
    	// A beginTime of 1000 or less skips the query and returns {0, 0}; an endTime of 1000 or
    	// less adds no upper bound, and a maxAccuracy of 0 or less adds no accuracy filter.
    	if (beginTime > 1000) {
    		StringBuilder where = new StringBuilder(100);
            where.append(" location_time >= ");
            where.append(beginTime);
            if (endTime > 1000) {
                where.append(" and location_time <= ");
                where.append(endTime);
            }
            if (maxAccuracy > 0) {
                where.append(" and accuracy <= ");
                where.append(maxAccuracy);
            }
    		Cursor cursor = db.query("tLocation", 
        		new String[] { "_id", "lat", "lng", "location_time" , "speed"},
                where.toString(), null, null, null, " location_time ASC ");
		
	        while (cursor.moveToNext()) {
	        	latitude = cursor.getDouble(1);
	        	longitude = cursor.getDouble(2);
	        	// Each stored speed is scaled by 3.6, e.g. 5 becomes 18; the -999 default scales
	        	// to a negative number and never raises maxSpeed above its start of 0.
	        	speed = 3.6f * cursor.getFloat(4);
	        	if (speed > maxSpeed) {
	        		maxSpeed = speed;
	        	}
	        	// The first row only seeds the previous point, so a range with one fix returns
	        	// distance 0.
	        	if (loadIndex == 0) {
	        		loadIndex++;
	        		previousLatitude = latitude;
		        	previousLongitude = longitude;
	        		continue;
	        	}
	        		
        		totalDistance += AppUtils.distanceMeters(previousLatitude, previousLongitude, latitude, longitude);
	        	previousLatitude = latitude;
	        	previousLongitude = longitude;
	        	loadIndex++;
	        }
	        cursor.close();
    	}
    	
        // Distance is unscaled, the speed scaled, matching the 3.6 factor above.
        float[] routeInfo = { totalDistance, maxSpeed };
        return routeInfo;
	}
    
    /**
     * Returns imported markers newest _id first, filtered by make_time, with an empty list when
     * beginTime is not before endTime.
     */
    public static ArrayList loadImportedMarkers(long beginTime, long endTime) {
        ArrayList beans = new ArrayList();
        if (beginTime >= endTime) return beans;

        Cursor cursor;
        // beginTime of 10000 or less counts as no lower bound, and endTime within one second of
        // now counts as no upper bound; when both hold, every imported marker is returned.
        if (beginTime <= 10000 && endTime >= System.currentTimeMillis() - 1000) {
            cursor = db.query("tImportedMarker",
                    new String[]{"_id", "lat", "lng", "marker_desc", "color", "make_time", "selected"},
                    null, null, null, null, " _id DESC");
        } else {
            String where;
            // The one-sided branches use inclusive bounds, e.g. beginTime 0 with endTime 5000
            // reads make_time <= 5000.
            if (beginTime <= 10000) {
                where = " make_time <= " + endTime;
            } else if (endTime >= System.currentTimeMillis() - 1000) {
                where = " make_time >= " + beginTime;
            } else {
                where = " make_time >= " + beginTime +
                                " and make_time <= " + endTime;
            }

            cursor = db.query("tImportedMarker",
                    new String[]{"_id", "lat", "lng", "marker_desc", "color", "make_time", "selected"},
                    where, null, null, null, " _id DESC");
        }

        while (cursor.moveToNext()) {
            // The empty string fills the bean's second text field, and any non-zero selected value
            // becomes true.
            MarkerBean bean = new MarkerBean(cursor.getLong(0), cursor.getDouble(1), cursor.getDouble(2),
                    cursor.getString(3), "", cursor.getInt(4), cursor.getLong(5),
                    cursor.getInt(6) == 0 ? false : true);
            beans.add(bean);
        }
        cursor.close();

        return beans;
    }
    
    /**
     * sortBy 2 sorts by make_time ascending, 3 and 4 by description descending and ascending, and
     * 1 or any other value by make_time descending.
     */
    public static ArrayList loadMarkers(int sortBy, long beginTime, long endTime) {
        ArrayList beans = new ArrayList();

        String orderBy;
        switch (sortBy) {
            case 2:
                orderBy = " make_time ASC";
                break;
            case 3:
                orderBy = " marker_desc DESC";
                break;
            case 4:
                orderBy = " marker_desc ASC";
                break;
            case 1:
            default:
                orderBy = " make_time DESC";
                break;
        }

        String where;
        // beginTime 0 means no lower bound; the upper bound is exclusive in both forms, matching
        // deleteMarkers.
        if (beginTime == 0)
            where = " make_time < " + endTime + " ";
        else
            where = " make_time >= " + beginTime +
                            " and make_time < " + endTime + " ";

        Cursor cursor = db.query("tMarker",
                new String[]{"_id", "lat", "lng", "marker_desc", "color", "make_time", "selected"},
                where, null, null, null, orderBy);

        while (cursor.moveToNext()) {
            // Only a stored 1 counts as selected here, whereas loadImportedMarkers treats any
            // non-zero value as selected.
            MarkerBean bean = new MarkerBean(cursor.getLong(0), cursor.getDouble(1), cursor.getDouble(2),
                    cursor.getString(3), "", cursor.getInt(4), cursor.getLong(5),
                    cursor.getInt(6) == 1);
            beans.add(bean);
        }
        cursor.close();

        return beans;
    }
    
    /**
     * filter 1 keeps routes with photos, filter 2 keeps routes of routeType, and any other filter
     * value returns every route; routeType is ignored unless filter is 2.
     */
    public static ArrayList loadRoutes(int filter, int routeType) {
        ArrayList beans = new ArrayList();

        String where = null;
        switch (filter) {
            case 1:
                where = " photos > 0 ";
                break;
            case 2:
                where = " routeType = " + routeType;
                break;
        }

        Cursor cursor;
        // Both branches select the same columns, newest startTime first; only the where clause
        // differs.
        if (where == null) {
            cursor = db.query(ROUTE_TABLE,
                    new String[]{"_id", "sid", "routeName", "routeDesc", "routeType", "startTime", "endTime",
                            "duration", "distance", "averageSpeed", "maxSpeed", "photos", "markStop", "markDuration",
                            "markDistance", "selected", "color", "width", "maxAccuracy"},
                    null, null, null, null, " startTime DESC ");
        } else {
            cursor = db.query(ROUTE_TABLE,
                    new String[]{"_id", "sid", "routeName", "routeDesc", "routeType", "startTime", "endTime",
                            "duration", "distance", "averageSpeed", "maxSpeed", "photos", "markStop", "markDuration",
                            "markDistance", "selected", "color", "width", "maxAccuracy"},
                    where, null, null, null, " startTime DESC ");
        }

        // Cursor indexes follow the projection order, ending with selected at 15, color 16, width
        // 17 and maxAccuracy 18.
        while (cursor.moveToNext()) {
            long startTime = cursor.getLong(5);
            long endTime = cursor.getLong(6);
            int photos = cursor.getInt(11);
            MyRouteBean bean = new MyRouteBean(cursor.getLong(0), cursor.getLong(1),
                    cursor.getString(2), cursor.getString(3),
                    cursor.getInt(4), startTime, endTime, cursor.getLong(7),
                    cursor.getFloat(8), cursor.getFloat(9), cursor.getFloat(10),
                    photos, cursor.getInt(12), cursor.getInt(13),
                    cursor.getInt(14), cursor.getInt(15) == 0 ? false : true,
                    cursor.getInt(16), cursor.getInt(17), cursor.getInt(18));
            beans.add(bean);
        }
        cursor.close();

        return beans;
    }

    /** The recorded routes, newest first; with selectedOnly, those marked to show on the map. */
    public static ArrayList loadRoutes(boolean selectedOnly) {
        ArrayList beans = new ArrayList();
        // Selected routes are those with a positive selected value, the value setRouteSelected
        // writes as 1.
        Cursor cursor = db.query(ROUTE_TABLE,
                new String[]{"_id", "sid", "routeName", "routeDesc", "routeType", "startTime", "endTime",
                        "duration", "distance", "averageSpeed", "maxSpeed", "photos", "markStop", "markDuration",
                        "markDistance", "selected", "color", "width", "maxAccuracy"},
                selectedOnly ? " selected > 0 " : null, null, null, null, " startTime DESC ");
        while (cursor.moveToNext()) {
            beans.add(new MyRouteBean(cursor.getLong(0), cursor.getLong(1),
                    cursor.getString(2), cursor.getString(3), cursor.getInt(4),
                    cursor.getLong(5), cursor.getLong(6), cursor.getLong(7),
                    cursor.getFloat(8), cursor.getFloat(9), cursor.getFloat(10),
                    cursor.getInt(11), cursor.getInt(12), cursor.getInt(13),
                    cursor.getInt(14), cursor.getInt(15) > 0, cursor.getInt(16),
                    cursor.getInt(17), cursor.getInt(18)));
        }
        cursor.close();
        return beans;
    }

    /** Renames and restyles a route shared to a group. */
    public static int renameSharedRoute(String routeName, int color, int width, long srid) {
        ContentValues cv = new ContentValues();
        cv.put("routeName", routeName);
        cv.put("color", color);
        cv.put("width", width);
        // Returns the number of updated rows, which is 0 when no shared route has this srid.
        return db.update("tSharedRoute", cv, "srid = ?", new String[]{String.valueOf(srid)});
    }

    /**
     * Returns the stored identifier, or an empty string when tUuid has no rows.
     */
    public static String getUuid() {
        String uuid = "";
        Cursor cursor = RouteDatabase.db.query("tUuid",
                new String[]{"uuid"}, null, null, null, null, null);
        if (cursor.moveToNext()) {
            uuid = cursor.getString(0);
        }
        cursor.close();

        return uuid;
    }    
    
    /**
     * Same columns and bean mapping as loadRoutes, but imported routes are ordered by _id, newest
     * insertion first, not by startTime.
     */
    public static ArrayList loadImportedRoutes(boolean selectedOnly)
	{
        ArrayList beans = new ArrayList();
        Cursor cursor;
        if (selectedOnly) {
            cursor = db.query("tImportedRoute",
                    new String[]{"_id", "sid", "routeName", "routeDesc", "routeType", "startTime", "endTime",
                            "duration", "distance", "averageSpeed", "maxSpeed", "photos", "markStop", "markDuration",
                            "markDistance", "selected", "color", "width", "maxAccuracy"},
                    " selected > 0 ", null, null, null, " _id DESC ");
        } else {
            cursor = db.query("tImportedRoute",
                    new String[]{"_id", "sid", "routeName", "routeDesc", "routeType", "startTime", "endTime",
                            "duration", "distance", "averageSpeed", "maxSpeed", "photos", "markStop", "markDuration",
                            "markDistance", "selected", "color", "width", "maxAccuracy"},
                    null, null, null, null, " _id DESC ");
        }

        while (cursor.moveToNext()) {
            MyRouteBean bean = new MyRouteBean(cursor.getLong(0), cursor.getLong(1),
                    cursor.getString(2), cursor.getString(3), cursor.getInt(4),
                    cursor.getLong(5), cursor.getLong(6), cursor.getLong(7),
                    cursor.getFloat(8), cursor.getFloat(9), cursor.getFloat(10),
                    cursor.getInt(11), cursor.getInt(12), cursor.getInt(13),
                    cursor.getInt(14), cursor.getInt(15) > 0, cursor.getInt(16),
                    cursor.getInt(17), cursor.getInt(18));
            beans.add(bean);
        }
        cursor.close();

        return beans;
	}
    
    /**
     * Returns the starred srids as a list of Long values in the order the query yields them.
     */
    public static ArrayList loadSharedRouteStars()
	{
        ArrayList srids = new ArrayList();
		Cursor cursor = db.query("tSharedRouteMyStar",
				new String[] { "srid"},
				null, null, null, null, null);
		
		while (cursor.moveToNext()) {
			srids.add(cursor.getLong(0));
		}
        cursor.close();
		
		return srids;
	}
    
    /**
     * Joins shared routes with their group links and returns up to 300 of the group's non-deleted
     * shares, newest shareTime first.
     */
    public static ArrayList loadSharedRoutesByGroup(long sgid) {
        ArrayList beans = new ArrayList();
        // sgid is concatenated into the SQL; selected, color and width come from tSharedRoute and
        // the time of sharing from the link row.
        Cursor cursor = db.rawQuery("select gpr.sgid, gpr.srid, aid, nickname, " +
                "routeName, routeDesc, routeType, " +
                " startTime, endTime, duration, distance, averageSpeed, maxSpeed, " +
                " photos, stars, reviews, shares, gpr.shareTime, country, province, city, " +
                " selected, color, width " +
                " from tSharedRoute as route inner join tGroupRouteRelation as gpr" +
                " on route.srid = gpr.srid" +
                " where gpr.sgid=" + sgid + " and gpr.deleted = 0 " +
                " order by gpr.shareTime DESC limit 300", null);
        
        // Text columns are read first so nulls can become empty strings before the bean is built.
        while(cursor.moveToNext()) {
        	String nickname = cursor.getString(3);
        	String routeName = cursor.getString(4);
        	String routeDesc = cursor.getString(5);
        	// A join row can carry nulls in these columns, and the bean is given empty strings
        	// instead.
        	if (nickname == null) 
		    	nickname = "";
		    if (routeName == null) 
				routeName = "";
		    if (routeDesc == null) 
				routeDesc = "";
        	SharedRouteBean bean = new SharedRouteBean(cursor.getLong(0), cursor.getLong(1), cursor.getString(2),
        			nickname, routeName, routeDesc, cursor.getInt(6),
        			cursor.getLong(7), cursor.getLong(8), cursor.getLong(9), cursor.getFloat(10),
        			cursor.getFloat(11), cursor.getFloat(12), cursor.getInt(13), cursor.getInt(14), cursor.getInt(15),
        			cursor.getInt(16), cursor.getLong(17), cursor.getString(18), 
        			cursor.getInt(21) == 1 ? true : false, cursor.getInt(22), cursor.getInt(23));
        	
        	beans.add(bean);
        }
        cursor.close();
        
        return beans;
    }
    
    /**
     * Returns the point text stored for a shared route, or an empty string when no row has this
     * srid.
     */
    public static String getSharedRoutePoints(long srid) {
		String points = "";
    	
		Cursor cursor = db.query("tSharedRoute", new String[] { "points" }, 
		   " srid = " + srid, null, null, null, null);
		if (cursor.moveToNext()) {
			points = cursor.getString(0);
        }
		
        cursor.close();

		return points;
	}
    
    /**
     * Returns the stored province names sorted, shortened for display, in an array sized from the
     * cursor count.
     */
    public static String[] loadProvinces()
	{
		Cursor cursor = db.query("tProvince",
				new String[] { "province"}, null, null, null, null, " province ASC ");
        // cutAt 2 keeps the first two characters of longer names, e.g. "ABCD" becomes "AB";
        // distinct stored names with a common start can therefore map to the same entry.
        int i=0, cutAt = 2;
        String province;
        // Sizing from getCount before reading lets every row fill one slot in order.
        String[] provinces = new String[cursor.getCount()];
		while (cursor.moveToNext()) {
            province = cursor.getString(0);
			// Null or blank names become empty strings and still take a slot.
			if (province == null || province.trim().equals("")) {
                province = "";
            } else if (province.length() > 2) {
                // Names starting with either of these two fixed prefixes are shortened to the
                // whole prefix rather than to two characters.
                if (province.startsWith("\u9ed1\u9f99\u6c5f")) {
                    province = "\u9ed1\u9f99\u6c5f";
                } else if (province.startsWith("\u5185\u8499\u53e4")) {
                    province = "\u5185\u8499\u53e4";
                } else {
				    province = province.substring(0, cutAt);
                }
			}
			provinces[i++] = province;
		}
        cursor.close();

		return provinces;
	}
    
    /**
     * Queries the device media store for Camera images taken in the half-open range and keeps only
     * those whose file path is marked shared in tLocalPhotoShared.
     */
    public static ArrayList loadCameraPhotos(ContentResolver contentResolver, long beginTime, long endTime) {
    	String galleryPath, bucketName = "Camera";
    	String[] projection = new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN, 
    			MediaStore.Images.Media.DATA, 
    			MediaStore.Images.Media.ORIENTATION};
		// Only images whose bucket is exactly Camera match; the range ends are concatenated as
		// numbers.
		String where = " datetaken >= " + beginTime + " and datetaken < " + endTime +
                " and bucket_display_name = '" + bucketName + "' ";
		ArrayList<PhotoBean> photos = new ArrayList<PhotoBean>();	

		Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				projection, where, null, " datetaken ASC");
		// The resolver can return null, and then the result is an empty list.
		if (cursor == null) return photos;
        
    	String dataColumn = MediaStore.Images.Media.DATA;  
    	String dateColumn = MediaStore.Images.Media.DATE_TAKEN;
    	String idColumn = MediaStore.Images.Media._ID;
		// getColumnIndexOrThrow throws if the provider did not return a requested column.
		int orientationColumn = cursor.getColumnIndexOrThrow(
				MediaStore.Images.ImageColumns.ORIENTATION);
    	int dataColumnIndex = cursor.getColumnIndexOrThrow(dataColumn);
    	int dateColumnIndex = cursor.getColumnIndexOrThrow(dateColumn);
    	int idColumnIndex = cursor.getColumnIndexOrThrow(idColumn);
    	
    	while(cursor.moveToNext()){
            galleryPath = cursor.getString(dataColumnIndex);
            // Each image costs one isPhotoShared query, and its latitude and longitude are left at
            // 0 for assignPhotoLatLng to fill in.
            if (isPhotoShared(galleryPath)) {
            	PhotoBean bean = new PhotoBean(cursor.getLong(idColumnIndex), cursor.getInt(orientationColumn),
            			0, 0, galleryPath, cursor.getLong(dateColumnIndex));
            	photos.add(bean);
            }
        } 
		cursor.close();

		return photos;
    }
    
    /**
     * Records the given shared flag for every image in the half-open time range, in any bucket.
     */
    public static void setPhotosSharedInRange(ContentResolver contentResolver, long beginTime, long endTime, boolean shared) {    	
    	String dataColumn = MediaStore.Images.Media.DATA;
    	String idColumn = MediaStore.Images.Media._ID;
    	String[] projection = new String[] {idColumn, dataColumn };
    	
		// Unlike loadCameraPhotos, no bucket filter applies here, so images outside Camera are
		// flagged too.
		String where = " datetaken>= " + beginTime + " and datetaken< " + endTime;
		Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				projection, where, null, " datetaken ASC");
		if (cursor == null) return;
    	
    	int dataColumnIndex = cursor.getColumnIndexOrThrow(dataColumn);
    	
    	while(cursor.moveToNext()){
    		String galleryPath = cursor.getString(dataColumnIndex);
            // Each path goes through savePhotoShared, whose replace keeps one row per path holding
            // the latest flag.
            savePhotoShared(galleryPath, shared);
        } 
		cursor.close();
    }
    
    /**
     * Stores the flag as 1 or 0 on the marker with this _id; the row count is not returned.
     */
    public static void setMarkerSelected(boolean selected, long mid) {
    	ContentValues cv = new ContentValues();
    	cv.put("selected", selected ? 1 : 0);
    	db.update("tMarker", cv, " _id=" + mid, null);
    }
    
    /**
     * Returns the number of imported routes updated, 0 when no row has this _id.
     */
    public static int setImportedRouteSelected(boolean selected, long rid) {
    	ContentValues cv = new ContentValues();
    	cv.put("selected", selected ? 1 : 0);
    	return db.update("tImportedRoute", cv, " _id=" + rid, null);
    }

    public static void setImportedMarkerSelected(boolean selected, long mid) {
    	ContentValues cv = new ContentValues();
    	cv.put("selected", selected ? 1 : 0);
    	db.update("tImportedMarker", cv, " _id=" + mid, null);
    }
    
    /**
     * Returns the number of recorded routes updated, 0 when no row has this _id.
     */
    public static int setRouteSelected(boolean selected, long rid) {
    	ContentValues cv = new ContentValues();
    	cv.put("selected", selected ? 1 : 0);
    	return db.update(ROUTE_TABLE, cv, " _id=" + rid, null);
    }
    
    /**
     * Updates by srid in tSharedRoute and returns that update's row count.
     */
    public static int setGroupRouteSelected(boolean selected, long srid) {
    	ContentValues cv = new ContentValues();
    	cv.put("selected", selected ? 1 : 0);
    	int affectedRows = 0;
		affectedRows += db.update("tSharedRoute", cv, " srid=" + srid, null);
    	return affectedRows;
    }
    
    /**
     * Writes the three mark values shown with a route; no other columns change.
     */
    public static void setRouteMarkStats(long rid, int duration, int distance, int stops) {
    	ContentValues cv = new ContentValues();
    	cv.put("markDuration", duration);
    	cv.put("markDistance", distance);
    	cv.put("markStop", stops);
    	db.update(ROUTE_TABLE, cv, "_id=" + rid, null);
    }

    /**
     * Inserts a recorded route and returns its new row id, -1 when the (startTime, endTime) pair
     * already exists, or -9 when SQLite reports an error.
     */
    public static long saveRoute(long startTime, long endTime, String routeName, int routeType, int photos,
            float distance, float maxSpeed, float averageSpeed, int color, int width) {
    	ContentValues cv = new ContentValues();
        cv.put("routeName", routeName);
        cv.put("routeType", routeType);
        cv.put("startTime", startTime);
        cv.put("endTime", endTime);
        // Duration is derived rather than passed in, e.g. startTime 1000 and endTime 61000 store
        // 60000.
        cv.put("duration", endTime - startTime);
        cv.put("photos", photos);
        cv.put("distance", distance);
        cv.put("maxSpeed", maxSpeed);
        cv.put("averageSpeed", averageSpeed);
        cv.put("color", color);
        cv.put("width", width);
        // Columns not set here take their defaults: routeDesc empty, maxAccuracy 150, the mark
        // columns 0 and selected 0.
        try {
        	return db.insertWithOnConflict(ROUTE_TABLE, "_id", cv,
            		SQLiteDatabase.CONFLICT_IGNORE);
        }
        catch (SQLException e) {
        	Log.e("MyGLocations", "Exception of saveRoute:" + e.toString());
        	// -9 lets callers tell an SQL error apart from an ignored duplicate at -1.
        	return -9;
        }
    }

    /**
     * The make_time range is half-open, the same bounds loadMarkers uses, and the number of
     * deleted markers is returned.
     */
    public static int deleteMarkers(long beginTime, long endTime) {
    	return db.delete("tMarker", " make_time>=" + beginTime + " and make_time<" + endTime, null);
    }

    /**
     * Removes only the route row; fixes stay in tLocation, as routes refer to them by time range,
     * not by id.
     */
    public static int deleteRoute(long rid) {
    	return db.delete(ROUTE_TABLE, "_id=" + rid, null);
    }

    public static int updateMarker(long mid, int color, String description) {
    	ContentValues cv = new ContentValues();
    	cv.put("marker_desc", description);
    	cv.put("color", color);
    	return db.update("tMarker", cv, " _id=" + mid, null);
    }

    /**
     * Overwrites only the three statistics columns of one route.
     */
    public static void updateRouteStatistics(float distance, float maxSpeed, float averageSpeed, long rid) {
    	ContentValues cv = new ContentValues();
    	cv.put("distance", distance);
    	cv.put("maxSpeed", maxSpeed);
    	cv.put("averageSpeed", averageSpeed);
    	db.update(ROUTE_TABLE, cv, "_id=" + rid, null);
    }

    /**
     * Rewrites every editable column of one route, including maxAccuracy.
     */
    public static void updateRoute(long rid, String routeName, String routeDesc, int routeType, long startTime,
            long endTime, int photos, float distance, float maxSpeed, float averageSpeed, int color, int width,
            int maxAccuracy) {
    	ContentValues cv = new ContentValues();
    	cv.put("routeName", routeName);
    	cv.put("routeDesc", routeDesc);
    	cv.put("routeType", routeType);
    	cv.put("photos", photos);
    	cv.put("startTime", startTime);
    	cv.put("endTime", endTime);
    	// Duration is recomputed from the new times so it stays consistent with them.
    	cv.put("duration", endTime - startTime);
    	cv.put("distance", distance);
    	cv.put("maxSpeed", maxSpeed);
    	cv.put("averageSpeed", averageSpeed);
    	cv.put("color", color);
    	cv.put("width", width);
    	cv.put("maxAccuracy", maxAccuracy);
    	db.update(ROUTE_TABLE, cv, "_id=" + rid, null);
    }

    /**
     * Updates only the descriptive and display columns, leaving times and statistics unchanged.
     */
    public static void updateRouteInfo(int routeType, int color, int width, long rid, String routeName,
            String routeDesc) {
    	ContentValues cv = new ContentValues();
    	cv.put("routeName", routeName);
    	cv.put("routeDesc", routeDesc);
    	cv.put("routeType", routeType);
    	cv.put("color", color);
    	cv.put("width", width);
    	db.update(ROUTE_TABLE, cv, "_id=" + rid, null);
    }

    /**
     * Errors are logged rather than thrown, so a failed update leaves the old photo count
     * silently.
     */
    public static void setRoutePhotos(int photos, long rid) {
    	ContentValues cv = new ContentValues();
    	cv.put("photos", photos);
    	try {
    		db.update(ROUTE_TABLE, cv, "_id=" + rid, null);
    	}
    	catch (SQLException e) {
    		Log.e("MyGLocations", "SQLException when set photos in ROUTE_TABLE", e);
    	}
    }
    
    /**
     * Returns the number of route rows deleted; the counts of deleted fixes and markers are only
     * logged.
     */
    public static int deleteImportedRoute(long rid) {
		int affectedRows = db.delete("tImportedRoute", "_id=" + rid, null);
		// Fixes and markers of an imported route are linked through rid. Removing the route row
		// alone would leave them behind.
		int lr = db.delete("tImportedLocation", 
				"rid = " + rid, null);
		db.delete("tImportedMarker", "rid = ?", new String[] {String.valueOf(rid)});
		Log.d("MyGLocations", "Delete route:" + rid + ", locations:" + lr);
		return affectedRows;
	}

	/**
	 * Deletes imported fixes and markers still at rid -1, which is the step for an import that is
	 * not kept as a route.
	 */
	public static void removeUnassignedImported() {
		 int lr = db.delete("tImportedLocation", 
	                " rid = -1 ", null);
		 db.delete("tImportedMarker", 
                " rid = -1 ", null);
		 Log.d("MyGLocations", "For no route saved, imported locations removed: " + lr);
	}

	/**
	 * Gives every pending rid -1 fix and marker the highest imported route id, so the new route
	 * row must be inserted before this call, or the pending rows go to the route before it.
	 */
	public static void assignImportedToLastRoute() {
		Cursor cursor = db.query("tImportedRoute",
				new String[] {"max(_id)"},
				null, null, null, null, null);
		int maxRid = -1;
		// max() over an empty table returns one row holding NULL, which the isNull check maps to
		// -1.
		if (cursor.moveToNext() && !cursor.isNull(0)) {
			maxRid = cursor.getInt(0);
		}
        cursor.close();
		// With no imported route, pending rows keep rid -1 and only an error is logged.
		if (maxRid > -1) {
			ContentValues cv = new ContentValues();
	        cv.put("rid", maxRid);
	        int lr = db.update("tImportedLocation", cv,
	                " rid = -1 ", null);
	        int mk = db.update("tImportedMarker", cv,
	                " rid = -1 ", null);
			Log.d("MyGLocations", "Locations Added: " + lr + ",  to a route: " + maxRid);
			Log.d("MyGLocations", "Markers Added: " + mk + ",  to a route: " + maxRid);
		} else {
			Log.e("MyGLocations", "Error: No route found.");
		}
	}

    /**
     * Sets deleted = 1 on the link between this group and route, which hides the route from
     * loadSharedRoutesByGroup; the updated row count is returned.
     */
    public static int setRouteSharedToGroup(long sgid, long srid) {
    	ContentValues cv = new ContentValues();
		cv.put("deleted", 1);
	    return db.update("tGroupRouteRelation", cv,
	    	    " sgid = " + sgid + " and srid = " + srid, null);
	}

    /**
     * Groups recorded routes of one type by year, month, week or day and returns one map per
     * period, newest first, holding the count, total duration, total distance and top speed.
     */
    public static ArrayList loadRouteStatistics(String scale, int routeType)
	{
		// Any other scale returns an empty list before a query is built.
		if (!scale.equals("yearly") && !scale.equals("monthly") && !scale.equals("weekly") && !scale.equals("daily"))
			return new ArrayList();
			
		ArrayList statistics = new ArrayList();
		
		String dateRange="";
		switch(scale)
		{
			case "monthly":
				// startTime is in milliseconds, so it is divided by 1000 for unixepoch, and
				// localtime buckets by the device's time zone; the alias ftime is what the group
				// and order clauses use.
				dateRange = " strftime('%Y-%m', startTime/1000,'unixepoch','localtime') as ftime ";
				break;
            case "weekly":
                // %W numbers weeks from 00 with Monday as their first day; getWeekPlus1 later
                // shifts the number up by one.
                dateRange = " strftime('%Y-%W', startTime/1000,'unixepoch','localtime') as ftime ";
                break;
			case "yearly":
				dateRange = " strftime('%Y', startTime/1000,'unixepoch','localtime') as ftime ";
				break;
			case "daily":
				dateRange = " strftime('%Y-%m-%d', startTime/1000,'unixepoch','localtime') as ftime ";
                break;
		}
		
		// The strftime expression goes in as the first projected column, so index 0 is the period
		// label and the aggregates follow at 1 to 4.
		Cursor cursor = db.query(ROUTE_TABLE, new String[]{dateRange, "count(*)", "sum(duration)", "sum(distance)", "max(maxSpeed)" }, 
				 " routeType=" + routeType, null, "ftime", null, " ftime DESC ");

		HashMap<String, Object> statistic;
        String yearMonth;
		while(cursor.moveToNext())
		{
			statistic = new HashMap<>();
            yearMonth = cursor.getString(0);
			// Only weekly labels are shifted; other scales keep the strftime text.
			if (scale.equals("weekly"))
                yearMonth = getWeekPlus1(yearMonth);
			statistic.put("yearMonth", yearMonth);
			statistic.put("tracks", cursor.getInt(1));
			statistic.put("duration", cursor.getLong(2));
			statistic.put("distance", cursor.getFloat(3));
			statistic.put("maxSpeed", cursor.getFloat(4));
			statistics.add(statistic);
		}
        cursor.close();

		return statistics;
	}	

    /**
     * Adds one to the week part of a label, keeping two digits, e.g. "x-00" becomes "x-01" and
     * "x-09" becomes "x-10".
     */
    private static String getWeekPlus1(String yearWeek) {
        String[] values = yearWeek.split("-");
        // A label without exactly one dash is returned as given.
        if (values.length != 2)
            return yearWeek;
        try {
            int week = Integer.parseInt(values[1]) + 1;
            // Weeks below 10 get a leading zero so labels keep sorting in the same text order.
            return values[0] + (week < 10 ? "-0" : "-") + week;
        } catch (NumberFormatException e) {
            Log.e("MyGLocations", "getWeekPlus1:NumberFormatException:", e);
            return yearWeek;
        }
    }

    // Marks the places where the speed stayed near zero for longer than waitTime seconds.
    public static ArrayList loadStopMarkers(int waitTime, long beginTime, long endTime) {
    	ArrayList markers = new ArrayList();

        // A waitTime of zero or less returns an empty list without querying.
        if (waitTime <= 0) return markers;

        // Multiplying by a long literal keeps the product from overflowing int, e.g. 60 seconds
        // gives 60000.
        long waitMillis = waitTime * 1000L;
    	long stopTime = 0, moveTime = 0, duration;
    	double latitude = 0, longitude = 0;
    	int stays = 0;
    	String where = " location_time >= " + beginTime + " and location_time < " + endTime;
		Cursor cursor = db.query("tLocation", new String[] {
				"_id", "lat", "lng", "speed", "location_time" },
				where, null, null, null, " location_time ASC ");
		
		while (cursor.moveToNext()) {
			float speed = cursor.getFloat(3);
			// Negative speeds, such as the -999 default, are skipped entirely and neither start
			// nor end a stop.
			if (speed < 0) continue;
			// A speed of 0.3 or less counts as stationary; consecutive stationary fixes form one
			// stop.
			if (speed <= 0.3f) {
				stays++;
				// Only the first stationary fix of a stop sets the marker position and start time;
				// later ones only move moveTime forward.
				if (stays == 1) {
					latitude = cursor.getDouble(1);
					longitude = cursor.getDouble(2);
					stopTime = cursor.getLong(4);
				}
				moveTime = cursor.getLong(4);
			} else {
				// The first moving fix ends the stop, and its time is the stop's end, e.g. stop
				// from 0 to a moving fix at 90000 with waitTime 60 gives 90000 > 60000 and a
				// marker of 90 seconds.
				if (stays > 0) {	
					moveTime = cursor.getLong(4);
					duration = moveTime - stopTime;
					// The comparison is strict, so a stop lasting exactly waitMillis gets no
					// marker.
					if (duration > waitMillis) {
						markers.add(new NumberMarkerBean(latitude, longitude, stopTime, (int)(duration / 1000),
								"Stop " + AppUtils.formatDuration(duration)));
					}
					stays = 0;
				}
			}
		}

        cursor.close();
        // A stop still open at the end of the range is measured up to its last stationary fix,
        // since no moving fix closed it.
        if (stays > 0) {
            duration = moveTime - stopTime;
            if (duration > waitMillis) {
                markers.add(new NumberMarkerBean(latitude, longitude, stopTime, (int) (duration / 1000),
                        "Stop " + AppUtils.formatDuration(duration)));
            }
        }

		return markers;
    }
    
    // Adds a marker with the distance and the average speed of the last section at every full kilometre.
    public final ArrayList buildSpeedMarkers(long beginTime, long endTime) {
    	// markTime1 is the time of the previous mark, or the first fix; markTime2 is the current
    	// fix.
    	ArrayList markers = new ArrayList();
    	long markTime1 = 0, markTime2 = 0;
    	float distanceUnit, speedUnit;
        String uDistance, uSpeed, speedPerDistance;
        // MyApp.distanceUnitValue "2" labels in miles, "3" in nautical miles, and anything else in
        // kilometres. distanceUnit is metres per unit, and speedUnit converts km/h into the
        // matching per-hour unit.
        if (MyApp.distanceUnitValue.equals("2")) {
            distanceUnit = 1609.3446f;
            speedUnit = 0.621371f;
            uSpeed = "mph";
            uDistance = "mi   ";
        } else if (MyApp.distanceUnitValue.equals("3")) {
            distanceUnit = 1852f;
            speedUnit = 0.5399568f;
            uSpeed = "nm/h";
            uDistance = "nm   ";
        } else {
            distanceUnit = 1000f;
            speedUnit = 1f;
            uSpeed = "km/h";
            uDistance = "km   ";
        }
        // previousLatitude and previousLongitude are only used after the first fix has set them.
        double latitude, longitude, previousLatitude = 0, previousLongitude = 0;
    	float totalDistance = 0, periodDistance = 0, distance;
    	// nextMark counts kilometres: the trigger is nextMark * 1000 metres whatever unit was
    	// chosen, and only the labels are converted.
    	int nextMark = 1;

        Cursor cursor = db.query("tLocation",
    		new String[] {"_id", "lat", "lng", "speed", "location_time"},
    		" location_time >= " + beginTime + " and location_time <= " + endTime, null, null, null,
    		" location_time ASC ");

        while (cursor.moveToNext()) {
        	latitude = cursor.getDouble(1);
        	longitude = cursor.getDouble(2);
        	markTime2 = cursor.getLong(4);
        	// The first fix only sets the section start time; no distance is added for it.
        	if (markTime1 == 0) {
        		markTime1 = markTime2;
        	} else {
        		distance = AppUtils.distanceMeters(previousLatitude, previousLongitude, latitude, longitude);
        		periodDistance += distance;
        		totalDistance += distance;
        		// At most one mark is added per fix, so a single step longer than a kilometre
        		// passes only one threshold.
        		if (totalDistance >= nextMark * 1000) {
        			// Metres over milliseconds times 3600 gives km/h before the unit factor, e.g.
        			// 1000 m in 300000 ms gives 12.0km/h.
        			speedPerDistance = decimalFormat.format(periodDistance * 3600f / (markTime2 - markTime1) * speedUnit) + uSpeed;
		        	markers.add(new NumberMarkerBean(latitude, longitude, markTime2, Math.round(totalDistance / 1000f),
		        			decimalFormat.format(totalDistance / distanceUnit) + uDistance + speedPerDistance));
		        	nextMark++;
		        	markTime1 = markTime2;
		        	periodDistance = 0;
        		}
        	}
        	previousLatitude = latitude;
        	previousLongitude = longitude;
        }
        cursor.close();
        // A final marker at the last fix covers the distance since the last mark whenever time has
        // passed since it; an empty range leaves both times 0 and adds none.
        if (markTime2 != markTime1) {
        	int units = Math.round(totalDistance / 1000f);
        	speedPerDistance = decimalFormat.format(speedUnit * (periodDistance * 3600f / (markTime2 - markTime1))) + uSpeed;
        	markers.add(new NumberMarkerBean(previousLatitude, previousLongitude, markTime2, units, decimalFormat.format(totalDistance / distanceUnit) + uDistance + speedPerDistance));
        }
        return markers;
    }
    
//     Assign photo latitude,longitude by their timestamp under the limitation of
//    the constraint max-error-accuracy
    public final void assignPhotoLatLng(long beginTime, long endTime, ArrayList<PhotoBean> photos)
    {
    	// Needs at least one photo and a beginTime above 1000; photos are walked in list order, so
    	// their take times must be ascending, as the datetaken ASC query in loadCameraPhotos
    	// provides.
    	if (photos == null || photos.size() < 1 || beginTime <= 1000) return;
    	
		StringBuilder where = new StringBuilder(100);
        where.append(" location_time >= ");
        where.append(beginTime);
        if (endTime > 1000) {
            where.append(" and location_time < ");
            where.append(endTime);
        }
        where.append(" and accuracy <= ").append(AppUtils.getMaxAccuracy(context));
		// Only fixes within the range and the configured accuracy limit are used, in time order.
		Cursor cursor = db.query("tLocation", 
        		new String[] { "_id", "lat", "lng", "location_time"},
                where.toString(), null, null, null, " location_time ASC ");
		
        long nextPhotoTakeTime = 0, takeTime = 0, previousLocationTime = 0;
        double latitude = 0, longitude = 0;
        // photoBean and nextPhotoTakeTime always refer to the next photo still waiting for a
        // position, and loadIndex is its index.
        PhotoBean photoBean = photos.get(0);
        nextPhotoTakeTime = photoBean.getTakeTime();
        int loadIndex = 0;
        while(cursor.moveToNext()) {
        	takeTime = cursor.getLong(3);
        	// On the first fix, every photo taken strictly before it gets this fix's position.
        	if (previousLocationTime == 0) {
        		latitude = cursor.getDouble(1);
        		longitude = cursor.getDouble(2);
            	// The inner loop stops when a photo is not before the fix or when photos run out,
            	// and the outer break then ends the cursor walk.
            	while(nextPhotoTakeTime < takeTime) {
            		photoBean.setLatitude(latitude);
                    photoBean.setLongitude(longitude);
            		loadIndex++;
            		if (loadIndex >= photos.size()) break;
            		photoBean = photos.get(loadIndex);
            		nextPhotoTakeTime = photoBean.getTakeTime();
            	}
            	if (loadIndex >= photos.size()) break;
        	}
        	else if (takeTime >= nextPhotoTakeTime) {
        		// Every photo taken up to this fix's time is placed at whichever of the previous
        		// and current fix is closer in time.
        		while(nextPhotoTakeTime <= takeTime) {
	        		// e.g. previous fix at 100, current at 160 and photo at 150: 50 is more than
	        		// 10, so the current fix wins; on a tie the previous fix is used.
	        		if (Math.abs(nextPhotoTakeTime - previousLocationTime) > Math.abs(nextPhotoTakeTime - takeTime)) {
	            		Log.d("MyGLocations", "---photo latlng:" + cursor.getFloat(1) + "," + cursor.getFloat(2));
	            		photoBean.setLatitude(cursor.getDouble(1));
	                    photoBean.setLongitude(cursor.getDouble(2));
	            	}
	            	else {
	            		Log.d("MyGLocations", "---photo latlng:" + latitude + "," + longitude);
	            		photoBean.setLatitude(latitude);
	            		photoBean.setLongitude(longitude);
	            	}
	        		loadIndex++;
	        		if (loadIndex >= photos.size()) break;
	        		photoBean = photos.get(loadIndex);
	            	nextPhotoTakeTime = photoBean.getTakeTime();
        		}
        		
            	if (loadIndex >= photos.size()) break;
            	
            	// The current fix becomes the previous one for the next comparison.
            	latitude = cursor.getDouble(1);
            	longitude = cursor.getDouble(2);
        	} else {
        		latitude = cursor.getDouble(1);
        		longitude = cursor.getDouble(2);
        	}
        	
        	previousLocationTime = takeTime;
        }
        cursor.close();
        // Photos taken after the last fix get the last position read; with no fixes at all that
        // position is 0, 0.
        while (loadIndex < photos.size()) {
        	photoBean = photos.get(loadIndex);
    		photoBean.setLatitude(latitude);
            photoBean.setLongitude(longitude);
    		loadIndex++;
        }
    }  
    
    /**
     * Returns the earliest stored install time, or 0 when none is stored.
     */
    public static long getAppInstallTime() {
    	long installTime = 0;
    	// Ordering ascending puts the earliest time in the first row, the only one read.
    	Cursor cursor = db.query("tAppInstall",
	            new String[] { "install_time"},
	            null, null, null, null, " install_time ASC ");
        if (cursor.moveToNext()) {
        	installTime = cursor.getLong(0);
        	Log.d("MyGLocations", "Install times:" + cursor.getCount());
        } else {
        	Log.d("MyGLocations", "No Install times.");
        }
        cursor.close();
        return installTime;
    }

    /**
     * Returns the largest stored deadline, or 0 when tPay is empty.
     */
    public static long getPayDeadline() {
        long deadline = 0;
        // pay_time is selected but only the deadline at index 1 is read.
        Cursor cursor = db.query("tPay",
               new String[] { "pay_time", "deadline"},
               null, null, null, null, " deadline DESC ");
        if (cursor.moveToNext()) {
           deadline = cursor.getLong(1);
        }
        cursor.close();
        return deadline;
    }
    
    /**
     * Stores an install time with the build fingerprint as aid; a time already stored is ignored
     * through the unique install_time index.
     */
    public static void saveAppInstallTime(long installTime) {
    	ContentValues cv = new ContentValues();
        cv.put("aid", Build.FINGERPRINT);
        cv.put("install_time", installTime);
        try {
        	// insertWithOnConflict returns -1 when the row is ignored, so the success log appears
        	// only for a new time.
        	if(db.insertWithOnConflict("tAppInstall", "_id", cv,
            		SQLiteDatabase.CONFLICT_IGNORE) >= 0) {
		    	Log.d("MyGLocations", "install time saved:" + AppUtils.formatTimestampPrefix(19, installTime));
		    }
        } 
        catch (SQLException e) {	    	
	    	Log.e("MyGLocations", "Exception of saveAppInstallTime", e);
	    }
    }
    
    /**
     * Writes a group share in two inserts, the group link and the route details, each ignoring
     * conflicts and logging its own errors, so one failing does not stop the other.
     */
    public static void saveSharedRoute(SharedRouteBean bean) {
    	ContentValues cv = new ContentValues();
        cv.put("sgid", bean.getSgid());
    	cv.put("srid", bean.getSrid());
        cv.put("deleted", 0);
        cv.put("shareTime", bean.getShareTime());
        try {
        	// A second share of the same group and shareTime is ignored by the unique (sgid,
        	// shareTime) index.
        	db.insertWithOnConflict("tGroupRouteRelation", "_id", cv,
            		SQLiteDatabase.CONFLICT_IGNORE);
        }
        catch (SQLException e) {    	
        	Log.e("MyGLocations", "Exception of saveGroupRouteRelation", e);
        }

        // A fresh ContentValues keeps the link columns out of the route row.
        cv = new ContentValues();
        cv.put("srid", bean.getSrid());
    	cv.put("aid", bean.getAid());
        cv.put("nickname", bean.getMyName());
        cv.put("routeName", bean.getRouteName());
        cv.put("routeDesc", bean.getRouteDesc());
        cv.put("routeType", bean.getRouteType());
        cv.put("startTime", bean.getBeginTime());
        cv.put("endTime", bean.getEndTime());
        cv.put("duration", bean.getDuration());
        cv.put("distance", bean.getDistance());
        cv.put("averageSpeed", bean.getAverageSpeed());
    	cv.put("maxSpeed", bean.getMaxSpeed());
        cv.put("country", bean.getCountry());
        cv.put("province", bean.getProvince());
        cv.put("city", bean.getCity());
        cv.put("photos", bean.getPhotos());
        cv.put("stars", bean.getStars());
        cv.put("reviews", bean.getReviews());
        cv.put("shares", bean.getShares());
        try {
        	// An srid already stored is ignored, so later calls never update an existing route's
        	// details; selected, color and width keep their column defaults.
        	db.insertWithOnConflict("tSharedRoute", "_id", cv,
            		SQLiteDatabase.CONFLICT_IGNORE);
        }
        catch (SQLException e) {    	
        	Log.e("MyGLocations", "Exception of saveGroupRouteInfo", e);
        }
    }
    
    /**
     * Adds one identifier row stamped with the current time; tUuid has no unique index, so
     * repeated calls add rows.
     */
    public static void saveUuid(String uuid) {
    	ContentValues cv = new ContentValues();
        cv.put("uuid", uuid);
        cv.put("makeTime", System.currentTimeMillis());
        try {
	        // Errors are logged and swallowed, so callers get no sign of failure.
	        db.insertWithOnConflict("tUuid", "_id", cv,
	        		SQLiteDatabase.CONFLICT_IGNORE);
	    } catch (SQLException e) {	    	
	    	Log.e("MyGLocations", "Exception of saveUuid", e);
	    }
    }
    
    /**
     * Records whether the photo at this path is shared, keeping one row per path.
     */
    public static void savePhotoShared(String path, boolean shared) {
        ContentValues cv = new ContentValues();
        cv.put("path", path);
        cv.put("shared", (shared ? 1 : 0));
        cv.put("makeTime", System.currentTimeMillis());
        // REPLACE on the unique path index deletes the earlier row and inserts a new one, so the
        // latest flag and makeTime win, e.g. saving shared then unshared leaves shared at 0.
        db.insertWithOnConflict("tLocalPhotoShared", null, cv,
        		SQLiteDatabase.CONFLICT_REPLACE);
    }
}
