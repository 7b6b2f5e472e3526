// Stand-in for the Google Directions web service (maps.googleapis.com/maps/api/directions/json): the route from
// origin through the waypoints ("optimize:true|" first puts them in nearest-next order) to the destination, each leg
// one straight segment with its great-circle distance and the time at walking or driving speed.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Directions {
    private static final double EARTH_RADIUS_M = 6371008.8, WALKING_MPS = 5 / 3.6, DRIVING_MPS = 50 / 3.6;

    private Directions() {
    }

    static void handle(HttpExchange ex) throws IOException {
        // No API key is checked, so a request without one still gets a route; the web service
        // answers REQUEST_DENIED instead.
        byte[] body = answer(LocalServer.query(ex)).getBytes(StandardCharsets.UTF_8);
        LocalServer.send(ex, 200, "application/json; charset=utf-8", body);
    }

    static String answer(Map<String, String> q) {
        if (q.get("origin") == null || q.get("origin").isEmpty() || q.get("destination") == null || q.get("destination").isEmpty()) {
            return error("INVALID_REQUEST", "Invalid request. Missing the 'origin' or 'destination' parameter.");
        }
        double[] origin = point(q.get("origin")), destination = point(q.get("destination"));
        List<double[]> stops = new ArrayList<>();
        String waypoints = q.getOrDefault("waypoints", "");
        String[] given = waypoints.split("\\|");
        boolean optimize = given[0].equals("optimize:true");
        for (int i = optimize ? 1 : 0; i < given.length; i++) {
            if (!given[i].isEmpty()) stops.add(point(given[i]));
        }
        if (origin == null || destination == null || stops.contains(null)) {
            return error("NOT_FOUND", "At least one of the locations could not be found.");
        }
        int[] order = new int[stops.size()];
        List<double[]> ordered = new ArrayList<>();
        double[] at = origin;
        // The greedy choice ignores the destination, so the order can differ from the web
        // service's, which optimizes the whole trip.
        for (int n = 0; n < order.length; n++) { // nearest next stop, or the given order
            int best = -1;
            for (int i = 0; i < stops.size(); i++) {
                if (ordered.contains(stops.get(i))) continue;
                if (best < 0) best = i;
                if (!optimize) break;
                if (distance(at, stops.get(i)) < distance(at, stops.get(best))) best = i;
            }
            order[n] = best;
            ordered.add(at = stops.get(best));
        }
        List<double[]> points = new ArrayList<>();
        points.add(origin);
        points.addAll(ordered);
        points.add(destination);
        // Any other mode, bicycling and transit included, is timed at driving speed; the web
        // service routes those modes on their own networks.
        boolean walking = "walking".equals(q.get("mode"));
        StringBuilder legs = new StringBuilder();
        for (int i = 0; i + 1 < points.size(); i++) {
            double[] a = points.get(i), b = points.get(i + 1);
            long metres = Math.round(distance(a, b)), seconds = Math.round(metres / (walking ? WALKING_MPS : DRIVING_MPS));
            String span = String.format(Locale.ROOT, "\"distance\":{\"text\":\"%s\",\"value\":%d},\"duration\":{\"text\":\"%s\",\"value\":%d},"
                            + "\"start_location\":%s,\"end_location\":%s", distanceText(metres), metres, durationText(seconds), seconds,
                    location(a), location(b));
            legs.append(i == 0 ? "" : ",").append("{").append(span).append(",\"steps\":[{").append(span)
                    .append(",\"polyline\":{\"points\":\"").append(encode(List.of(a, b))).append("\"},\"travel_mode\":\"")
                    .append(walking ? "WALKING" : "DRIVING").append("\"}]}");
        }
        StringBuilder waypointOrder = new StringBuilder();
        for (int i = 0; i < order.length; i++) waypointOrder.append(i == 0 ? "" : ",").append(order[i]);
        return "{\"status\":\"OK\",\"routes\":[{\"summary\":\"straight line\",\"legs\":[" + legs
                + "],\"overview_polyline\":{\"points\":\"" + encode(points) + "\"},\"waypoint_order\":[" + waypointOrder + "]}]}";
    }

    private static String error(String status, String message) {
        return "{\"status\":\"" + status + "\",\"error_message\":\"" + message + "\",\"routes\":[]}";
    }

    /** "lat,lng" within the world's ranges, else null. */
    private static double[] point(String text) {
        // Only plain coordinates are understood, so addresses, place names and via: waypoints give
        // NOT_FOUND, whereas the web service accepts them.
        String[] parts = text.trim().split(",");
        try {
            double lat = Double.parseDouble(parts[0].trim()), lng = Double.parseDouble(parts[1].trim());
            return parts.length == 2 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Great-circle (haversine) distance in metres. */
    static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static String location(double[] p) {
        return String.format(Locale.ROOT, "{\"lat\":%.6f,\"lng\":%.6f}", p[0], p[1]);
    }

    private static String distanceText(long metres) {
        return metres < 1000 ? metres + " m" : String.format(Locale.ROOT, "%.1f km", metres / 1000.0);
    }

    private static String durationText(long seconds) {
        long mins = Math.max(1, Math.round(seconds / 60.0));
        // Units are always plural here ("1 mins", "1 hours"); the web service writes "1 min" and
        // "1 hour".
        return mins < 60 ? mins + " mins" : mins / 60 + " hours " + mins % 60 + " mins";
    }

    /** The encoded polyline format: each delta of lat/lng in 1e-5 degrees, zig-zag signed, in 5-bit groups + 63. */
    private static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long v = delta < 0 ? ~(delta << 1) : delta << 1;
                while (v >= 0x20) {
                    out.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                out.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString().replace("\\", "\\\\");
    }
}
