// Stand-in for the Google Maps SDK's BitmapDescriptor: names the image a marker would draw.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final String source;

    BitmapDescriptor(String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        return source;
    }
}
