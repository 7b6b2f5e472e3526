/*
 * Pushes unsynced favourites from GuideDatabase to Firestore through AppUtils and reports failure
 * through a FavSyncCallback. startSync stores the callback, preferences and app name in static
 * fields and enqueues job id 1101. onHandleWork then starts SyncTask on the AsyncTask thread pool,
 * and the task reads those static fields.
 */
package com.seltavik.cg.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import app.content.AppUtils;
import app.content.GuideDatabase;

import com.seltavik.cg.macedonia.R;

import java.util.ArrayList;

import callback.FavSyncCallback;

public class SyncEdubankWithFirebaseService extends JobIntentService {

	private static String appName;
	private static FavSyncCallback callback;
	private static SharedPreferences preferences;

	/**
	 * The static fields are shared by every enqueued run, so a second startSync before a task
	 * reads them replaces the callback and preferences for both.
	 */
	public static void startSync(Context context, Intent intent, FavSyncCallback callback, SharedPreferences preferences) {

		SyncEdubankWithFirebaseService.preferences = preferences;
		JobIntentService.enqueueWork(context, SyncEdubankWithFirebaseService.class, 1101, intent);
		SyncEdubankWithFirebaseService.callback = callback;
		appName = context.getResources().getString(R.string.app_name);

	}

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		// onHandleWork returns as soon as the task is submitted; the sync itself runs on a pool
		// thread.
		new SyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static class SyncTask extends AsyncTask<Void, Void, Void> {

		ArrayList wordList;

		@Override
		protected Void doInBackground(Void... voids) {

            try {
              // An IndexOutOfBoundsException leaves wordList null, and it is still passed to the
              // sync call below. Any exception from that call is reported through
              // callback.onSyncError.
              wordList = new GuideDatabase(true).getUnsyncedFavorites();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
			try {
				System.out.println("EduBank check : SyncEduBankWithFireBaseService");
				AppUtils.syncFavouritesWithFirestore(wordList, callback, appName, preferences);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Rev Check : SyncEdubankWithFirebaseService : catch ");
				callback.onSyncError();
			}

			return null;
		}
	}
}
