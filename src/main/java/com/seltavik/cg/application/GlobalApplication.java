// The Application: sets the app's folders at start and holds app-wide state.
package com.seltavik.cg.application;

import android.app.Application;

import com.google.firebase.firestore.FirebaseFirestore;

import app.content.AppConfig;
import app.content.AppUtils;

public class GlobalApplication extends Application {
    public static boolean favouritesSyncing = false;

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.init(this);
        AppUtils.initStoragePaths(this);
    }

    public static FirebaseFirestore getFirestore() {
        return FirebaseFirestore.getInstance();
    }
}
