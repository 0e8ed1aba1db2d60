/* Stand-in for the Google Maps SDK's CameraUpdateFactory (see GoogleMap). */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate((from, w, h) -> new CameraPosition(target, from.zoom, from.tilt, from.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate((from, w, h) -> new CameraPosition(target, zoom, from.tilt, from.bearing));
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate((from, w, h) -> position);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((from, w, h) -> new CameraPosition(from.target, zoom, from.tilt, from.bearing));
    }

    /**
     * Before layout the view is 0 by 0, so this gives zoom 0 at the bounds' centre; the Maps SDK
     * throws IllegalStateException for this update until the map is laid out.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((from, w, h) -> fit(bounds, w, h, padding));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate((from, w, h) -> fit(bounds, width, height, padding));
    }

    /** The highest zoom at which the bounds fit the given size less the padding. */
    static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding) {
        double x1 = Projection.worldX(bounds.southwest.longitude), x2 = Projection.worldX(bounds.northeast.longitude);
        double y1 = Projection.worldY(bounds.northeast.latitude), y2 = Projection.worldY(bounds.southwest.latitude);
        double spanX = Math.max(Math.abs(x2 - x1), 1e-9), spanY = Math.max(Math.abs(y2 - y1), 1e-9);
        double w = Math.max(width - 2 * padding, 1), h = Math.max(height - 2 * padding, 1);
        float zoom = (float) Math.min(21, Math.log(Math.min(w / spanX, h / spanY) / 256.0) / Math.log(2));
        return new CameraPosition(bounds.getCenter(), Math.max(zoom, 0f), 0f, 0f);
    }
}
