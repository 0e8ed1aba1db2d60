/*
 * Drives the on-screen panel for the route being recorded. start reloads the stored points, then
 * registers a receiver for local location broadcasts. The receiver appends each accepted fix to
 * the route overlay's polyline, adds to the distance, smooths altitude into the shared
 * AltitudeTracker statics and refreshes the stats text. TickHandler runs on the main looper and
 * calls tick about once per second, in step with whole seconds of elapsed time, so duration and
 * average speed keep moving between fixes. startTime, distance, lastLatLng and the altitude
 * statics are shared by the receiver, tick and updateStats.
 */
package app.ui;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.route.RouteOverlay;
import tracking.AltitudeTracker;

import com.privilia.android.myglocations.MainActivity;
import com.privilia.android.myglocations.MyApp;
import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.bean.LocationBean;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class RouteTracker {

    /**
     * Epoch milliseconds of the route start; elapsedMs is always measured from here.
     */
    public long startTime;

    public final MainActivity activity;

    public final LocalBroadcastManager broadcastManager;


    public final TickHandler handler;

    /**
     * Holds the tracker through a WeakReference, so a pending delayed message does not keep the
     * tracker reachable.
     */
    public static final class TickHandler extends Handler {
        public final WeakReference<RouteTracker> trackerRef;

        @Override
        public final void handleMessage(Message msg) {
            RouteTracker tracker = trackerRef.get();
            if (tracker != null) {
                // Only message 22 calls tick, and tick posts the next 22, so this branch keeps the
                // once-per-second chain going; if the tracker was collected, nothing reschedules
                // and the chain ends.
                if (msg.what == 22) {
                    tracker.tick();
                } else {
                    Log.v("MyGLocations", "Unhandled message: " + msg.what);
                }

            } else {
                Log.e("MyGLocations", "CR: WeakReference is GCed===="+ msg.what);
            }
        }


        public TickHandler(Looper looper, RouteTracker tracker) {
            super(looper);
            trackerRef = new WeakReference<>(tracker);
        }
    }




    /**
     * Drawable ids indexed by routeType minus 2001; see updateRouteType.
     */
    public final TypedArray routeIcons;

    public final int routeIconCount;


    public final TextView durationView;

    public final TextView distanceView;

    public final TextView averageSpeedView;

    public final TextView currentSpeedView;

    public final ImageView routeTypeIcon;



    public final TextView altitudeMinView;

    public final TextView altitudeMaxView;

    public final TextView altitudeUpView;

    public final TextView altitudeDownView;

    public final TextView altitudeCurrentView;

    public final RouteOverlay routeOverlay;

    public final ImageView centeredIcon;

    public final ImageView alignedIcon;


    public final TextView speedUnitView;

    public final TextView altitudeUnitView;

    /**
     * Fixes whose reported accuracy value exceeds this are ignored entirely by the receiver.
     */
    public int minAccuracy;


    public Location lastLocation;

    /**
     * Last accepted point, the start of the next distance segment; null means the next fix adds no
     * distance.
     */
    public LatLng lastLatLng;

    /**
     * With distance in meters and elapsedMs in milliseconds, 3600 * distance / elapsedMs gives
     * km/h: 1000 m over 600000 ms gives 6.
     */
    public float distance;

    public long elapsedMs;

    public float speed;

    public float avgSpeed;

    public boolean routeActive;



    /**
     * altitudeLabel is cached so updateRouteType can restore it when leaving pace mode.
     */
    public String speedText, altitudeLabel;

    public int routeType;

    public boolean paceMode;

    /**
     * Three unit labels, in order: distance, speed, altitude.
     */
    public String[] units;



    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if ("com.example.android.myglocations.showLocation".equals(intent.getAction())) {
                lastLocation = (Location) intent.getParcelableExtra("com.example.android.myglocations.intentExtraName_location");
                if (lastLocation != null) {
                    // A fix with accuracy 25 against a limit of 20 is dropped before any state but
                    // lastLocation changes, so the next accepted fix still measures from the last
                    // accepted point.
                    if (lastLocation.getAccuracy() <= minAccuracy) {
                        Location location = lastLocation;
                        LocationBean locationBean = new LocationBean(location.getLatitude(), location.getLongitude(), location.getTime());
                        locationBean.setBearing(location.getBearing());
                        locationBean.setAccuracy(location.getAccuracy());
                        locationBean.setAltitude(location.getAltitude());
                        locationBean.setSpeed(location.getSpeed());
                        // Both lists are created together and appended together, so points and
                        // locations stay index-aligned.
                        if (routeOverlay.points == null) {
                            routeOverlay.points = new ArrayList<>();
                            routeOverlay.locations = new ArrayList<>();
                        }
                        routeOverlay.points.add(new LatLng(locationBean.getLatitude(), locationBean.getLongitude()));
                        routeOverlay.locations.add(locationBean);
                        // The polyline is created once, on the first fix; later fixes only replace
                        // its full point list.
                        if (routeOverlay.polyline == null) {
                            PolylineOptions options = new PolylineOptions();
                            options.color(routeOverlay.lineColor);
                            options.width(routeOverlay.lineWidth);
                            options.geodesic(true);
                            routeOverlay.polylineOptions = options;
                            routeOverlay.polyline = routeOverlay.addPolyline(options);
                        }
                        routeOverlay.polyline.setPoints(routeOverlay.points);
                        LatLng latLng = new LatLng(locationBean.getLatitude(), locationBean.getLongitude());
                        // The first live fix after a start with no stored points adds no distance.
                        if (lastLatLng != null) {
                            distance += AppUtils.distanceMeters(lastLatLng.latitude, lastLatLng.longitude, locationBean.getLatitude(), locationBean.getLongitude());
                        }
                        // Location speed is in m/s; times 3.6 gives km/h, so 5 m/s becomes 18.
                        speed = locationBean.getSpeed() * 3.6F;
                        // moving average over the last five altitude samples
                        float altitude = (float) locationBean.getAltitude();
                        // Five-slot ring buffer. Before five samples exist, only the filled slots
                        // are averaged: samples 100, 102 and 104 give a count of 3 and a smoothed
                        // value of 102. After that, all five slots are averaged.
                        AltitudeTracker.recentAltitudes[AltitudeTracker.recentIndex] = altitude;
                        AltitudeTracker.recentIndex++;
                        if (AltitudeTracker.recentIndex == 5) {
                            AltitudeTracker.recentIndex = 0;
                        }
                        AltitudeTracker.sampleCount++;
                        float sum = 0.0F;
                        float count = Math.min(AltitudeTracker.sampleCount, 5);
                        for (int k = 0; k < count; k++) {
                            sum += AltitudeTracker.recentAltitudes[k];
                        }
                        float smoothed = sum / count;
                        if (smoothed > AltitudeTracker.maxAltitude) {
                            AltitudeTracker.maxAltitude = smoothed;
                        }
                        if (smoothed < AltitudeTracker.minAltitude) {
                            AltitudeTracker.minAltitude = smoothed;
                        }
                        // A firstAltitude below -99998 means it has not been set yet, so the first
                        // smoothed value is stored there.
                        if (AltitudeTracker.firstAltitude < -99998.0F) {
                            AltitudeTracker.firstAltitude = smoothed;
                        }
                        float previous = AltitudeTracker.lastAltitude;
                        // A lastAltitude above -998 means there is an earlier smoothed value.
                        // Going from 102 to 103.5 adds 1.5 to ascent. An equal value adds 0 to
                        // descent.
                        if (previous > -998.0F) {
                            if (smoothed > previous) {
                                AltitudeTracker.totalAscent = smoothed - previous + AltitudeTracker.totalAscent;
                            } else {
                                AltitudeTracker.totalDescent = previous - smoothed + AltitudeTracker.totalDescent;
                            }
                        }
                        AltitudeTracker.lastAltitude = smoothed;
                        // Elapsed time is recomputed per fix so the average speed matches the
                        // distance just added.
                        elapsedMs = System.currentTimeMillis() - startTime;
                        avgSpeed = 3600.0F * distance / elapsedMs;
                        updateStats();
                        // Updated only after the distance step, so this segment's start was the
                        // previous point.
                        lastLatLng = latLng;
                    }
                }
            }
        }
    };


    /**
     * Reads PREF_ROUTE_TYPE, which defaults to 2001. Type 2002 switches to pace labels and puts
     * the calorie label on the altitude-unit view. Other types use the speed and altitude labels.
     * Needs units to be loaded first.
     */
    public void updateRouteType() {
        routeType = AppUtils.getIntPref(2001, activity, "PREF_ROUTE_TYPE");
        paceMode = (routeType == 2002);
        if (routeType == 2002) {
            speedText = activity.getString(R.string.message_2_strings, activity.getString(R.string.pace), "/" + units[1]);
            altitudeUnitView.setText(R.string.calorie_with_unit);
        } else {
            speedText = activity.getString(R.string.message_2_strings, activity.getString(R.string.speed), units[1]);
            altitudeUnitView.setText(altitudeLabel);
        }
        speedUnitView.setText(speedText);
        int type = routeType - 2001;
        // Out-of-range types fall back to icon 0: with two icons, type 2003 gives index 2, which
        // is not below 2, so 0 is used.
        int iconIndex = (type < 0 || type >= routeIconCount) ? 0 : type;
        routeTypeIcon.setImageResource(routeIcons.getResourceId(iconIndex, 0));
    }

    /**
     * Call once per route: each call posts another tick, and since every tick reposts itself, a
     * second call would run two chains. Distance comes from MyApp.totalDistance and is not summed
     * from the loaded points. updateRouteType runs before updateStats so the formatting follows
     * the route type. lastLatLng is set to the last stored point so the first live fix measures
     * from it. The receiver is registered last, once all state is in place.
     */
    public void start(long start) {
        startTime = start;
        ArrayList<LocationBean> locations =
                RouteDatabase.loadTrackLocationsDetailed(start, 0L,
                        AppUtils.getMaxAccuracy(activity));
        this.distance = MyApp.totalDistance;
        elapsedMs = System.currentTimeMillis() - startTime;
        avgSpeed = 3600.0F * this.distance / elapsedMs;
        activity.findViewById(R.id.lCurrentRoute).setVisibility(View.VISIBLE);
        updateRouteType();
        updateStats();
        tick();
        routeOverlay.setLocations(locations);
        routeOverlay.buildPolyline(true);
        if (!locations.isEmpty()) {
            LocationBean last = locations.get(locations.size() - 1);
            lastLatLng = new LatLng(last.getLatitude(), last.getLongitude());
        } else {
            lastLatLng = null;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.android.myglocations.showLocation");
        broadcastManager.registerReceiver(receiver, filter);
    }


    /**
     * Reloads the route's stored locations from its start, as start does, without registering
     * the receiver or starting another tick chain.
     */
    public void loadRoute(long start) {
        startTime = start;
        ArrayList<LocationBean> locations =
                RouteDatabase.loadTrackLocationsDetailed(start, 0L,
                        AppUtils.getMaxAccuracy(activity));
        // elapsedMs is not recomputed here, so updateStats shows the earlier elapsed value until
        // the next tick or fix.
        this.distance = MyApp.totalDistance;
        updateStats();
        routeOverlay.setLocations(locations);
        routeOverlay.buildPolyline(false);
        if (!locations.isEmpty()) {
            LocationBean last = locations.get(locations.size() - 1);
            lastLatLng = new LatLng(last.getLatitude(), last.getLongitude());
        } else {
            lastLatLng = null;
        }
    }

    /**
     * Looks up every panel view by id, so the activity's layout must already hold them. It then
     * builds the route overlay from the stored color and width preferences (default width 18),
     * sized to the activity's map. The centered and aligned preferences set the icons and the
     * activity's follow and bearing modes before their toggle listeners are attached. The altitude
     * rows start hidden.
     */
    public RouteTracker(MainActivity activity, float scale) {
        this.activity = activity;
        broadcastManager = LocalBroadcastManager.getInstance(activity);
        handler = new TickHandler(activity.getMainLooper(), this);
        routeIcons = this.activity.getResources().obtainTypedArray(R.array.route_type_icon_arrays);
        routeIconCount = routeIcons.length();
        durationView = activity.findViewById(R.id.tvDuration);
        distanceView = activity.findViewById(R.id.tvDistance);
        averageSpeedView = activity.findViewById(R.id.tvAverageSpeed);
        currentSpeedView = activity.findViewById(R.id.tvCurrentSpeed);
        routeTypeIcon = activity.findViewById(R.id.ivRouteType);
        altitudeMinView = activity.findViewById(R.id.tvAltitudeMin);
        altitudeMaxView = activity.findViewById(R.id.tvAltitudeMax);
        altitudeUpView = activity.findViewById(R.id.tvAltitudeUp);
        altitudeDownView = activity.findViewById(R.id.tvAltitudeDown);
        altitudeCurrentView = activity.findViewById(R.id.tvAltitudeCurrent);
        centeredIcon = activity.findViewById(R.id.ivCentered);
        alignedIcon = activity.findViewById(R.id.ivAligned);
        speedUnitView = activity.findViewById(R.id.tvSpeedUnit);
        altitudeUnitView = activity.findViewById(R.id.tvAltitudeUnit1);
        // Must come after speedUnitView and altitudeUnitView are assigned, since loadUnits writes
        // to them.
        loadUnits();
        com.google.android.gms.maps.GoogleMap map = activity.map;
        this.minAccuracy = AppUtils.getMaxAccuracy(this.activity);
        int color = AppUtils.defaultRouteColor;
        int routeColor = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this.activity).getInt("PREF_CURRENT_ROUTE_COLOR", color);
        int routeWidth = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this.activity).getInt("PREF_CURRENT_ROUTE_WIDTH", 18);
        this.routeOverlay = new RouteOverlay(this.activity, map, routeColor, routeWidth, scale);
        this.routeOverlay.width = activity.mapWidth;
        this.routeOverlay.height = activity.mapHeight;
        boolean centered = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this.activity).getBoolean("PREF_CENTERED", false);
        centeredIcon.setImageResource(centered ? R.drawable.ic_my_location_black_24dp : R.drawable.ic_my_location_grey600_24dp);
        this.activity.setFollowLocation(centered);
        centeredIcon.setOnClickListener(new ToggleClickListener(this, 0, this.activity));
        boolean aligned = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this.activity).getBoolean("PREF_ALIGNED", false);
        alignedIcon.setImageResource(aligned ? R.drawable.ic_navigation_black_24dp : R.drawable.ic_navigation_grey600_24dp);
        this.activity.setBearingMode(aligned);
        alignedIcon.setOnClickListener(new AlignToggleListener(this, this.activity));
        this.activity.findViewById(R.id.lCurrentRoute).setOnClickListener(new AltitudeToggleListener(this, this.activity));
        this.activity.findViewById(R.id.lCurrentRoute).setOnLongClickListener(new MainLongClickListener(this.activity));
        this.routeActive = false;
        activity.findViewById(R.id.trAltitudeHint).setVisibility(View.GONE);
        activity.findViewById(R.id.trAltitude).setVisibility(View.GONE);
        activity.findViewById(R.id.trAltitudeHint).setVisibility(View.GONE);
        activity.findViewById(R.id.trAltitude).setVisibility(View.GONE);
    }

    /**
     * A unit value of "2" gives mi, mph and ft, and "3" gives nm, kt and m. Any other value,
     * including null, gives km, km/h and m. Each label joins a word and a unit through
     * message_2_strings.
     */
    public void loadUnits() {
        String channel = MyApp.distanceUnitValue;
        if ("2".equals(channel)) {
            units = new String[]{"mi", "mph", "ft"};
        } else if ("3".equals(channel)) {
            units = new String[]{"nm", "kt", "m"};
        } else {
            units = new String[]{"km", "km/h", "m"};
        }

        speedText = activity.getString(R.string.message_2_strings, activity.getString(R.string.speed), units[1]);
        speedUnitView.setText(speedText);
        altitudeLabel = activity.getString(R.string.message_2_strings, activity.getString(R.string.altitude), units[2]);
        altitudeUnitView.setText(altitudeLabel);
        ((TextView) activity.findViewById(R.id.tvAltitudeUnit2)).setText(altitudeLabel);
        ((TextView) activity.findViewById(R.id.tvAltitudeUnit3)).setText(altitudeLabel);
    }

    /**
     * In pace mode (type 2002), the altitude-current view shows hours * 70 * 1.25 * avgSpeed:
     * 1800000 ms at an average of 10 gives 0.5 * 70 * 1.25 * 10 = 437.5 before integer formatting.
     * The max, min, ascent and descent views always show the shared AltitudeTracker values.
     */
    public void updateStats() {
        durationView.setText(AppUtils.formatDuration(elapsedMs));
        distanceView.setText(AppUtils.formatDistanceShort(distance));
        if (routeType == 2002) {
            currentSpeedView.setText(AppUtils.formatPace(speed));
            averageSpeedView.setText(AppUtils.formatPace(avgSpeed));
            // in pace mode this view shows an estimated calorie count
            altitudeCurrentView.setText(AppUtils.integerFormat.format(((float) elapsedMs / 3600000.0F) * 70.0F * 1.25F * avgSpeed));
        } else {
            currentSpeedView.setText(AppUtils.formatSpeed(speed, paceMode, false));
            averageSpeedView.setText(AppUtils.formatSpeed(avgSpeed, paceMode, false));
            altitudeCurrentView.setText(AppUtils.formatDistance(AltitudeTracker.lastAltitude, false));
        }
        altitudeMaxView.setText(AppUtils.formatDistance(AltitudeTracker.maxAltitude, false));
        altitudeMinView.setText(AppUtils.formatDistance(AltitudeTracker.minAltitude, false));
        altitudeUpView.setText(AppUtils.formatDistance(AltitudeTracker.totalAscent, false));
        altitudeDownView.setText(AppUtils.formatDistance(AltitudeTracker.totalDescent, false));
    }

    /**
     * Refreshes only duration and average speed, then schedules itself for the next whole second
     * of elapsed time. At an elapsed time of 12345 ms the delay is 1000 - 345 = 655, so the next
     * tick lands near 13000.
     */
    public void tick() {
        elapsedMs = System.currentTimeMillis() - startTime;
        avgSpeed = 3600.0F * distance / elapsedMs;
        durationView.setText(AppUtils.formatDuration(elapsedMs));
        averageSpeedView.setText(AppUtils.formatSpeed(avgSpeed, paceMode, false));
        long nextTickInMs = 1000L - elapsedMs % 1000L;
        handler.sendEmptyMessageDelayed(22, nextTickInMs);
    }


}
