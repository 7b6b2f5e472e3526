/*
 * Handles each start request by choosing one of two download paths from the intent's isImage flag,
 * then stops itself. A null intent skips both paths and only stops the service.
 */
package com.seltavik.cg.downloadProcess;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.content.AppConfig;
import app.content.AppUtils;
import app.download.DownloadHelper;
import app.download.PackageDownloadTask;

/**
 * Starts a pack download: an image pack from the image bucket through DownloadManager, or an audio
 * pack through the package store (PackageDownloadTask). DownloadAudioCompleteReceiver extracts the
 * file.
 */
public class DownloadService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.getBooleanExtra("isImage", false)) {
                String dbName = intent.getStringExtra("downloadingItemDbName");
                // The extra is read through get and String.valueOf, so a non-String value also
                // works: an int 42 becomes "42".
                String itemId = String.valueOf(intent.getExtras().get("downloadingItemId"));
                AppUtils.downloadPackage(this, AppConfig.baseUrl + dbName + ".zip", dbName, itemId);
            } else {
                String productId = intent.getStringExtra("productId");
                // A missing or empty productId falls back to the helper's default product.
                if (productId == null || productId.equals("")) productId = DownloadHelper.getInstance(this).getDefaultProductId();
                new PackageDownloadTask(this, productId, false).execute();
            }
        }
        // Stops this start request once the download has been launched; START_NOT_STICKY means the
        // system does not recreate the service after killing it.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
