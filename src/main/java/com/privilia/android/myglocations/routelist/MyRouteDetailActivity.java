/*
 * Shows one stored route on a Google map with its statistics, the photos taken during it and its
 * saved markers, and lets the user edit, delete, export, print, erase points from or replay it.
 * onCreate takes the route from MyApp.currentRoute, copies its times and statistics into fields
 * and loads the photo list. The map arrives later in onMapReady, where init builds a RouteOverlay
 * and draws track and markers. onActivityResult writes edit and export results back into fields,
 * bean and database, then redraws. Delayed steps such as camera capture, replay, printing and
 * video publishing run as MainHandler messages on the main looper.
 */
package com.privilia.android.myglocations.routelist;

import androidx.print.PrintHelper;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;


import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.ZoomImageView;
import com.privilia.android.myglocations.animation.ScreenRecordService;
import com.privilia.android.myglocations.bean.LocationBean;
import com.privilia.android.myglocations.bean.MarkerBean;
import com.privilia.android.myglocations.bean.MyRouteBean;
import com.privilia.android.myglocations.bean.PhotoBean;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tarek360.instacapture.Instacapture;

import app.ui.ActivityCallbackListener;
import app.ui.ActivityClickListener;
import app.ui.AppUtils;
import app.ui.ButtonClickListener;
import app.ui.ActivityResultHandler2;
import app.ui.DialogClickListener;
import app.route.ui.MarkerClickHandler;
import app.ui.RefreshResultHandler;
import app.ui.ResultCallbackHandler;
import app.ui.RouteDatabase;
import csv.CsvExporter;
import app.route.ui.DeleteLocationsConfirmListener;
import app.route.ui.PhotoScrollTouchListener2;
import app.route.ui.RouteBackPressCallback;
import app.route.ui.RouteCaptureListener;
import app.route.ui.RouteDetailActivityRef;
import app.route.ui.RouteDetailCallback;
import app.route.ui.RouteDetailPhotoClickListener;
import util.FileNameSanitizer;
import util.FileNameUtil;
import app.gpx.GpxExporter;
import app.kml.KmlWriter2;
import app.kmz.KmzWriter;
import app.input.MenuHelper;
import replay.RouteActivity;
import app.route.RouteOverlay;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;


/**
 * Activity for the detail screen; it is its own click, checkbox and map-ready listener. Its fields
 * are public, and MainHandler reads and writes several of them directly (map, zoomScale,
 * mapCenter, recordIntent, recording, recordFileName), so renaming or retyping them affects that
 * class too.
 */
@Deprecated
public class MyRouteDetailActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, com.google.android.gms.maps.OnMapReadyCallback {
    public static final int ZERO_VALUE = 0;

    /**
     * Tag used by every Log call in this file, including those inside MainHandler.
     */
    private static final String TAG = "MyGLocations";

    /**
     * Null from onCreate until onMapReady stores it; applyMapTheme, the satellite and zoom buttons
     * and message 123 check for null before use.
     */
    public com.google.android.gms.maps.GoogleMap map;
    /**
     * Dark style loaded once in onCreate; if the raw resource is missing it stays null, and
     * applyMapTheme then leaves the current style in place instead of applying the dark one.
     */
    public MapStyleOptions mapStyle;
    /**
     * Draws the polyline, arrows, stop markers and distance markers; created in init or by
     * refreshRoute, and drawRoute, startRouteAnimation and animateStep use it without a null
     * check.
     */
    public RouteOverlay routeOverlay = null;
    /**
     * The one marker that shows where the selected photo was taken; moveToPhoto creates it on
     * first use and moves it afterwards, so at most one photo marker is on the map.
     */
    public com.google.android.gms.maps.model.Marker currentMarker = null;
    public com.google.android.gms.maps.model.Marker replayAnimator;
    public ProgressBar progressBar;
    public View progressContainer;

    public TextView altitudeView;
    public TextView routeNameView;
    public TextView routeDescView;
    /**
     * Altitude summary text built in drawRoute; miSpeedChart also passes it to the chart screen.
     */
    public String altitudeInfo;

    public MyRouteBean routeBean;
    /**
     * Accuracy limit handed as a float to loadTrackLocations and getDistanceAndMaxSpeed, so it
     * decides which stored locations count as part of the track.
     */
    public int maxAccuracy;
    /**
     * Route duration in the same units as the route times; updateRouteInfo shows a placeholder
     * below 1000, and the edit result only changes name, description, type, colour and width while
     * it is below 3000.
     */
    public long duration;
    public float maxSpeed;
    /**
     * Two slots: start time in index 0 and end time in index 1. Every database query in this file
     * that selects track data, markers or photos uses this window, so it must be updated before
     * redrawing.
     */
    public long[] routeTimes;
    /**
     * Database id of the route; -1 makes onCreate finish the activity.
     */
    public long routeId;

    /**
     * Moment recording started; it forms the timestamp part of the video name and is stored as
     * DATE_TAKEN when the video is published on Android Q and later.
     */
    public long recordStartTime;
    /**
     * Set by the export result from the route list screen and read only when the document picker
     * returns, so it has to keep its value across that second round trip.
     */
    public String exportType;
    /**
     * Name of the video file in the external cache dir; message 122 looks the file up by this same
     * name, so it must not change between starting and publishing a recording.
     */
    public String recordFileName;
    public String routeName;
    public String routeDesc;
    public long currentTakeTime;

    /**
     * Counts zoom-button taps; an odd count zooms to level 8 and an even count back to zoomScale.
     */
    public int zoomCount = 0;
    /**
     * Zoom level the zoom button returns to; message 123 overwrites it with the camera zoom one
     * second after each draw.
     */
    public float zoomScale = 15.0F;
    public int screenHeight;
    public int screenWidth;
    public int pagerWidth;
    public int pagerHeight;
    public float density;
    public int photoThumbWidth;
    public int photoThumbHeight;
    public int photoPadding;
    public TextView photoIndexView;
    public TextView photoTimeView;
    public int photoIndex;
    public ArrayList<PhotoBean> photos;
    public PhotoBean currentPhoto;
    /**
     * Icon for the photo marker, decoded once in onCreate.
     */
    public Bitmap photoMarkerBitmap;
    public RelativeLayout photoLayout;
    public ImageView compassView;
    public LinearLayout routeInfoLayout;
    /**
     * Position of the next location to add during replay; animateStep advances it up to
     * locationCount.
     */
    public int animIndex;
    public float zoomDelta = 0.0F;
    public double currentLat;
    public double currentLng;
    /**
     * Camera target captured by message 123; the zoom button centres on it and falls back to the
     * live camera target while it is still null.
     */
    public LatLng mapCenter;
    /**
     * One-shot flag: when set, the next onResume clears it and skips refreshPhotoAdapters, so the
     * photo adapters and photoIndex survive a configuration change or an edit result.
     */
    public boolean skipRefresh;
    /**
     * Track points of the current window, loaded in drawRoute; replay, the eraser and the replay
     * button read this list.
     */
    public ArrayList<LocationBean> locations;
    /**
     * Number of locations replay walks through; set in startRouteAnimation.
     */
    public int locationCount;
    public LocationBean currentLocation;
    /**
     * Five coloured marker icons in the order red, green, blue, orange, cyan; drawMarkers picks
     * one by colour modulo the array length.
     */
    public Bitmap[] markerBitmaps;
    public ViewPager photoPager;
    public Intent chartIntent;
    public GridView photoGrid;
    public Intent recordIntent;
    public boolean recording;
    public Intent routeListIntent;
    /**
     * Main-thread handler for all delayed and repeated steps in this activity; see MainHandler for
     * the message codes.
     */
    public MainHandler handler;
    public DecimalFormat integerFormat;
    public DecimalFormat oneDecimalFormat;
    public ContentResolver resolver;
    /**
     * Points to this activity, as does host; both are used interchangeably as the Context.
     */
    public MyRouteDetailActivity context;
    public String distanceUnit;
    public HorizontalScrollView smallPhotoScroll;
    /**
     * Size of the photo list from the last loadPhotos; onCreate writes it to the route row with
     * setRoutePhotos.
     */
    public int photoCount;
    /**
     * Parallel to photos: entry i is true when routeDb.isPhotoShared reports that photo's path;
     * the share checkbox flips entries in memory.
     */
    public boolean[] photoSelected;
    public int photoCellWidth;
    public RouteDatabase routeDb;
    /**
     * Set whenever the route is drawn or refreshed; the home button returns result 20 when it is
     * set. Because init calls drawRoute, it becomes true once the map has loaded.
     */
    public boolean routeChanged;
    public ImageButton replayButton;
    public MyRouteDetailActivity host;
    public long photoTakeTime;
    public LayoutInflater inflater;
    /**
     * Line colour of the route; 0 means the PREF_ROUTE_LINE_COLOR preference, or
     * AppUtils.defaultRouteColor, is used instead. routeWidth follows the same rule with 18 as the
     * final default.
     */
    public int routeColor;
    public int routeWidth;
    public FirebaseAnalytics analytics;
    public float distance;
    public float averageSpeed;
    /**
     * Whether the description, the details table and the altitude line are shown; toggled by
     * tapping the route info area.
     */
    public boolean detailsVisible = true;
    /////////////////////////////////////////////////////////

