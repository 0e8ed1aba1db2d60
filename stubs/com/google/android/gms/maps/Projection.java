/* Stand-in for the Google Maps SDK's Projection (see GoogleMap): Web Mercator around the camera. */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Unlike the SDK's Projection, which follows the camera's tilt and bearing, this one uses only
 * target and zoom, as for a flat north-up map.
 */
public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private double scale() {
        return 256.0 * Math.pow(2, camera.zoom);
    }

    public Point toScreenLocation(LatLng point) {
        double s = scale();
        int x = (int) Math.round(width / 2.0 + (worldX(point.longitude) - worldX(camera.target.longitude)) * s);
        int y = (int) Math.round(height / 2.0 + (worldY(point.latitude) - worldY(camera.target.latitude)) * s);
        return new Point(x, y);
    }

    public LatLng fromScreenLocation(Point point) {
        double s = scale();
        double wx = worldX(camera.target.longitude) + (point.x - width / 2.0) / s;
        double wy = worldY(camera.target.latitude) + (point.y - height / 2.0) / s;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new LatLng(lat, wx * 360.0 - 180.0);
    }
}
