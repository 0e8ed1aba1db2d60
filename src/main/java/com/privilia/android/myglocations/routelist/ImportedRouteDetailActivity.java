/*
 * Shows one imported route on a Google map, with its statistics, stored markers and an optional
 * animated replay that can be screen-recorded. onCreate reads the route from MyApp.previousRoute,
 * fills the statistics panel, prepares intents, result launchers and a banner ad, and requests the
 * map asynchronously. onMapReady then loads the stored locations, draws them through a
 * RouteOverlay, fits the camera and adds start, end and stored markers. Replay is a chain of
 * message 120 on ActivityHandler that adds one point per step. When recording, messages 121 and
 * 122 then stop the recording service and publish the video file. Menu actions select, delete or
 * edit the route, and edits are written to tImportedRoute and copied into the fields and the
 * overlay.
 */
package com.privilia.android.myglocations.routelist;

import androidx.print.PrintHelper;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.UiSettings;

import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.animation.ScreenRecordService;
import com.privilia.android.myglocations.bean.MarkerBean;
import com.privilia.android.myglocations.bean.MyRouteBean;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tarek360.instacapture.Instacapture;

import replay.RouteActivity;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import com.google.android.gms.common.GoogleApiAvailability;

import app.route.ui.MarkerClickHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;

import app.input.MenuHelper;

import app.route.RouteOverlay;

import app.route.ui.ImportedBackPressCallback;
import app.route.ui.ImportedDetailClickListener;
import app.route.ui.InterstitialAdListener;
import app.route.ui.RouteDetailCallback;
import app.route.ui.TrackCaptureListener;

import app.ui.ActionClickListener;
import app.ui.ActivityClickListener;
import app.ui.ActivityResultHandler;
import app.ui.AppUtils;
import app.ui.DialogHolderFragment;
import app.ui.GroupRouteClient;
import app.ui.MarkerInfoWindowAdapter;
import app.ui.ResultCallbackHandler;
import app.ui.RouteDatabase;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.CameraUpdateFactory;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.RuntimeRemoteException;

/**
 * Acts as its own click, checked-change, map-ready, edit and replay listener, so every callback
 * reads and writes the same public fields declared below.
 */