    public androidx.activity.result.ActivityResultLauncher<android.content.Intent> pickLauncher;
    /**
     * Launches LongPressRouteListActivity with an action type of edit, delete, adjust or export
     * put into routeListIntent just before launch.
     */
    public androidx.activity.result.ActivityResultLauncher<android.content.Intent> editLauncher;
    /**
     * Launches the system create-document picker built in createExportDocument.
     */
    public androidx.activity.result.ActivityResultLauncher<android.content.Intent> createDocumentLauncher;

    /**
     * Held in a field so onDestroy can remove the same instance from the pager.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Startup order matters: the layout is set before any findViewById, the launchers are
        // registered here, and the route is read before anything that uses routeBean or
        // routeTimes.
        super.onCreate(savedInstanceState);
        Log.d(TAG, "MRDA: onCreate---");
        try {
            // Looks up the Maps fragment class by name; if it cannot be loaded, an error is
            // logged, a message is shown and finish is requested.
            Class.forName(
                    "com.google.android.gms.maps.SupportMapFragment");
            Log.d(TAG, "Main:Class MapFragment installed---");
        } catch (Exception e) {
            Log.e(TAG, "No Google Map! program will exit.");
            showMessage("Please install Google Map first---");
            finish();
        }
        setContentView(R.layout.activity_myroute_detail);

        // From Lollipop on, the status bar draws its own background in the statusbar_background
        // colour instead of being translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(getResources().getColor(R.color.statusbar_background));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        try {
            mapStyle = MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_dark);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Can't find map style. Error: ", e);
        }

        context = this;
        host = this;
        Resources resources = getResources();
        resolver = getContentResolver();
        inflater = getLayoutInflater();
        analytics = FirebaseAnalytics.getInstance(this);
        handler = new MainHandler(getMainLooper(), this);

        // Activity result launchers must be registered before the activity reaches STARTED, which
        // is why all of them are registered here in onCreate.
        pickLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new app.route.ui.ActivityResultHandler());

        editLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new ResultCallbackHandler(3, this));

        registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new RefreshResultHandler(3, this));

        createDocumentLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler2(this, 1));

        // Back presses go to RouteBackPressCallback, which is tied to this activity's lifecycle
        // through the dispatcher.
        RouteBackPressCallback callback = new RouteBackPressCallback(this);
        getOnBackPressedDispatcher().addCallback(this, callback);

        routeDb = MyApp.database;

        // When the user swipes to a photo, the page index becomes photoIndex, the index and time
        // labels are refreshed and the photo marker and camera move to where that photo was taken.
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageSelected(int i) {
                photoIndex = i;
                updatePhotoInfo();
                moveToPhoto();
            }

            @Override
            public final void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public final void onPageScrollStateChanged(int i) {
            }
        };

        smallPhotoScroll = findViewById(R.id.hsvSmallPhoto);
        routeInfoLayout = findViewById(R.id.llRouteInfo);
        photoLayout = findViewById(R.id.rlPhotos);
        // The full-size photo pager starts hidden; btnSwitch hides it again and brings back the
        // route info and thumbnail strip.
        photoLayout.setVisibility(View.GONE);
        photoIndexView = findViewById(R.id.tvPhotoIndex);
        photoTimeView = findViewById(R.id.tvPhotoTime);
        photoPager = findViewById(R.id.vpPhoto);
        photoPager.addOnPageChangeListener(pageChangeListener);

        photoGrid = findViewById(R.id.gvPhoto);

        altitudeView = findViewById(R.id.tvRouteAltitude);
        altitudeView.setVisibility(View.GONE);
        routeNameView = findViewById(R.id.tvRouteName);
        routeDescView = findViewById(R.id.tvRouteDesc);
        compassView = findViewById(R.id.ivCompass);
        replayButton = findViewById(R.id.btnReplay);

        // Starts with the normal button bar shown and the eraser overlay and its buttons hidden.
        setRubberMode(false);

        findViewById(R.id.ivAcceptRubber).setOnClickListener(this);
        findViewById(R.id.ivCancelRubber).setOnClickListener(this);
        routeInfoLayout.setOnClickListener(this);

        replayButton.setOnClickListener(this);
        findViewById(R.id.ibSatellite).setOnClickListener(this);
        findViewById(R.id.ibZoom).setOnClickListener(this);
        findViewById(R.id.btnSwitch).setOnClickListener(this);
        ((CheckBox) findViewById(R.id.cbxShare)).setOnCheckedChangeListener(this);
        progressBar = findViewById(R.id.progressBar);
        progressContainer = findViewById(R.id.flProgress);

        // Without a current route, or with id -1, the activity finishes and returns at once, so
        // the code after this point can rely on routeBean being set.
        routeBean = MyApp.currentRoute;
        if (routeBean == null || routeBean.getLid() == -1) {
            finish();
            return;
        }else{
            routeId = routeBean.getLid();
            if (routeId == -1) {
                finish();
                return;
            }
        }

        // Marker icon order here fixes the colour mapping in drawMarkers: index 0 red, 1 green, 2
        // blue, 3 orange, 4 cyan.
        markerBitmaps = new Bitmap[]{BitmapFactory.decodeResource(resources, R.drawable.red_marker_86),
                BitmapFactory.decodeResource(resources, R.drawable.green_marker_86),
                BitmapFactory.decodeResource(resources, R.drawable.blue_marker_86),
                BitmapFactory.decodeResource(resources, R.drawable.orange_marker_86),
                BitmapFactory.decodeResource(resources, R.drawable.cyan_marker_86)};
        photoMarkerBitmap = BitmapFactory.decodeResource(resources, R.drawable.red_marker_96);

        // "##0" prints whole numbers, so formatMeters turns 123.6 into "124m"; "##0.0" keeps one
        // decimal for the speed line, so 10.26 shows as "10.3".
        integerFormat = new DecimalFormat("##0");
        oneDecimalFormat = new DecimalFormat("##0.0");
        new DecimalFormat("##0.00000");

        // Unit code read from preferences with "1" as default; updateRouteInfo treats "2" as miles
        // per hour, "3" as knots and anything else as km/h.
        distanceUnit = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getString("PREF_DISTANCE_UNIT", "1");
        // Allocated before loadRouteInfo, which fills both slots from the bean.
        routeTimes = new long[2];
        // Must run before the intents below are built, because they copy routeName, routeDesc and
        // averageSpeed, which loadRouteInfo sets.
        loadRouteInfo();
        recordIntent = new Intent(context, ScreenRecordService.class);
        // Built once and reused by edit, delete, adjust and export; each menu item overwrites the
        // action_type extra before launching it.
        routeListIntent = new Intent(context, LongPressRouteListActivity.class);
        routeListIntent.putExtra("com.privilia.android.myglocations.intentExtraName_action", "ACTION_LONGPRESS_ROUTELIST");
        routeListIntent.putExtra("com.privilia.android.myglocations.routeName", routeName);
        routeListIntent.putExtra("com.privilia.android.myglocations.routeDesc", routeDesc);
        routeListIntent.putExtra("com.privilia.android.myglocations.routeType", routeBean.getRouteType());
        chartIntent = new Intent(context, SpeedAltitudeChartActivity.class);
        // The chart screen receives the time window, route name and average speed as they stand at
        // this point; miSpeedChart later replaces the routeName extra with the altitude text.
        chartIntent.putExtra("com.privilia.android.myglocations.routeTime", routeTimes);
        chartIntent.putExtra("com.privilia.android.myglocations.routeName", routeName);
        chartIntent.putExtra("com.privilia.android.myglocations.avgSpeed", averageSpeed);
        skipRefresh = false;
        routeChanged = false;
        routeColor = routeBean.getColor();
        routeWidth = routeBean.getWidth();
        maxAccuracy = routeBean.getMaxAccuray();

        // Screen metrics drive the photo sizes. For example, a 1080 x 2340 screen at density 3
        // gives a pager of 1080 x 2118 (2340 minus 150 minus 72) and thumbnails of 240 x 240 with
        // 36 px padding.
        DisplayMetrics dm = new DisplayMetrics();
        host.getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        pagerWidth = screenWidth;
        pagerHeight = screenHeight - (int) (50 * density) - (int) (24 * density);
        photoThumbWidth = screenWidth * 2 / 9;
        photoThumbHeight = photoThumbWidth;
        photoPadding = (int) (12 * density);
        Log.d(TAG, "MRDA: screenwidth=" + screenWidth + ", photowidth=" + photoThumbWidth);

        // Loads photos in the route window and stores the resulting count on the route row before
        // deciding whether to show the thumbnail strip.
        loadPhotos(routeTimes[0], routeTimes[1]);
        routeDb.setRoutePhotos(photoCount, routeId);
        // The strip is hidden when MyApp.isEnabled is false or when there are no photos.
        if (!MyApp.isEnabled || photos == null || photoCount <= 0) {
            smallPhotoScroll.setVisibility(View.GONE);
        } else {
            smallPhotoScroll.setVisibility(View.VISIBLE);
            // Builds one row of thumbnails: each cell is the thumbnail plus 6 dp spacing, and the
            // grid is as wide as all cells together. For example, 240 + 18 = 258 px per cell with
            // 5 photos gives 1290 px, wider than a 1080 px screen, so the HorizontalScrollView
            // scrolls.
            int gridVerticalSpacing = (int) (6 * density);
            photoCellWidth = photoThumbWidth + gridVerticalSpacing;
            int width = photoCellWidth * photoCount;
            int height = photoThumbHeight + photoPadding;
            // With four photos or fewer, the strip wraps its content and is centred instead of
            // filling the width.
            if (photoCount <= 4) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
                findViewById(R.id.llSmallPhoto).setLayoutParams(params);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            photoGrid.setLayoutParams(params);
            photoGrid.setColumnWidth(photoThumbWidth);
            photoGrid.setHorizontalSpacing(gridVerticalSpacing);
            photoGrid.setStretchMode(GridView.NO_STRETCH);
            photoGrid.setNumColumns(photoCount);
            photoGrid.setSelector(new ColorDrawable(Color.GRAY));
            photoGrid.setOnItemClickListener(new RouteDetailPhotoClickListener(this));
            smallPhotoScroll.setOnTouchListener(new PhotoScrollTouchListener2(this));
            // Picasso fetch loads the first photo at pager size into its cache without a target,
            // so the first pager page can show it sooner.
            RequestCreator request = Picasso.get().load(new File(photos.get(0).getPath()));
            request.resize(pagerWidth, pagerHeight);
            request.centerInside();
            request.fetch();
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    ///////////////////Lifecycle Methods//////////////////////////////////////

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "MRDA: onDestroy---");
        // Detaches the page listener registered in onCreate.
        photoPager.removeOnPageChangeListener(pageChangeListener);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Logs an analytics event on every resume, whether or not the refresh below is skipped.
        logEvent("resume_view_my_track");
        Log.d(TAG, "MRDA: onResume---");

        // Re-read on every resume so a unit changed in settings is applied the next time
        // updateRouteInfo runs.
        distanceUnit = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getString("PREF_DISTANCE_UNIT", "1");

        // Consumes the one-shot flag set by onConfigurationChanged or by an edit result, leaving
        // the current adapters and photoIndex in place.
        if (skipRefresh) {
            skipRefresh = false;
            return;
        }

        // Otherwise the pager and thumbnail adapters are rebuilt from the current photo list,
        // which also resets photoIndex to -1.
        refreshPhotoAdapters();
    }

    @Override
    public final void onPause() {
        Log.d(TAG, "MRDA:onPause---");
        super.onPause();
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        Log.d(TAG, "MRDA: :onConfigurationChanged---");
        super.onConfigurationChanged(configuration);
        // Marks the next onResume to skip the adapter rebuild, and reapplies the map theme because
        // the night-mode part of the configuration may have changed.
        skipRefresh = true;
        applyMapTheme();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Handles three request codes: 12 starts replay with optional screen recording, 132
        // carries results from the route list screen, and 136 carries the document chosen for a
        // local export.
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d(TAG, "MRDA:onActivityResult---");

        switch (requestCode) {

            case 12:
                // Only when the screen-capture request was accepted are the returned data and
                // screen size put into recordIntent and ScreenRecordService started; replay below
                // starts in either case.
                if (resultCode == RESULT_OK) {
                    recordIntent.putExtra("code", resultCode);
                    recordIntent.putExtra("data", intent);
                    recordIntent.putExtra("audio", false);
                    recordIntent.putExtra("width", screenWidth);
                    recordIntent.putExtra("height", screenHeight);
                    recordIntent.putExtra("density", density);
                    recordIntent.putExtra("quality", true);
                    // The name is the PREF_ROUTE_NAME preference, or "myglocations" when that is
                    // empty, followed by the 14-digit yyyyMMddHHmmss stamp of recordStartTime.
                    SimpleDateFormat temp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                    recordStartTime = System.currentTimeMillis();
                    String str = temp.format(new Date(recordStartTime));
                    str = str.replace(" ", "");
                    recordFileName = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getString("PREF_ROUTE_NAME", "");
                    if ("".equals(recordFileName)) {
                        recordFileName = "myglocations";
                    }
                    recordFileName += str;
                    recordIntent.putExtra("fname", recordFileName);
                    //start recording
                    Log.d(TAG, "AVA:start video Recording...");
                    // Setting recording makes onReplayEnd schedule message 121, which stops the
                    // service and publishes the video.
                    recording = true;
                    startService(recordIntent);
                }
                startRouteAnimation();
                break;

            case 132:
                // The bundle stays null when no intent came back; the result branches below read
                // from it directly.
                Bundle b = null;
                if (intent != null ) {
                    b = intent.getExtras();
                }
                // The onResume that follows this result must not rebuild the photo adapters.
                skipRefresh = true;
                switch (resultCode) {
                    case 9: {
                        // Marker settings result. The duration value arrives as an index into
                        // arrow_display_frequency2_arrays and is replaced by the array entry; an
                        // index outside the array falls back to entry 0, so an index equal to the
                        // array length yields durations[0].
                        int duration = b.getInt("com.privilia.android.myglocations.markDuration");
                        int distance = b.getInt("com.privilia.android.myglocations.markDistance");
                        int stop = b.getInt("com.privilia.android.myglocations.markStop");
                        boolean isDefault = b.getBoolean("com.privilia.android.myglocations.setAsDefault");
                        int[] durations = getResources().getIntArray(R.array.arrow_display_frequency2_arrays);
                        duration = durations[(duration >= 0 && duration < durations.length) ? duration : 0];
                        // With the default box checked, the three marker settings are also saved
                        // as preferences for new routes.
                        if (isDefault) {
                            AppUtils.putIntPref(stop, this, "PREF_ROUTE_MARKER_STOP");
                            AppUtils.putIntPref(distance, this, "PREF_ROUTE_MARKER_DISTANCE");
                            AppUtils.putIntPref(duration, this, "PREF_ROUTE_MARKER_DURATION");
                        }
                        // Stored in the database and mirrored into the bean before refreshRoute,
                        // because drawRoute reads the marker settings from routeBean.
                        routeDb.setRouteMarkStats(routeId, duration, distance, stop);
                        routeBean.setMarkDuration(duration);
                        routeBean.setMarkDistance(distance);
                        routeBean.setMarkStop(stop);
                        refreshRoute(true);
                        break;
                    }
                    case 8: {
                        // Export result. PHONE asks the user for a target document and the actual
                        // write happens when request 136 returns; GOOGLEDRIVE only logs an
                        // analytics event per known type, and an unknown type leaves the case
                        // early.
                        exportType = b.getString("com.privilia.android.myglocations.exportType");
                        String exportTo = intent.getExtras().getString("com.privilia.android.myglocations.exportTo");
                        Log.d(TAG, "export type:" + exportType);
                        if (exportTo.equals("PHONE")) {
                            String fileName = buildExportFileName(exportType);
                            createExportDocument(fileName);
                        } else if (exportTo.equals("GOOGLEDRIVE")) {
                            if ("GPX".equals(exportType)) {
                                logEvent("ExportGpxToDrive");
                            } else if ("KML".equals(exportType)) {
                                logEvent("ExportKmlToDrive");
                            } else if ("KMZ".equals(exportType)) {
                                logEvent("ExportKmzToDrive");
                            } else if ("CSV".equals(exportType)) {
                                logEvent("ExportCsvToDrive");
                            } else {
                                break;
                            }
                        }
                        break;
                    }
                    case 4: {
                        // Edit result. routeColor, routeWidth and maxAccuracy are written to the
                        // fields here, before the empty-name check, so they keep the new values
                        // even when the rename is refused below.
                        String routeName = b.getString("com.privilia.android.myglocations.routeName");
                        String routeDesc = b.getString("com.privilia.android.myglocations.routeDesc");
                        int routeType = b.getInt("com.privilia.android.myglocations.routeType");
                        long startTime = b.getLong("com.privilia.android.myglocations.routeStart");
                        long endTime = b.getLong("com.privilia.android.myglocations.routeEnd");
                        routeColor = b.getInt("com.privilia.android.myglocations.routeColor");
                        routeWidth = b.getInt("com.privilia.android.myglocations.routeWidth");
                        maxAccuracy = b.getInt("com.privilia.android.myglocations.routeAccuracy");
                        boolean isDefault2 = b.getBoolean("com.privilia.android.myglocations.setAsDefault");
                        if (isDefault2) {
                            AppUtils.putIntPref(routeType, this, "PREF_ROUTE_TYPE");
                            AppUtils.putIntPref(routeColor, this, "PREF_ROUTE_LINE_COLOR");
                            AppUtils.putIntPref(routeWidth, this, "PREF_ROUTE_LINE_WIDTH");
                        }
                        // An empty name is refused with a message and nothing is written to the
                        // database or bean.
                        if ("".equals(routeName)) {
                            showMessageRes(R.string.hint_routename_cannot_empty);
                            Log.d(TAG, "route name is empty, cannot rename.");
                            break;
                        }
                        // For a route shorter than 3000 only name, description, type, colour and
                        // width are updated; the times and statistics stay as they were.
                        if (this.duration < 3000) {
                            routeDb.updateRouteInfo(routeType, routeColor, routeWidth, routeId, routeName, routeDesc);
                            showMessage("Only route name and desc can be edited to such route.");
                            routeBean.setRouteName(routeName);
                            routeBean.setRouteDesc(routeDesc);
                            routeBean.setRouteType(routeType);
                            routeBean.setColor(routeColor);
                            routeBean.setWidth(routeWidth);
                            loadRouteInfo();
                        } else {
                            // Otherwise the statistics are recomputed for the new start and end:
                            // the photo count from the media store, and distance and maximum speed
                            // from the database using the new accuracy limit.
                            int photoNumber = AppUtils.countPhotosInRange(resolver, startTime, endTime);
                            float[] values = routeDb.getDistanceAndMaxSpeed(startTime, endTime, (float)maxAccuracy);
                            this.distance = values[0];
                            maxSpeed = values[1];
                            long routeDuration = endTime - startTime;
                            // With distance in metres and times in milliseconds this gives km/h:
                            // 5000 m over 1,800,000 ms is 5000 * 3600 / 1,800,000 = 10. If start
                            // equals end, the float division yields Infinity or NaN instead of
                            // throwing.
                            averageSpeed = this.distance * 3600.0F / routeDuration;
                            routeBean.setStartTime(startTime);
                            routeBean.setEndTime(endTime);
                            routeBean.setDuration(routeDuration);
                            routeBean.setPhotos(photoNumber);
                            routeBean.setDistance(this.distance);
                            routeBean.setMaxSpeed(maxSpeed);
                            routeBean.setAverageSpeed(averageSpeed);
                            routeBean.setRouteName(routeName);
                            routeBean.setRouteDesc(routeDesc);
                            routeBean.setRouteType(routeType);
                            routeBean.setColor(routeColor);
                            routeBean.setWidth(routeWidth);
                            routeBean.setMaxAccuray(maxAccuracy);
                            // Persists every edited and recomputed value in one update, after the
                            // bean has been given the same values.
                            routeDb.updateRoute(routeId, routeName, routeDesc, routeType, startTime, endTime, photoNumber, this.distance, maxSpeed, averageSpeed, routeColor, routeWidth, maxAccuracy);
                            // routeTimes must hold the new window before refreshRoute, because
                            // drawRoute and the marker queries read it.
                            routeTimes[0] = startTime;
                            routeTimes[1] = endTime;
                            refreshRoute(true);
                            loadRouteInfo();

                            // Photos are reloaded and the grid resized only when the recomputed
                            // count differs from the current list size; the sizing matches
                            // onCreate.
                            if (photos != null && photoNumber != photos.size()) {
                                loadPhotos(startTime, endTime);

                                int gridVerticalSpacing = (int) (6 * density);
                                photoCellWidth = photoThumbWidth + gridVerticalSpacing;
                                int width = photoCellWidth * photoNumber;
                                int height = photoThumbHeight + photoPadding;
                                if (photoNumber <= 4) {
                                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
                                    findViewById(R.id.llSmallPhoto).setLayoutParams(params);
                                }
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                                photoGrid.setLayoutParams(params);
                                photoGrid.setColumnWidth(photoThumbWidth);
                                photoGrid.setHorizontalSpacing(gridVerticalSpacing);
                                photoGrid.setStretchMode(GridView.NO_STRETCH);
                                photoGrid.setNumColumns(photoNumber);
                                photoGrid.setSelector(new ColorDrawable(Color.GRAY));
                                refreshPhotoAdapters();
                            }
                        }
                        break;
                    }
                    case 3: {
                        // Delete result: removes the route row and the markers inside its time
                        // window, shows a hint only when a row was removed, and finishes with
                        // result 20.
                        int count = routeDb.deleteRoute(routeId);
                        int markerCount = routeDb.deleteMarkers(routeTimes[0], routeTimes[1]);
                        if (count > 0) {
                            String hint = getString(R.string.hint_route_deleted, routeName);
                            showMessage(hint);
                            Log.d(TAG, "route(" + routeName + ") is deleted,  " + markerCount + " markers deleted.");
                        }
                        setResult(20);
                        finish();
                        break;
                    }
                }
                break;
            case 136:
                // The created document's URI is handed to the exporter chosen by exportType, which
                // was stored by the earlier export result.
                if (resultCode == RESULT_OK) {
                    Uri uri  = null;
                    if (intent != null) {
                        uri = intent.getData();
                        String fileName = FileNameUtil.getFileName(context, uri);
                        Log.d(TAG, "export uri:" + uri.toString());

                        if ("GPX".equals(exportType)) {
                            logEvent("ExportGpxToLocal");
                            GpxExporter.exportToUri(MyRouteDetailActivity.this, routeDb, uri, fileName);// export to file
                        } else if ("KML".equals(exportType)) {
                            logEvent("ExportKmlToLocal");
                            // KML and CSV are written in this call and closed right away; KMZ is
                            // handed to its own write task.
                            KmlWriter2 kmlWriter = new KmlWriter2(MyRouteDetailActivity.this, routeDb, uri, fileName);
                            kmlWriter.writeDocument();
                            kmlWriter.close();
                        } else if ("KMZ".equals(exportType)) {
                            logEvent("ExportKmzToLocal");
                            new KmzWriter(host, routeDb, uri).startWriteTask();
                        } else if ("CSV".equals(exportType)) {
                            logEvent("ExportCsvToLocal");
                            CsvExporter csvExporter = new CsvExporter(MyRouteDetailActivity.this, routeDb, uri, fileName);
                            csvExporter.export();
                            csvExporter.close();
                        }
                    }
                }
        }

    }

    /**
     * Sends a Firebase Analytics event with no parameters.
     */
    public final void logEvent(String event) {
        analytics.logEvent(event, null);
    }

