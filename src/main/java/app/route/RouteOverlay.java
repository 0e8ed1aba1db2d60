/*
 * Draws a recorded route on a Google map as a geodesic polyline, with optional markers for
 * time-spaced direction arrows, numbered distance points, stops, and the route's start and end.
 * Points arrive either one at a time through addPoint or in bulk through setLocations, which
 * builds the points list in step with the locations list; addArrowMarkers depends on that index
 * match. Arrow, distance and stop markers and the polylines made by addPoint and buildPolyline go
 * through the marker and polyline collections when those are set, and straight onto the map
 * otherwise. setArrowInterval does not draw at once: it posts a delayed message to a main-looper
 * handler that holds the overlay only weakly. Distance and stop markers need setKmBeans or
 * setStopBeans to run before addKmMarkers or addStopMarkers.
 */
package app.route;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import com.privilia.android.myglocations.R;
import com.privilia.android.myglocations.bean.LocationBean;
import com.privilia.android.myglocations.bean.NumberMarkerBean;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import com.google.maps.android.collections.MarkerManager;
import com.google.maps.android.collections.PolylineManager;
import com.google.maps.android.ui.IconGenerator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.ui.AppUtils;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.RuntimeRemoteException;

public final class RouteOverlay {

    public final Context context;
    public final com.google.android.gms.maps.GoogleMap map;
    public final MarkerHandler handler;
    /**
     * Options used for the most recent polyline; they are rebuilt whenever a new line is created.
     */
    public PolylineOptions polylineOptions;
    /**
     * Route vertices in drawing order; null after clear(), and index-matched with locations when
     * filled by setLocations.
     */
    public ArrayList<LatLng> points;
    public int lineColor;
    public int lineWidth;
    public Polyline polyline;
    /**
     * Read only by updateStartEndMarkers, where endTime minus startTime decides whether the
     * markers show timestamps and a duration.
     */
    public long startTime;
    public long endTime;
    /**
     * Spacing used by addArrowMarkers; it is multiplied by 1000 before being compared with
     * differences of location times.
     */
    public int arrowInterval = 0;
    public ArrayList<LocationBean> locations;
    public ArrayList<Marker> arrowMarkers;
    /**
     * Five coloured marker bitmaps, decoded once when the overlay is built.
     */
    public final Bitmap[] markerIcons;
    public final BitmapDescriptor pointIcon;
    public final BitmapDescriptor arrowIcon;
    public final float density;
    /**
     * Formatted with formatDistanceShort into the end marker's text.
     */
    public float currentSpeed;
    /**
     * Map view size used by zoomToFit; it stays zero until set from outside.
     */
    public int width;
    public int height;
    /**
     * When non-null, markers are added through this collection instead of directly on the map; the
     * constructor leaves it null.
     */
    public MarkerManager.Collection markerCollection;
    public PolylineManager.Collection polylineCollection;
    public ArrayList<NumberMarkerBean> kmBeans;
    public ArrayList<Marker> kmMarkers;
    public ArrayList<NumberMarkerBean> stopBeans;
    public ArrayList<Marker> stopMarkers;
    public final BitmapDescriptor startIcon;
    public Marker startMarker;
    public final BitmapDescriptor endIcon;
    public Marker endMarker;

