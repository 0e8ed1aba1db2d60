/*
 * onCreate inflates the layout, decodes the marker icons, registers every result launcher and
 * builds the controllers that need no map, then asks for the map asynchronously. onMapReady stores
 * the map, applies the map settings, wires the map listeners, draws the selected markers and
 * stored routes, resumes any route being recorded and registers the location receiver. map stays
 * null until then, and most map methods check for that first. The replayed window lives in
 * replayStart and replayEnd; refreshLocationDate draws it as trackOverlay and reloads the per-day
 * list. Route recording is keyed on the PREF_ROUTE_START_TIME setting: resumeRouteRecording starts
 * a RouteTracker from it, and saveRoute stores the route and clears the setting.
 */
package com.privilia.android.myglocations;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privilia.android.myglocations.bean.LocationBean;
import com.privilia.android.myglocations.bean.MarkerBean;

import java.util.ArrayList;

import app.route.RouteOverlay;
import app.ui.ActivityResultHandler2;
import app.ui.AppUtils;
import app.ui.CreateRouteFragment;
import app.ui.DirectionsNavigator;
import app.ui.GeoSearchController;
import app.ui.LocationBroadcastReceiver;
import app.ui.LocationDateController;
import app.ui.LocationResultHandler;
import app.ui.MainEventListener;
import app.ui.MapBounds;
import app.ui.MarkerInfoAdapter;
import app.ui.MarkerListController;
import app.ui.RefreshResultHandler;
import app.ui.ReplayResultHandler;
import app.ui.ResultCallbackHandler;
import app.ui.RouteDatabase;
import app.ui.RouteDrawer;
import app.ui.RouteTracker;
import app.ui.SettingsPanel;
import app.ui.SignInResultHandler;
import app.ui.BackupEventListener;
import app.ui.MapTabFolderCallback;

/**
 * The main map screen. PermissionActivity opens it. It shows the recorded locations, markers and
 * routes on the map, the current route's panel, the settings drawer, the marker list and the
 * location dates, and its options menu opens the other screens.
 */
public class MainActivity extends AppCompatActivity implements OnMapReadyCallback {
    public static final int DEFAULT_VALUE = 0;
    public static final int REQUEST_EXPORT_MARKERS = 31;
    /** The geocoding service's address; the PREF_GEOCODE_URL setting replaces it. */
    public static final String GEOCODE_URL = "https://maps.googleapis.com/maps/api/geocode/json";
    public static final int PHOTO_CHANGE_REQCODE = 32;

    public Context context;
    /**
     * Pixels per dp, read once in onCreate. It is passed to RouteTracker and RouteOverlay, and
     * PhotoGallery uses it to size its thumbnails.
     */
    public float density;
    public RouteDatabase dbHelper;
    public FirebaseAnalytics analytics;

    /**
     * Null until onMapReady. confirmRemoveLocations reads it without a check, which holds because
     * trackOverlay is only built while the map is set.
     */
    public GoogleMap map;
    /**
     * Size in pixels of the map view at the moment onMapReady runs. When location permission is
     * missing, it is passed to MapBounds.show.
     */
    public int mapWidth;
    public int mapHeight;
    public Location currentLocation;
    /**
     * Set through setFollowLocation, which updateCentered also calls after storing PREF_CENTERED.
     */
    public boolean followMode;
    public boolean bearingMode;
    public int touchDownX;
    public int touchDownY;

    public SettingsPanel locationRecorder;
    /**
     * Null until a recording is resumed. Once set it is reused rather than rebuilt, and onDestroy
     * and saveRoute check it for null before tearing it down.
     */
    public RouteTracker routeRecorder;
    public MarkerListController markerListController;
    public RouteDrawer heatmapController;
    public DirectionsNavigator navigationController;
    public String navigationName;
    public GeoSearchController geoSearchController;
    public LocationDateController locationDateController;
    public LocationBroadcastReceiver locationReceiver;

    /** The replayed window: its overlay and its start and end times (0 when none). */
    public RouteOverlay trackOverlay;
    public long replayStart;
    public long replayEnd;

