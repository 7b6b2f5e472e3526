// Launcher: checks that the app's storage can be written, then opens the splash screen with the same extras.
package com.seltavik.cg.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.content.AppConfig;
import app.content.AppUtils;

public class CheckSDCard extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.loadStorageConfig();
        if (AppConfig.storageState == 0) {
            AppUtils.handleStorageUnavailable(this);
            finish();
            return;
        }
        AppConfig.initState = 1;
        startActivity(new Intent(this, SplashScreen.class).putExtras(getIntent()));
        finish();
    }
}
