// Launcher: checks that the app's storage can be written, then opens the splash screen with the same extras.
package com.seltavik.cg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import app.content.AppConfig;

public class CheckSDCard extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dir = getFilesDir();
        if (dir == null || !dir.canWrite()) {
            Toast.makeText(this, "Storage is not available", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        AppConfig.initState = 1;
        startActivity(new Intent().setClassName(this, "com.seltavik.cg.activity.SplashScreen").putExtras(getIntent()));
        finish();
    }
}
