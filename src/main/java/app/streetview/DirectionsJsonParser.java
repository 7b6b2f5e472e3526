package app.streetview;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Directions answer: one path per route, the decoded points of every step of every leg,
 * each point a map of "lat" and "lng" that also carries the route's whole "distance" (metres) and
 * "duration" (seconds). An answer without routes (an error status) gives an empty list.
 */
public class DirectionsJsonParser {

    public List<List<HashMap<String, String>>> parse(JSONObject json) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        // A missing "routes" key throws JSONException; an empty array gives an empty list.
        JSONArray jRoutes = json.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
            // Summed over all legs: legs of 1200 m and 800 m put "2000" on every point of the
            // route.
            long distance = 0, duration = 0;
            List<double[]> points = new ArrayList<>();
            for (int j = 0; j < jLegs.length(); j++) {
                JSONObject leg = jLegs.getJSONObject(j);
                distance += leg.getJSONObject("distance").getLong("value");
                duration += leg.getJSONObject("duration").getLong("value");
                JSONArray jSteps = leg.getJSONArray("steps");
                for (int k = 0; k < jSteps.length(); k++) {
                    points.addAll(decodePolyline(jSteps.getJSONObject(k).getJSONObject("polyline").getString("points")));
                }
            }
            List<HashMap<String, String>> path = new ArrayList<>();
            for (double[] p : points) {
                HashMap<String, String> point = new HashMap<>();
                point.put("lat", Double.toString(p[0]));
                point.put("lng", Double.toString(p[1]));
                point.put("distance", Long.toString(distance));
                point.put("duration", Long.toString(duration));
                path.add(point);
            }
            routes.add(path);
        }
        return routes;
    }

    /** Decodes an encoded polyline: zig-zag signed deltas of 1e-5 degrees in 5-bit groups + 63. */
    private List<double[]> decodePolyline(String encoded) {
        List<double[]> points = new ArrayList<>();
        // lat and lng start at 0 for each encoded string, so every step's first point is absolute.
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] deltas = new int[2];
            for (int n = 0; n < 2; n++) {
                int b, shift = 0, result = 0;
                do {
                    // Each char minus 63 gives 6 bits: 5 of data, plus 0x20 when another chunk
                    // follows. A truncated string throws StringIndexOutOfBoundsException.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // Zig-zag decoding: 1 becomes -1, 2 becomes 1, 3 becomes -2.
                deltas[n] = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            lat += deltas[0];
            lng += deltas[1];
            // In 1e-5 degrees: 3850000 gives 38.5.
            points.add(new double[]{lat / 1e5, lng / 1e5});
        }
        return points;
    }
}
