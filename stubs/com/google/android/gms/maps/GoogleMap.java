/*
 * Stand-in for the Google Maps SDK's GoogleMap (play-services-maps). The real map is drawn by the
 * Google Play services app, which no registry serves. This one keeps the map's state in memory
 * (type, style, traffic, camera, markers, polylines, listeners) and draws the polylines and
 * markers on a plain view in a Web Mercator projection around the camera; no tiles are drawn.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private int mapType = MAP_TYPE_NORMAL;
    private MapStyleOptions mapStyle;
    private boolean trafficEnabled;
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnPolylineClickListener polylineClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(Context context) {
        view = new MapView(context);
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker[] added = new Marker[1];
        added[0] = new Marker(options, () -> {
            markers.remove(added[0]);
            view.invalidate();
        });
        Marker marker = added[0];
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline[] added = new Polyline[1];
        added[0] = new Polyline(options, () -> {
            polylines.remove(added[0]);
            view.invalidate();
        }, view::invalidate);
        Polyline polyline = added[0];
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    public final void clear() {
        markers.clear();
        polylines.clear();
        polylines.clear();
        view.invalidate();
    }

    /**
     * Any zoom the update gives is kept as it is; the Maps SDK holds the camera's zoom between the
     * map's minimum and maximum levels.
     */
    public final void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, view.getWidth(), view.getHeight());
        view.invalidate();
    }

    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * The camera jumps at once and onFinish runs before this returns, whatever durationMs is; the
     * Maps SDK moves the camera over the duration and may call onCancel instead when the animation
     * is interrupted.
     */
    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public final void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, 0, callback);
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final int getMapType() {
        return mapType;
    }

    public final void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    /**
     * The style is stored unparsed and the result is always true, while the Maps SDK returns false
     * when a style cannot be applied; here any style only darkens the background.
     */
    public final boolean setMapStyle(MapStyleOptions style) {
        mapStyle = style;
        view.invalidate();
        return true;
    }

    public final boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    /**
     * Only stored; no traffic layer is drawn.
     */
    public final void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public final void setOnPolylineClickListener(OnPolylineClickListener listener) {
        polylineClickListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public final void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** What a tap on the marker does on a real map: the listener, else the info window. */
    public final void performMarkerClick(Marker marker) {
        // When the listener is missing or returns false, the Maps SDK also moves the camera to the
        // marker; this stub only opens the info window.
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    /** A tap on the marker's open info window. */
    public final void performInfoWindowClick(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    public final void performPolylineClick(Polyline polyline) {
        if (polylineClickListener != null && polyline.isClickable()) {
            polylineClickListener.onPolylineClick(polyline);
        }
    }

    public final void performMapClick(LatLng point) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    public final void performMapLongClick(LatLng point) {
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(point);
        }
    }

    /** The view the info window adapter gives for the marker, as the real map would show it. */
    public final View getInfoWindowView(Marker marker) {
        if (infoWindowAdapter == null) {
            return null;
        }
        View window = infoWindowAdapter.getInfoWindow(marker);
        return window != null ? window : infoWindowAdapter.getInfoContents(marker);
    }

    public final List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public final List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    final class MapView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /** A long press on the map reaches the long-click listener at the pressed place. */
        private final GestureDetector gestures;

        MapView(Context context) {
            super(context);
            // Only long presses are recognised; a tap reaches no marker, polyline or map click
            // listener, unlike the Maps SDK, which routes taps to them.
            gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent event) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent event) {
                    performMapLongClick(getProjection().fromScreenLocation(new Point((int) event.getX(), (int) event.getY())));
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return gestures.onTouchEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            boolean dark = mapStyle != null;
            canvas.drawColor(mapType == MAP_TYPE_SATELLITE || mapType == MAP_TYPE_HYBRID ? Color.rgb(86, 110, 80)
                    : dark ? Color.rgb(52, 58, 70) : mapType == MAP_TYPE_TERRAIN ? Color.rgb(222, 230, 206) : Color.rgb(229, 227, 223));
            Projection projection = getProjection();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            for (Polyline polyline : polylines) {
                if (!polyline.isVisible()) continue;
                paint.setColor(polyline.getColor());
                paint.setStrokeWidth(polyline.getWidth());
                Point previous = null;
                for (LatLng point : polyline.getPoints()) {
                    Point p = projection.toScreenLocation(point);
                    if (previous != null) {
                        canvas.drawLine(previous.x, previous.y, p.x, p.y, paint);
                    }
                    previous = p;
                }
            }
            paint.setStyle(Paint.Style.FILL);
            for (Marker marker : markers) {
                if (!marker.isVisible()) continue;
                Point p = projection.toScreenLocation(marker.getPosition());
                if (marker.getIcon() != null && marker.getIcon().bitmap != null) {
                    canvas.drawBitmap(marker.getIcon().bitmap, p.x - marker.getIcon().bitmap.getWidth() / 2f,
                            p.y - marker.getIcon().bitmap.getHeight(), paint);
                } else {
                    // A marker without a bitmap is drawn as a 12-pixel circle in its hue, where
                    // the Maps SDK draws its pin image.
                    paint.setColor(Color.HSVToColor(new float[]{marker.getIcon() != null ? marker.getIcon().hue : 0f, 0.9f, 0.9f}));
                    canvas.drawCircle(p.x, p.y, 12f, paint);
                }
            }
        }
    }
}
