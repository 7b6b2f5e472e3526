// Stand-in for the Google Maps SDK's CameraUpdateFactory: builds the camera changes the code asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    /**
     * Zoom is clamped to a fixed 2 to 21 here; the real map's maximum depends on the map type and
     * the location.
     */
    private static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(c -> new CameraPosition(position.target, clamp(position.zoom), position.tilt, position.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(c -> new CameraPosition(target, clamp(zoom), c.tilt, c.bearing));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(c -> new CameraPosition(c.target, clamp(zoom), c.tilt, c.bearing));
    }

    public static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate(c -> new CameraPosition(c.target, clamp(c.zoom + amount), c.tilt, c.bearing));
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1f);
    }
}