    public Marker markingMarker;
    /**
     * One icon per colour index, in the order of markerImages. addMarkerToMap picks an icon by the
     * marker's stored colour.
     */
    public Bitmap[] markerBitmaps;
    /**
     * One Intent reused for every marker dialog launch, so extras put for one launch stay on it
     * until they are overwritten.
     */
    public Intent markerIntent;
    public int selectAllCount;

    public BottomNavigationView bottomNavigation;
    /**
     * Null until onCreateOptionsMenu has run.
     */
    public MenuItem locationDateItem;
    public View messagesPanel;
    public TextView locationDateText;

    /** MarkerDialogActivity, opened from the marker list or a marker's info window. */
    public ActivityResultLauncher<Intent> settingsLauncher;
    /**
     * The same launcher object as settingsLauncher, assigned in onCreate, so both names deliver
     * results to SignInResultHandler.
     */
    public ActivityResultLauncher<Intent> navigationLauncher;
    /** LocationPeriodActivity, from the settings drawer. */
    public ActivityResultLauncher<Intent> locationPermissionLauncher;
    /** SubscribeActivity, from every Unlock action. */
    public ActivityResultLauncher<Intent> photoLauncher;
    /**
     * backupLauncher opens BackupActivity, replayLauncher opens ChooseDateActivity,
     * planningLauncher opens RoutePlanningActivity, and exportLauncher opens the KML document
     * picker. Each has its own result handler, set in onCreate.
     */
    public ActivityResultLauncher<Intent> backupLauncher;
    public ActivityResultLauncher<Intent> replayLauncher;
    public ActivityResultLauncher<Intent> planningLauncher;
    public ActivityResultLauncher<Intent> exportLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        density = getResources().getDisplayMetrics().density;
        dbHelper = MyApp.database;
        analytics = FirebaseAnalytics.getInstance(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The array index here is the colour index that addMarkerToMap reads from each MarkerBean,
        // so 0 is red and 4 is greenblue.
        int[] markerImages = {R.drawable.red_circle, R.drawable.green_circle, R.drawable.blue_circle,
                R.drawable.redblue_circle, R.drawable.greenblue_circle};
        markerBitmaps = new Bitmap[markerImages.length];
        for (int i = 0; i < markerImages.length; i++) {
            markerBitmaps[i] = BitmapFactory.decodeResource(getResources(), markerImages[i]);
        }
        markerIntent = new Intent(this, MarkerDialogActivity.class);

        // AndroidX requires registerForActivityResult to be called before the activity is started,
        // which is why every launcher is registered here in onCreate.
        settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SignInResultHandler(0, this));
        navigationLauncher = settingsLauncher;
        locationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new RefreshResultHandler(0, this));
        // SubscribeActivity's result is ignored.
        photoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> { });
        backupLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new LocationResultHandler(this));
        replayLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ReplayResultHandler(this));
        planningLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultCallbackHandler(0, this));
        exportLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler2(this, 0));

        messagesPanel = findViewById(R.id.llMessages);
        locationDateText = findViewById(R.id.tvLocationDate);
        bottomNavigation = findViewById(R.id.bottomNavigation);
        // Shows the marker list or the location dates panel, whichever tab is chosen, and hides
        // the other; any other tab hides both. Opening the dates tab also reloads it through
        // refreshLocationDate. Returning true lets the tab show as selected.
        bottomNavigation.setOnNavigationItemSelectedListener(item -> {
            int id = item.getItemId();
            findViewById(R.id.llMarkerList).setVisibility(id == R.id.navigation_markers ? View.VISIBLE : View.GONE);
            findViewById(R.id.llLocationDate).setVisibility(id == R.id.navigation_location_date ? View.VISIBLE : View.GONE);
            if (id == R.id.navigation_location_date) {
                refreshLocationDate();
            }
            return true;
        });

        locationRecorder = new SettingsPanel(this);
        markerListController = new MarkerListController(this);
        ((android.widget.EditText) findViewById(R.id.etMarkerSearch)).addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter can still be null while no markers have been loaded, so typing
                // before that filters nothing.
                if (markerListController.adapter != null) {
                    markerListController.adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
            }
        });
        locationDateController = new LocationDateController(this);
        // Recording runs on the daily alarms; once location may be used they are set here, as BW
        // sets them at boot.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            app.alarm.LocationAlarmScheduler.scheduleLocationAlarms(this);
        }

        // onMapReady is called later, on the main thread. Everything that draws on the map waits
        // for that call.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        View mapView = findViewById(R.id.map);
        mapWidth = mapView.getWidth();
        mapHeight = mapView.getHeight();
        Log.d("MyGLocations", "Main: map ready " + mapWidth + "x" + mapHeight);
        // These three checked for a null map before; now that the map is set, the saved settings
        // take effect.
        applyMapType();
        applyMapTheme();
        applyTrafficMode();
        map.setOnMarkerClickListener(new MainEventListener(this));
        map.setOnInfoWindowClickListener(new BackupEventListener(this));
        map.setOnPolylineClickListener(new MapTabFolderCallback(this));
        map.setInfoWindowAdapter(new MarkerInfoAdapter(this));

        // Created here rather than in onCreate, so searchAddress does nothing until the map is
        // ready, and the long-press handler below depends on it.
        geoSearchController = new GeoSearchController(this);
        // A long press adds a marker there, named after the time, and opens the marker dialog to
        // rename and recolour it; its answer (result 1) reaches the selected marker.
        map.setOnMapLongClickListener(point -> {
            String name = AppUtils.formatTimestampPrefix(19, System.currentTimeMillis());
            geoSearchController.addMarker(name, point.latitude, point.longitude);
            markerIntent.putExtra("com.example.android.myglocations.intentExtraName_action", "ACTION_NEW_MARKERNAME");
            markerIntent.putExtra("com.example.android.myglocations.intentExtraName_markerName", name);
            settingsLauncher.launch(markerIntent);
        });
        ((android.widget.EditText) findViewById(R.id.etSearch)).setOnEditorActionListener((v, actionId, event) -> {
            searchAddress(v.getText().toString().trim());
            return true;
        });
        markerListController.loadMarkers(1);
        // The markers checked in the list are shown on the map; their checked state is already
        // stored, so only the lookup tables are filled.
        if (markerListController.markers != null) {
            for (MarkerBean bean : markerListController.markers) {
                Marker marker = bean.getSelected() ? addMarkerToMap(bean) : null;
                if (marker != null) {
                    // Both tables get each shown marker, so a lookup works by Marker or by mid.
                    // Markers that are not selected get no entry.
                    app.ui.MarkerMaps.markerIds.put(marker, bean.getMid());
                    app.ui.MarkerMaps.markerObjects.put(bean.getMid(), marker);
                }
            }
        }
        heatmapController = new RouteDrawer(this, MyApp.database, map);
        heatmapController.drawRoutes();
        // Called only after map is set, because resumeRouteRecording does nothing without a map.
        resumeRouteRecording();

        // Registered only once the map exists. onDestroy unregisters it only when it is non-null,
        // which covers an activity whose map never became ready.
        locationReceiver = new LocationBroadcastReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver,
                new IntentFilter("com.example.android.myglocations.showLocation"));
        // With permission, the last known location goes to LocationResultHandler. Without it, the
        // camera is set through MapBounds from the map's size.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.getFusedLocationProviderClient(this).getLastLocation()
                    .addOnCompleteListener(this, new LocationResultHandler(this));
        } else {
            MapBounds.show(map, mapWidth, mapHeight);
        }
    }

    @Override
    protected void onDestroy() {
        if (locationReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        }
        if (routeRecorder != null) {
            // Unregisters the tracker's receiver and drops its pending messages with what 22, so
            // none of them runs after the activity is gone.
            routeRecorder.broadcastManager.unregisterReceiver(routeRecorder.receiver);
            routeRecorder.handler.removeMessages(22);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        locationDateItem = menu.findItem(R.id.miLocationDate);
        return true;
    }

    /**
     * Each handled item returns true. Ids not listed here go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.miRouteList) {
            openRouteList();
        } else if (id == R.id.miReplay) {
            replayLauncher.launch(new Intent(this, ChooseDateActivity.class));
        } else if (id == R.id.miRoutePlanning) {
            // A route is planned between markers, so at least two are needed.
            if (markerListController.markers == null || markerListController.markers.size() < 2) {
                showSnackbar(getString(R.string.message_select_markers_first));
            } else {
                planningLauncher.launch(new Intent(this, RoutePlanningActivity.class));
            }
        } else if (id == R.id.miRecordRoute) {
            showRouteDialog();
        } else if (id == R.id.miEraser) {
            confirmRemoveLocations();
        } else if (id == R.id.miExportMarkers) {
            // The selected markers are written as KML to the document the user creates.
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/vnd.google-earth.kml+xml");
            intent.putExtra(Intent.EXTRA_TITLE, "markers.kml");
            exportLauncher.launch(intent);
        } else if (id == R.id.miBackup) {
            backupLauncher.launch(new Intent(this, BackupActivity.class));
        } else if (id == R.id.miRestorePhotoLocation) {
            startActivity(new Intent(this, RestorePhotoLocationActivity.class));
        } else if (id == R.id.miHelp) {
            startActivity(new Intent(this, HelpActivity.class));
        } else if (id == R.id.miSubscribe) {
            // Opened through photoLauncher, whose result callback does nothing.
            photoLauncher.launch(new Intent(this, com.privilia.android.myglocations.billing.SubscribeActivity.class));
        } else if (id == R.id.miLocationDate) {
            // setSelectedItemId fires the bottom navigation listener, so this also shows the dates
            // panel and reloads it.
            bottomNavigation.setSelectedItemId(R.id.navigation_location_date);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 22: the photo permission asked for by the show-photos switch.
        if (requestCode == 22 && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // On a denial, the saved setting, the in-memory flag and the checkbox are all turned
            // off together. loadLocationDates reads MyApp.isEnabled to decide whether to count
            // photos.
            AppUtils.putBooleanPref(this, "PREF_SHOW_PHOTO", false);
            MyApp.isEnabled = false;
            ((android.widget.CheckBox) findViewById(R.id.cbxShowPhoto)).setChecked(false);
        }
    }

    public void openRouteList() {
        startActivity(new Intent(this, com.privilia.android.myglocations.routelist.RouteListActivity.class));
    }

    /**
     * Anchored on the container view. showMessage below is a second name for the same call.
     */
    public void showSnackbar(String message) {
        Snackbar.make(findViewById(R.id.container), message, Snackbar.LENGTH_LONG).show();
    }

    public void showMessage(String message) {
        showSnackbar(message);
    }

    public void logEvent(String event) {
        analytics.logEvent(event, null);
    }

    /**
     * The Unlock action opens SubscribeActivity through photoLauncher.
     */
    public void showExpiredHint() {
        Snackbar.make(findViewById(R.id.container), R.string.hint_expired, Snackbar.LENGTH_LONG)
                .setAction(R.string.button_unlock, v -> photoLauncher.launch(
                        new Intent(this, com.privilia.android.myglocations.billing.SubscribeActivity.class)))
                .show();
    }

    /** Map type from PREF_MAP_TYPE: 1 default, 2 satellite, 3 terrain. */
    public void applyMapType() {
        if (map == null) return;
        int type = AppUtils.getIntPref(1, this, "PREF_MAP_TYPE");
        // Any stored value other than 2 or 3, for example 0 or 4, also gives the normal map.
        map.setMapType(type == 2 ? GoogleMap.MAP_TYPE_SATELLITE : type == 3 ? GoogleMap.MAP_TYPE_TERRAIN : GoogleMap.MAP_TYPE_NORMAL);
    }

    /** Map theme from PREF_MAP_THEME: daylight, dark, or as the device's night mode. */
    public void applyMapTheme() {
        if (map == null) return;
        String theme = AppUtils.getStringPref(this, "PREF_MAP_THEME", "map_theme_daylight");
        boolean night = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        // For example, map_theme_device with the device in night mode gives dark, and an unknown
        // theme gives daylight. A null style puts back the map's default look.
        boolean dark = "map_theme_dark".equals(theme) || ("map_theme_device".equals(theme) && night);
        map.setMapStyle(dark ? MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_dark) : null);
    }

    public void applyTrafficMode() {
        if (map == null) return;
        map.setTrafficEnabled(AppUtils.getBooleanPref(this, "PREF_MAP_MODE_TRAFFIC"));
    }

    /** Shows a tMarker row on the map; null when there is no map yet. */
    public Marker addMarkerToMap(MarkerBean bean) {
        if (map == null) return null;
        // A colour outside 0 to 4, such as 7 or -1, falls back to the red icon at index 0.
        int color = bean.getColor() >= 0 && bean.getColor() < markerBitmaps.length ? bean.getColor() : 0;
        LatLng position = new LatLng(bean.getLatitude(), bean.getLongitude());
        // Every call widens the static MapBounds builder and increments markerCount, so adding the
        // same bean twice counts it twice.
        MapBounds.markerBuilder.include(position);
        MapBounds.markerCount++;
        Marker marker = map.addMarker(new MarkerOptions()
                .position(position)
                .title(bean.getTitle())
                .snippet(AppUtils.formatTimestampPrefix(19, bean.getMakeTime()) + AppUtils.formatLatLng(bean.getLatitude(), bean.getLongitude()))
                .icon(BitmapDescriptorFactory.fromBitmap(markerBitmaps[color])));
        // The info window's tap opens the marker dialog from this tag.
        Bundle tag = new Bundle();
        tag.putString("PREF_MARKER_TYPE", "MARKER_TYPE_MARKER");
        tag.putLong("PREF_MARKER_TIME", bean.getMakeTime());
        marker.setTag(tag);
        return marker;
    }

    /** Shows the route being recorded, if one was started (PREF_ROUTE_START_TIME). */
    public void resumeRouteRecording() {
        // A start of 10000 or less counts as no recording. That includes the 0 that saveRoute
        // writes.
        long start = AppUtils.getLongPref(this, "PREF_ROUTE_START_TIME");
        if (start > 10000L && map != null) {
            // A tracker that already exists is torn down first (receiver, pending messages and
            // overlay) before start, so resuming twice leaves one receiver and one drawn line.
            if (routeRecorder == null) {
                routeRecorder = new RouteTracker(this, density);
            } else {
                routeRecorder.broadcastManager.unregisterReceiver(routeRecorder.receiver);
                routeRecorder.handler.removeMessages(22);
                routeRecorder.routeOverlay.clear();
            }
            routeRecorder.start(start);
        } else {
            findViewById(R.id.lCurrentRoute).setVisibility(View.GONE);
        }
    }

    /**
     * Stores the locations between start and end as a tRoute row with its distance and speeds,
     * named PREF_ROUTE_NAME, and offers the route list.
     */
    public void storeRoute(long start, long end) {
        int pointCount = AppUtils.countPhotosInRange(getContentResolver(), start, end);
        // stats[0] is used as the distance, and stats[1] is passed to saveRoute right after it.
        // The settings' accuracy limit goes into the query.
        float[] stats = RouteDatabase.getDistanceAndMaxSpeed(start, end, AppUtils.getMaxAccuracy(this));
        float distance = stats[0];
        // 3600 * distance / elapsed ms, so 1000 over 600000 ms gives 6.0. Equal start and end
        // times give a float infinity or NaN, not an exception.
        float averageSpeed = 3600.0F * distance / (end - start);
        // An empty name is stored when PREF_ROUTE_NAME was never set.
        String name = AppUtils.sanitizeText(AppUtils.getStringPref(this, "PREF_ROUTE_NAME", ""));
        // Route type defaults to 2001, colour to AppUtils.defaultRouteColor and line width to 18
        // when these are not set.
        long routeId = RouteDatabase.saveRoute(start, end, name,
                AppUtils.getIntPref(2001, this, "PREF_ROUTE_TYPE"), pointCount, distance, stats[1], averageSpeed,
                AppUtils.getIntPref(AppUtils.defaultRouteColor, this, "PREF_ROUTE_LINE_COLOR"),
                AppUtils.getIntPref(18, this, "PREF_ROUTE_LINE_WIDTH"));
        Snackbar snackbar;
        // Any id above 0 counts as success. -1 and every other value choose different error
        // messages.
        if (routeId > 0L) {
            snackbar = Snackbar.make(findViewById(R.id.container), getString(R.string.hint_route_success, name), Snackbar.LENGTH_LONG);
            snackbar.setAction(R.string.button_view, new app.ui.MarkerDialogClickListener(1, this));
        } else {
            snackbar = Snackbar.make(findViewById(R.id.container), getString(routeId == -1L ? R.string.hint_route_save_error_1 : R.string.hint_route_save_error_2), Snackbar.LENGTH_SHORT);
        }
        snackbar.show();
    }

    /** The record-a-route dialog. */
    public void showRouteDialog() {
        // The dialog gets the toolbar title only while a replay window is set. For example, after
        // showDateRangeTitle the title holds the window's dates; otherwise it gets an empty
        // string.
        new CreateRouteFragment(replayStart + replayEnd > 0 ? String.valueOf(getTitle()) : "").show(getSupportFragmentManager(), "createRouteDialog");
    }

    /**
     * Asks to remove the replayed locations that lie in the middle half of the map, then deletes
     * them through RemoveLocationsConfirmListener.
     */
    public void confirmRemoveLocations() {
        // Nothing to erase until a window has been replayed and has produced locations.
        if (trackOverlay == null || trackOverlay.locations == null || trackOverlay.locations.isEmpty()) {
            showSnackbar(getString(R.string.message_no_locations_found));
            return;
        }
        View mapView = findViewById(R.id.map);
        com.google.android.gms.maps.Projection projection = map.getProjection();
        // The box spans from a quarter to three quarters of each side. On a 1080x1920 map, that is
        // screen point (270,480) to (810,1440).
        LatLng topLeft = projection.fromScreenLocation(new android.graphics.Point(mapView.getWidth() / 4, mapView.getHeight() / 4));
        LatLng bottomRight = projection.fromScreenLocation(new android.graphics.Point(mapView.getWidth() * 3 / 4, mapView.getHeight() * 3 / 4));
        int count = 0;
        for (LocationBean location : trackOverlay.locations) {
            // The comparisons are strict, so a location exactly on an edge of the box is neither
            // counted nor offered for removal. topLeft's latitude is the larger one.
            if (location.getLatitude() < topLeft.latitude && location.getLatitude() > bottomRight.latitude
                    && location.getLongitude() > topLeft.longitude && location.getLongitude() < bottomRight.longitude) {
                count++;
            }
        }
        if (count == 0) {
            showSnackbar(getString(R.string.message_no_locations_removed));
            return;
        }
        // The confirm listener gets the same corners and list, so it works on the same box that
        // was counted.
        new AlertDialog.Builder(this)
                .setTitle(R.string.mi_eraser)
                .setMessage(getString(R.string.message_remove_locations, count))
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_ok, new app.ui.RemoveLocationsConfirmListener(this, trackOverlay.locations, topLeft, bottomRight))
                .show();
    }

    public void showBackgroundDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.feature_permission_period)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Saves the locations between start and end as a route and ends the recording. */
    public void saveRoute(long start, long end) {
        // The route is stored before PREF_ROUTE_START_TIME is cleared. Once the setting is 0, a
        // later resumeRouteRecording hides the panel instead of resuming.
        storeRoute(start, end);
        AppUtils.putLongPref(this, "PREF_ROUTE_START_TIME", 0L);
        if (routeRecorder != null) {
            routeRecorder.broadcastManager.unregisterReceiver(routeRecorder.receiver);
            routeRecorder.handler.removeMessages(22);
        }
        findViewById(R.id.lCurrentRoute).setVisibility(View.GONE);
        if (heatmapController != null) {
            // Reloads the drawn routes so the one just stored appears.
            heatmapController.reload();
        }
    }

    public void setFollowLocation(boolean follow) {
        followMode = follow;
    }

    public void setBearingMode(boolean aligned) {
        bearingMode = aligned;
        // Turning alignment off turns the camera back to north, bearing 0.
        if (!aligned && map != null) {
            rotateCamera(0f);
        }
    }

    public void updateCentered(boolean centered) {
        AppUtils.putBooleanPref(this, "PREF_CENTERED", centered);
        setFollowLocation(centered);
    }

    public void updateAligned(boolean aligned) {
        AppUtils.putBooleanPref(this, "PREF_ALIGNED", aligned);
        setBearingMode(aligned);
    }

    public void rotateCamera(float bearing) {
        if (map == null) return;
        // Keeps the current target, zoom and tilt, and changes only the bearing, without
        // animation.
        com.google.android.gms.maps.model.CameraPosition camera = map.getCameraPosition();
        map.moveCamera(CameraUpdateFactory.newCameraPosition(
                new com.google.android.gms.maps.model.CameraPosition(camera.target, camera.zoom, camera.tilt, bearing)));
    }

    public void showMapTab() {
        bottomNavigation.setSelectedItemId(R.id.navigation_map);
    }

    /** Clears the navigation result before a new route plan is drawn. */
    public void prepareNavigation() {
        showMapTab();
    }

    /** The replayed window's dates in the toolbar. */
    public void showDateRangeTitle(long start, long end) {
        setTitle(AppUtils.formatTimestampPrefix(16, start) + " - " + AppUtils.formatTimestampPrefix(16, end));
    }

    /**
     * Draws the recorded locations between start and end. With firstOnly, the replay starts at
     * the first location found in the window.
     */
    public void replayPeriod(long start, long end, boolean firstOnly) {
        // The window is also written to settings before it is drawn.
        AppUtils.putLongPref(this, "PREF_REPLAY_START", start);
        AppUtils.putLongPref(this, "PREF_REPLAY_END", end);
        replayLocations(start, end);
    }

    public void replayLocations(long start, long end) {
        // Sets the window in memory and redraws through refreshLocationDate.
        replayStart = start;
        replayEnd = end;
        refreshLocationDate();
    }

    /** Redraws the replayed window, and the location dates list. */
    public void refreshLocationDate() {
        // Draws only with a map and a window set. The old overlay is cleared first so polylines do
        // not pile up.
        if (map != null && replayStart + replayEnd > 0) {
            if (trackOverlay != null) {
                trackOverlay.clear();
            }
            int color = AppUtils.getIntPref(AppUtils.defaultRouteColor, this, "PREF_ROUTE_LINE_COLOR");
            int width = AppUtils.getIntPref(18, this, "PREF_ROUTE_LINE_WIDTH");
            trackOverlay = new RouteOverlay(this, map, color, width, density);
            ArrayList<LocationBean> locations = RouteDatabase.loadTrackLocationsDetailed(replayStart, replayEnd, AppUtils.getMaxAccuracy(this));
            trackOverlay.setLocations(locations);
            trackOverlay.buildPolyline(true);
            // An empty result keeps an empty overlay, so confirmRemoveLocations then reports that
            // no locations were found.
            if (locations.isEmpty()) {
                showSnackbar(getString(R.string.message_no_locations_found));
            }
        }
        // The dates list is reloaded even when nothing was drawn.
        locationDateController.setItems(loadLocationDates());
    }

    /** Removes the replayed window from the map. */
    public void resetLocationView() {
        if (trackOverlay != null) {
            trackOverlay.clear();
            trackOverlay = null;
        }
        // With both times at 0, refreshLocationDate skips drawing and showRouteDialog passes an
        // empty title.
        replayStart = 0;
        replayEnd = 0;
        setTitle(R.string.app_name);
    }

    /** Replays the locations recorded within a day around the place. */
    public void searchLocationHistory(LatLng position) {
        showMapTab();
        if (map != null) {
            map.animateCamera(CameraUpdateFactory.newLatLng(position));
        }
        // The place's address fills the location dates' hint (GeoSearchController, message 125).
        findViewById(R.id.tvLocationDateHint).setVisibility(View.VISIBLE);
        // The position goes out as "lat,lng", for example "48.85,2.35".
        queryGeocode("latlng", position.latitude + "," + position.longitude, 125);
    }

    /** Asks the geocoding service for the address; GeoSearchController shows the answer. */
    public void searchAddress(String address) {
        // Nothing is sent for an empty address, or before onMapReady has created the controller.
        if (address.isEmpty() || geoSearchController == null) return;
        geoSearchController.query = address;
        queryGeocode("address", address, 124);
    }

    /** One geocoding request; its answer reaches GeoSearchController's handler as message what. */
    public void queryGeocode(String name, String value, int what) {
        // Uri.Builder encodes the value. name is "address" or "latlng", depending on the caller.
        String url = android.net.Uri.parse(AppUtils.getStringPref(this, "PREF_GEOCODE_URL", GEOCODE_URL)).buildUpon()
                .appendQueryParameter("key", "YOUR_GOOGLE_MAPS_API_KEY")
                .appendQueryParameter(name, value).build().toString();
        okhttp3.Call call = app.ui.GroupRouteClient.httpClient.newCall(new okhttp3.Request.Builder().url(url).build());
        // Address searches (124) are answered by AddressQueryCallback. Every other what goes to
        // the controller's handler.
        if (what == 124) {
            call.enqueue(new app.ui.AddressQueryCallback(geoSearchController.routeClient));
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call c, java.io.IOException e) {
                // On a failure the error is only logged, and no message reaches the handler.
                Log.e("MyGLocations", "Failed to query address ---", e);
            }

            @Override
            public void onResponse(okhttp3.Call c, okhttp3.Response response) throws java.io.IOException {
                // This runs on an OkHttp thread. The message carries the whole body to the
                // handler's thread, whatever the HTTP status.
                geoSearchController.handler.obtainMessage(what, response.body().string()).sendToTarget();
            }
        });
    }

    /** The marker dialog's confirm: the result goes back through settingsLauncher. */
    public void handleButtonClick() {
        showMapTab();
    }

    /**
     * The days with recorded locations, newest first, each with the time recorded that day (last
     * minus first location) and, when photos are shown, the camera photos taken that day.
     */
    public ArrayList<app.ui.LocationDate> loadLocationDates() {
        ArrayList<app.ui.LocationDate> dates = new ArrayList<>();
        // Gives an empty list when the database is not open.
        if (!RouteDatabase.isDatabaseOpen()) return dates;
        // Groups locations by local calendar day and gives each day's span in ms. For example,
        // first at 08:00 and last at 18:30 gives 37800000, and a day with one location gives 0.
        // The yyyy-MM-dd text sorts newest first, and the cursor is closed by try-with-resources.
        try (android.database.Cursor cursor = RouteDatabase.db.rawQuery(
                "SELECT max(location_time) - min(location_time), day FROM (SELECT location_time, date(location_time / 1000,"
                        + " 'unixepoch', 'localtime') AS day FROM tLocation) GROUP BY day ORDER BY day DESC", null)) {
            while (cursor.moveToNext()) {
                dates.add(new app.ui.LocationDate(cursor.getLong(0), cursor.getString(1)));
            }
        }
        if (MyApp.isEnabled) {
            for (app.ui.LocationDate date : dates) {
                // Counts the photos in the 86400000 ms (24 hours) that follow each day's dayStart.
                date.photoCount = AppUtils.countPhotosInRange(getContentResolver(), date.dayStart, date.dayStart + 86400000L);
            }
        }
        return dates;
    }
}
