/*
 * Shows one recorded route on a map together with its statistics, the photos taken during the
 * route's time window, and tools to replay, record, erase, print and hand the route to other
 * screens. onCreate reads the route from MyApp.currentRoute, fills timeRange and the stats views,
 * loads photos or a banner and sizes the layout; onMapReady then draws the route for that same
 * window. Later steps run as numbered messages on uiHandler: replay frames, stopping the screen
 * recording, publishing the video, saving the camera view and printing. timeRange, locations,
 * photos with photoSelected and photoPosition, and the animating flag are the state these steps
 * share.
 */
package com.privilia.android.myglocations.routelist;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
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

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.ZoomImageView;
import com.privilia.android.myglocations.animation.ScreenRecordService;
import com.privilia.android.myglocations.bean.LocationBean;
import com.privilia.android.myglocations.bean.MarkerBean;
import com.privilia.android.myglocations.bean.MyRouteBean;
import com.privilia.android.myglocations.bean.PhotoBean;
import com.privilia.android.myglocations.billing.SubscribeActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tarek360.instacapture.Instacapture;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;

import com.google.android.gms.maps.CameraUpdateFactory;
import androidx.print.PrintHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import app.input.MenuHelper;
import app.route.ui.BannerAdListener;
import app.route.ui.PhotoBackPressCallback;
import app.route.ui.PhotoCaptureListener;
import app.route.ui.PhotoClickListener;
import app.route.ui.PhotoDialogClickListener;
import app.route.ui.PhotoItemClickListener;
import app.route.ui.RemoveLocationsListener;
import app.route.ui.ScrollOrTapTouchListener;
import com.google.android.gms.maps.model.Marker;
import record.ResultHandler;
import replay.RouteActivity;
import app.route.RouteOverlay;
import app.sync.ActivityResultHandler;
import app.sync.RouteExporter;
import app.ui.ActionClickListener2;
import app.ui.ActivityClickListener3;
import app.ui.ActivityResultDispatcher;
import app.ui.AppUtils;
import app.ui.DialogHolderFragment;
import app.ui.MarkerInfoWindowAdapter;
import app.ui.RequestResultHandler;
import app.ui.SignInResultHandler;
import app.ui.RouteDatabase;

/**
 * The activity is its own listener for view clicks, the share checkbox, map readiness and the
 * replay dialog's callback; all of this runs on the main thread, and delayed steps are posted
 * through uiHandler.
 */