    /**
     * A lineColor or lineWidth of zero falls back to the stored preference, with
     * AppUtils.routeColor and 18 as the defaults. All icons are decoded or generated here once, so
     * later marker calls reuse the same descriptors.
     */
    public RouteOverlay(
            Context context, com.google.android.gms.maps.GoogleMap map, int lineColor, int lineWidth, float density) {

        this.context = context;
        this.map = map;
        this.density = density;
        this.handler = new MarkerHandler(context.getMainLooper(), this);
        this.lineColor = lineColor;
        if(lineColor == 0) {
            this.lineColor = AppUtils.getIntPref(AppUtils.routeColor, context, "PREF_ROUTE_LINE_COLOR");
        }
        this.lineWidth = lineWidth;
        if(lineWidth == 0) {
            this.lineWidth = AppUtils.getIntPref(18, context, "PREF_ROUTE_LINE_WIDTH");
        }
        points = new ArrayList<>();

        Resources resources = context.getResources();
        arrowIcon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.arrow_up_16_53));
        pointIcon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.blue_point_2));
        markerIcons = new Bitmap[]{
                BitmapFactory.decodeResource(resources, R.drawable.red_marker_86),
                BitmapFactory.decodeResource(resources, R.drawable.green_marker_86),
                BitmapFactory.decodeResource(resources, R.drawable.blue_marker_86),
                BitmapFactory.decodeResource(resources, R.drawable.orange_marker_86),
                BitmapFactory.decodeResource(resources, R.drawable.cyan_marker_86)};

        markerCollection = null;
        polylineCollection = null;

        // One IconGenerator serves both icons: its content view is swapped between the two
        // makeIcon calls, so the start and end icons come out different.
        IconGenerator markerIconGenerator = new IconGenerator(context);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.ic_play_arrow_grey600_24dp);
        markerIconGenerator.setContentView(imageView);
        startIcon = BitmapDescriptorFactory.fromBitmap(markerIconGenerator.makeIcon());
        imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.ic_stop_grey600_24dp);
        markerIconGenerator.setContentView(imageView);
        endIcon = BitmapDescriptorFactory.fromBitmap(markerIconGenerator.makeIcon());
    }

    /**
     * Central polyline factory, so lines created through it belong to the polyline collection when
     * one is present.
     */
    public final Polyline addPolyline(PolylineOptions options) {
        if (polylineCollection != null) {
            return polylineCollection.addPolyline(options);
        }
        return map.addPolyline(options);
    }

    /**
     * The list is recreated here because clear() sets it to null. The polyline is created on the
     * first point, and every call then pushes the whole list again with setPoints, so the work
     * grows with route length.
     */
    public final void addPoint(LatLng point) {
        if (points == null) {
            points = new ArrayList<>();
        }
        points.add(point);

        if (polyline == null) {
            polylineOptions = new PolylineOptions();
            polylineOptions.color(lineColor);
            polylineOptions.width(lineWidth);
            polylineOptions.geodesic(true);
            polyline = addPolyline(polylineOptions);
        }
        polyline.setPoints(points);
    }

    /**
     * Removes the current line, throws away the points added so far, and starts an empty polyline
     * on the given map. The new line goes straight onto googleMap, skipping the collection. A zero
     * argument keeps the current colour or width.
     */
    public final void attachTo(com.google.android.gms.maps.GoogleMap googleMap, int lineColor, int lineWidth) {

        if (polyline != null) {
            polyline.remove();
            points = new ArrayList<>();
        }

        if (lineColor != 0) {
            this.lineColor = lineColor;
        }
        if (lineWidth != 0) {
            this.lineWidth = lineWidth;
        }
        polylineOptions = new PolylineOptions();
        polylineOptions.color(this.lineColor);
        polylineOptions.width(this.lineWidth);
        polylineOptions.geodesic(true);
        polyline = googleMap.addPolyline(polylineOptions);
    }

    /**
     * Does nothing when points is already null, so a second clear in a row is a no-op. Only the
     * line, the locations and the arrow markers are dropped; distance, stop, start and end markers
     * stay on the map.
     */
    public final void clear() {
        if (points != null) {
            if (polyline != null) {
                polyline.remove();
                polyline = null;
            }
            points = null;
            locations = null;
            clearArrowMarkers();
        }
    }

    /**
     * Puts a marker on the first location and then on each later location whose elapsed time
     * reaches the next multiple of interval*1000. For example, with interval 30 and relative times
     * 0, 10000, 31000 and 62000, markers go at 0, 31000 and 62000. The threshold rises by a single
     * step per marker, so after a long gap the following locations keep qualifying until the count
     * catches up.
     */
    public final void addArrowMarkers(int interval) {
        if (locations == null || locations.size() < 1 || interval == 0) {
            return;
        }
        arrowInterval = interval;
        int iv = interval * 1000;

        // Removes the previous arrows first, so calling this again with a new interval replaces
        // them instead of stacking them.
        clearArrowMarkers();
        arrowMarkers = new ArrayList<>();
        long nextMarkerTime = 0L;
        long startTime = locations.get(0).getLocationTime();
        for (int i = 0; i < locations.size(); i++) {
            if (locations.get(i).getLocationTime() - startTime >= (nextMarkerTime * iv)) {
                // Needs points and locations to share indexes, as setLocations guarantees.
                LatLng point = points.get(i);
                LocationBean location = locations.get(i);
                float speed = location.getSpeed();
                int rotation = (int) location.getBearing();
                int accuracy = (int) location.getAccuracy();
                long time = location.getLocationTime();
                MarkerOptions markerOptions;
                // A negative bearing gets a round dot with no rotation. Otherwise the arrow is
                // rotated by the bearing, truncated to an int and reduced modulo 360.
                if (rotation < 0) {
                    markerOptions = new MarkerOptions();
                    markerOptions.position(point);
                    markerOptions.icon(pointIcon);
                    markerOptions.anchor(0.5f, 0.5f);
                    markerOptions.title(AppUtils.formatTimestampPrefix(19, time));
                    markerOptions.snippet(AppUtils.buildLocationInfo(context, speed, accuracy, point));
                } else {
                    rotation = rotation % 360;
                    markerOptions = new MarkerOptions();
                    markerOptions.position(point);
                    markerOptions.icon(arrowIcon);
                    markerOptions.rotation(rotation);
                    markerOptions.anchor(0.5f, 0.5f);
                    markerOptions.title(AppUtils.formatTimestampPrefix(19, time));
                    markerOptions.snippet(AppUtils.buildLocationInfo(context, speed, accuracy, point));
                }
                Marker mapMarker;
                if (markerCollection != null) {
                    mapMarker = markerCollection.addMarker(markerOptions);
                } else {
                    mapMarker = map.addMarker(markerOptions);
                }
                // The Bundle records this marker's location time and a type string, stored on the
                // marker as its tag.
                Bundle bundle = new Bundle();
                bundle.putLong("PREF_MARKER_TIME", time);
                bundle.putString("PREF_MARKER_TYPE", "MARKER_TYPE_ARROW");
                // attach the bundle to the marker as its tag
                mapMarker.setTag(bundle);
                arrowMarkers.add(mapMarker);
                nextMarkerTime += 1L;
            }
        }
        // A new listener is installed on each call and replaces any earlier one on the collection
        // or the map.
        if (map != null) {
            MarkerClickListener markerClickListener = new MarkerClickListener(this);
            if (markerCollection != null) {
                markerCollection.setOnMarkerClickListener(markerClickListener);
            } else {
                map.setOnMarkerClickListener(markerClickListener);
            }
        }
    }

    /**
     * 在每公里位置添加图标标记
     */
    public final void addKmMarkers() {

        // clearKmMarkers leaves kmMarkers as a fresh empty list, which the add at the end of the
        // loop needs. kmBeans must already be set through setKmBeans.
        clearKmMarkers();

        int markersCount = markerIcons.length;
        for (NumberMarkerBean bean : kmBeans) {
            double latitude = bean.getLatitude();
            double longitude = bean.getLongitude();
            LatLng location = new LatLng(latitude, longitude);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(location);

            int number = bean.getNumber();
            String numStr = String.valueOf(number);
            // The bean's number is drawn as bold white text on the distance background, then
            // turned into a bitmap icon by createIcon.
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setText(numStr);
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(COMPLEX_UNIT_SP, 12.0f);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tv.setBackgroundResource(R.drawable.distance_marker_background);

            BitmapDescriptor icon = createIcon(tv);
            markerOptions.icon(icon);
            markerOptions.title(bean.getTitle());
            // The snippet is the bean's own snippet text followed by the formatted coordinates.
            String snippet = bean.getSnippet() + AppUtils.formatLatLng(latitude, longitude);
            markerOptions.snippet(snippet);

            kmMarkers.add(markerCollection != null ? markerCollection.addMarker(markerOptions) : map.addMarker(markerOptions));
        }
    }

    /**
     * Needs at least two points. It rebuilds the line from scratch and removes the old one before
     * adding the replacement. Zooming uses zoomToFit, which depends on the width and height
     * fields.
     */
    public final void buildPolyline(boolean zoom) {
        if (map != null && points != null && points.size() > 1) {
            polylineOptions = new PolylineOptions();
            polylineOptions.color(lineColor);
            polylineOptions.width(lineWidth);
            polylineOptions.geodesic(true);
            if (points == null) {
                throw new NullPointerException("points must not be null.");
            }
            for (LatLng point : points) {
                polylineOptions.add(point);
            }
            if (polyline != null) {
                polyline.remove();
            }
            polyline = addPolyline(polylineOptions);
            if (zoom) {
                zoomToFit();
            }
        }
    }

    /**
     * Any previous start and end markers are removed first, so repeated calls never leave
     * duplicates. Both new markers are added directly on the map.
     */
    public final void updateStartEndMarkers(
            LatLng start, LatLng end) {

        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }
        MarkerOptions startMarkerOptions = new MarkerOptions();
        startMarkerOptions.position(start);
        startMarkerOptions.icon(startIcon);
        MarkerOptions endMarkerOptions = new MarkerOptions();
        endMarkerOptions.position(end);
        endMarkerOptions.icon(endIcon);

        // For example, startTime 1000 and endTime 4000 give a duration of 3000, which is not above
        // 5000. In that case the start marker has no title and the end marker shows only the speed
        // text.
        long duration = endTime - startTime;
        if (duration > 5000) {
            startMarkerOptions.title(AppUtils.formatTimestampPrefix(19, startTime));
            endMarkerOptions.title(AppUtils.formatTimestampPrefix(19, endTime));
            endMarkerOptions.snippet(AppUtils.formatDistanceShort(currentSpeed) + "    " +
                    AppUtils.formatDuration(duration));
        } else {
            endMarkerOptions.title(AppUtils.formatDistanceShort(currentSpeed));
        }
        startMarker = map.addMarker(startMarkerOptions);
        endMarker = map.addMarker(endMarkerOptions);
    }

    /**
     * 添加停留位置图标标记
     */
    public final void addStopMarkers() {

        // stopBeans must already be set through setStopBeans. clearStopMarkers supplies the empty
        // list that the loop adds to.
        clearStopMarkers();

        int markersCount = markerIcons.length;
        for (NumberMarkerBean bean : stopBeans) {
            double latitude = bean.getLatitude();
            double longitude = bean.getLongitude();
            long time = bean.getMakeTime();
            LatLng location = new LatLng(latitude, longitude);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(location);
            // Integer division turns the stored seconds into whole minutes for the label. For
            // example, 150 becomes "2".
            int number = bean.getNumber() / 60;
            String numStr = String.valueOf(number);

            TextView tv = new TextView(context);
            tv.setText(numStr);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.WHITE);
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tv.setTextSize(COMPLEX_UNIT_SP, 12.0f);
            tv.setBackgroundResource(R.drawable.stop_marker_background);

            BitmapDescriptor icon = createIcon(tv);
            markerOptions.icon(icon);
            markerOptions.title(AppUtils.formatTimestampPrefix(19, time));

            // stop duration in seconds, shown as HH:MM:SS
            int totalSeconds = bean.getNumber();
            // Worked example: 3725 seconds gives 62 total minutes, 1 hour, 2 minutes and 5
            // seconds, shown as "01:02:05". Hours above 99 take three digits, because the padding
            // only adds a zero in front of a single digit.
            int totalMinutes = totalSeconds / 60;
            int hours = totalMinutes / 60;
            int minutes = totalMinutes - hours * 60;
            String secStr = Long.toString(totalSeconds - totalMinutes * 60);
            if (secStr.length() < 2) {
                secStr = "0" + secStr;
            }
            String minStr = Long.toString(minutes);
            if (minStr.length() < 2) {
                minStr = "0" + minStr;
            }
            String hourStr = Long.toString(hours);
            if (hourStr.length() < 2) {
                hourStr = "0" + hourStr;
            }
            markerOptions.snippet("Stop: " + hourStr + ":" + minStr + ":" + secStr
                    + AppUtils.formatLatLng(latitude, longitude));

            stopMarkers.add(markerCollection != null ? markerCollection.addMarker(markerOptions) : map.addMarker(markerOptions));
        }
    }

    /**
     * 设置每公里标记的坐标数据
     */
    public final void setKmBeans(ArrayList<NumberMarkerBean> kmMarkers) {
        // The size is logged at once, so a null list throws here.
        this.kmBeans = kmMarkers;
        Log.d("MyGLocations", "EveryKmMarker count:" + this.kmBeans.size());
    }

    public final void setStopBeans(ArrayList<NumberMarkerBean> stopBeans) {
        this.stopBeans = stopBeans;
        Log.d("MyGLocations", "StopMarker count:" + this.stopBeans.size());
    }

    /**
     * Measuring with UNSPECIFIED lets the view take its natural size. layout() must run before
     * draw() so the view has bounds to paint into. ARGB_8888 keeps the background's transparency
     * in the icon.
     */
    public static BitmapDescriptor createIcon(TextView view) {

        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(measureSpec, measureSpec);
        int measuredWidth = view.getMeasuredWidth();
        int measuredHeight = view.getMeasuredHeight();
        view.layout(0, 0, measuredWidth, measuredHeight);
        Bitmap r = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(r);
        view.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(r);
    }

    /**
     * Returns null for an empty list. A single point gives bounds of zero size; the callers in
     * this class only call it with two or more points.
     */
    public static LatLngBounds boundsOf(
            ArrayList<LatLng> locations) {
        if (locations.size() > 0) {
            LatLngBounds.Builder b = new LatLngBounds.Builder();
            for (int i = 0; i < locations.size(); i++) {
                b.include(locations.get(i));
            }

            return b.build();
        } else {
            return null;
        }
    }

    /**
     * Leaves arrowMarkers null rather than empty; addArrowMarkers makes a new list after calling
     * this.
     */
    public final void clearArrowMarkers() {
        if (arrowMarkers != null) {
            for (int i = 0; i < arrowMarkers.size(); i++) {
                arrowMarkers.get(i).remove();
            }
        }
        arrowMarkers = null;
    }

    /**
     * 清除每公里的标记
     */
    public final void clearKmMarkers() {
        // Unlike the arrow list, this ends with an empty list, so addKmMarkers can add to it right
        // away.
        if (kmMarkers != null) {
            for (Marker marker : kmMarkers) {
                if (marker != null) marker.remove();
            }
        }
        kmMarkers = new ArrayList<>();
    }

    public final void clearStopMarkers() {
        if (stopMarkers != null) {
            for (Marker marker : stopMarkers) {
                if (marker != null) marker.remove();
            }
        }
        stopMarkers = new ArrayList<>();
    }

    /**
     * Zero is ignored. Otherwise message 51 is posted for 100 ms later, and the handler then runs
     * addArrowMarkers on the main looper. Several calls within that delay post several messages,
     * and each one redraws the arrows.
     */
    public final void setArrowInterval(int arrowInterval) {
        if (arrowInterval != 0) {
            this.arrowInterval = arrowInterval;
            handler.sendEmptyMessageDelayed(51, 100);
        }
    }

    /**
     * Pushes the current points into the line before framing it, so polyline and points must both
     * be non-null. For example, width 1080 and height 1920 give p=108, and the route is fitted
     * into 1080x1812 with 108 px padding over 600 ms.
     */
    public final void animateToRoute(com.google.android.gms.maps.GoogleMap googleMap, int width, int height) {
        if (googleMap != null) {
            polyline.setPoints(points);
            if (points.size() >= 2) {
                LatLngBounds b = boundsOf(points);
                if (b != null) {
                    int p = Math.min(width, height) / 10;
                    googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory
                            .newLatLngBounds(b, width, height - p, p), 600, null);
                }
            }
        }
    }

    /**
     * Uses the same camera calculation and 600 ms animation as animateToRoute, but leaves the
     * polyline's points untouched.
     */
    public final void moveToRoute(com.google.android.gms.maps.GoogleMap googleMap, int width, int height) {
        if (googleMap != null) {
            if (points.size() >= 2) {
                LatLngBounds b = boundsOf(points);
                if (b != null) {
                    int p = Math.min(width, height) / 10;
                    googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory
                            .newLatLngBounds(b, width, height - p, p), 600, null);
                }
            }
        }
    }

    /**
     * Zero falls back to the stored colour preference, and the result is applied to an existing
     * line immediately.
     */
    public final void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        if (lineColor == 0) {
            this.lineColor = AppUtils.getIntPref(AppUtils.routeColor, context, "PREF_ROUTE_LINE_COLOR");
        }
        if (polyline != null) {
            polyline.setColor(this.lineColor);
        }
    }

    /**
     * Rebuilds points in the same order as locations, giving the index match that addArrowMarkers
     * relies on. It does not redraw anything; buildPolyline or animateToRoute has to push the new
     * points to the map.
     */
    public final void setLocations(ArrayList<LocationBean> locations) {
        this.locations = locations;
        points = new ArrayList<>();
        for (LocationBean bean : locations) {
            LatLng point = new LatLng(bean.getLatitude(), bean.getLongitude());
            points.add(point);
        }
    }

    /**
     * Zero falls back to the stored width preference, and an existing line is updated at once.
     */
    public final void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
        if (lineWidth == 0) {
            this.lineWidth = AppUtils.getIntPref(18, context, "PREF_ROUTE_LINE_WIDTH");
        }
        if (polyline != null) {
            polyline.setWidth(this.lineWidth);
        }
    }

    /**
     * Uses a fixed padding of 200, takes 200 off the height, and reads the width and height
     * fields, which must be set beforehand.
     */
    public final void zoomToFit() {
        if (points.size() >= 2) {
            LatLngBounds b = boundsOf(points);
            if (b != null) {
                int p = 200;
                map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory
                        .newLatLngBounds(b, width, height - p, p));
            }
        }
    }

    /**
     * Holds the overlay weakly, so a pending delayed message does not keep it alive. If it has
     * been collected, the message is logged and dropped. Only message 51 does anything.
     */
    public static final class MarkerHandler extends Handler {

        public final WeakReference<RouteOverlay> owner;

        public MarkerHandler(Looper looper, RouteOverlay owner) {
            super(looper);
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public final void handleMessage(Message msg) {
            RouteOverlay routeOverlay = owner.get();
            if (routeOverlay == null) {
                Log.e("MyGLocations", "Compass: WeakReference is GCed: " + msg.what);
                return;
            }

            switch (msg.what) {
                case 51:
                    routeOverlay.addArrowMarkers(routeOverlay.arrowInterval);
                    break;
                default:
                    break;
            }
        }
    }

    /** A tap on one of the route's arrow markers opens its info window. */
    public static final class MarkerClickListener implements com.google.android.gms.maps.GoogleMap.OnMarkerClickListener {
        public final RouteOverlay overlay;

        public MarkerClickListener(RouteOverlay overlay) {
            this.overlay = overlay;
        }

        /**
         * Returning true consumes the click, so the map's default handling, such as moving the
         * camera, is skipped. The listener is installed on the whole collection or map, so it
         * reacts to any marker there, not only to arrows.
         */
        @Override
        public boolean onMarkerClick(Marker marker) {
            marker.showInfoWindow();
            return true;
        }
    }
}
