/*
 * Keeps each audio package's version in an in-memory map that open fills from the package_store
 * preferences and close writes back. Every read and write in between touches only the map, so
 * changes are lost unless close runs. Names are lower-cased on every lookup and write.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Installed version of each audio package, by lower-case package name, kept in SharedPreferences.
 */
public class PackageStore {
    private final SharedPreferences prefs;
    private final Map<String, String> versions = new HashMap<>();

    public PackageStore(Context context) {
        prefs = context.getSharedPreferences("package_store", Context.MODE_PRIVATE);
    }

    public void open(Context context) {
        versions.clear();
        // String.valueOf turns any stored value into text, so a non-string value still loads.
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) versions.put(e.getKey(), String.valueOf(e.getValue()));
    }

    /**
     * A null name throws, since it is lower-cased before the lookup.
     */
    public String getVersion(String name) {
        return versions.get(name.toLowerCase());
    }

    public boolean contains(String name) {
        return versions.containsKey(name.toLowerCase());
    }

    public void insertVersion(String name, String version) {
        versions.put(name.toLowerCase(), version);
    }

    public void updateVersion(String name, String version) {
        versions.put(name.toLowerCase(), version);
    }

    public void close(Context context) {
        // Clearing first makes the preferences equal the map exactly; apply then saves without
        // blocking.
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (Map.Entry<String, String> e : versions.entrySet()) editor.putString(e.getKey(), e.getValue());
        editor.apply();
    }
}
