package geo;

import com.google.android.gms.maps.model.LatLng;

/**
 * Great-circle helpers on a sphere of the earth's mean radius: distance in metres, initial
 * bearing in degrees from north, and the point reached by going a distance along a bearing.
 */
public final class GeoUtils {
    /**
     * Mean radius in metres; one degree of latitude is then about 111,195 m.
     */
    private static final double EARTH_RADIUS_M = 6371008.8;

    private GeoUtils() {
    }

    /** Haversine distance between two points, in metres. */
    public static double distanceBetween(LatLng from, LatLng to) {
        double dLat = Math.toRadians(to.latitude - from.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(from.latitude)) * Math.cos(Math.toRadians(to.latitude))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Rounding can push sqrt(a) just above 1, where asin would return NaN.
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Initial bearing from one point towards another, 0..360 degrees clockwise from north. */
    public static float bearing(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude), lat2 = Math.toRadians(to.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        // atan2 gives -180..180; adding 360 and taking the remainder maps it to 0..360, e.g. -90
        // becomes 270.
        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    /** The point reached from start after the given metres along the given bearing in degrees. */
    public static LatLng offsetPoint(LatLng start, double meters, double bearing) {
        // d is the angular distance in radians.
        double d = meters / EARTH_RADIUS_M, b = Math.toRadians(bearing);
        double lat1 = Math.toRadians(start.latitude), lng1 = Math.toRadians(start.longitude);
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(d) + Math.cos(lat1) * Math.sin(d) * Math.cos(b));
        double lng2 = lng1 + Math.atan2(Math.sin(b) * Math.sin(d) * Math.cos(lat1), Math.cos(d) - Math.sin(lat1) * Math.sin(lat2));
        // Wraps longitude into -180..180, e.g. 190 gives (730 % 360) - 180 = -170.
        return new LatLng(Math.toDegrees(lat2), (Math.toDegrees(lng2) + 540) % 360 - 180);
    }
}
