package app.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs app events to Firebase Analytics (a name, optionally with one text parameter).
 */
public class EventLogger {
    private final FirebaseAnalytics analytics;

    private EventLogger(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * This makes a new wrapper on each call; it holds nothing but the analytics instance.
     */
    public static EventLogger getInstance(Context context) {
        return new EventLogger(context);
    }

    public void logEvent(String name) {
        analytics.logEvent(key(name), null);
    }

    /**
     * The parameter name goes through the same key rule as the event name.
     */
    public void log(String name, String paramName, String paramValue) {
        Bundle params = new Bundle();
        params.putString(key(paramName), paramValue);
        analytics.logEvent(key(name), params);
    }

    // Analytics names are letters, digits and underscores, at most 40 characters.
    private static String key(String name) {
        // Runs of other characters become one underscore, e.g. " Open map-view " ->
        // "Open_map_view". The name must not be null.
        String k = name.trim().replaceAll("[^A-Za-z0-9_]+", "_");
        // Longer keys are cut to their first 40 characters.
        return k.length() > 40 ? k.substring(0, 40) : k;
    }
}
