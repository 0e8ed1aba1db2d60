/*
 * Holds process-wide state in static fields and prepares it when the application starts. onCreate
 * starts the Maps SDK, opens the route database and loads or creates a user id. On a first run, or
 * when a restore flag is set, it also records the install time and payment deadline. instance must
 * be assigned before openDatabase and initInstallTimeAndDeadline run, since both take the
 * application context from it.
 */
package com.privilia.android.myglocations;

import android.app.Application;
import android.util.Log;

import com.privilia.android.myglocations.bean.MyRouteBean;
import com.privilia.android.myglocations.bean.SharedRouteBean;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.UUID;

import app.ui.RouteDatabase;
import app.ui.AppUtils;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.model.Marker;

public class MyApp extends Application implements OnMapsSdkInitializedCallback {
    public static MyApp instance;

    public static RouteDatabase database;

    public static boolean showLatLng;
    public static String userId;
    public static int sharedPhotoCount;

    public static float maxAltitude;
    public static float minAltitude;
    public static LatLngBounds mapBounds;
    public static float totalDistance;
    public static float lastAltitude;
    public static float totalAscent;
    public static float totalDescent;

    public static String distanceUnitValue = "1";
    public static Marker locationCallbackHolder;

    public static boolean isMapReady;
    public static boolean isStarred;
    public static boolean importedRoutesChanged;

    public static MyRouteBean currentRoute;
    public static MyRouteBean previousRoute;
    public static SharedRouteBean sharedRoute;
    public static double currentDistance;
    public static boolean isEnabled = true;

    @Override
    public void onCreate() {
        super.onCreate();

        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, this);

        MyApp.instance = this;
        AppUtils.putStringPref(MyApp.this, "PREF_APP_VERSION", getString(R.string.app_version));

        openDatabase();

        userId = database.getUuid();
        Log.d("MyGLocations", "id1:" + userId);
        // An empty stored id means none was saved yet. A random UUID with its dashes removed and
        // upper-cased gives 32 hex characters, which is saved so later starts reuse it.
        if ("".equals(userId)) {
            userId = java.util.UUID.randomUUID().toString().replace("-", "").toUpperCase();
            database.saveUuid(userId);
            Log.d("MyGLocations", "id2:" + userId + ", saved!");
        }

        // Install time and deadline are written when preferences hold no install time or the
        // restore flag reads 1.
        if (0 == AppUtils.getLongPref(MyApp.this, "PREF_INSTALL_TIME")
                || 1 == AppUtils.getIntPref(2, MyApp.this, "PREF_EXCEPTION_AFTER_RESTORE")) {
            initInstallTimeAndDeadline();
            AppUtils.putIntPref(2, MyApp.this, "PREF_EXCEPTION_AFTER_RESTORE");
        }
    }

    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        Log.d("MyGLocations", "Maps renderer: " + renderer);
    }

    public static void openDatabase() {
        // Each call replaces database with a new RouteDatabase, and a failed open is only logged,
        // so callers check isDatabaseOpen as initInstallTimeAndDeadline does.
        database = new RouteDatabase(instance.getApplicationContext());
        database.openDatabase();
        if (!database.isDatabaseOpen()) {
            Log.e("MyGLocations", "Failed to open DB---.");
        }
    }

    public static void initInstallTimeAndDeadline() {
        if (database == null || !database.isDatabaseOpen()) {
            Log.e("MyGLocations", "DB Error");
        } else {
            long installTime = System.currentTimeMillis();
            database.saveAppInstallTime(installTime);
            // The value is read back from the database after saving, so the preference holds
            // whatever the database returns rather than the local clock reading.
            installTime = database.getAppInstallTime();
            AppUtils.putLongPref(instance.getApplicationContext(), "PREF_INSTALL_TIME", installTime);

            long deadline = database.getPayDeadline();
            // A stored deadline of 0 counts as none set. For example, an install time of
            // 1,000,000,000,000 ms gives a deadline of 1,015,552,000,000.
            if (0 == deadline) {
                // 180 days after the install time
                deadline = installTime + 15552000000L;
            }
            AppUtils.putLongPref(instance.getApplicationContext(), "PREF_DEADLINE", deadline);
        }
    }
}
