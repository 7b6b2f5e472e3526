// Stand-in for the Google Maps SDK's Polyline: a line kept on the map (nothing is drawn).
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Points, width and colour are kept without drawing anything, and there is no setWidth, which the
 * SDK's line has.
 */
public final class Polyline {
    private final GoogleMap map;
    private List<LatLng> points;
    private float width;
    private int color;

    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        points = new ArrayList<>(options.points);
        width = options.width;
        color = options.color;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void remove() {
        map.removeShape(this);
    }
}
