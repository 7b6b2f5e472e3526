// Stand-in for the Places SDK's PlacesClient: finds places by name among the places the app ships (the "places"
// view of its content database, country_guide/country_guide.db in the app's files).
package com.google.android.libraries.places.api.net;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlacesClient {
    private final File database;

    public PlacesClient(Context context) {
        database = new File(context.getFilesDir(), "country_guide/country_guide.db");
    }

    /** Places whose name contains the text (any case), by name; throws when the places can't be read. */
    public List<Place> findPlaces(String text) {
        List<Place> found = new ArrayList<>();
        // A typed % or _ acts as a wildcard, and at most 20 places come back.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT id, name, latitude, longitude FROM places WHERE name LIKE ? ORDER BY name LIMIT 20",
                     new String[]{"%" + text + "%"})) {
            while (c.moveToNext()) {
                found.add(new Place(c.getString(0), c.getString(1), new LatLng(c.getDouble(2), c.getDouble(3))));
            }
        }
        return found;
    }
}
