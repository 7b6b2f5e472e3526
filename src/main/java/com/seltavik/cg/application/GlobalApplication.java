package com.seltavik.cg.application;

import android.app.Application;
import android.content.Context;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.squareup.picasso.Picasso;

import app.content.AppConfig;
import app.content.AppUtils;

/**
 * The Application: sets the app's folders at start and holds app-wide state.
 */
public class GlobalApplication extends Application {
    /**
     * Process-wide and reset to false whenever the process starts.
     */
    public static boolean favouritesSyncing = false;
    private static GlobalApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance works for anything the init calls below reach.
        instance = this;
        AppConfig.init(this);
        AppUtils.initStoragePaths(this);
        // No manifest merging here, so Picasso's own provider never runs: give it its context.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier Application in this process (tests)
        }
    }

    /**
     * Null until onCreate has run.
     */
    public static GlobalApplication getInstance() {
        return instance;
    }

    public static FirebaseFirestore getFirestore() {
        return FirebaseFirestore.getInstance();
    }

    // The storage the contribution forms upload their photos, videos and audio to
    public static FirebaseStorage getStorage() {
        return FirebaseStorage.getInstance();
    }

    // The theme chosen in the theme sheet when it is not "system default"
    public boolean isDarkMode() {
        // Same file and key as setDarkMode; without a saved value it is false (light).
        return getSharedPreferences("myPref", Context.MODE_PRIVATE).getBoolean("is_dark_mode_enabled", false);
    }

    public void setDarkMode(boolean darkMode) {
        // apply writes to disk later, but isDarkMode sees the new value at once.
        getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putBoolean("is_dark_mode_enabled", darkMode).apply();
    }
}
