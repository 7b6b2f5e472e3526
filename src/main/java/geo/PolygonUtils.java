package geo;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/** Point-in-polygon on latitude/longitude. */
public final class PolygonUtils {

    private PolygonUtils() {
    }

    /**
     * Whether the point lies inside the polygon (its last point joins the first), by counting the
     * edges that a ray going east from the point crosses. Edges are straight lines in latitude and
     * longitude; geodesic is accepted for the shapes drawn by hand, which are small enough for the
     * two to agree.
     */
    public static boolean containsPoint(LatLng point, List<LatLng> polygon, boolean geodesic) {
        boolean inside = false;
        // j trails i, so the first pass checks the closing edge from the last point to the first.
        // An empty list returns false.
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            LatLng a = polygon.get(i), b = polygon.get(j);
            // The straddle test makes the two latitudes differ, so the division below never
            // divides by zero.
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
                    && point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }
}
