// Stand-in for Play services' LocationServices: the fused location client and the settings client.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    /** The location API, as added to a GoogleApiClient. */
    public static final Object API = "LocationServices.API";

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
