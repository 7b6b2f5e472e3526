package com.seltavik.cg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import app.content.AppConfig;
import app.content.AppUtils;

/**
 * Launcher: checks that the app's storage can be written, stores the screen size, then opens the
 * splash screen with the same extras.
 */
public class CheckSDCard extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.loadStorageConfig();
        // Without writable storage the app goes no further: the handler is told, and this screen
        // closes without opening the splash.
        if (AppConfig.storageState == 0) {
            AppUtils.handleStorageUnavailable(this);
            finish();
            return;
        }
        AppConfig.initState = 1;
        // The screen size in dp, which the screens read to size their markers, cards and pictures.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The sizes are pixels over density, cut to whole dp. For example, 1080 px wide at density
        // 2.75 is stored as 392.
        getSharedPreferences("myPref", MODE_PRIVATE).edit()
                .putInt("screenWidth", (int) (metrics.widthPixels / metrics.density))
                .putInt("screenHeight", (int) (metrics.heightPixels / metrics.density)).apply();
        // The launch extras are passed on so the splash and the screens after it see them.
        startActivity(new Intent(this, SplashScreen.class).putExtras(getIntent()));
        finish();
    }
}
