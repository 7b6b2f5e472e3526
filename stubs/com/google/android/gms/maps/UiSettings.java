// Stand-in for the Google Maps SDK's UiSettings: takes the map's gesture and control switches (nothing reads them).
package com.google.android.gms.maps;

public final class UiSettings {
    public void setScrollGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
