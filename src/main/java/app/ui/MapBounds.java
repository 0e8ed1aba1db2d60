/*
 * Keeps shared static bounds builders for a recorded path and for markers, merges them into one
 * camera target, and animates a map to fit it. addPoints grows the path builder and its counter.
 * getBounds uses the counters to choose which builders to build, because
 * LatLngBounds.Builder.build throws when nothing was included. show falls back to a fixed zoom on
 * center when neither builder has points.
 */
package app.ui;

import android.util.Log;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

public final class MapBounds {
    public static LatLngBounds.Builder pathBuilder = new LatLngBounds.Builder();
    public static LatLngBounds.Builder markerBuilder = new LatLngBounds.Builder();
    public static int pathCount = 0;
    public static int markerCount = 0;
    public static LatLng center;

    public static void addPoints(ArrayList<LatLng> list) {
        for (LatLng latLng : list) {
            pathBuilder.include(latLng);
            pathCount++;
        }
    }

    /**
     * Returns null only when both counts are zero. When both have points, the marker box is
     * widened by the path box's northeast and southwest corners, which covers the whole path box.
     */
    public static LatLngBounds getBounds() {
        if (pathCount == 0 && markerCount == 0) {
            return null;
        } else if (pathCount == 0) {
            return markerBuilder.build();
        } else if (markerCount == 0) {
            return pathBuilder.build();
        } else {
            LatLngBounds build = pathBuilder.build();
            return markerBuilder.build().including(build.northeast).including(build.southwest);
        }
    }

    public static void show(com.google.android.gms.maps.GoogleMap googleMap, int width, int height) {
        try {
            LatLngBounds bounds = getBounds();
            if (bounds == null) {
                if (center != null) {
                    googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(new CameraPosition(center, 16.0f, 0.0f, 0.0f)));
                    return;
                }
                return;
            }
            LatLngBounds build;
            if (center != null) {
                build = bounds.including(center);
            } else {
                build = bounds;
            }
            // For a 1080x1920 map the padding is 108, so the bounds are fitted into 1080x1812 with
            // 108 pixels of padding.
            int padding = Math.min(width, height) / 10;
            googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(build, width, height - padding, padding), 600, null);
        } catch (Exception e) {
            Log.e("MyGLocations", "Exception at MyBounds.show()", e);
        }
    }
}