public class RoutePhotoActivity2 extends AppCompatActivity implements
	View.OnClickListener, OnMapReadyCallback, CompoundButton.OnCheckedChangeListener, RouteActivity.OnReplayListener {
	public ImageButton replayButton;

	/**
	 * Null until onMapReady runs; the click and camera handlers check it before use.
	 */
	public GoogleMap googleMap = null;
	/**
	 * Set from the screen size in onCreate, then replaced with the map view's real size by
	 * measureMap; the route overlay uses these sizes to fit the camera to the route.
	 */
	public int mapWidth;
    public int mapHeight;
	public int photoWidth;
	public int photoViewHeight;
	public RelativeLayout photosLayout;
	public TextView photoIndexView;

	public TextView photoTimeView;
	public String photoPath ="";
	public ViewPager photoPager;
	/**
	 * photoPosition is -1 after fillPhotos until a pager page is selected, so code that indexes
	 * photos checks the range 0 to size-1 first.
	 */
	public int photoPosition, photoCount;
    /**
     * The parity of this count picks the zoom target in onClick: odd counts zoom out to level 5,
     * even counts return to zoomLevel.
     */
    public int zoomClickCount = 0;
	/**
	 * zoomLevel and zoomCenter are refreshed by message 123 about 800 ms after drawRoute, so the
	 * zoom button can return to the view the route was fitted to.
	 */
	public float zoomLevel = 15.0f;
    public LatLng zoomCenter;
    public boolean detailsVisible = true;
    public TextView altitudeView;
	public TextView routeNameView;
	public TextView routeDescView;
	
	public ArrayList<PhotoBean> photos;
	public int locationCount = 0;
	public ArrayList<Marker> markers;
    /**
     * Holds the route's start and end time in milliseconds; every database query for locations,
     * markers, stops and photos uses this window.
     */
    public long[] timeRange;
    public ProgressBar progressBar;
    public View progressLayout;
    /**
     * True while a replay runs; most menu actions return early while it is set, and clearing it
     * makes animateNextStep draw all remaining points at once.
     */
    public boolean animating = false;
    /**
     * Created on first use by updateSelectedPhotoMarker and moved after that, so at most one photo
     * marker is on the map.
     */
    public Marker photoMarker = null;
    public UiHandler uiHandler;
	/**
	 * Holds the activity only weakly, so delayed messages still in the queue do not keep a
	 * finished activity alive; if it has been collected the message is only logged. Each msg.what
	 * selects one step: 199 and 198 show errors, 129 ends the progress, 120 draws a replay frame,
	 * 121 stops recording, 122 publishes the video, 123 saves the camera view and 119 prints.
	 */
	public static final class UiHandler extends Handler {
		public final WeakReference<RoutePhotoActivity2> activityRef;
		public UiHandler(Looper looper, RoutePhotoActivity2 activity) {
			super(looper);
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public final void handleMessage(Message msg) {
			RoutePhotoActivity2 activity = activityRef.get();
			if (activity != null) {
                switch (msg.what) {
				case 199:
					activity.showSnackbar(R.string.hint_network_error);
					break;
				case 198:
					activity.showSnackbar(R.string.error_parsing_response);
					break;
                case 129:
                	activity.hideProgress();
					break;
                case 120:
					activity.animateNextStep();
					break;
				// Stopping the service ends the recording; publishing the video is queued one
				// second later as message 122.
				case 121:{//stop recording
						Log.d("MyGLocations","AVA:stop video Recording.");
						activity.stopService(activity.recordServiceIntent);
						activity.recordingStarted = false;
						activity.uiHandler.sendEmptyMessageDelayed(122,1000);
						break;
					}

				case 122:{//refresh gallery
						Log.d("MyGLocations","AVA:refresh gallery---");
						// The recorded file is looked up by videoFileName in the app's external
						// cache directory.
						File f = new File(activity.getExternalCacheDir(), activity.videoFileName);
						// Below API 29 a media-scan broadcast indexes the file where it is; from
						// API 29 the file is copied into a new MediaStore video entry instead.
						if(Build.VERSION.SDK_INT<29) {
                            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
                            Log.d("MyGLocations","AVA:refresh gallery finished.");
						}else {
							Uri savedVideoUri = null;
							ContentResolver resolver = activity.getContentResolver();
							ContentValues cv = new ContentValues();
							cv.put(MediaStore.Video.Media.TITLE, activity.videoFileName);
							cv.put(MediaStore.Video.Media.DISPLAY_NAME, activity.videoFileName);
							cv.put(MediaStore.Video.Media.MIME_TYPE, "video/mpeg");
							cv.put(MediaStore.Video.Media.DATE_TAKEN, activity.videoTimestamp);
							// IS_PENDING true keeps the new entry hidden from other apps while the
							// copy runs; it is cleared on success, and the entry is deleted when
							// the copy fails so no empty video stays listed.
							cv.put(MediaStore.Video.Media.IS_PENDING, Boolean.TRUE);

							try {
								savedVideoUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv);
							} catch(Exception e){
								Log.e("MyGLocations","Uri update Exception:",e);
								activity.showMessage("Failed.1.");
							}
							if(savedVideoUri!=null) {
								try {
									OutputStream videoOutstream = resolver.openOutputStream(savedVideoUri);
									if(activity.copyFileToStream(f, videoOutstream)){
                                        cv.put(MediaStore.Video.Media.IS_PENDING, Boolean.FALSE);
                                        resolver.update(savedVideoUri, cv, null, null);
									} else {
										activity.showMessage("Failed.2.");
										resolver.delete(savedVideoUri, null, null);
									}
									Log.d("MyGLocations","AVA:refresh gallery finished.");
								} catch(Exception e){
									Log.e("MyGLocations","Uri update Exception:",e);
                                    activity.showMessage("Failed.3.");
									resolver.delete(savedVideoUri, null, null);
								}
							} else {
								activity.showMessage("Failed.4.");
								Log.d("MyGLocations","AVA:refresh gallery failed.");
							}

						}
						break;
					}
                case 123:
                    // Records the current camera target and zoom as the view the zoom button
                    // returns to.
                    if(activity.googleMap !=null) {
                        activity.zoomLevel = activity.googleMap.getCameraPosition().zoom;
                        activity.zoomCenter = activity.googleMap.getCameraPosition().target;
                    }
                    break;
                case 119:
					// Sent with a 500 ms delay from the print menu item. The screen is captured
					// with Instacapture and handed to an PrintHelper with format 1.
					final PrintHelper imageSaver = new PrintHelper(activity.activity);
					imageSaver.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                    Instacapture.INSTANCE.capture(activity, new PhotoCaptureListener(activity, imageSaver));
	                break;
				default:
					Log.v("MyGLocations", "Unhandled message: " + msg.what);
					break;
				}
			} else {
				Log.e("MyGLocations", "RPA2: WeakReference is GCed====");
			}
		}
	}

    /**
     * Taken from MyApp.currentRoute in onCreate; the activity finishes at once when it is null or
     * its lid is -1.
     */
    public MyRouteBean route;
    public DecimalFormat integerFormat, oneDecimalFormat, twoDecimalFormat;
    public long routeId, photoTakeTime;
    /**
     * A stored color or width of 0 means unset: the color falls back to PREF_ROUTE_LINE_COLOR and
     * the width to 18, or to defaultRouteWidth when the overlay is attached.
     */
    public int routeColor, routeWidth, defaultRouteWidth;
	public float distance, maxSpeed, averageSpeed, density;
	public int maxAccuracy;
	public int screenWidthPx, screenHeightPx, screenDpi;
    /**
     * thumbnailSize and thumbnailColumnWidth are both two ninths of the screen width;
     * thumbnailStride adds the 6 dp grid spacing to one thumbnail.
     */
    public int thumbnailSize, thumbnailColumnWidth, thumbnailStride;
    public int smallPhotoPadding;
    /**
     * Starts true and is cleared when the route has photos, because the thumbnail strip then takes
     * the bottom space; resume, pause and destroy touch the banner only while it is set.
     */
    public boolean bannerEnabled;
    public FrameLayout adContainer;
    public AdView bannerAd;
    public AdSize adSize;
    public RouteExporter adHelper;
    public HorizontalScrollView smallPhotoScroll;
    public GridView smallPhotoGrid;
    /**
     * Parallel to photos: entry i says whether photo i is marked for sharing, read from and
     * written back to the database by the photo's path.
     */
    public boolean[] photoSelected;
    public String photoDesc;
    public String speedUnitSetting, speedUnit, routeName, routeDesc;
    /** The export format chosen on the action sheet (GPX, KML, KMZ or CSV), kept until the file is written. */
    public String exportFormat;
    public String altitudeInfo;
    /**
     * Multiplier from the stored speed to the chosen unit: 1 for km/h, 0.621371 for miles and
     * 0.5399568 for knots.
     */
    public float speedFactor;
    public FirebaseAnalytics analytics;
    /**
     * Dark map style loaded from a raw resource; it stays null when loading fails, and the dark
     * theme then leaves the current style as it is.
     */
    public MapStyleOptions mapStyle;

    @Override
	public void onClick(View view) {
        int id = view.getId();
        // Leaves the full-size photo viewer and shows the route info and the thumbnail strip
        // again.
        if(id==R.id.btnSwitch){
			photosLayout.setVisibility(View.GONE);
            routeInfoLayout.setVisibility(View.VISIBLE);
			smallPhotoScroll.setVisibility(View.VISIBLE);
		} else if(view.getId() == R.id.ibSatellite){
            if(googleMap !=null) {
                if(googleMap.getMapType()== GoogleMap.MAP_TYPE_NORMAL){
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                } else if(googleMap.getMapType()== GoogleMap.MAP_TYPE_HYBRID){
                    googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                } else if(googleMap.getMapType()== GoogleMap.MAP_TYPE_TERRAIN){
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
        } else if(view.getId() == R.id.ibZoom){
            if(googleMap !=null) {
                LatLng zoomTo = zoomCenter;
                // zoomCenter stays null until message 123 has run, so the current camera target is
                // used before then.
                if(zoomTo == null){
                    zoomTo = googleMap.getCameraPosition().target;
                }
                // Example: the first tap makes the count 1 and zooms out to level 5; the second
                // makes it 2 and goes back to zoomLevel, 15 by default or the level saved by
                // message 123.
                float newZoom = 5f;
                zoomClickCount++;
                if(zoomClickCount%2 == 0){
                    newZoom = zoomLevel;
                }
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(zoomTo, newZoom));
            }
		} else if(view.getId() == R.id.llRouteInfo){
            // On show, the description reappears only when it is not blank, the same rule
            // updateRouteInfo applies.
            if (detailsVisible) {
                detailsVisible = false;
                routeDescView.setVisibility(View.GONE);
                altitudeView.setVisibility(View.GONE);
                findViewById(R.id.tlDetails).setVisibility(View.GONE);
            } else {
                detailsVisible = true;
                routeDescView.setVisibility((routeDesc != null && !routeDesc.trim()
                        .equals("")) ? View.VISIBLE : View.GONE);
                altitudeView.setVisibility(View.VISIBLE);
                findViewById(R.id.tlDetails).setVisibility(View.VISIBLE);
            }
        } else if(view.getId() == R.id.ivCancelRubber){
            setRubberMode(false);
        } else if(view.getId() == R.id.ivAcceptRubber){
            // The eraser frame ivRubber sits centered over the map, so its corners follow from the
            // two view sizes. Example: a 1080 x 1500 map and a 600 x 600 frame give corners (240,
            // 450) and (840, 1050).
            ImageView iv = findViewById(R.id.ivRubber);
            int w = iv.getWidth();
            int h = iv.getHeight();
            if(locations != null && locations.size()>=1){
                View mv = findViewById(R.id.map);
                int mapWidth = mv.getWidth();
                int mapHeight = mv.getHeight();
                Point topLeft = new Point();
                topLeft.x = (mapWidth-w)/2;
                topLeft.y = (mapHeight-h)/2;
                Point bottomRight = new Point();
                bottomRight.x = (mapWidth+w)/2;
                bottomRight.y = (mapHeight+h)/2;
                // The projection turns the pixel corners into coordinates; the top-left corner has
                // the larger latitude and the smaller longitude, which the bounds test below
                // relies on.
                Projection projection = googleMap.getProjection();
                LatLng latlngTopLeft = projection.fromScreenLocation(topLeft);
                LatLng latlngBottomRight = projection.fromScreenLocation(bottomRight);
                int count = 0;
                for (LocationBean loc : locations) {
                    double lat = loc.getLatitude();
                    double lng = loc.getLongitude();
                    // Only locations strictly inside the rectangle are counted; the count goes
                    // into the confirmation text, and the removal itself is done by
                    // RemoveLocationsListener with the same two corners.
                    if(lat<latlngTopLeft.latitude && lat>latlngBottomRight.latitude &&
                            lng>latlngTopLeft.longitude && lng<latlngBottomRight.longitude){
                        count++;
                    }
                }
                if(count==0){
                    showMessage(getString(R.string.message_no_locations_removed));
                    return;
                }
                new AlertDialog.Builder(activity).setTitle(R.string.mi_eraser).
                        setMessage(getString(R.string.message_remove_locations,count)).
                        setNegativeButton(R.string.cancel,
                                new PhotoDialogClickListener()).
                        setPositiveButton(R.string.delete, new RemoveLocationsListener(this, latlngTopLeft, latlngBottomRight)).
                        create().show();
            }
        } else if(view.getId() == R.id.ibReplay){
            // During a replay this button works as stop: clearing animating makes the next message
            // 120 draw the remaining points and then call stopAnimate. Otherwise it opens the
            // replay settings dialog with the location count, and the replay itself starts in
            // onReplay.
            if(animating){
                animating = false;
				replayButton.setImageResource(R.drawable.ic_action_play);
            } else {
                int locationCount = this.locationCount;
                RouteActivity dialog = new RouteActivity(locationCount);
                dialog.show(getSupportFragmentManager(), "settingDialog");
            }
        }
	}

	/**
	 * configChanged makes the next onResume skip fillPhotos; resultChanged is set once the route
	 * has been drawn or reloaded and becomes result code 20 when the user leaves through Home.
	 */
	public boolean configChanged, resultChanged;

	public LayoutInflater inflater;
	public RouteOverlay routeDrawer = null;
	public RouteDatabase routeDb;
	public static final int defaultCode = 0;

	public LinearLayout routeInfoLayout;
	public ViewPager.OnPageChangeListener  pageListener;
    /**
     * Activity result launchers must be registered before the activity is started, which is why
     * all five are created in onCreate.
     */
    public ActivityResultLauncher<Intent> startLauncher1, routeListLauncher, resultLauncher,
            intentLauncher3, screenRecordLauncher;
    public Intent screenCaptureIntent, routeListIntent, chartIntent, recordServiceIntent;
    public boolean recordingStarted = false;
	public String videoFileName;
	public long videoTimestamp;

    /**
     * Both fields refer to this activity and are set first in onCreate, before anything that reads
     * them.
     */
    public RoutePhotoActivity2 mainActivity;
	public RoutePhotoActivity2 activity;

	@Override
	public final void onCheckedChanged(CompoundButton compoundButton, boolean newState) {
		// isPressed filters out programmatic setChecked calls, so only a real tap changes the
		// shared state.
		if(!compoundButton.isPressed()) return;
		if(compoundButton.getId() == R.id.cbxShare){
			if(photoPosition>=0 && photoPosition<photos.size()){
				photoSelected[photoPosition] = newState;
                String checked = "";
				// The prefix counts selected photos up to the current one and selected photos
				// overall. Example: selections [true, false, true, true] at position 2 give s1 = 2
				// and s2 = 3, so the text starts with "2/3".
				if(newState && photoSelected.length>0){
				    int s1 = 0, s2 = 0;
                    for (int i = 0; i < photoSelected.length; i++) {
                        if(i<=photoPosition){
                            if(photoSelected[i]) s1++;
                        }
                        if(photoSelected[i]) s2++;
                    }
                    if(s1>0 && s2>0){
                        checked = s1 +"/"+ s2 +"    ";
                    }
                }
                photoTimeView.setText(getString(R.string.message_3_string, checked,
                        AppUtils.formatTimestampPrefix(19, photoTakeTime),""));
                // Saved under the photo's path, the same key loadPhotos reads back into
                // photoSelected.
                RouteDatabase.savePhotoShared(photoPath,newState);
			}
		}
	}

    /**
     * Builds the screen in a fixed order: dependency checks, layout, map request, launchers,
     * views, route data, sizes, and then either the photo strip or the banner. onMapReady arrives
     * later and draws the route using the timeRange set here.
     */
    @Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("MyGLocations", "RPA2: onCreate---");
		activity = this;
		mainActivity = this;
		try {
			// The class lookup detects whether the Maps classes are present; when they are not, a
			// message is shown and the activity is asked to finish.
			Class.forName("com.google.android.gms.maps.SupportMapFragment");
			Log.d("MyGLocations", "Main:Class MapFragment installed---");
		}catch(Exception e){
			Log.e("MyGLocations","No Google Map! program will exit.");
            showMessage("No Google Map.");
            finish();
		}
		setContentView(R.layout.activity_route_photo24);
		GoogleApiAvailability ga = GoogleApiAvailability.getInstance();
		int code = ga.isGooglePlayServicesAvailable(this);

		// When Play services are not usable, their error dialog is shown through a
		// DialogHolderFragment; when no dialog can be built, the activity finishes.
		if(code!= ConnectionResult.SUCCESS){

			Log.d("MyGLocations", "RPA2:GooglePlayServices is NOT Available---X---");
			android.app.Dialog errorDialog = ga.getErrorDialog(this,code,11);
			if(errorDialog!=null){
				Log.d("MyGLocations", "RPA2:errorDialog ----------");
				DialogHolderFragment edf = new DialogHolderFragment();
				edf.dialog = errorDialog;
				edf.show(getSupportFragmentManager(), "MyGLocations");
			}else{
				Log.d("MyGLocations", "RPA2:errorDialog = null, app will finish------");
				finish();
			}
		}else{
			Log.d("MyGLocations", "RPA2:GooglePlayServices is Available---");
		}
		if(Build.VERSION.SDK_INT>=21){
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.statusbar_background));
		}
		setSupportActionBar(findViewById(R.id.toolbar));
		SupportMapFragment mapFragment = (SupportMapFragment)this.getSupportFragmentManager().findFragmentById(R.id.map);
		// The map arrives asynchronously in onMapReady, which is where the route is first drawn.
		mapFragment.getMapAsync(this);

		try {
			mapStyle = MapStyleOptions.loadRawResourceStyle(mainActivity, R.raw.map_style_dark);
		} catch (Resources.NotFoundException e) {
			Log.e("MyGLocations", "Can't find map style. Error: ", e);
		}

		inflater = getLayoutInflater();
		analytics = FirebaseAnalytics.getInstance(this);
		// The screen-capture consent intent is prepared here; onReplay launches it when video
		// recording is enabled.
		if(Build.VERSION.SDK_INT>=21)
			screenCaptureIntent = ((MediaProjectionManager)getSystemService(
					Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();

		// The handler runs on the main looper, so every message step above touches views on the UI
		// thread.
		uiHandler = new UiHandler(getMainLooper(), this);
		routeDb = MyApp.database;
        ActivityResultContracts.StartActivityForResult contract1 = new ActivityResultContracts.StartActivityForResult();
        startLauncher1 = registerForActivityResult(contract1, new RequestResultHandler(3));
        ActivityResultContracts.StartActivityForResult contract2 = new ActivityResultContracts.StartActivityForResult();
        routeListLauncher = registerForActivityResult(contract2, new ActivityResultDispatcher(6, this));
        ActivityResultContracts.StartActivityForResult contract3 = new ActivityResultContracts.StartActivityForResult();
        intentLauncher3 = registerForActivityResult(contract3, new ActivityResultHandler(4, this));
        ActivityResultContracts.StartActivityForResult contract4 = new ActivityResultContracts.StartActivityForResult();
        screenRecordLauncher = registerForActivityResult(contract4, new ResultHandler(3, this));
        ActivityResultContracts.StartActivityForResult contract5 = new ActivityResultContracts.StartActivityForResult();
        resultLauncher = registerForActivityResult(contract5, new SignInResultHandler(2, this));
		PhotoBackPressCallback pressedCallback = new PhotoBackPressCallback(this);
		getOnBackPressedDispatcher().addCallback(this, pressedCallback);

		pageListener = new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int i, float v, int i2) {
				}

				@Override
				public void onPageSelected(int i) {
					// Keeps photoPosition in step with the pager before the caption and the photo
					// marker are refreshed from it.
					photoPosition = i;
					updatePhotoInfo();
					updateSelectedPhotoMarker();
				}

				@Override
				public void onPageScrollStateChanged(int i) {
				}
			};

		smallPhotoScroll = findViewById(R.id.hsvSmallPhoto);
		routeInfoLayout = findViewById(R.id.llRouteInfo);
		photosLayout = findViewById(R.id.rlPhotos);
		photosLayout.setVisibility(View.GONE);
		photoIndexView = findViewById(R.id.tvPhotoIndex);
		photoTimeView = findViewById(R.id.tvPhotoTime);
		photoPager = findViewById(R.id.vpPhoto);
		photoPager.addOnPageChangeListener(pageListener);
		smallPhotoGrid = findViewById(R.id.gvPhoto);
		altitudeView = findViewById(R.id.tvRouteAltitude);
		routeNameView = findViewById(R.id.tvRouteName);
		routeDescView = findViewById(R.id.tvRouteDesc);

		setRubberMode(false);
		findViewById(R.id.ivAcceptRubber).setOnClickListener(this);
		findViewById(R.id.ivCancelRubber).setOnClickListener(this);
		routeInfoLayout.setOnClickListener(this);
		findViewById(R.id.ibSatellite).setOnClickListener(this);
		findViewById(R.id.ibZoom).setOnClickListener(this);
		findViewById(R.id.btnSwitch).setOnClickListener(this);
		findViewById(R.id.cbxShare).setVisibility(View.GONE);

		progressBar = findViewById(R.id.progressBar);
		progressLayout = findViewById(R.id.flProgress);
		replayButton = findViewById(R.id.ibReplay);
		replayButton.setOnClickListener(this);

        route = MyApp.currentRoute;
        // Returning here happens before timeRange is created, so onMapReady later sees it null and
        // draws nothing.
        if(route==null || route.getLid()==-1){
            finish();
            return;
        }
		routeId = route.getLid();
		if(routeId ==-1){
            finish();
            return;
        }

		integerFormat = new DecimalFormat("##0");
		oneDecimalFormat = new DecimalFormat("##0.0");
		twoDecimalFormat = new DecimalFormat("##0.00");
		new DecimalFormat("##0.00000");
		speedUnitSetting = PreferenceManager.getDefaultSharedPreferences(this).getString("PREF_SPEED_UNIT","1");//km/h as default
		speedFactor = 1.0f;
		speedUnit = "km/h";

		// distanceUnitValue "2" means miles and "3" means nautical units; any other value keeps
		// km/h with factor 1.
		if("2".equals(MyApp.distanceUnitValue)){
			speedUnit = "mi/h";
			speedFactor = 0.621371f;
		}else if("3".equals(MyApp.distanceUnitValue)){
			speedUnit = "knot";
			speedFactor = 0.5399568f;
		}
        if(MyApp.currentRoute!=null){
            // Route type 2002 switches the display to pace and calories, just as speed setting "2"
            // switches to pace.
            recordingVideo = MyApp.currentRoute.getRouteType()==2002;
        }
		// Pace units take the form " /km", " /mi" or " /nm", matching the distance unit.
		if ("2".equals(speedUnitSetting) || recordingVideo) {
			speedUnit = " /km";
			if("2".equals(MyApp.distanceUnitValue)){
				speedUnit = " /mi";
			}else if("3".equals(MyApp.distanceUnitValue)){
				speedUnit = " /nm";
			}
		}

        timeRange = new long[2];
        // updateRouteInfo fills timeRange and calls updateStats, so the array and the decimal
        // formats must exist before this call.
        updateRouteInfo();
		routeColor = route.getColor();
		routeWidth = route.getWidth();
		maxAccuracy = route.getMaxAccuray();
		// These fallbacks give the intents below a real color and width; createRouteDrawer repeats
		// the same defaults.
		if(routeColor ==0)routeColor = PreferenceManager.getDefaultSharedPreferences(this).getInt("PREF_ROUTE_LINE_COLOR", AppUtils.defaultRouteColor);
		defaultRouteWidth = PreferenceManager.getDefaultSharedPreferences(this).getInt("PREF_ROUTE_LINE_WIDTH",18);
		if(routeWidth ==0)routeWidth =18;

        // This single intent is reused for edit, delete, export and adjust; the menu handlers only
        // change its action_type extra before launching it.
        routeListIntent = new Intent(activity, LongPressRouteListActivity.class);
        routeListIntent.putExtra("com.privilia.android.myglocations.intentExtraName_action", "ACTION_LONGPRESS_ROUTELIST");
        routeListIntent.putExtra("com.privilia.android.myglocations.routeName", routeName);
        routeListIntent.putExtra("com.privilia.android.myglocations.shareTime", 0L);
        routeListIntent.putExtra("com.privilia.android.myglocations.routeDesc", routeDesc);
        routeListIntent.putExtra("com.privilia.android.myglocations.routeType", route.getRouteType());
        routeListIntent.putExtra("com.privilia.android.myglocations.routeColor", routeColor);
        routeListIntent.putExtra("com.privilia.android.myglocations.routeWidth", routeWidth);

        chartIntent = new Intent(activity, SpeedAltitudeChartActivity.class);
        chartIntent.putExtra("com.privilia.android.myglocations.routeTime", timeRange);

        recordServiceIntent = new Intent(this, ScreenRecordService.class);

		configChanged = false;
		resultChanged = false;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidthPx = metrics.widthPixels;
		screenHeightPx = metrics.heightPixels;
		screenDpi = metrics.densityDpi;
		density = metrics.density;
		Log.d("MyGLocations","RPA2: Screen:"+screenWidthPx +"*"+ screenHeightPx+"*"+screenDpi);

        // Example: a 1080 x 2340 screen at density 3 gives mapHeight 2340 - 150 = 2190,
        // photoViewHeight 2190 - 72 = 2118, thumbnails 240 px and 36 px padding.
        mapWidth = photoWidth = screenWidthPx;
        mapHeight = screenHeightPx - (int)(50 * density);
        photoViewHeight = mapHeight -  (int)(24 * density);
        thumbnailSize = thumbnailColumnWidth = screenWidthPx*2/9;
        smallPhotoPadding = (int)(12 * density);

		adContainer = findViewById(R.id.adContainerView);

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float displayDensity = outMetrics.density;
		float adWidthPixels = adContainer.getWidth();

		// If the ad hasn't been laid out, default to the full screen width
		if (adWidthPixels == 0) {
			adWidthPixels = outMetrics.widthPixels;
		}

		// The adaptive banner needs its width in dp. Example: a width of 1080 px at density 3 is
		// requested as 360 dp.
		adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (adWidthPixels / displayDensity));

        bannerEnabled = true;
        // When MyApp.isEnabled is false no photo query runs and the route is treated as having
        // none.
        if(MyApp.isEnabled) {
            //check photos
            loadPhotos(timeRange[0], timeRange[1]);
        }else{
            photoCount = 0;
        }
        // Stores the photo count found for this route in its database record.
        RouteDatabase.setRoutePhotos(photoCount, routeId);

		// With photos, the thumbnail strip replaces the banner and mapHeight shrinks by the
		// strip's height. Example: stride 240 + 18 = 258 px, so 5 photos make a grid 1290 px wide
		// inside the horizontal scroll.
		if(photos!=null && photoCount >0) {
			smallPhotoScroll.setVisibility(View.VISIBLE);
            bannerEnabled = false;
            adContainer.setVisibility(View.GONE);
            Log.d("MyGLocations","RPA2: No AdViews----");
			thumbnailStride = thumbnailSize+(int)(6 * density);
            int smallPhotoWidth = thumbnailStride* photoCount;
			//change the layout of bottom tab layout
            mapHeight = mapHeight - (thumbnailColumnWidth +smallPhotoPadding);
			// Up to four photos, the strip wraps its content and is centered; four thumbnails take
			// 4 x 258 = 1032 px, less than a 1080 px screen.
			if(photoCount<=4){
				FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
				findViewById(R.id.llSmallPhoto).setLayoutParams(flp);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					smallPhotoWidth, thumbnailColumnWidth +smallPhotoPadding);
			smallPhotoGrid.setLayoutParams(lp);
			smallPhotoGrid.setColumnWidth(thumbnailSize);
			smallPhotoGrid.setHorizontalSpacing((int)(6 * density));
			smallPhotoGrid.setStretchMode(GridView.NO_STRETCH);
			// One column per photo keeps all the thumbnails in a single row.
			smallPhotoGrid.setNumColumns(photoCount);
			smallPhotoGrid.setSelector(new ColorDrawable(Color.GRAY));
			smallPhotoGrid.setOnItemClickListener(new PhotoItemClickListener(this));
			smallPhotoScroll.setOnTouchListener(new ScrollOrTapTouchListener(0, this));
			//preload the first photo
            RequestCreator request = Picasso.get().load(new File(photos.get(0).getPath()));
            request.resize(photoWidth, photoViewHeight);
            request.centerInside();
            request.fetch();
        } else {
			smallPhotoScroll.setVisibility(View.GONE);
			Log.d("MyGLocations","RPA2: NoPhoto---");
			if(bannerEnabled){
                Log.d("MyGLocations","RPA2: Banner1---");
				// The banner's height in dp times density is taken off mapHeight, so the route is
				// fitted above the ad.
				loadBanner();
                mapHeight = mapHeight - (int)(adSize.getHeight() * density);
			}else{
                Log.d("MyGLocations","RPA2: No AdViews--");
                adContainer.setVisibility(View.GONE);
            }
		}
	}

	/**
	 * Copies the file in 4 KB chunks. Both streams are closed in every case, the output stream
	 * included, so the caller must not use it afterwards. Returns true only when reading and
	 * writing finished without an exception; a failure while closing the input is logged but does
	 * not change the result.
	 */
	public final boolean copyFileToStream(File f, OutputStream os) {
		boolean done = false;
		try {
			InputStream ins = new FileInputStream(f);
			try {
				byte[] buffer = new byte[4096];
				int count;
				while((count = ins.read(buffer)) > 0) {
					os.write(buffer, 0, count);
				}
			} finally {
				try {
					ins.close();
				} catch (Exception e) {
					Log.e("MyGLocations", "Write Exception1:", e);
				}
			}
			done = true;
		} catch (Exception e) {
			Log.e("MyGLocations", "write Exception2:", e);
		} finally {
			try {
				os.close();
			}catch (Exception e){
				Log.e("MyGLocations", "Write Exception3:", e);
			}
		}
		return done;
	}

	@Override
	public final void onResume() {
        super.onResume();
        if (bannerEnabled && bannerAd != null) bannerAd.resume();
        logEvent("resume_view_my_track");
		
		Log.d("MyGLocations", "RPA2: onResume---");
		if(configChanged){
			configChanged = false;
		}else{
			fillPhotos();
		}
	}

	@Override
	public final void onPause() {
		Log.d("MyGLocations", "RPA2:onPause---");
		if (bannerEnabled && bannerAd != null) bannerAd.pause();
		super.onPause();
	}

	@Override
	public final void onDestroy() {
		if(bannerEnabled){
			if(bannerAd!=null) bannerAd.destroy();
		}

		super.onDestroy();
		Log.d("MyGLocations", "RoutePhoto2: onDestroy---");
		photoPager.removeOnPageChangeListener(pageListener);
		// Pending animation messages are dropped, so they cannot run against a destroyed
		// activity. A running recording is stopped here and its gallery step still runs.
		uiHandler.removeMessages(120);
		if(recordingStarted){
			uiHandler.removeMessages(121);
			stopService(recordServiceIntent);
			recordingStarted = false;
			uiHandler.sendEmptyMessageDelayed(122,1000);
		}
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		Log.d("MyGLocations", "RoutePhoto2: :onConfigurationChanged---");
		super.onConfigurationChanged(newConfig);
		configChanged = true;
		applyMapTheme();
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_my_route_detail, menu);
		MenuHelper.tint(menu);
		return true;
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Each action is consumed but ignored while a replay runs, and most of them leave eraser
		// mode first.
		int id = item.getItemId();
		if(id==android.R.id.home){
            // 20 tells the caller the route changed; -1 is Activity.RESULT_OK.
            activity.setResult(resultChanged? 20: -1);
            activity.finish();
            return true;
		} else if(id == R.id.miShare){
            if(animating) return true;
            setRubberMode(false);
            Intent intent = new Intent(mainActivity, RouteShareActivity.class);
            intent.putExtra("com.privilia.android.myglocations.routeSrid", route.getSid());
            intent.putExtra("com.privilia.android.myglocations.routeName", route.getRouteName());
            startActivity(intent);
            return true;
        } else if(id == R.id.miFollow){
            if(animating) return true;
            setRubberMode(false);
            // Past the deadline, the feature is replaced by the expired hint with its unlock
            // action.
            if(AppUtils.isDeadlinePassed(activity))
                showExpiredHint();
            else {
                route.setSelected(true);
                RouteDatabase.setRouteSelected(true, routeId);
                MyApp app = MyApp.instance;
                showMessage(getString(R.string.message_track_selected));
            }
            return true;
        } else if(id == R.id.miEdit){
            if(animating) return true;
            setRubberMode(false);
            // The result comes back through routeListLauncher to ActivityResultDispatcher(6,
            // this).
            routeListIntent.putExtra("com.privilia.android.myglocations.intentExtraName_action_type", "edit");
            routeListLauncher.launch(routeListIntent);
            return true;
        } else if(id == R.id.miDelete){
            if(animating) return true;
            setRubberMode(false);
            routeListIntent.putExtra("com.privilia.android.myglocations.intentExtraName_action_type", "delete");
            routeListLauncher.launch(routeListIntent);
            return true;
        } else if(id == R.id.miEraser){
            if(animating) return true;
            setRubberMode(true);
            return true;
		} else if(id == R.id.miSpeedChart){
            if(animating) return true;
            setRubberMode(false);
            // && binds tighter than ||, so the chart is refused when distance is under 10, max
            // speed is under 1, or average speed is over 1000 and the route spans less than one
            // minute. Example: a distance of 5 is refused whatever the speeds.
            if(distance < 10 || maxSpeed <1 || averageSpeed > 1000 && timeRange[1] - timeRange[0]<1000*60){
				showSnackbar(R.string.no_speed);
				return true;
            }
            Intent i;
            if(AppUtils.isDeadlinePassed(activity)) {
				i = new Intent(mainActivity, SubscribeActivity.class);
			} else {
				i = chartIntent;
				// The altitude summary travels under the routeName key; it stays null when no
				// altitude was available.
				i.putExtra("com.privilia.android.myglocations.routeName", altitudeInfo);
			}
			startActivity(i);
			return true;
        } else if(id==R.id.miExport){
            if(animating) return true;
            setRubberMode(false);
            if(AppUtils.isDeadlinePassed(activity)) {
				showExpiredHint();
			} else {
				routeListIntent.putExtra("com.privilia.android.myglocations.intentExtraName_action_type",
						"export");
                routeListLauncher.launch(routeListIntent);
			}
            return true;
        } else if(id == R.id.miAdjust){
            if(animating) return true;
            setRubberMode(false);
            routeListIntent.putExtra("com.privilia.android.myglocations.intentExtraName_action_type", "adjust");
            routeListLauncher.launch(routeListIntent);
            return true;
        } else if(id == R.id.miPrint){
            if(animating) return true;
            setRubberMode(false);
            uiHandler.sendEmptyMessageDelayed(119, 500);
            return true;
        }
		return super.onOptionsItemSelected(item);
	}

	// Fills the progress bar and sets the click listener of the progress layout
    public final void hideProgress() {
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        progressBar.setProgress(100);
        progressLayout.setOnClickListener(new ActivityClickListener3(this, 2));
    }

    /**
     * Reuses or creates the overlay, removes the place markers (stopAnimate adds them back) and
     * loads the points, filtered by maxAccuracy. The per-point delay spreads the chosen duration
     * over all points. Example: the default 10 s over 500 points gives 20 ms a point.
     */
    public final void startAnimation(){
        if(routeDrawer!=null){
            routeDrawer.clear();
        }else{
            createRouteDrawer();
        }
        //now load data from db and start animation
		if(markers!=null){
			for (Marker marker : markers) {
				marker.remove();
			}
			markers = null;
		}
		routeLatLngs = RouteDatabase.loadLatLngs(timeRange[0], timeRange[1], maxAccuracy);
        routePointCount = routeLatLngs.size();
        // With fewer than two points there is no line to animate, so the replay is cancelled and
        // the button shows play again.
        if(routePointCount <=1){
            showSnackbar(R.string.message_no_locations);
            animating = false;
            replayButton.setImageResource(R.drawable.ic_action_play);
            return;
        }
        routeDrawer.attachTo(googleMap, routeColor, routeWidth==0? defaultRouteWidth:routeWidth);
        frameDelayMs = AppUtils.getIntPref(10, activity, "PREF_ANIMATION_DURATION")*1000.0f/ routePointCount;
        animationIndex = 0;
        animationStartTime = System.currentTimeMillis();
        animateNextStep();
    }

    /**
     * The last step fits the camera to the whole route, restores the markers and distance marks,
     * and queues the end of any recording one second later as message 121.
     */
    private void stopAnimate() {
        routeDrawer.animateToRoute(googleMap, mapWidth, mapHeight);
        addMarkers();
        drawDistanceMarks(routeDrawer, route.getMarkDistance(),
                route.getMarkStop(), route.getMarkDuration());
        animating = false;
        replayButton.setImageResource(R.drawable.ic_action_play);
        if(recordingStarted){
            uiHandler.sendEmptyMessageDelayed(121, 1000);
        }
    }

    public float frameDelayMs;
    public int animationIndex;
    public long animationStartTime;
    public ArrayList<LatLng> routeLatLngs;
    public int routePointCount;
    public long routeDuration;
    /**
     * Each message 120 draws one point. Point n is due n x frameDelayMs after the start, and t is
     * the time left until then, so delays do not add up. Example: a 20 ms delay, index 50 and 990
     * ms elapsed give t = 10. A late frame gives a negative t, which Handler treats as no delay.
     */
    public final void animateNextStep() {
        if(animationIndex < routePointCount){
            // When a stop is requested, every remaining point is drawn at once, and one more
            // message 120 reaches the stopAnimate branch.
            if(!animating) {
                while(animationIndex < routePointCount){
                    LatLng latLng = routeLatLngs.get(animationIndex);
                    animationIndex++;
                    routeDrawer.addPoint(latLng);
                }
                uiHandler.sendEmptyMessage(120);
                return;
            }
            LatLng latLng = routeLatLngs.get(animationIndex);
            animationIndex++;
            routeDrawer.addPoint(latLng);
            // moveCamera rather than animateCamera recenters on the newest point at once on each
            // frame.
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            long t = (long) (frameDelayMs * animationIndex
                    - (System.currentTimeMillis() - animationStartTime));
            uiHandler.sendEmptyMessageDelayed(120, t);
        } else {
            stopAnimate();
        }
	}

    /**
     * Swaps the normal button row for the eraser frame and its accept and cancel buttons.
     */
    public final void setRubberMode(boolean enable) {
        findViewById(R.id.llButtons).setVisibility(enable? View.GONE:View.VISIBLE);
        findViewById(R.id.ivRubber).setVisibility(enable? View.VISIBLE:View.GONE);
        findViewById(R.id.llRubberButtons).setVisibility(enable? View.VISIBLE:View.GONE);
    }

    /**
     * Measures the map, loads the track into the shared locations list (the eraser and the start
     * and end markers read it), attaches the line and then either fits the camera to the route or
     * returns to the saved view.
     */
    public final void drawRoute(boolean fitToCenter) {
        measureMap();
        routeDrawer.width = mapWidth;
        routeDrawer.height = mapHeight;
        long startTime = timeRange[0];
        long endTime = timeRange[1];
        locations = RouteDatabase.loadTrackLocations(startTime, endTime, maxAccuracy);
        locationCount = locations.size();
        // Plot route on map based on locations list we got
        RouteOverlay drawer = routeDrawer;
        drawer.setLocations(locations);

        drawer.startTime = route.getStartTime();
        drawer.endTime = route.getEndTime();
        drawer.currentSpeed = route.getDistance();

		if(locationCount<1){
            showSnackbar(R.string.message_no_points);
		} else {
            drawer.attachTo(googleMap, routeColor, routeWidth==0? defaultRouteWidth:routeWidth);
            if(fitToCenter){
                routeDrawer.animateToRoute(googleMap, mapWidth, mapHeight);
            }else{
                // Without fitting, the camera returns to the saved zoomCenter and zoomLevel, for
                // example after a reload.
                if(googleMap!=null)
                    routeDrawer.map.animateCamera(CameraUpdateFactory.newLatLngZoom(zoomCenter, zoomLevel));
            }
		}
        // About 800 ms later, message 123 saves the resulting camera view for the zoom button.
        uiHandler.sendEmptyMessageDelayed(123, 800);

		drawDistanceMarks(routeDrawer, route.getMarkDistance(), route.getMarkStop(), route.getMarkDuration());

        // -999 marks altitude as unknown, and the altitude line is hidden.
        if (MyApp.lastAltitude == -999.0f) {
            altitudeView.setVisibility(View.GONE);
        } else {
            altitudeInfo = getString(R.string.track_altitutde_info,
                    formatAltitude(MyApp.minAltitude, true), formatAltitude(MyApp.maxAltitude, true),
                    formatAltitude(MyApp.totalAscent, false), formatAltitude(MyApp.totalDescent, false));
            altitudeView.setText(altitudeInfo);
        }

        distance = route.getDistance();
        maxSpeed = route.getMaxSpeed();
        averageSpeed = route.getAverageSpeed();

        // Stats are refreshed only for a positive distance; otherwise the values set by
        // updateRouteInfo stay.
        if (distance > 0) {
            updateStats();
        }
		resultChanged = true;
	}

	public ArrayList<LocationBean> locations = new ArrayList<>();

    /** Draws markers of marks (distance and stop) */
    public final void drawDistanceMarks(RouteOverlay drawer, int markDistance, int markStop, int markDuration) {
        // markDuration sets the arrow interval, and markStop is given in minutes but passed on in
        // seconds. Example: 5 becomes 300.
        drawer.setArrowInterval(markDuration);

        // Draw markers for stop
        if (markStop >= 1) {
            drawer.setStopBeans(RouteDatabase.loadStopMarkers(
                    markStop * 60, timeRange[0], timeRange[1]));
            drawer.addStopMarkers();
        } else {
            drawer.clearStopMarkers();
        }

        // Draw distance marks, or markers for the start point and the end point
        if (markDistance == 1) {
            drawer.setKmBeans(routeDb.buildSpeedMarkers(timeRange[0], timeRange[1]));
            drawer.addKmMarkers();
        } else {
            drawer.clearKmMarkers();
            // Start and end markers need at least two points and use the first and last entries of
            // the list loaded by drawRoute.
            if (locationCount >= 2) {
                LocationBean startPointLocation = locations.get(0);
                LatLng startPoint = new LatLng(startPointLocation.getLatitude(),
                        startPointLocation.getLongitude());
                LocationBean endPointLocation = locations.get(locationCount - 1);
                LatLng endPoint = new LatLng(endPointLocation.getLatitude(),
                        endPointLocation.getLongitude());
                drawer.updateStartEndMarkers(startPoint, endPoint);
            }
        }
    }

    /**
	 * Initialize the googlemap object and draw a route line
	 */
	@Override
	public final void onMapReady(GoogleMap map) {
		Log.d("MyGLocations", "---map ready------");
		googleMap = map;

        UiSettings settings = map.getUiSettings();
        settings.setZoomControlsEnabled(false);
        settings.setCompassEnabled(true);
        settings.setMapToolbarEnabled(false);
        settings.setZoomGesturesEnabled(true);
        settings.setScrollGesturesEnabled(true);

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(24.0, -40.0), 1));
        applyMapTheme();
		if(googleMap != null)
			googleMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter(this));
		if(timeRange != null){
            addMarkers();
            createRouteDrawer();
			drawRoute(true);
		}

	}

	/**
	 * Reads the map view's laid-out size, which is 0 before the first layout pass.
	 */
	public final void measureMap() {
		View mapView = findViewById(R.id.map);
        mapWidth = mapView.getWidth();
        mapHeight = mapView.getHeight();
        Log.d("MyGLocations", "map size:" + mapWidth + ", "+mapHeight);
    }

	/**
	 * Resolves the same color and width defaults as onCreate and replaces routeDrawer with a new
	 * overlay sized to the measured map.
	 */
	public final void createRouteDrawer() {
		RoutePhotoActivity2 activity = this.activity;
		//createRouteDrawer may happen in onMapReady and startAnimation
		GoogleMap googleMap = this.googleMap;
		int color = routeColor;
		if(color ==0){
			color = PreferenceManager.getDefaultSharedPreferences(this)
					.getInt("PREF_ROUTE_LINE_COLOR", AppUtils.defaultRouteColor);
		}

		int width = routeWidth;
		if(width ==0){
			width = PreferenceManager.getDefaultSharedPreferences(this)
					.getInt("PREF_ROUTE_LINE_WIDTH", 18);
		}
		float density = this.density;
		routeDrawer = new RouteOverlay(activity,googleMap,color, width, density);
		measureMap();
        routeDrawer.width = mapWidth;
        routeDrawer.height = mapHeight;
	}

    /**
     * Marks the current photo's place with an azure marker (hue 210). Hiding and showing the info
     * window makes it redraw with the new snippet, and the camera pans to the photo.
     */
    public final void updateSelectedPhotoMarker() {
		if(photoPosition>=0 && photoPosition < photos.size()) {
			PhotoBean photo = photos.get(photoPosition);
			double lat = photo.getLatitude();
			double lng = photo.getLongitude();
			long time = photo.getTakeTime();
			LatLng tapLatlng = new LatLng(lat, lng);
			if (photoMarker == null) {
				if (googleMap != null) {
					photoMarker = googleMap.addMarker(new MarkerOptions()
							.position(tapLatlng)
							.icon(BitmapDescriptorFactory.defaultMarker(210f))
							.snippet(AppUtils.formatTimestampPrefix(19,time)
									+ AppUtils.formatLatLng(lat,lng)));
				}
			} else {
				photoMarker.setPosition(tapLatlng);
				photoMarker.setSnippet(AppUtils.formatTimestampPrefix(19,time)
						+ AppUtils.formatLatLng(lat,lng));
				photoMarker.hideInfoWindow();
				photoMarker.showInfoWindow();
			}
			if (googleMap != null) {
				googleMap.animateCamera(CameraUpdateFactory.newLatLng(tapLatlng));
			}
		}
    }

    /**
     * Loads the type 1 markers of the route's window, but only while the database is open.
     * Negative colors become 0 and the rest wrap around the hue table. Example: with 10 hues, 23
     * maps to 3 and -4 maps to 0.
     */
    public final void addMarkers() {
		if(routeDb==null|| ! RouteDatabase.isDatabaseOpen()) return;
		int markerType = 1;
		ArrayList<MarkerBean> list = RouteDatabase.loadMarkers(markerType, timeRange[0], timeRange[1]);

		Log.d("MyGLocations", "Marker count:" + list.size());
		markers = new ArrayList<>(list.size());
		for (MarkerBean markerBean : list) {
			double latitude = markerBean.getLatitude();
			double longitude = markerBean.getLongitude();
			int markerColor = markerBean.getColor();
			String markerName = markerBean.getTitle();
			long markTime = markerBean.getMakeTime();

			if(markerColor <0) markerColor = 0;
			markerColor = markerColor % AppUtils.hueValues.length;
			MarkerOptions options = new MarkerOptions();
			options.position(new LatLng(latitude, longitude));
			options.icon(BitmapDescriptorFactory.defaultMarker(AppUtils.hueValues[markerColor]));
			options.title(markerName);
			options.snippet(AppUtils.formatTimestampPrefix(19,markTime) +
					AppUtils.formatLatLng(latitude, longitude));
			Marker m = googleMap.addMarker(options);

			markers.add(m);
		}
    }

    /**
     * Copies the route's fields into the activity's state and rewrites timeRange, so the views
     * must already be bound when it runs; a blank name or description hides its view.
     */
    public final void updateRouteInfo(){
		timeRange[0] = route.getStartTime();
		timeRange[1] = route.getEndTime();

        routeName = route.getRouteName();
        routeDesc = route.getRouteDesc();
		averageSpeed = route.getAverageSpeed();
		maxSpeed = route.getMaxSpeed();
		distance = route.getDistance();
		routeDuration = route.getDuration();
		recordingVideo = route.getRouteType()==2002;
        updateStats();

        if (routeName != null && !routeName.trim().equals("")) {
            routeNameView.setText(routeName);
        } else {
            routeNameView.setVisibility(View.GONE);
        }

        if (routeDesc != null && !routeDesc.trim().equals("")) {
            routeDescView.setText(routeDesc);
        } else {
            routeDescView.setVisibility(View.GONE);
        }

    }

    public boolean recordingVideo;
    /**
     * Shows a 1-based index, so position 0 of 7 photos reads 1 of 7; callers make sure
     * photoPosition is inside the list.
     */
    public final void updatePhotoInfo() {
		PhotoBean photo = photos.get(photoPosition);
		photoPath = photo.getPath();
		photoTakeTime = photo.getTakeTime();
		photoIndexView.setText(getString(R.string.photo_index,
				photoPosition+1, photos.size()));
		photoTimeView.setText(AppUtils.formatTimestampPrefix(19,photoTakeTime));
    }

    /**
     * Gives the pager and the thumbnail grid fresh adapters over the same photos list; no page
     * counts as selected until the user picks one.
     */
    public final void fillPhotos() {
		Log.d("MyGLocations", "RPA2: fillPhotos---");
		if(photos==null && photoCount<=0)
			return;
		ZoomPhotoPagerAdapter zpa = new ZoomPhotoPagerAdapter(photos);
		photoPager.setAdapter(zpa);
		SmallPhotoAdapter photoAdapter = new SmallPhotoAdapter(photos);
		smallPhotoGrid.setAdapter(photoAdapter);
		photoPosition = -1;
    }

    /**
     * Queries the media store for photos taken inside the window. With none it returns before
     * photoSelected is built; otherwise it reads each photo's shared flag and gives the photos
     * coordinates from the route.
     */
    public final void loadPhotos(long time1, long time2) {
        Log.d("MyGLocations", "RPA2: getAllPhotosAndLocations---");

		//find all photos taken during the time range
		photos = AppUtils.queryPhotosInRange(getContentResolver(),time1, time2);
		photoCount = photos.size();
		if (photoCount<1) return;

		photoSelected = new boolean[photoCount];
		int i = 0;
		for (PhotoBean photo : photos) {
			String photoPath = photo.getPath();
			photoSelected[i] = RouteDatabase.isPhotoShared(photoPath);
			i++;
		}

		routeDb.assignPhotoLatLng(time1, time2, photos);
    }

    /**
     * In pace mode the date field shows a calorie estimate; otherwise it shows the start date and
     * time, cut from a 19-character timestamp as characters 0 to 9 and 11 to 18.
     */
    public final void updateStats(){
        TextView beginTime, speed;
        if(recordingVideo){
            ((TextView)findViewById(R.id.tvBeginDate)).setText(getString(R.string.title_kcal));
            // routeDuration in ms divided by 3.6E06 gives hours. Example: 1 hour at average speed
            // 10 gives 75 x 1 x 1.25 x 10 = 937.5.
            float kcal = 75 * (routeDuration / 3.6E06f) * 1.25f * averageSpeed;
            beginTime = findViewById(R.id.tvBeginTime);
            beginTime.setText(oneDecimalFormat.format(kcal));
        } else {
            String beginTimeString = AppUtils.formatTimestampPrefix(19,
                    timeRange[0]);
            ((TextView) findViewById(R.id.tvBeginDate)).setText(beginTimeString.substring(0, 10));
            beginTime = findViewById(R.id.tvBeginTime);
            beginTime.setText(beginTimeString.substring(11, 19));
        }
        ((TextView)findViewById(R.id.tvDuration)).setText(AppUtils.formatDuration(routeDuration));
        ((TextView)findViewById(R.id.tvDistance)).setText(AppUtils.formatDistanceShort(distance));
        speed = findViewById(R.id.tvAvgMaxSpeed);
		// Routes shorter than 3000 ms show a placeholder instead of speeds.
		if (routeDuration < 3000) {
			speed.setText(R.string.yiheng);
		} else {
			String speedStat;
			// Speed mode shows "average/max unit"; pace mode converts both speeds with speedFactor
			// first and shows nothing when the average is about zero.
			if(!"2".equals(speedUnitSetting) && !recordingVideo){
				speedStat = formatSpeed(averageSpeed)+"/"+
						formatSpeed(maxSpeed) + " " + speedUnit;
			} else if (averageSpeed < 0.0001f) {
				speedStat = "";
			} else
				speedStat = AppUtils.formatPace(averageSpeed * speedFactor)+"/"+
						AppUtils.formatPace(maxSpeed * speedFactor) + speedUnit;
			speed.setText(speedStat);
		}
    }

    /**
     * Chooses the decimal places from the unconverted speed, then applies speedFactor. Example:
     * 8.5 in miles gives 8.5 x 0.621371 = 5.28, and 150 gives a whole number.
     */
    public final String formatSpeed(float speed) {
        String result;
        if (speed < 10) {
            result = twoDecimalFormat.format(speed * speedFactor);
        } else if (speed < 100) {
            result = oneDecimalFormat.format(speed * speedFactor);
        } else {
            result = integerFormat.format(speed * speedFactor);
        }
        return result;
    }

    /**
     * Each event carries the device id and the current time in milliseconds.
     */
    public final void logEvent(String id){
		Bundle b = new Bundle();
        b.putString("aid", AppUtils.getDeviceId(activity));
		b.putLong("time", System.currentTimeMillis());
        analytics.logEvent(id, b);
    }

    /**
     * Clears or creates the overlay and draws the route again; resultChanged makes Home return 20.
     */
    public final void reloadRoute(boolean fit){
        MyApp app = MyApp.instance;
        resultChanged = true;
        if (routeDrawer != null) {
            routeDrawer.clear();
        } else {
            createRouteDrawer();
        }
        drawRoute(fit);
    }

    /**
     * With distance unit "2", meters become feet. Example: 100 m gives 328.084, shown as "328ft";
     * any other unit gives "100m".
     */
    public final String formatAltitude(float altitude, boolean toAbsolute) {
        String result;
        if (toAbsolute) {
            altitude = altitude + 0;
        }
        if ("2".equals(MyApp.distanceUnitValue)) {
            result = integerFormat.format(altitude * 3.28084f) + "ft";
        } else {
            result = integerFormat.format(altitude) + "m";
        }
        return result;
    }

    /**
     * The theme preference defaults to following the device: daylight clears the style, dark
     * applies mapStyle, and device mode picks one of the two from the night-mode flag, leaving an
     * undefined flag alone.
     */
    public final void applyMapTheme() {
		if(googleMap == null) return;
		//applies to google map only.
        String theme = AppUtils.getStringPref(mainActivity,
                "PREF_MAP_THEME", "map_theme_device");
        switch (theme) {
            case "map_theme_daylight":
                googleMap.setMapStyle(null);
                break;
            case "map_theme_device":
                int nightModeFlags =
                        getResources().getConfiguration().uiMode &
                                Configuration.UI_MODE_NIGHT_MASK;
                switch (nightModeFlags) {
                	case Configuration.UI_MODE_NIGHT_YES:
                    	Log.d("MyGLocations","Dark mode---");
                		if(mapStyle!=null)
							googleMap.setMapStyle(mapStyle);
                		break;
                	case Configuration.UI_MODE_NIGHT_NO:
                    	Log.d("MyGLocations","light mode---");
                    	googleMap.setMapStyle(null);
                    	break;
					default:
                    	break;
            	}
                break;
            case "map_theme_dark":
        		if(mapStyle!=null)
        			googleMap.setMapStyle(mapStyle);
				break;
		}
    }

    @Override
    public final void onReplay() {
        logEvent("Action_view_animation");
        animating =true;
        replayButton.setImageResource(R.drawable.ic_action_stop);
        if(AppUtils.getBooleanPref(activity,"PREF_RECORD_VIDEO")){
            logEvent("Action_animation_video");
            screenRecordLauncher.launch(screenCaptureIntent);
        }else{
            startAnimation();
        }
    }

    /**
     * Thumbnail grid adapter; each row view keeps its ImageView in a ThumbnailHolder tag, so a
     * reused view skips findViewById.
     */
    public final class SmallPhotoAdapter extends BaseAdapter{
		public ArrayList<PhotoBean> photos;

		public SmallPhotoAdapter(ArrayList<PhotoBean> photos){
			this.photos = photos;
		}
		@Override
		public final int getCount() {
			return photos.size();
		}

		@Override
		public final Object getItem(int i) {
			return photos.get(i);
		}

		@Override
		public final long getItemId(int i) {
			return i;
		}

		@Override
		public final View getView(final int position, View convertView, ViewGroup parent) {
			ThumbnailHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.small_photo_wall_layout, parent, false);
				holder = new ThumbnailHolder();
				holder.thumbnail = convertView.findViewById(R.id.ivSmallPhoto);
				convertView.setTag(holder);
			} else {
				holder = (ThumbnailHolder)convertView.getTag();
			}

            // The image is loaded by media id from the activity's photos list, the same list
            // fillPhotos passes to this adapter, center-cropped to the thumbnail cell.
            RequestCreator request = Picasso.get().load(ContentUris.withAppendedId(AppUtils.imageUri,
                    RoutePhotoActivity2.this.photos.get(position).getId()));
            request.resize(thumbnailSize, thumbnailColumnWidth);
            request.centerCrop();
            request.into(holder.thumbnail, null);
			return convertView;
		}
	}

	public final class ThumbnailHolder {
		public ImageView thumbnail;
	}

	/**
	 * Full-size photo pager; each page is the inflated view itself.
	 */
	public final class ZoomPhotoPagerAdapter extends PagerAdapter {
		public final ArrayList<PhotoBean> photos;

		public ZoomPhotoPagerAdapter(ArrayList<PhotoBean> photos) {
			this.photos = photos;
		}

		@Override
		public final int getCount() {
			return photos.size();
		}

		@Override
		public final boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view as its key, so identity is the correct match.
			return arg0 == arg1;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(activity).inflate(R.layout.zoom_image_layout, null);
			ZoomImageView zoomImageView = view.findViewById(R.id.zoom_image_view);
            RequestCreator request = Picasso.get().load(ContentUris.withAppendedId(AppUtils.imageUri, photos.get(position).getId()));
            request.resize(photoWidth, photoViewHeight);
            // Each photo is turned by its stored orientation and fitted inside photoWidth x
            // photoViewHeight.
            request.rotate(photos.get(position).getOrientation());
            request.centerInside();
            request.into(zoomImageView);
			container.addView(view);
			return view;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * Both snackbar helpers anchor to constraintLayout; showExpiredHint uses container instead.
	 */
	public final void showMessage(String s){
		Snackbar.make(findViewById(R.id.constraintLayout), s,
				Snackbar.LENGTH_SHORT).show();
	}

    public final void showSnackbar(int stringID) {
        Snackbar.make(findViewById(R.id.constraintLayout), stringID,
                Snackbar.LENGTH_SHORT).show();
    }

    public boolean progressShown = false;

    /**
     * Shows a progress bar and some message text
     *
     * @param message the text shown with the progress bar
     */
    public final void showProgress(String message) {
        // Only the first call switches to an indeterminate bar and sets the click listener; later
        // calls only change the message until hideProgress.
        if (!progressShown) {
			progressLayout.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
			progressShown = true;
            progressLayout.setOnClickListener(new PhotoClickListener());
        }
        ((TextView) findViewById(R.id.tvProgressMessage)).setText(message);
    }

    public final void showExpiredHint() {
		Snackbar snackbar = Snackbar.make(findViewById(R.id.container),
				R.string.hint_expired, Snackbar.LENGTH_LONG);
		snackbar.setAction(R.string.button_unlock,
				new ActionClickListener2(2, this));
		snackbar.show();
	}

    /**
     * The ad size and unit id are set before loadAd, and the container is emptied first so it
     * holds a single AdView.
     */
    private void loadBanner() {
        Log.d("MyGLocations", "RPA2: loadBanner---");
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.banner_unit_id));
	    bannerAd.setAdListener(new BannerAdListener());
        adContainer.removeAllViews();
        adContainer.addView(bannerAd);
        bannerAd.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
	}

}
