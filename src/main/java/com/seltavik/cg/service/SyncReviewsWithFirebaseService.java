package com.seltavik.cg.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import app.content.AppUtils;

import java.util.ArrayList;

import callback.ReviewSyncCallback;

// Brings the signed-in user's reviews from Firestore into user.db and sends the local ones not yet synced.
public class SyncReviewsWithFirebaseService extends JobIntentService {

	private static ReviewSyncCallback callback;
	private static int syncOption;

	// syncOption: the first review table to sync (0: all)
	public static void startSync(Context context, Intent intent, ReviewSyncCallback callback, int syncOption) {
		SyncReviewsWithFirebaseService.callback = callback;
		SyncReviewsWithFirebaseService.syncOption = syncOption;
		JobIntentService.enqueueWork(context, SyncReviewsWithFirebaseService.class, 1104, intent);
	}

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		try {
			AppUtils.syncCurrentUserReviews(callback, new ArrayList(), syncOption);
		} catch (Exception e) {
			e.printStackTrace();
			callback.onSyncFailed();
		}
	}
}
