package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;

/** The device's location for a run: location permission granted, GPS on, its last fix at "latitude,longitude". */
public final class DeviceLocation {
    /**
     * Holds only static setup; never instantiated.
     */
    private DeviceLocation() {
    }

    /** Does nothing for an empty value (the device then has no location permission). */
    public static void set(String latLng) {
        if (latLng.isBlank()) return;
        Application app = RuntimeEnvironment.getApplication();
        // Granted only when a location is given, so the app's permission check sees the same state
        // as the fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // "52.5, 13.4" gives latitude 52.5 and longitude 13.4. A value without a comma or with a
        // non-number throws here.
        fix.setLatitude(Double.parseDouble(latLng.split(",")[0].trim()));
        fix.setLongitude(Double.parseDouble(latLng.split(",")[1].trim()));
        // Stamped with the current wall-clock time.
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }
}