    @Override
    public final void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        Log.d(TAG, "Map loaded----");
        map = googleMap;
        init();
    }

    /**
     * Turns off the built-in zoom buttons, compass and map toolbar, and opens the camera at a
     * fixed point at zoom 3 until the route is drawn.
     */
    private void init() {
        com.google.android.gms.maps.UiSettings settings = map.getUiSettings();
        settings.setZoomControlsEnabled(false);
        settings.setCompassEnabled(false);
        settings.setMapToolbarEnabled(false);
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(36.066, 109.731), 3.0F));

        // Marker taps, long presses and plain taps on the map are handled by separate listener
        // objects; the marker and plain-tap ones receive this activity.
        map.setOnMarkerClickListener(new ActivityCallbackListener(this));
        map.setOnMapLongClickListener(new MarkerClickHandler());
        map.setOnMapClickListener(new RouteDetailCallback(this));

        // The theme is applied before drawing so the route appears on the right map style.
        applyMapTheme();
        if (routeTimes != null) {
            Log.d(TAG, "init route----");
            // A colour or width of 0 on the route falls back to the saved preference, and then to
            // AppUtils.defaultRouteColor or 18.
            routeOverlay = new RouteOverlay(host, map,
                    routeColor == 0 ? androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getInt("PREF_ROUTE_LINE_COLOR", AppUtils.defaultRouteColor) : routeColor,
                    routeWidth == 0 ? androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getInt("PREF_ROUTE_LINE_WIDTH", 18) : routeWidth,
                    density);
            drawRoute(true);
            drawMarkers();
        }
    }

    /**
     * Loads the track for the current window with the accuracy limit and rebuilds the overlay:
     * polyline, arrows, stop markers, distance markers, the altitude line and the statistics text.
     */
    public final void drawRoute(boolean isFirstTimeDraw) {
        locations = routeDb.loadTrackLocations(routeTimes[0], routeTimes[1], (float) maxAccuracy);

        routeOverlay.setLocations(locations);

        // Stop markers are drawn only when markStop equals 1, and distance markers only when
        // markDistance equals 1; any other value clears them.
        boolean drawMarker = (routeBean.getMarkStop() == 1);
        boolean drawDistanceMarker = (routeBean.getMarkDistance() == 1);
        int markDuration = routeBean.getMarkDuration();

        // A null points list counts as -1, so both a missing and an empty list show the no-points
        // message and skip the polyline.
        int points = routeOverlay.points == null? -1:routeOverlay.points.size();
        if (points < 1) {
            showMessageRes(R.string.message_no_points);
        } else {
            routeOverlay.buildPolyline(isFirstTimeDraw);
        }
        // One second after drawing, message 123 records the camera zoom and centre that the zoom
        // button later returns to.
        handler.sendEmptyMessageDelayed(123, 1000);

        // The arrow interval comes from the route's mark duration, which the marker settings
        // result can change.
        routeOverlay.setArrowInterval(markDuration);

        if (drawMarker) {
            routeOverlay.setStopBeans(routeDb.loadStopMarkers(60, routeTimes[0], routeTimes[1]));
            routeOverlay.addStopMarkers();
        } else {
            routeOverlay.clearStopMarkers();
        }

        if (drawDistanceMarker) {
            long startValue = routeTimes[0];
            long endValue = routeTimes[1];
            routeOverlay.setKmBeans(routeDb.buildSpeedMarkers(startValue, endValue));
            routeOverlay.addKmMarkers();
        } else {
            routeOverlay.clearKmMarkers();
        }

        // -999 in MyApp.lastAltitude marks a route with no altitude data, and then the altitude line
        // is hidden.
        if (MyApp.lastAltitude == -999.0F) {
            altitudeView.setVisibility(View.GONE);
        } else {
            // min, max, ascent and descent are read from MyApp fields and formatted as whole
            // metres; the line is shown only while details are visible.
            altitudeInfo = getString(R.string.track_altitutde_info, formatMeters(MyApp.minAltitude),
                formatMeters(MyApp.maxAltitude), formatMeters(MyApp.totalAscent),
                formatMeters(MyApp.totalDescent));
            altitudeView.setText(altitudeInfo);
            altitudeView.setVisibility(detailsVisible ? View.VISIBLE : View.GONE);
        }

        updateRouteInfo();

        // Any draw marks the route as changed for the result returned by the home button.
        routeChanged = true;
    }

    public final void updateRouteInfo() {
        // formatTimestampPrefix(19, ...) must return at least 19 characters with the date in the
        // first ten and the time in positions 11 to 18; shorter text would make substring throw.
        long startTime = routeTimes[0];
        String startTimeStr = AppUtils.formatTimestampPrefix(19, startTime);
        TextView tv = (TextView) findViewById(R.id.tvBeginDate);
        tv.setText(startTimeStr.substring(0, 10));
        tv = (TextView) findViewById(R.id.tvBeginTime);
        tv.setText(startTimeStr.substring(11, 19));
        ((TextView) findViewById(R.id.tvDuration)).setText(AppUtils.formatDuration(duration));
        ((TextView) findViewById(R.id.tvDistance)).setText(AppUtils.formatDistanceShort(distance));

        TextView tv2 = (TextView) findViewById(R.id.tvAvgMaxSpeed);
        // Under 1000 of duration the speed line shows a placeholder. Otherwise km/h is converted:
        // 10 km/h is shown as 6.2 mph with unit "2" and as 5.4 kt with unit "3".
        if (duration < 1000) {
            tv2.setText(R.string.yiheng);
        } else if ("2".equals(distanceUnit)) {
            tv2.setText(oneDecimalFormat.format(averageSpeed * 0.621371f)
                + "/" + oneDecimalFormat.format(maxSpeed * 0.621371f) + "mph");
        } else if ("3".equals(distanceUnit)) {
            tv2.setText(oneDecimalFormat.format(averageSpeed * 0.5399568f)
                + "/" + oneDecimalFormat.format(maxSpeed * 0.5399568f) + "kt");
        } else {
            tv2.setText(oneDecimalFormat.format(averageSpeed)
                + "/" + oneDecimalFormat.format(maxSpeed) + "km/h");
        }
    }

    /**
     * Copies the bean's times, name, description and statistics into fields and refreshes the
     * header views; call it after changing the bean.
     */
    public final void loadRouteInfo() {

        routeTimes[0] = routeBean.getStartTime();
        routeTimes[1] = routeBean.getEndTime();
        routeName = routeBean.getRouteName();
        routeDesc = routeBean.getRouteDesc();
        averageSpeed = routeBean.getAverageSpeed();
        maxSpeed = routeBean.getMaxSpeed();
        distance = routeBean.getDistance();
        duration = routeBean.getDuration();
        updateRouteInfo();

        // A blank or whitespace-only name hides the name view; the description is hidden the same
        // way and additionally respects detailsVisible.
        if (routeName == null || "".equals(routeName.trim())) {
            routeNameView.setVisibility(View.GONE);
        } else {
            routeNameView.setText(routeName);
            routeNameView.setVisibility(View.VISIBLE);
        }
        if (routeDesc == null || "".equals(routeDesc.trim())) {
            routeDescView.setVisibility(View.GONE);
        } else {
            routeDescView.setText(routeDesc);
            routeDescView.setVisibility(detailsVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Clears the existing overlay and reapplies colour and width with the same 0-means-preference
     * rule, or creates the overlay if there is none yet, then redraws.
     */
    public final void refreshRoute(boolean isFirstTimeDraw) {
        routeChanged = true;
        if (routeOverlay != null) {
            routeOverlay.clear();
            routeOverlay.setLineColor(routeColor == 0 ? androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getInt("PREF_ROUTE_LINE_COLOR", AppUtils.defaultRouteColor) : routeColor);
            routeOverlay.setLineWidth(routeWidth == 0 ? androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getInt("PREF_ROUTE_LINE_WIDTH", 18) : routeWidth);
        } else {
            routeOverlay = new RouteOverlay(host, map,
                    routeColor == 0 ? androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getInt("PREF_ROUTE_LINE_COLOR", AppUtils.defaultRouteColor) : routeColor,
                    routeWidth == 0 ? androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getInt("PREF_ROUTE_LINE_WIDTH", 18) : routeWidth,
                    density);
        }
        drawRoute(isFirstTimeDraw);
    }

    /**
     * Chooses the map style from PREF_MAP_THEME: daylight resets to the default style, dark uses
     * mapStyle, and device follows the system night mode. An unknown option, an undefined night
     * mode or a missing dark style returns without changing the current style.
     */
    public final void applyMapTheme() {
        if (map == null) {
            return;
        }

        String map_theme_option = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getString("PREF_MAP_THEME", "map_theme_device");
        MapStyleOptions style = null;
        switch (map_theme_option) {
            case "map_theme_daylight":// default map style
                break;
            case "map_theme_dark":
                if (mapStyle == null) {
                    return;
                }
                style = mapStyle;
                break;
            case "map_theme_device":// follows the system night mode
                int nightModeFlags = getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
                switch (nightModeFlags) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        Log.d(TAG, "Dark mode---");
                        if (mapStyle == null) {
                            return;
                        }
                        style = mapStyle;
                        break;
                    case Configuration.UI_MODE_NIGHT_NO:
                        Log.d(TAG, "light mode---");
                        break;
                    default:
                        return;
                }
                break;
            default:
                return;
        }

        map.setMapStyle(style);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Leaves the full-size photo view and brings back the route info and thumbnail strip.
            case R.id.btnSwitch:
                photoLayout.setVisibility(View.GONE);
                routeInfoLayout.setVisibility(View.VISIBLE);
                smallPhotoScroll.setVisibility(View.VISIBLE);
                break;
            case R.id.ibSatellite:
                if (map == null) {
                    return;
                }
                // cycles normal -> satellite -> hybrid -> normal
                if (map.getMapType() == 1) {
                    map.setMapType(2);
                } else if (map.getMapType() == 2) {
                    map.setMapType(4);
                } else if (map.getMapType() == 4) {
                    map.setMapType(1);
                }
                break;

            case R.id.ibZoom:
                if (map == null) {
                    return;
                }
                // Toggles between an overview and the saved zoom: tap 1 zooms to 8, tap 2 to
                // zoomScale, tap 3 to 8 again, centred on mapCenter or on the current camera
                // target when none was captured.
                LatLng target = mapCenter;
                if (target == null) {
                    target = map.getCameraPosition().target;
                }
                zoomCount++;
                float zs = (zoomCount % 2 == 0) ? zoomScale : 8.0F;
                map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(target, zs));
                break;
            case R.id.llRouteInfo:
                // Collapsing hides description, details table and altitude line; expanding
                // restores description and details, while the altitude line reappears on the next
                // drawRoute.
                if (detailsVisible) {
                    detailsVisible = false;
                    routeDescView.setVisibility(View.GONE);
                    findViewById(R.id.tlDetails).setVisibility(View.GONE);
                    altitudeView.setVisibility(View.GONE);
                } else {
                    detailsVisible = true;
                    routeDescView.setVisibility(
                        (routeDesc == null || "".equals(routeDesc.trim()))?View.GONE:View.VISIBLE);
                    findViewById(R.id.tlDetails).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btnReplay:
                // Replay opens the animation settings dialog with the number of loaded locations,
                // unless AppUtils.isDeadlinePassed reports true or no locations are loaded.
                if (AppUtils.isDeadlinePassed(context)) {
                    showExpiredHint();
                } else if (locations == null) {
                    showMessage(getString(R.string.message_no_locations));
                } else {
                    int duration = locations.size();

                    RouteActivity playDialog = new RouteActivity(duration);
                    playDialog.show(getSupportFragmentManager(), "animationSettingDialog");
                }
                break;
            case R.id.ivCancelRubber:
                // Leaves eraser mode and re-enables the scroll and zoom gestures that miEraser
                // turned off.
                setRubberMode(false);
                map.getUiSettings().setScrollGesturesEnabled(true);
                map.getUiSettings().setZoomGesturesEnabled(true);
                break;
            case R.id.ivAcceptRubber:
                // Erases the track points under the rubber image, which sits centred over the map.
                // The two corners are converted to map coordinates, the points inside are counted
                // and, if any, the user confirms the deletion with those bounds.
                ImageView ivRubber = (ImageView) findViewById(R.id.ivRubber);
                int width = ivRubber.getWidth(), height = ivRubber.getHeight();
                if (locations != null && locations.size() >= 1) {
                    View mapView = findViewById(R.id.map);
                    width = mapView.getWidth();
                    height = mapView.getHeight();

                    // screen corners of the rubber area, centered on the map
                    Point p1 = new Point();
                    // For a 1080 x 1600 map and a 600 x 600 rubber, p1 is (240, 500) and p2 is
                    // (840, 1100).
                    p1.x = (width - ivRubber.getWidth())/2;
                    p1.y = (height - ivRubber.getHeight())/2;
                    Point p2 = new Point();
                    p2.x = (width + ivRubber.getWidth())/2;
                    p2.y = (height + ivRubber.getHeight())/2;
                    com.google.android.gms.maps.Projection projection = map.getProjection();
                    LatLng leftTopLocation = projection.fromScreenLocation(p1);
                    LatLng rightBottomLocation= projection.fromScreenLocation(p2);
                    // The top-left screen corner has the higher latitude, so min and max sort the
                    // corners into south-west and north-east bounds; this relies on the bearing
                    // being 0, which miEraser sets before entering eraser mode.
                    double swLat = Math.min(leftTopLocation.latitude, rightBottomLocation.latitude);
                    double neLat = Math.max(leftTopLocation.latitude, rightBottomLocation.latitude);
                    double swLng = Math.min(leftTopLocation.longitude, rightBottomLocation.longitude);
                    double neLng = Math.max(leftTopLocation.longitude, rightBottomLocation.longitude);
                    int removeCount = 0;
                    for (LocationBean location : locations) {
                        double lat = location.getLatitude();
                        double lng = location.getLongitude();
                        // The comparisons are strict, so a point exactly on the rectangle's edge
                        // is not counted.
                        if (lat < neLat && lat > swLat
                            && lng > swLng && lng < neLng) {
                            removeCount++;
                        }
                    }

                    if (removeCount == 0) {
                        showMessageRes(R.string.message_no_locations_removed);
                    } else {
                        // Final copies of the bounds are passed to the confirm listener that
                        // performs the deletion.
                        final double swLatF = swLat, neLatF = neLat, swLngF = swLng, neLngF = neLng;
                        new AlertDialog.Builder(context)
                            .setTitle(R.string.mi_eraser)
                            .setMessage(getString(R.string.message_remove_locations, removeCount))
                            .setNegativeButton(R.string.button_cancel,
                                new DialogClickListener(1))
                            .setPositiveButton(R.string.button_ok, new DeleteLocationsConfirmListener(this, swLatF, neLatF, swLngF, neLngF))
                            .create().show();
                    }
                } else {
                    showMessageRes(R.string.message_no_locations_found);
                }
                break;
        }
    }

    /**
     * Eraser mode swaps the normal button bar for the rubber image and its accept and cancel
     * buttons; false restores the normal bar.
     */
    public final void setRubberMode(boolean rubberMode) {
        findViewById(R.id.llButtons).setVisibility(rubberMode? View.GONE:View.VISIBLE);
        findViewById(R.id.ivRubber).setVisibility(rubberMode?View.VISIBLE:View.GONE);
        findViewById(R.id.llRubberButtons).setVisibility(rubberMode?View.VISIBLE:View.GONE);
    }

    /**
     * Static nested handler that holds the activity only through a WeakReference, so delayed
     * messages do not keep a destroyed activity alive; a message that arrives after the activity
     * was collected is only logged.
     */
    public static final class MainHandler extends Handler {
        public final WeakReference<MyRouteDetailActivity> activityRef;
        public MainHandler(Looper looper, MyRouteDetailActivity activity) {
            super(looper);
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public final void handleMessage(Message msg) {
            MyRouteDetailActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // Records the current camera zoom and target for the zoom button.
                    case 123:
                        if (activity.map != null) {
                            activity.zoomScale = activity.map.getCameraPosition().zoom;
                            activity.mapCenter = activity.map.getCameraPosition().target;
                        }

                        break;
                    // Codes 198 and 199 only show a parse-error or network-error message.
                    case 198:
                        activity.showMessageRes(R.string.error_parsing_response);
                        break;
                    case 199:
                        activity.showMessageRes(R.string.hint_network_error);
                        break;
                    case 119:
                        // Print: Instacapture takes a screenshot of the activity and
                        // RouteCaptureListener receives it with a PrintHelper set to scale the
                        // image to the page.
                        androidx.print.PrintHelper printHelper = new androidx.print.PrintHelper(activity.context);
                        printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                        Instacapture.INSTANCE.capture(activity, new RouteCaptureListener(activity, printHelper));
                        break;
                    case 129:
                        // Shows the progress bar as complete and makes its container clickable
                        // through ButtonClickListener.
                        activity.progressBar.setIndeterminate(false);
                        activity.progressBar.setMax(100);
                        activity.progressBar.setProgress(100);
                        activity.progressContainer.setOnClickListener(new ButtonClickListener(3, activity));
                        break;
                    case 120:
                        // Replay step; animateStep posts this code again until all points are
                        // added.
                        activity.animateStep();
                        break;
                    case 121:
                        // Stops the screen recording; when MyApp.isMapReady is false, the video is
                        // published one second later by message 122.
                        Log.d(TAG, "AVA:stop video Recording.");
                        activity.stopService(activity.recordIntent);
                        activity.recording = false;
                        if (MyApp.isMapReady) {
                            activity.showMessage(activity.getString(R.string.message_error_video_recording));
                        } else {
                            // Message 122 publishes the video one second after the service is
                            // stopped. It is skipped when MyApp.isMapReady is set.
                            activity.handler.sendEmptyMessageDelayed(122, 1000);
                        }
                        break;
                    case 122:
                        Log.d(TAG, "AVA:refresh gallery---");
                        // The recorded file is expected in the external cache dir under
                        // recordFileName. Before Android Q a media scanner broadcast makes it
                        // visible in the gallery.
                        File mFile = new File(activity.getExternalCacheDir(), activity.recordFileName);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mFile)));
                            Log.d(TAG, "AVA:refresh gallery finished.");
                        } else {
                            ContentValues contentValues = new ContentValues();
                            ContentResolver resolver = activity.getContentResolver();
                            contentValues.put(MediaStore.MediaColumns.TITLE, activity.recordFileName);
                            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, activity.recordFileName);
                            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mpeg");
                            contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, activity.recordStartTime);
                            // On Android Q and later, the video entry is inserted as pending,
                            // filled by copying the cached file, and then marked not pending. If
                            // the copy fails, the row is deleted.
                            contentValues.put(MediaStore.MediaColumns.IS_PENDING, true);
                            Uri uri2 = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);

                            if (uri2 != null) {
                                try {
                                    // copyFile closes the output stream itself, so the pending row
                                    // is updated only after the copied data has been flushed and
                                    // closed.
                                    if (activity.copyFile(mFile, resolver.openOutputStream(uri2))) {
                                        contentValues.put(MediaStore.MediaColumns.IS_PENDING, false);
                                        resolver.update(uri2, contentValues, null, null);
                                    } else {
                                        resolver.delete(uri2, null, null);
                                        activity.showMessage(activity.getString(R.string.message_error_video_recording));
                                        // This break leaves the switch, so the video-finished
                                        // message is not shown when the copy fails.
                                        break;
                                    }
                                    Log.d(TAG, "AVA:refresh gallery finished.");
                                } catch (Exception e) {
                                    Log.e(TAG, "Uri update Exception:", e);
                                    resolver.delete(uri2, null, null);
                                }
                            } else {
                                Log.d(TAG, "AVA:refresh gallery failed.");
                            }

                        }
                        // Reached after the broadcast, after a successful copy, after an exception
                        // or when the insert returned null.
                        activity.showMessageRes(R.string.message_video_finished);
                        break;
                    default:
                        Log.v(TAG, "Unhandled message: " + msg.what);
                        break;
                }
            } else {
                Log.e(TAG, "MRDA: WeakReference is GCed====");
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_route_detail, menu);
        // Applies MenuHelper's tint to the inflated menu items.
        MenuHelper.tint(menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Home returns 20 when the route was drawn or changed, otherwise -1, which equals
                // Activity.RESULT_OK.
                setResult(routeChanged ? 20 : -1);
                finish();
                return true;
            case R.id.miEdit:
                if (AppUtils.isDeadlinePassed(context)) {
                    showExpiredHint();
                } else {
                    // Edit, delete, adjust and export share routeListIntent and differ only in the
                    // action_type extra set just before launch.
                    routeListIntent.putExtra("com.privilia.android.myglocations.intentExtraName_action_type", "edit");
                    editLauncher.launch(routeListIntent);
                }
                return true;
            case R.id.miDelete:
                routeListIntent.putExtra("com.privilia.android.myglocations.intentExtraName_action_type", "delete");
                editLauncher.launch(routeListIntent);
                return true;
            case R.id.miAdjust:
                routeListIntent.putExtra("com.privilia.android.myglocations.intentExtraName_action_type", "adjust");
                editLauncher.launch(routeListIntent);
                return true;
            case R.id.miReplayAnimation:
                // Consumed without any action.
                return true;
            case R.id.miSpeedChart:
                // The chart shows this extra in its altitude field, as RoutePhotoActivity2 passes it.
                chartIntent.putExtra("com.privilia.android.myglocations.routeName", altitudeInfo);
                startActivity(chartIntent);
                return true;
            case R.id.miFollow:
                if (AppUtils.isDeadlinePassed(context)) {
                    showExpiredHint();
                } else {
                    // Marks the route as selected both in the bean and in the database.
                    routeBean.setSelected(true);
                    routeDb.setRouteSelected(true, routeId);
                }
                return true;
            case R.id.miShare:
                Intent intent = new Intent(host, RouteShareActivity.class);
                intent.putExtra("com.privilia.android.myglocations.routeSrid", routeBean.getSid());
                intent.putExtra("com.privilia.android.myglocations.routeName", routeBean.getRouteName());
                startActivity(intent);
                return true;
            case R.id.miExport: {
                // Counts the Camera-bucket photos taken from start (inclusive) to end (exclusive)
                // whose paths routeDb reports as shared, stores the count in
                // MyApp.sharedPhotoCount and then opens the export screen.
                int photoCount = 0;
                long startTime = routeBean.getStartTime();
                long endTime = routeBean.getEndTime();

                String[] projection = {"_id", "_data"};
                // The time bounds are concatenated into the selection as plain numbers; no
                // selection arguments are used.
                String selection = " datetaken >= " + startTime + " and datetaken < " + endTime
                        + " and bucket_display_name='Camera' ";
                Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
                        null, " datetaken ASC");
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndexOrThrow("_data");
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(columnIndex);

                        if (routeDb.isPhotoShared(path)) {
                            photoCount++;
                        }
                    }
                    cursor.close();
                }
                MyApp.sharedPhotoCount = photoCount;
                routeListIntent.putExtra("com.privilia.android.myglocations.intentExtraName_action_type", "export");
                editLauncher.launch(routeListIntent);
                return true;
            }
            case R.id.miPrint:
                // The eraser overlay is hidden first and the capture is delayed by 500 ms, so the
                // screenshot is taken after that change.
                setRubberMode(false);
                handler.sendEmptyMessageDelayed(119, 500);
                return true;
            case R.id.miEraser:
                if (AppUtils.isDeadlinePassed(context)) {
                    showExpiredHint();
                } else if (routeOverlay == null || routeOverlay.points ==null
                    || routeOverlay.points.size() < 1) {
                    showMessage(getString(R.string.message_no_locations));
                } else {
                    CameraPosition cameraPosition = map.getCameraPosition();
                    // A rotated map is turned back to bearing 0 so the rubber rectangle lines up
                    // with latitude and longitude for the bounds test.
                    if (cameraPosition.bearing !=0) {
                        map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(
                            new CameraPosition(cameraPosition.target, cameraPosition.zoom, cameraPosition.tilt, 0)));
                    }
                    // Scrolling and zooming are blocked so the area under the rubber stays fixed
                    // until accept or cancel.
                    map.getUiSettings().setScrollGesturesEnabled(false);
                    map.getUiSettings().setZoomGesturesEnabled(false);
                    setRubberMode(true);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a suggested name of the sanitized route name, an underscore, eight date digits, an
     * underscore, six time digits and the extension; an unknown type gets no extension.
     */
    public final String buildExportFileName(String exportType) {

        Date dt1 = new Date(System.currentTimeMillis());
        String fileName = "_yyyyMMdd_HHmmss";
        DateFormat format1 = new SimpleDateFormat(fileName, Locale.getDefault());
        String nowFileName = FileNameSanitizer.sanitize(routeName) + format1.format(dt1);
        if ("GPX".equals(exportType)) {
            nowFileName += ".gpx";
        } else if ("KML".equals(exportType)) {
            nowFileName += ".kml";
        } else if ("KMZ".equals(exportType)) {
            nowFileName += ".kmz";
        } else if ("CSV".equals(exportType)) {
            nowFileName += ".csv";
        }
        return nowFileName;
    }


    /**
     * Moves the photo marker to the selected photo's position, creating it the first time, updates
     * its snippet with time and coordinates, closes its info window and pans the camera there. An
     * index outside the list does nothing, which covers the -1 set by refreshPhotoAdapters.
     */
    public final void moveToPhoto() {
        if (photoIndex < 0 || photoIndex >= photos.size()) {
            return;
        }
        currentPhoto = photos.get(photoIndex);
        currentLat = currentPhoto.getLatitude();
        currentLng = currentPhoto.getLongitude();
        currentTakeTime = currentPhoto.getTakeTime();
        LatLng latLng = new LatLng(currentLat, currentLng);

        if (currentMarker == null) {
            com.google.android.gms.maps.GoogleMap map01 = map;
            if (map01 != null) {
                MarkerOptions options = new MarkerOptions();
                options.position(latLng);
                options.icon(BitmapDescriptorFactory.fromBitmap(photoMarkerBitmap));
                options.snippet(AppUtils.formatTimestampPrefix(16, currentTakeTime)+AppUtils.formatLatLng(currentLat, currentLng));
                currentMarker = map01.addMarker(options);
            }
        } else {
            currentMarker.setPosition(latLng);
            currentMarker.setSnippet(AppUtils.formatTimestampPrefix(16, currentTakeTime) + AppUtils.formatLatLng(currentLat, currentLng));
            currentMarker.hideInfoWindow();
        }


        com.google.android.gms.maps.GoogleMap map01 = map;
        if (map01 != null) {
            map01.animateCamera(
                com.google.android.gms.maps.CameraUpdateFactory.newLatLng(latLng));
        }
    }

    public final void updatePhotoInfo() {
        // Shows a 1-based position: index 0 of 5 photos is passed as 1 and 5 to the photo_index
        // string.
        PhotoBean p = photos.get(photoIndex);
        String photoPath = p.getPath();
        photoTakeTime = p.getTakeTime();
        photoIndexView.setText(getString(R.string.photo_index, photoIndex+1, photos.size()));
        photoTimeView.setText(AppUtils.formatTimestampPrefix(16, photoTakeTime));
    }

    /**
     * Pager adapter that inflates a zoomable image page per position and loads the photo file
     * scaled to fit the pager size.
     */
    public final class PhotoPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        public final ArrayList<PhotoBean> photos;

        public PhotoPagerAdapter(ArrayList<PhotoBean> photos) {
            this.photos = photos;
        }

        @Override
        public final int getCount() {
            return photos.size();
        }

        @Override
        public final boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so identity is the correct match here.
            return arg0 == arg1;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.zoom_image_layout, null);
            ZoomImageView imageview = (ZoomImageView) view.findViewById(R.id.zoom_image_view);
            RequestCreator request = Picasso.get().load(new File(photos.get(position).getPath()));
            request.resize(pagerWidth, pagerHeight);
            request.centerInside();
            request.into(imageview);
            container.addView(view);

            return view;
        }
    }

    /**
     * Thumbnail adapter for the photo grid with a view holder to reuse inflated cells.
     */
    public final class PhotoThumbAdapter extends BaseAdapter{
        public ArrayList<PhotoBean> photos;

        public PhotoThumbAdapter(ArrayList<PhotoBean> photos) {
            this.photos = photos;
        }

        @Override
        public final int getCount() {
            return photos.size();
        }

        @Override
        public final Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ThumbHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.small_photo_wall_layout, null);
                holder = new ThumbHolder();
                holder.photoView = (ImageView) convertView.findViewById(R.id.ivSmallPhoto);
                convertView.setTag(holder);
            } else {
                holder = (ThumbHolder) convertView.getTag();
            }
            // Loads from the activity's photos field rather than this adapter's list;
            // refreshPhotoAdapters passes that same list, so they match until photos is
            // reassigned.
            RequestCreator request = Picasso.get().load(new File(MyRouteDetailActivity.this.photos.get(position).getPath()));
            // Thumbnails are cropped to fill the square cell, unlike the pager, which fits the
            // whole photo inside.
            request.resize(photoThumbWidth, photoThumbHeight);
            request.centerCrop();
            request.into(holder.photoView, null);
            return convertView;
        }
    }

    /**
     * Caches the thumbnail ImageView on each recycled grid cell.
     */
    public final class ThumbHolder{
        public ImageView photoView;
    }

    /**
     * Creates fresh pager and grid adapters over the current photo list and sets photoIndex to -1,
     * so share toggles and marker moves are ignored until a page is selected.
     */
    public final void refreshPhotoAdapters(){
        if (photos == null && photoCount <= 0) {
            return;
        }
        PhotoPagerAdapter photoPagerAdapter = new PhotoPagerAdapter(photos);
        photoPager.setAdapter(photoPagerAdapter);
        PhotoThumbAdapter photoThumbAdapter = new PhotoThumbAdapter(photos);
        photoGrid.setAdapter(photoThumbAdapter);
        photoIndex = -1;
    }

    /**
     * Queries the media store for photos in the window, records which are shared and lets routeDb
     * give each photo a position; with no photos it returns after setting the count to 0.
     */
    public final void loadPhotos(long startTime, long endTime) {
        photos = AppUtils.queryPhotosInRange(resolver, startTime, endTime);
        photoCount = photos.size();

        if (photoCount < 1) {
            return;
        }

        photoSelected = new boolean[photoCount];
        for (int i = 0; i < photoCount; i++) {
            String path = photos.get(i).getPath();
            photoSelected[i] = routeDb.isPhotoShared(path);
        }
        routeDb.assignPhotoLatLng(startTime, endTime, photos);
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only presses by the user count; programmatic changes to the checkbox are ignored.
        if (!compoundButton.isPressed())
            return;
        switch (compoundButton.getId()) {
            case R.id.cbxShare:
                if (photoIndex < 0 || photoIndex >= photos.size()) {
                    return;
                }

                int currentIndex = photoIndex;
                // Records the choice for the current photo in memory only; nothing here writes it
                // to the database.
                photoSelected[currentIndex] = isChecked;
                String countStr = "";
                if (isChecked) {
                    if (photoSelected != null && photoSelected.length > 0) {
                        int shareCount = 0;
                        int selectCount = 0;
                        // The count shows how many checked photos are at or before the current one
                        // out of all checked ones. With flags [T, F, T, T] and index 2 checked it
                        // shows "2/3" followed by spaces; unchecking shows no count.
                        for (int i = 0; i < photoSelected.length; i++) {
                            if (i <= currentIndex) {
                                shareCount += photoSelected[i] ? 1 : 0;
                            }
                            selectCount += photoSelected[i] ? 1 : 0;
                        }
                        if (shareCount > 0 && selectCount > 0) {
                            countStr = shareCount + "/" + selectCount + "    ";
                        }
                    }
                }
                photoTimeView.setText(getString(R.string.message_3_string, countStr, AppUtils.formatTimestampPrefix(16, photoTakeTime), ""));

                break;
        }
    }

    /**
     * Long Snackbar (duration 0 is LENGTH_LONG) with an unlock action handled by
     * ActivityClickListener.
     */
    public final void showExpiredHint() {
        Snackbar bar = Snackbar.make(findViewById(R.id.container), R.string.hint_expired, 0);
        bar.setAction(R.string.button_unlock, new ActivityClickListener(4, this));
        bar.show();
    }

    /**
     * Short Snackbar (duration -1 is LENGTH_SHORT) anchored to the container view.
     */
    public final void showMessageRes(int resId) {
        Snackbar.make(findViewById(R.id.container), resId, -1).show();
    }

    public final void showMessage(String message) {
        Snackbar.make(findViewById(R.id.container), message, -1).show();
    }

    /**
     * Adds the stored markers of the current window to the map; it uses map without a null check
     * and is called from init and at the end of replay, when the map is set.
     */
    public final void drawMarkers() {
        ArrayList<MarkerBean> routeMarkers = routeDb.loadMarkers(1, routeTimes[0], routeTimes[1]);
        Log.d(TAG, "Marker count:"+routeMarkers.size());

        for (MarkerBean marker : routeMarkers) {
            double lat = marker.getLatitude();
            double lng = marker.getLongitude();

            int markerColor = marker.getColor();
            String title = marker.getTitle();
            long markerTime = marker.getMakeTime();
            // A negative colour falls back to red; otherwise the colour wraps over the five icons,
            // so colour 7 becomes 7 % 5 = 2, the blue icon.
            int c = markerColor >= 0 ? (markerColor % markerBitmaps.length) : 0;

            com.google.android.gms.maps.GoogleMap map = this.map;
            MarkerOptions o = new MarkerOptions();
            o.position(new LatLng(lat, lng));
            o.icon(BitmapDescriptorFactory.fromBitmap(markerBitmaps[c]));
            o.title(title);
            String adds = AppUtils.formatTimestampPrefix(16, markerTime)+ AppUtils.formatLatLng(lat, lng);
            o.snippet(adds);
            map.addMarker(o);
        }
    }

    /**
     * Clears the overlay and starts replay. A PREF_ANIMATION_DURATION of 0 draws the whole line at
     * once; otherwise animateStep runs. It reads locations without a null check, and with one
     * location or fewer it shows a message and ends.
     */
    public final void startRouteAnimation() {
        // route animation

        if (replayAnimator != null) {
            replayAnimator.hideInfoWindow();
            replayAnimator = null;
        }
        if (routeOverlay != null) {
            routeOverlay.clear();
        }
        int replayMode = AppUtils.getIntPref(10, context, "PREF_ANIMATION_DURATION");
        if (locations.size() < 1) {// no locations
            showMessage(getString(R.string.message_no_locations));
            onReplayEnd();
        } else if (replayMode == 0) {
            routeOverlay.setLocations(locations);
            routeOverlay.buildPolyline(true);
            routeOverlay.setArrowInterval(routeBean.getMarkDuration());
            onReplayEnd();
            return;
        } else {
            locationCount = locations.size();
            if (locationCount <= 1) {// no locations
                showMessage(getString(R.string.message_no_locations));
                onReplayEnd();
                return;
            }

            animIndex = 0;

            System.currentTimeMillis();

            animateStep();
        }
    }

    public final void animateStep() {
        // The first call adds every remaining location to the overlay in one loop and posts
        // message 120; that second call finds animIndex at locationCount, fits the camera to the
        // route, redraws markers and arrows and ends the replay.
        if (animIndex < locationCount) {
            LatLng lastPosition;
            while (animIndex < locationCount) {
                currentLocation = locations.get(animIndex++);
                lastPosition = new LatLng(currentLocation.getLatitude(),
                    currentLocation.getLongitude());

                routeOverlay.addPoint(lastPosition);
            }
            handler.sendEmptyMessage(120);

        } else {
            routeOverlay.animateToRoute(map, routeOverlay.width, routeOverlay.height);
            drawMarkers();
            routeOverlay.setArrowInterval(routeBean.getMarkDuration());
            // stop
            onReplayEnd();
        }
    }

    /**
     * Restores the play icon; if a recording is running, message 121 one second later stops it.
     */
    public final void onReplayEnd() {
        replayButton.setImageResource(R.drawable.ic_action_play);
        if (recording) {
            handler.sendEmptyMessageDelayed(121, 1000);
        }
    }

    /**
     * Copies the file in 4096-byte chunks. It returns false if opening or copying throws, logs
     * failures when closing either stream, and closes the output stream in every case.
     */
    public final boolean copyFile(File src, OutputStream out) {
        boolean success = true;

        try {
            InputStream in = new FileInputStream(src);
            try {
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                try {
                    in.close();
                } catch (Exception e) {
                    Log.e(TAG, "Write Exception1:", e);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "write Exception2:", e);
            success = false;
        } finally {
            try {
                out.close();
            } catch (Exception e) {
                Log.e(TAG, "Write Exception3:", e);
            }
        }

        return success;
    }

    /**
     * Opens the system picker for a new document of any type with the suggested name; the chosen
     * URI comes back through createDocumentLauncher.
     */
    public final void createExportDocument(String fileName) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, fileName);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Directory the system file picker opens first.
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("/storage/emulated/0/Download"));
        }
        createDocumentLauncher.launch(intent);
    }

    /**
     * Formats a whole number of metres, for example 42.4 becomes "42m".
     */
    public final String formatMeters(float meters) {
        return integerFormat.format(meters) + "m";
    }

}
