// Stand-in for the Google Maps SDK's Marker: a marker kept on the map (nothing is drawn).
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private boolean draggable;
    private Object tag;
    private View infoWindow;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        title = options.title;
        icon = options.icon;
        draggable = options.draggable;
    }

    /**
     * Ids come from the identity hash, so two markers can share one; the SDK gives every marker
     * its own id.
     */
    public String getId() {
        return "m" + System.identityHashCode(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** No marker is given a snippet. */
    public String getSnippet() {
        return null;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Asks the map's info-window adapter for the window's view and keeps it (it is not drawn). */
    public void showInfoWindow() {
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        if (adapter != null) {
            infoWindow = adapter.getInfoWindow(this);
            if (infoWindow == null) {
                infoWindow = adapter.getInfoContents(this);
            }
        }
        map.setShownInfoWindow(this);
    }

    public void hideInfoWindow() {
        infoWindow = null;
        map.setShownInfoWindow(null);
    }

    public boolean isInfoWindowShown() {
        return map.getShownInfoWindow() == this;
    }

    /** The view the info-window adapter gave for this marker, or null. */
    public View getInfoWindowView() {
        return infoWindow;
    }

    public void remove() {
        map.removeMarker(this);
    }
}
