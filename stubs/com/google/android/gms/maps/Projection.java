// Stand-in for the Google Maps SDK's Projection: Web Mercator between screen pixels and points, camera at the centre.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Tilt and bearing are ignored, so points come out as on a flat, north-up map; the real projection
 * follows both.
 */
public final class Projection {
    private final CameraPosition camera;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    private double worldSize() {
        return 256 * Math.pow(2, camera.zoom);
    }

    private static double x(double lng) {
        return (lng + 180) / 360;
    }

    private static double y(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    public LatLng fromScreenLocation(Point point) {
        double size = worldSize();
        double wx = x(camera.target.longitude) + (point.x - width / 2.0) / size;
        double wy = y(camera.target.latitude) + (point.y - height / 2.0) / size;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new LatLng(lat, wx * 360 - 180);
    }

    public Point toScreenLocation(LatLng location) {
        double size = worldSize();
        long px = Math.round((x(location.longitude) - x(camera.target.longitude)) * size + width / 2.0);
        long py = Math.round((y(location.latitude) - y(camera.target.latitude)) * size + height / 2.0);
        return new Point((int) px, (int) py);
    }
}