public class ImportedRouteDetailActivity extends AppCompatActivity implements View.OnClickListener,
		OnMapReadyCallback, CompoundButton.OnCheckedChangeListener,
		EditSharedRouteDialogFragment.EditSharedRouteDialogListener, RouteActivity.RouteListener {
	/**
	 * Row id of the imported route. It is the key for the tImportedRoute update and for loading
	 * its locations, and onCreate finishes the activity when it is -1.
	 */
	public long routeLid;
	public MyRouteBean route;
	public String routeName, routeDesc;
	public float avgSpeed, maxSpeed;
	public float distance;
	public long duration;
	/**
	 * Taken from MyApp.database in onCreate; supplies the route points, which are loaded again for
	 * each replay, and the stored markers.
	 */
	public RouteDatabase routeDao;
	/**
	 * A routeColor of 0 is replaced by the saved line-colour preference. A routeWidth of 0 falls
	 * back to defaultRouteWidth when the line is attached, and that falls back to 18.
	 */
	public int routeColor, routeWidth, defaultRouteWidth;  // line style to draw the route
	public GoogleMap map = null;
	/**
	 * Markers added by drawMarkers, kept so startRouteAnimation can remove them before a replay;
	 * null before the first draw and after removal.
	 */
	public ArrayList<Marker> markers;
	/**
	 * Points loaded in onMapReady for the static line and the start/end markers; animPoints is a
	 * separate copy loaded for each replay.
	 */
	public ArrayList<LatLng> routePoints;
	/**
	 * Holds [start, end] times of the route. It is also the time window for loadImportedMarkers,
	 * and it is the non-null flag that lets onMapReady draw.
	 */
	public long [] routeTimeRange;
	public LinearLayout routeInfoLayout;
	public TextView altitudeText, routeNameText, routeDescText;
	public boolean detailsVisible = true;
	/**
	 * Zoom and centre captured by message 123 once the camera has fitted the route; the zoom
	 * button toggles between these and zoom 5.
	 */
	public float zoomLevel = 15.0F;
	public LatLng lastCameraCenter;
	/**
	 * Its parity chooses the zoom target: odd counts zoom out to 5, even counts return to
	 * zoomLevel.
	 */
	public int zoomClickCount = 0;
	public RouteOverlay routeAnimator = null;
	/**
	 * Size of routePoints; drawMarkers needs at least 2 to place start and end markers.
	 */
	public int pointCount;
	public ArrayList<LatLng> animPoints;
	public int animPointCount;  // number of animation step
	public int animIndex;  // index point to draw in animation
	public int mapWidth, mapHeight;
	public float frameDelay;  // animation delay time
	/**
	 * Wall-clock start of the replay; every step's delay is measured from it, so slow steps don't
	 * add up to drift.
	 */
	public long animStartTime;
	/**
	 * animating also acts as the cancel flag: clearing it makes the next step flush all remaining
	 * points at once.
	 */
	public boolean progressShowing = false, animating = false;
	public ProgressBar progressBar;
	public View progressOverlay;
	public MapStyleOptions darkMapStyle;
	public HorizontalScrollView smallPhotoScroll;
	public RelativeLayout photosLayout;
	public DecimalFormat wholeFormat, oneDecimalFormat, twoDecimalFormat;
	public ImageButton replayButton;

	// for screen recording
	public boolean recordVideo = false;
	/**
	 * screenCaptureIntent is only created on API 21 and later and stays null below that;
	 * recordServiceIntent starts and stops the recording service.
	 */
	public Intent screenCaptureIntent, recordServiceIntent;
	public int screenWidth, screenHeight, screenDensityDpi;
	public float density;
	/**
	 * Name of the recorded file inside the external cache directory, read by message 122 when
	 * publishing to the gallery.
	 */
	public String videoFileName;
	public long videoTime;  // for file creation and updating time

	public String speedUnitPref, speedUnit;
	public float speedFactor;  // to convert speed from km/h to the display unit

	/**
	 * routeModified chooses the result code sent back when the home button closes the screen.
	 */
	public boolean configChanged, routeModified;
	/**
	 * Main-looper handler for animation steps, recording, camera capture and error messages;
	 * created before GroupRouteClient so it can be handed over.
	 */
	public ActivityHandler handler;
	public FirebaseAnalytics analytics;
	/**
	 * Launchers are registered in onCreate because activity-result registration must happen before
	 * the activity reaches STARTED.
	 */
	public ActivityResultLauncher resultLauncher, deleteLauncher, screenCaptureLauncher;
	// photos
	public int pageIndex;
	public FrameLayout adContainer;
	public AdView adView;
	public boolean adsEnabled;
	public AdSize adSize;

	public static final int zeroValue = 0;
	/**
	 * Both references point at this activity; they are used interchangeably as a Context.
	 */
	public ImportedRouteDetailActivity context, thisActivity;

	/**
	 * Builds the screen in a fixed order: check map and Play services, set up the window and
	 * toolbar, request the map, register callbacks, bind views, load the route and its formats,
	 * then size the map and the banner ad.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("MyGLocations", "IRDA: onCreate---");

		context = this;
		thisActivity = this;
		// Probes for the Maps fragment class; if it can't be loaded, a message is shown and finish
		// is requested.
		try {
			Class.forName("com.google.android.gms.maps.SupportMapFragment");
			Log.d("MyGLocations", "Main:Class MapFragment installed---");
		} catch (Exception e) {  // show a message and exit
			Log.e("MyGLocations", "No Google Map! program will exit.");
			showSnackbar("No Google Map! program will exit.");
			finish();
		}
		setContentView(R.layout.activity_route_photo24);

		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		// A result of 0 means Play services are usable. Otherwise the resolvable error dialog is
		// shown through a DialogHolderFragment, and the activity only finishes when no dialog can
		// be produced.
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != 0) {
			Log.d("MyGLocations", "IRDA:GooglePlayServices is NOT Available---X---");
			android.app.Dialog errorDialog = apiAvailability.getErrorDialog(this, resultCode, 11);
			if (errorDialog != null) {
				Log.d("MyGLocations", "IRDA:errorDialog ----------");
				DialogHolderFragment fragment = new DialogHolderFragment();
				fragment.dialog = errorDialog;
				fragment.show(getSupportFragmentManager(), "MyGLocations");
			} else {
				Log.d("MyGLocations", "IRDA:errorDialog = null, app will finish------");
				finish();
			}
		} else {
			Log.d("MyGLocations", "IRDA:GooglePlayServices is Available---");
		}

		// Paints the status bar with the app colour, which needs API 21 and the
		// system-bar-background flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  // Android 5.0, API 21
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.statusbar_background));
		}

		Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(myToolbar);

		// Get the SupportMapFragment and register for the callback when the map is ready for use
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().
				findFragmentById(R.id.map);
		// onMapReady is called later on the main thread and relies on the route fields set further
		// down in this method.
		mapFragment.getMapAsync(this);
		try {
			// A missing style resource leaves darkMapStyle null, and applyMapTheme then skips the
			// dark style.
			darkMapStyle = MapStyleOptions.loadRawResourceStyle(thisActivity, R.raw.map_style_dark);
		} catch (Resources.NotFoundException e) {
			Log.e("MyGLocations", "Can't find map style. Error: ", e);
		}

		getResources();
		getLayoutInflater();
		analytics = FirebaseAnalytics.getInstance(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			MediaProjectionManager projectionManager = (MediaProjectionManager)
					getSystemService(Context.MEDIA_PROJECTION_SERVICE);
			// The intent asks the user for screen-capture permission; it is launched by
			// startReplay when recording is enabled.
			screenCaptureIntent = projectionManager.createScreenCaptureIntent();
		}
		// The handler holds only a weak reference to the activity.
		handler = new ActivityHandler(getMainLooper(), this);
		GroupRouteClient routeClient = new GroupRouteClient(this);
		routeClient.handler = handler;
		routeDao = MyApp.database;

		// Each launcher routes its result to a handler object built with this activity; the third
		// registration is kept by nothing here.
		resultLauncher = registerForActivityResult(new StartActivityForResult(), new app.route.ui.ActivityResultHandler());
		deleteLauncher = registerForActivityResult(new StartActivityForResult(), new RouteDetailCallback(this));
		registerForActivityResult(new StartActivityForResult(), new ActivityResultHandler(3, this));
		screenCaptureLauncher = registerForActivityResult(new StartActivityForResult(), new ResultCallbackHandler(2, this));

		// Back presses go to ImportedBackPressCallback, which is tied to this activity's
		// lifecycle.
		ImportedBackPressCallback backPressedCallback = new ImportedBackPressCallback(this);
		getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

		// photos
		ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// This method will be invoked when the current page is scrolled
			}

			@Override
			public void onPageSelected(int position) {
				// Records the selected photo page; onCheckedChanged reads it.
				pageIndex = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Called when the scroll state changes.
			}
		};

		smallPhotoScroll = (HorizontalScrollView) findViewById(R.id.hsvSmallPhoto);
		routeInfoLayout = (LinearLayout) findViewById(R.id.llRouteInfo);
		photosLayout = (RelativeLayout) findViewById(R.id.rlPhotos);
		// The photo area starts hidden; the switch button keeps it hidden and shows the route info
		// instead.
		photosLayout.setVisibility(View.GONE);
		TextView pageIndexTextView = (TextView) findViewById(R.id.tvPhotoIndex);
		TextView distanceTextView = (TextView) findViewById(R.id.tvPhotoTime);
		ViewPager viewPager = (ViewPager) findViewById(R.id.vpPhoto);
		viewPager.addOnPageChangeListener(mOnPageChangeListener);
		GridView gridView = (GridView) findViewById(R.id.gvPhoto);

		altitudeText = (TextView) findViewById(R.id.tvRouteAltitude);
		routeNameText = (TextView) findViewById(R.id.tvRouteName);
		routeDescText = (TextView) findViewById(R.id.tvRouteDesc);

		// Starts with the main button row visible and the rubber controls hidden.
		showDefaultControls(false);
		findViewById(R.id.ivAcceptRubber).setOnClickListener(this);
		findViewById(R.id.ivCancelRubber).setOnClickListener(this);
		routeInfoLayout.setOnClickListener(this);
		findViewById(R.id.ibSatellite).setOnClickListener(this);
		findViewById(R.id.ibZoom).setOnClickListener(this);
		findViewById(R.id.btnSwitch).setOnClickListener(this);
		findViewById(R.id.cbxShare).setVisibility(View.GONE);
		progressBar = findViewById(R.id.progressBar);
		progressOverlay = findViewById(R.id.flProgress);

		replayButton = findViewById(R.id.ibReplay);
		replayButton.setOnClickListener(this);

		// The route comes from the shared MyApp.previousRoute, not from the intent. A null route
		// or lid -1 ends the activity here, which leaves routeTimeRange null so onMapReady draws
		// nothing.
		route = MyApp.previousRoute;
		if (null == route || route.getLid() == -1L) {
			finish();
			return;
		}
		routeLid = route.getLid();
		if (routeLid == -1L) {
			finish();
			return;
		}

		wholeFormat = new DecimalFormat("##0");
		oneDecimalFormat = new DecimalFormat("##0.0");
		twoDecimalFormat = new DecimalFormat("##0.00");

		// Speed display preference, "1" by default; "2" switches showRouteStats to pace.
		speedUnitPref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).getString("PREF_SPEED_UNIT", "1");
		// Factor applied to km-based speeds. For distance unit "2" it is 0.621371, so 100 km/h is
		// shown as 62.1; for unit "3" it is 0.5399568.
		speedFactor = 1;
		if ("2".equals(MyApp.distanceUnitValue)) {
			speedFactor = 0.621371F;
		} else if ("3".equals(MyApp.distanceUnitValue)) {
			speedFactor = 0.5399568F;
		}
		// for speed display
		if ("2".equals(speedUnitPref)) {
			speedUnit = " /km";
			if ("2".equals(MyApp.distanceUnitValue)) {
				speedUnit = " /mi";
			} else if ("3".equals(MyApp.distanceUnitValue)) {
				speedUnit = " /nm";
			}
		} else {
			speedUnit = "km/h";
			if ("2".equals(MyApp.distanceUnitValue)) {
				speedUnit = "mi/h";
			} else if ("3".equals(MyApp.distanceUnitValue)) {
				speedUnit = "knot";
			}
		}

		// set speed and distance
		routeTimeRange = new long[2];
		// Start and end times must be set before showRouteStats, which formats the start time from
		// routeTimeRange[0].
		routeTimeRange[0] = route.getStartTime();
		routeTimeRange[1] = route.getEndTime();

		routeName = route.getRouteName();
		routeDesc = route.getRouteDesc();
		avgSpeed = route.getAverageSpeed();
		maxSpeed = route.getMaxSpeed();
		distance = route.getDistance();
		duration = route.getDuration();
		showRouteStats();

		// A null or blank name or description hides its text view instead of showing empty text.
		if (null != routeName && !"".equals(routeName.trim()))
			routeNameText.setText(routeName);
		else
			routeNameText.setVisibility(View.GONE);
		if (null != routeDesc && !"".equals(routeDesc.trim()))
			routeDescText.setText(routeDesc);
		else
			routeDescText.setVisibility(View.GONE);

		routeColor = route.getColor();
		routeWidth = route.getWidth();
		route.getMaxAccuray();
		// A stored colour of 0 counts as unset and is replaced by the preference, which defaults
		// to AppUtils.defaultRouteColor.
		if (routeColor == 0) {
			int colorValue = AppUtils.defaultRouteColor;
			routeColor = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this)
					.getInt("PREF_ROUTE_LINE_COLOR", colorValue);
		}
		// A stored width preference of 0 is also treated as unset and becomes 18.
		defaultRouteWidth = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this)
				.getInt("PREF_ROUTE_LINE_WIDTH", 18);
		if (defaultRouteWidth == 0)
			defaultRouteWidth = 18;
		// Prepared now with the route's attributes; the delete menu item adds the action type and
		// launches it through deleteLauncher.
		longPressIntent = new Intent(context, LongPressRouteListActivity.class);
		longPressIntent.putExtra("com.privilia.android.myglocations.intentExtraName_action", "ACTION_LONGPRESS_ROUTELIST");
		longPressIntent.putExtra("com.privilia.android.myglocations.routeName", routeName);
		longPressIntent.putExtra("com.privilia.android.myglocations.shareTime", 0L);
		longPressIntent.putExtra("com.privilia.android.myglocations.routeDesc", routeDesc);
		longPressIntent.putExtra("com.privilia.android.myglocations.routeType", route.getRouteType());
		longPressIntent.putExtra("com.privilia.android.myglocations.routeColor", routeColor);
		longPressIntent.putExtra("com.privilia.android.myglocations.routeWidth", routeWidth);
		new Intent(context, SpeedAltitudeChartActivity.class)
				.putExtra("com.privilia.android.myglocations.routeTime", routeTimeRange);
		// Started and stopped around a replay when video recording is on.
		recordServiceIntent = new Intent(this, ScreenRecordService.class);
		configChanged = false;
		routeModified = false;

		// First estimate of the map size: full screen width, and screen height minus 50 dp. At
		// density 2.75 that removes 137 px. measureMap later replaces it with the real view size.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		screenDensityDpi = displayMetrics.densityDpi;
		density = displayMetrics.density;
		Log.d("MyGLocations", "Screen:" + screenWidth + "*" + screenHeight + "*" + screenDensityDpi);
		mapWidth = screenWidth;
		mapHeight = screenHeight - (int) (50*density);  // 50dp

		int iconWidth = (screenWidth*2)/9;

		// For Ads, banner ads appears only on main screen
		adContainer = findViewById(R.id.adContainerView);
		// Determine the screen width (less decorations) to use for the ad width.
		Display display2 = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display2.getMetrics(outMetrics);
		float density2 = outMetrics.density;
		// The container has width 0 before layout, so the screen width is used. The pixels are
		// converted to dp for the adaptive banner, for example 1080 px / 2.75 = 392 dp.
		float adWidthPixels = adContainer.getWidth();
		// If the ad hasn't been laid out, default to the full screen width.
		if (adWidthPixels == 0) {
			adWidthPixels = outMetrics.widthPixels;
		}
		int adWidth = (int) (adWidthPixels / density2);
		adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
		adsEnabled = true;

		smallPhotoScroll.setVisibility(View.GONE);
		if (adsEnabled) {
			Log.d("MyGLocations", "hIRDA: loadBanner---");
			// Create a new AdView
			adView = new AdView(this);
			// A fresh AdView replaces whatever the container held. After the request, the banner
			// height in pixels is subtracted from the map-height estimate.
			adView.setAdUnitId(getString(R.string.banner_unit_id));
			// Set the ad listener
			adView.setAdListener(new InterstitialAdListener());
			// Replace ad container with new ad view.
			adContainer.removeAllViews();
			adContainer.addView(adView);
			adView.setAdSize(adSize);
			AdRequest.Builder builder = new AdRequest.Builder();
			AdRequest adRequest = builder.build();
			adView.loadAd(adRequest);
			// adjust height for ad
			mapHeight -= (int) (adSize.getHeight()*density);
		} else {
			adContainer.setVisibility(View.GONE);
			Log.d("MyGLocations", "IRDA: No AdViews--");
		}
	}

	/**
	 * Shows the main button row and hides the rubber image and its accept/cancel buttons; menu
	 * actions call it before acting.
	 */
	public final void showDefaultControls(boolean command) {
		findViewById(R.id.llButtons).setVisibility(View.VISIBLE);
		findViewById(R.id.ivRubber).setVisibility(View.GONE);
		findViewById(R.id.llRubberButtons).setVisibility(View.GONE);
	}

	/**
	 * Trims and sanitises the edited name; a blank result shows the empty-name message. Otherwise
	 * the name, colour and width are written to the row with this _id. On success the fields, the
	 * route bean, the title and the live overlay are updated without a message; if no row changes,
	 * the saving-error message is shown.
	 */
	@Override
	public final void onRouteEdited(String name1, int colorValue, int width) {
		int resID = R.string.message_saving_error;
		name1 = AppUtils.sanitizeText(name1.trim());
		if (name1.equals("")) {
			resID = R.string.message_empty_name;
		} else {
			ContentValues values = new ContentValues();
			values.put("routeName", name1);
			values.put("color", colorValue);
			values.put("width", width);
			// update returns the number of rows changed, so 0 means no row with this id was
			// written.
			if (RouteDatabase.db.update("tImportedRoute", values, " _id=" + routeLid, null) > 0) {
				routeName = name1;
				routeColor = colorValue;
				routeWidth = width;
				route.setRouteName(routeName);
				route.setColor(routeColor);
				route.setWidth(routeWidth);
				setTitle(routeName);
				RouteOverlay rt = routeAnimator;
				if (null != rt) {
					rt.setLineColor(routeColor);
					rt.setLineWidth(routeWidth);
				}
				return;
			}
		}
		showSnackbar(getString(resID));
	}

	/**
	 * Pauses the banner before the activity itself pauses.
	 */
	@Override
	public final void onPause() {
		Log.d("MyGLocations", "IRDA:onPause---");

		if (adsEnabled && adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	/**
	 * Resumes the banner and logs an analytics event on every resume; configChanged is only
	 * cleared here.
	 */
	@Override
	public final void onResume() {
		super.onResume();

		if (adsEnabled && adView != null) {
			adView.resume();
		}

		logEvent("resume_view_my_track");
		Log.d("MyGLocations", "IRDA: onResume---");

		if (configChanged) {
			configChanged = false;
		}
	}

	/**
	 * Destroys the banner and drops pending animation (120) and recording (121, 122) messages so
	 * they don't run against a finished activity.
	 */
	@Override
	public final void onDestroy() {
		if (adsEnabled && adView != null) {
			adView.destroy();
		}
		super.onDestroy();
		Log.d("MyGLocations", "RoutePhoto2: onDestroy---");
		handler.removeMessages(120);
		handler.removeMessages(121);
		handler.removeMessages(122);
	}

	/**
	 * Static handler holding the activity weakly, so queued messages don't keep it alive; a
	 * cleared reference only logs. Unknown codes are logged and return before the snackbar step.
	 */
	public static final class ActivityHandler extends Handler {
		public final WeakReference<ImportedRouteDetailActivity> weakReference;

		public ActivityHandler(Looper looper, ImportedRouteDetailActivity activity) {
			super(looper);
			weakReference = new WeakReference<ImportedRouteDetailActivity>(activity);
		}

		@Override
		public final void handleMessage(Message msg) {
			final ImportedRouteDetailActivity thisActivity = weakReference.get();
			if (null != thisActivity) {
				// Only the error codes 198 and 199 set a message id; the snackbar after the switch
				// is shown only for them.
				int messageID = 0;
				switch(msg.what){
					case 129:  // progress finished
						thisActivity.finishProgress();
						break;
					case 120:  // next animation step
						thisActivity.stepAnimation();
						break;
					// Stops the recording service and clears recordVideo, then publishes the file
					// one second later through message 122.
					case 121:  // stop recording
						Log.d("MyGLocations", "AVA:stop video Recording.");
						thisActivity.stopService(thisActivity.recordServiceIntent);
						thisActivity.recordVideo = false;
						thisActivity.handler.sendEmptyMessageDelayed(122, 1000);
						break;
					// From API 29 the video is published through MediaStore: a pending row is
					// inserted, the cache file is copied into it, and IS_PENDING is cleared on
					// success or the row is deleted on failure. Older versions ask the media
					// scanner to index the file instead.
					case 122:  // update gallery
						Log.d("MyGLocations", "AVA:refresh gallery---");
						ContentValues values;
						File recordFile = new File(thisActivity.getExternalCacheDir(), thisActivity.videoFileName);
						if (Build.VERSION.SDK_INT >= 29) {  // Android 10
							values = new ContentValues();
							ContentResolver resolver = thisActivity.getContentResolver();
							values.put(MediaStore.Images.Media.TITLE, thisActivity.videoFileName);
							values.put(MediaStore.Images.Media.DISPLAY_NAME, thisActivity.videoFileName);
							values.put(MediaStore.Images.Media.MIME_TYPE, "video/mpeg");
							values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, thisActivity.videoTime);
							// A pending row stays hidden from other apps until IS_PENDING is set
							// back to false after the copy.
							values.put(MediaStore.MediaColumns.IS_PENDING, true);
							Uri videoUri = null;
							try {
								videoUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
							} catch (Exception e) {
								Log.e("MyGLocations", "Uri update Exception:", e);
								thisActivity.showSnackbar("Failed.1.");
							}
							if (videoUri != null) {
								boolean copyResult;
								try {
									// copyFileToStream closes the output stream itself, so the row
									// can be updated or deleted right after.
									copyResult = thisActivity.copyFileToStream(recordFile, resolver.openOutputStream(videoUri));
									if (copyResult) {
										values.put(MediaStore.MediaColumns.IS_PENDING, false);
										resolver.update(videoUri, values, null, null);
									} else {
										thisActivity.showSnackbar("Failed.2.");
										resolver.delete(videoUri, null, null);  // remove the pending row after a failed copy
									}
									Log.d("MyGLocations", "AVA:refresh gallery finished.");
								} catch (Exception exp) {
									Log.e("MyGLocations", "Uri update Exception:", exp);
									thisActivity.showSnackbar("Failed.3.");
									resolver.delete(videoUri, null, null);  // remove content after failure doing the pending status
								}
							} else {
								thisActivity.showSnackbar("Failed.4.");
								Log.d("MyGLocations", "AVA:refresh gallery failed.");
							}
						} else {  // Android 9 or earlier
							Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(recordFile));
							thisActivity.sendBroadcast(localIntent);
							Log.d("MyGLocations", "AVA:refresh gallery finished.");
						}
						break;
					// Captures the current screen with Instacapture; TrackCaptureListener receives
					// the bitmap along with a PrintHelper set to fit the page.
					case 119:  // capture the screen
						androidx.print.PrintHelper saver = new androidx.print.PrintHelper(thisActivity.context);
						saver.setScaleMode(PrintHelper.SCALE_MODE_FIT);
						Instacapture.INSTANCE.capture(thisActivity, new TrackCaptureListener(thisActivity, saver));
						break;
					// Saves the camera position reached after the route fit; the zoom button
					// returns to it.
					case 123:  // remember the current camera position
						if (null != thisActivity.map) {
							thisActivity.zoomLevel = thisActivity.map.getCameraPosition().zoom;
							thisActivity.lastCameraCenter = thisActivity.map.getCameraPosition().target;
						}
						break;
					case 199:
						messageID = R.string.hint_network_error;
						break;
					case 198:
						messageID = R.string.error_parsing_response;
						break;
					// Returns directly, so unknown codes never reach the snackbar code below.
					default:
						Log.v("MyGLocations", "Unhandled message: "+msg.what);
						return;
				}
				if (messageID > 0) {
					Snackbar.make(
							thisActivity.findViewById(R.id.constraintLayout), messageID,
							Snackbar.LENGTH_SHORT).show();
				}
			} else {
				Log.e("MyGLocations", "IRDA: WeakReference is GCed====");
			}
		}
	}
	
	/**
	 * Picks the map style from PREF_MAP_THEME, which defaults to following the device. Daylight
	 * clears the style and dark applies it only if it loaded. Device mode reads the night bits of
	 * uiMode, and an undefined night mode or unknown preference leaves the style unchanged.
	 */
	public final void applyMapTheme() {
		if (null == map) {
			return;
		}
		String mapTheme = AppUtils.getStringPref(thisActivity, "PREF_MAP_THEME",
				"map_theme_device");
		switch (mapTheme) {
			case "map_theme_daylight":  // No style
				map.setMapStyle(null);
				break;
			case "map_theme_dark":
				if (null != darkMapStyle) {
					map.setMapStyle(darkMapStyle);
				}
				break;
			case "map_theme_device":
				// Read the current day/night mode of the device.
				int nightMode = getResources().getConfiguration().uiMode
						& Configuration.UI_MODE_NIGHT_MASK;
				switch (nightMode) {
					case Configuration.UI_MODE_NIGHT_NO:  // Night mode is not active, we're in day time
						Log.d("MyGLocations", "light mode---");
						map.setMapStyle(null);
						break;
					case Configuration.UI_MODE_NIGHT_YES:  // Night mode is active, we're at night!
						Log.d("MyGLocations", "Dark mode---");
						if (null != darkMapStyle) {
							map.setMapStyle(darkMapStyle);
						}
						break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Configures gestures and controls, and shows a whole-world view at zoom 1 until the route is
	 * fitted. It then applies the theme and info windows, and draws the route only when onCreate
	 * got far enough to set routeTimeRange.
	 */
	@Override
	public final void onMapReady(GoogleMap googleMap) {
		Log.d("MyGLocations", "---map ready------");

		map = googleMap;
		// enable/disable map controls
		UiSettings mapSettings = map.getUiSettings();
		mapSettings.setZoomControlsEnabled(false);
		mapSettings.setCompassEnabled(true);
		mapSettings.setMapToolbarEnabled(false);
		mapSettings.setZoomGesturesEnabled(true);
		mapSettings.setScrollGesturesEnabled(true);

		LatLng position = new LatLng(24.0, -40.0);
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 1.0F));
		map.setOnMarkerClickListener(new MarkerClickHandler());
		map.setOnMapLongClickListener(new MarkerClickHandler());

		applyMapTheme();
		if (null != map) {
			map.setInfoWindowAdapter(new MarkerInfoWindowAdapter(this));
		}

		if (null != routeTimeRange) {
			initRouteAnimator();
			measureMap();
			routeAnimator.width = mapWidth;
			routeAnimator.height = mapHeight;

			// The points are read from the database here on the main thread; pointCount drives the
			// empty check and the start/end markers.
			routePoints = routeDao.loadImportedLocations(routeLid);
			pointCount = routePoints.size();
			routeAnimator.points = routePoints;
			routeAnimator.startTime = route.getStartTime();
			routeAnimator.endTime = route.getEndTime();
			routeAnimator.currentSpeed = route.getDistance();

			// With no points only a message is shown; a single point is still attached and fitted.
			if (pointCount < 1) {
				Snackbar.make(
						findViewById(R.id.constraintLayout), R.string.message_no_locations,
						Snackbar.LENGTH_SHORT).show();
			} else {
				routeAnimator.attachTo(map, routeColor, routeWidth == 0? defaultRouteWidth : routeWidth);
				routeAnimator.animateToRoute(map, mapWidth, mapHeight);
			}
			handler.sendEmptyMessageDelayed(123, 800);  // remember the camera once it has settled

			// After the route, the altitude line shows max and min as bounds plus total ascent and
			// descent, all taken from MyApp.
			if (MyApp.lastAltitude == -999.0F) {  // no altitude data
				altitudeText.setVisibility(View.GONE);
			}
			else {
				String info = getString(R.string.track_altitutde_info,
						formatAltitude(MyApp.maxAltitude, true),
						formatAltitude(MyApp.minAltitude, true),
						formatAltitude(MyApp.totalAscent, false),
						formatAltitude(MyApp.totalDescent, false));
				altitudeText.setText(info);
			}

			// The statistics are read again from the route and repainted only when the distance is
			// positive.
			distance = route.getDistance();
			maxSpeed = route.getMaxSpeed();
			avgSpeed = route.getAverageSpeed();
			if (distance > 0) {
				showRouteStats();
			}
			// Set whenever the route is drawn, so leaving through the home button returns code 20.
			routeModified = true;
			drawMarkers();
		}
	}

	/**
	 * Reads the map view's real size; it is 0 if the view hasn't been laid out yet.
	 */
	public final void measureMap() {
		View mapView = findViewById(R.id.map);
		mapWidth = mapView.getWidth();
		mapHeight = mapView.getHeight();
		Log.d("MyGLocations", "map size:" + mapWidth + ", " + mapHeight);
   }

	/**
	 * Creates the overlay with the current colour, width and screen density, then sizes it to the
	 * measured map.
	 */
	public final void initRouteAnimator() {
		routeAnimator = new RouteOverlay(context, map, routeColor, routeWidth, density);
		measureMap();
		routeAnimator.width = mapWidth;
		routeAnimator.height = mapHeight;
	}

	/**
	 * Clears the overlay or creates it, removes the start, end and stored markers, and reloads the
	 * points. With two or more points it spreads PREF_ANIMATION_DURATION seconds (default 10) over
	 * them. For example 10 s over 250 points gives 40 ms per step; the first step runs
	 * immediately.
	 */
	public final void startRouteAnimation() {  // map can't be null
		if (null != routeAnimator)
			routeAnimator.clear();
		else
			initRouteAnimator();
		if (null != routeAnimator.startMarker) {
			routeAnimator.startMarker.remove();
		}
		if (null != routeAnimator.endMarker) {
			routeAnimator.endMarker.remove();
		}
		if (null != markers) {
			for (Marker m:markers) {
				m.remove();
			}
			markers = null;
		}

		animPoints = routeDao.loadImportedLocations(routeLid);
		animPointCount = animPoints.size();

		// A route of one point or none can't be animated, so only the no-locations message is
		// shown.
		if (animPointCount <= 1) {
			Snackbar.make(
					findViewById(R.id.constraintLayout), R.string.message_no_locations,
					Snackbar.LENGTH_SHORT).show();
		} else {
			routeAnimator.attachTo(map, routeColor, routeWidth == 0? defaultRouteWidth : routeWidth);
			int animationDuration = AppUtils.getIntPref(10,
					context, "PREF_ANIMATION_DURATION");
			frameDelay = (float) animationDuration*1000/animPointCount;
			animIndex = 0;
			animStartTime = System.currentTimeMillis();
			stepAnimation();
		}
	}

	/**
	 * Runs one replay step per message 120. At the end it refits the route, redraws the markers,
	 * resets the play icon and, when recording, stops recording one second later. While animating
	 * it adds one point and centres the camera on it. After a cancel it adds all remaining points,
	 * and the next message reaches the end branch.
	 */
	public final void stepAnimation() {
		if (animIndex >= animPointCount) {  // reach last point
			routeAnimator.animateToRoute(map, mapWidth, mapHeight);
			drawMarkers();
			animating = false;
			replayButton.setImageResource(R.drawable.ic_action_play);
			if (recordVideo) {
				handler.sendEmptyMessageDelayed(121, 1000);
			}
		} else {
			if (!animating) {  // cancelled, change to final position
				while(animIndex < animPointCount) {
					LatLng geoPoint = animPoints.get(animIndex++);
					routeAnimator.addPoint(geoPoint);
				}
				handler.sendEmptyMessage(120);
			} else {
				LatLng geoPoint = animPoints.get(animIndex++);
				routeAnimator.addPoint(geoPoint);
				map.moveCamera(CameraUpdateFactory.newLatLng(geoPoint));
				// adjust delay with real time
				long firedTime = (long) (frameDelay*animIndex - (System.currentTimeMillis()-animStartTime));
				handler.sendEmptyMessageDelayed(120, firedTime);
			}
		}
	}

	/**
	 * Places start and end markers only when at least two points are loaded. When the database is
	 * open it adds a coloured marker for each stored marker in the route's time window, and
	 * replaces the markers list.
	 */
	public final void drawMarkers() {
		if (pointCount >= 2) {  // draw markers for the start/end points
			routeAnimator.updateStartEndMarkers(routePoints.get(0), routePoints.get(pointCount-1));
		}
		if (null != routeDao && RouteDatabase.isDatabaseOpen()) {
			ArrayList<MarkerBean> beans = routeDao.loadImportedMarkers(routeTimeRange[0], routeTimeRange[1]);
			Log.d("MyGLocations", "Marker count:"+beans.size());
			markers = new ArrayList<Marker>(beans.size());
			for (MarkerBean bean : beans) {
				double latitude = bean.getLatitude();
				double longitude = bean.getLongitude();
				int markerColor = bean.getColor();
				String markerTitle = bean.getTitle();
				long time = bean.getMakeTime();
				LatLng position = new LatLng(latitude, longitude);
				// A negative colour uses hue 0; other values wrap around the hue table, so with a
				// table of length n, colour n+2 picks index 2.
				int hueIndex = markerColor < 0? 0 : markerColor % AppUtils.hueValues.length;
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.position(position);
				markerOptions.icon(BitmapDescriptorFactory.defaultMarker(AppUtils.hueValues[hueIndex]));
				markerOptions.title(markerTitle);
				// The info-window snippet is a formatted timestamp followed by the coordinates.
				markerOptions.snippet(AppUtils.formatTimestampPrefix(19, time) + AppUtils.formatLatLng(latitude, longitude));
				Marker marker = map.addMarker(markerOptions);
				markers.add(marker);
			}
		}
	}

	/**
	 * Dispatches by view id. The switch button and the details-show path end by making subviews
	 * visible; every other branch returns first.
	 */
	@Override
	public void onClick(View v) {
		View subviews;  // two sub views
		// Switching hides the photos, shows the route info and reveals the small-photo strip.
		if (v.getId() == R.id.btnSwitch) {
			photosLayout.setVisibility(View.GONE);
			routeInfoLayout.setVisibility(View.VISIBLE);
			subviews = smallPhotoScroll;
		} else {
			if (v.getId() == R.id.ibSatellite) {
				if (null != map) {
					// Cycles normal, hybrid, terrain; any other map type, such as satellite, is
					// left unchanged.
					if (map.getMapType() == 1) {  // normal -> hybrid
						map.setMapType(4);
					} else if (map.getMapType() == 4) {  // hybrid -> terrain
						map.setMapType(3);
					} else if (map.getMapType() == 3) {  // terrain -> normal
						map.setMapType(1);
					}
				}
				return;
			} else if (v.getId() == R.id.ibZoom) {
				if (null != map) {
					LatLng centerPosition = lastCameraCenter == null?
							map.getCameraPosition().target : lastCameraCenter;
					// The first click zooms out to 5 around the saved centre and the second goes
					// back to the saved zoom; without a saved centre the current target is used.
					float zoom = (++zoomClickCount) % 2 == 0? zoomLevel : 5;
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(centerPosition, zoom));
				}
					return;
			} else if (v.getId() == R.id.llRouteInfo) {
				// Toggles the description, altitude and details table; the description only
				// reappears when it has text.
				if (detailsVisible) {
					detailsVisible = false;
					routeDescText.setVisibility(View.GONE);
					altitudeText.setVisibility(View.GONE);
					findViewById(R.id.tlDetails).setVisibility(View.GONE);
					return;
				} else {
					detailsVisible = true;
					routeDescText.setVisibility(null != routeDesc && !"".equals(routeDesc.trim()) ?
							View.VISIBLE : View.GONE);
					altitudeText.setVisibility(View.VISIBLE);
					subviews = findViewById(R.id.tlDetails);
				}
			} else if (v.getId() == R.id.ibReplay) {
				// Pressing replay during an animation cancels it: the next step then flushes the
				// remaining points.
				if (animating) {
					animating = false;
					replayButton.setImageResource(R.drawable.ic_action_play);
					return;
				}
				// Past the deadline, replay is refused with the unlock hint instead of opening the
				// settings dialog.
				if (AppUtils.isDeadlinePassed(thisActivity)) {
					showExpiredHint();
					return;
				}
				new RouteActivity(pointCount).show(getSupportFragmentManager(), "settingDialog");
				return;
			} else {
				return;  // unexpected view
			}
		}
		subviews.setVisibility(View.VISIBLE);
	}

	/**
	 * Marks the replay as running and shows the stop icon. With PREF_RECORD_VIDEO set it first
	 * asks for screen-capture permission through screenCaptureLauncher; otherwise the animation
	 * starts at once.
	 */
	@Override
	public final void startReplay() {
		logEvent("Action_view_animation");
		animating = true;
		replayButton.setImageResource(R.drawable.ic_action_stop);
		if (AppUtils.getBooleanPref(thisActivity, "PREF_RECORD_VIDEO")) {
			logEvent("Action_animation_video");
			screenCaptureLauncher.launch(screenCaptureIntent);
		} else {
			startRouteAnimation();
		}
	}

	/**
	 * Copies the file in 4 KB chunks and returns true only if the whole copy finished. Both
	 * streams are closed in all cases, and any exception is logged and gives false.
	 */
	public final boolean copyFileToStream(File source, OutputStream outputStream) {
		boolean ok = false;
		try {
			InputStream inputStream = new FileInputStream(source);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = inputStream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, len);
				}
				ok = true;
			} finally {
				try {
					inputStream.close();
				} catch (Exception e1) {
					Log.e("MyGLocations", "Write Exception1:", e1);
				}
			}
		} catch (Exception e2) {
			Log.e("MyGLocations", "write Exception2:", e2);
		} finally {
			try {
				outputStream.close();
			} catch (Exception e3) {
				Log.e("MyGLocations", "Write Exception3:", e3);
			}
		}
		return ok;
	}

	/**
	 * Ignores changes made from code: only a checkbox the user actually pressed is handled.
	 */
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!buttonView.isPressed()) return;
		View view = buttonView;
		if (view.getId() == R.id.cbxShare) {
			if (pageIndex >= 0) {
				throw new NullPointerException();
			}
		}
	}

	/**
	 * Intent prepared in onCreate and reused by the delete action.
	 */
	public Intent longPressIntent;

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {  // create the menu, action bar items are added to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_route_photo3, menu);
		MenuHelper.tint(menu);
		return true;
	}

	/**
	 * Follow and delete are ignored during a replay. Follow marks the route selected in the
	 * database and flags MyApp.importedRoutesChanged. Edit opens the dialog with the current
	 * values, and its result comes back through onRouteEdited.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) { // Called when an item in the options menu is selected.
		switch (item.getItemId()) {
			case R.id.miFollow:
				if (animating) {
					return true;
				}
				showDefaultControls(false);
				if (AppUtils.isDeadlinePassed(context)) {
					showExpiredHint();
				} else {
					route.setSelected(true);
					routeDao.setImportedRouteSelected(true, routeLid);
					MyApp.importedRoutesChanged = true;
					showSnackbar(getString(R.string.message_track_selected));
				}
				return true;
			case R.id.miDelete:
				if (animating) {
					return true;
				}
				showDefaultControls(false);
				longPressIntent.putExtra("com.privilia.android.myglocations.intentExtraName_action_type", "delete");
				deleteLauncher.launch(longPressIntent);
				return true;
			case R.id.miEdit:
				if (AppUtils.isDeadlinePassed(context)) {
					showExpiredHint();
				} else {
					new EditSharedRouteDialogFragment(route.getRouteName(), routeColor, routeWidth).
							show(getSupportFragmentManager(), "EditImportedRoute");
				}
				return true;
			case android.R.id.home:
				// The result code tells the caller whether the route was drawn on this screen.
				setResult(routeModified ? 20 : RESULT_OK);
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Every analytics event carries the device id and the current time.
	 */
	public final void logEvent(String actionString) {
		Bundle bundle = new Bundle();
		bundle.putString("aid", AppUtils.getDeviceId(context));
		bundle.putLong("time", System.currentTimeMillis());
		analytics.logEvent(actionString, bundle);
	}

	/**
	 * Fills the bar to 100 and replaces the overlay's click listener with an ActionClickListener.
	 */
	public final void finishProgress() {
		progressBar.setIndeterminate(false);
		progressBar.setMax(100);
		progressBar.setProgress(100);
		progressOverlay.setOnClickListener(new ActionClickListener(3, this));
	}

	/**
	 * The first call shows the overlay with an indeterminate bar; later calls only change the
	 * message text.
	 */
	public final void showProgress(String message) {
		if (!progressShowing) {
			progressOverlay.setVisibility(View.VISIBLE);
			progressBar.setIndeterminate(true);
			progressShowing = true;
			progressOverlay.setOnClickListener(new ImportedDetailClickListener());
		}
		TextView tv = (TextView) findViewById(R.id.tvProgressMessage);
		tv.setText(message);
	}

	/**
	 * Long snackbar whose unlock action is handled by ActivityClickListener.
	 */
	public final void showExpiredHint() {
		Snackbar snackbar = Snackbar.make(
				findViewById(R.id.container), R.string.hint_expired, Snackbar.LENGTH_LONG);
		snackbar.setAction(R.string.button_unlock, new ActivityClickListener(2, this));
		snackbar.show();
	}

	public final void showSnackbar(String message) {
		Snackbar.make(
				findViewById(R.id.constraintLayout), message, Snackbar.LENGTH_SHORT).show();
	}

	/**
	 * Reapplies the theme so that a device day/night switch restyles the map without recreating
	 * the activity.
	 */
	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		Log.d("MyGLocations", "RoutePhoto2: :onConfigurationChanged---");
		super.onConfigurationChanged(newConfig);

		configChanged = true;
		applyMapTheme();
	}

	/**
	 * Rounds to whole units; distance unit "2" converts metres to feet, so 100 m becomes "328ft".
	 */
	public final String formatAltitude(float altitude, boolean showBound) {
		if (showBound) {
			altitude += 0F;
		}
		if ("2".equals(MyApp.distanceUnitValue)) {  // display in feet
			return wholeFormat.format(altitude * 3.28084f) + "ft";
		} else {
			return wholeFormat.format(altitude) + "m";
		}
	}

	/**
	 * For route type 2002 the date cells show kcal = 75 × hours × 1.25 × avgSpeed, so 1 h at 2
	 * gives 187.5. Other routes show the start date and time. Durations under 3000 ms show a fixed
	 * string instead of speeds.
	 */
	public final void showRouteStats() {
		TextView tv;
		String modifiedDurationString;
		boolean swimming = route.getRouteType() == 2002;
		if (swimming) {
			float kcal = 75 *
					(duration / 3600000F) * 1.25F * avgSpeed;
			tv = (TextView) findViewById(R.id.tvBeginDate);
			tv.setText(getString(R.string.title_kcal));
			tv = (TextView) findViewById(R.id.tvBeginTime);
			tv.setText(oneDecimalFormat.format(kcal));
		} else {
			modifiedDurationString = AppUtils.formatTimestampPrefix(19, routeTimeRange[0]);
			tv = (TextView) findViewById(R.id.tvBeginDate);
			// Takes the first 10 characters as the date and characters 11 to 18 as the time, so
			// formatTimestampPrefix must return at least 19 characters.
			tv.setText(modifiedDurationString.substring(0, 10));
			tv = (TextView) findViewById(R.id.tvBeginTime);
			tv.setText(modifiedDurationString.substring(11, 19));
		}
		tv = (TextView) findViewById(R.id.tvDuration);
		modifiedDurationString = AppUtils.formatDuration(duration);
		tv.setText(modifiedDurationString);
		tv = (TextView) findViewById(R.id.tvDistance);
		modifiedDurationString = AppUtils.formatDistanceShort(distance);
		tv.setText(modifiedDurationString);
		tv = (TextView) findViewById(R.id.tvAvgMaxSpeed);
		if (duration < 3000) {
			tv.setText(R.string.yiheng);
		} else {
			float faverageSpeed = avgSpeed;
			float fmaxSpeed = maxSpeed;
			// In pace mode the speeds are scaled by speedFactor before formatPace, and an average
			// below 0.0001 shows nothing. In speed mode formatSpeed applies the factor itself.
			if ("2".equals(speedUnitPref)) {
				if (faverageSpeed < 0.0001F) {
					modifiedDurationString = "";
				} else {
					faverageSpeed *= speedFactor;
					fmaxSpeed *= speedFactor;
					modifiedDurationString = AppUtils.formatPace(faverageSpeed) + "/" +
							AppUtils.formatPace(fmaxSpeed) + speedUnit;
				}
			} else {
				modifiedDurationString = formatSpeed(faverageSpeed) + "/" +
						formatSpeed(fmaxSpeed) + " " + speedUnit;
			}
			tv.setText(modifiedDurationString);
		}
	}

	/**
	 * Precision is chosen from the km/h value before conversion: 12.3 km/h takes one decimal, so
	 * with the mile factor it shows "7.6".
	 */
	public final String formatSpeed(float speed) {
		DecimalFormat dm = twoDecimalFormat;
		if (speed >= 100) {
			dm = wholeFormat;
		} else if (speed >= 10) {
			dm = oneDecimalFormat;
		}
		return dm.format(speed * speedFactor);
	}
}
