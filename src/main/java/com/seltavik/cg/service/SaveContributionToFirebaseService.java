package com.seltavik.cg.service;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import app.content.AppUtils;
import callback.ContributionCallback;
import model.ContributionData;

/**
 * Saves a contribution form to Firestore off the form (AppUtils.saveContribution); offline the
 * contribution is kept as pending in user.db. The form uploads its photo, video or audio once the
 * callback reports completion.
 */
public class SaveContributionToFirebaseService extends JobIntentService {

	private static Activity activity;
	private static long timeStamp;
	private static String category;
	private static ContributionCallback callback;
	private static ContributionData data;

	public static void enqueue(Activity activity, long timeStamp, String category, Intent intent,
							   ContributionCallback callback, ContributionData data) {
		// Static: a later enqueue replaces these before earlier queued work runs.
		SaveContributionToFirebaseService.activity = activity;
		SaveContributionToFirebaseService.timeStamp = timeStamp;
		SaveContributionToFirebaseService.category = category;
		SaveContributionToFirebaseService.callback = callback;
		SaveContributionToFirebaseService.data = data;
		// The intent only starts the job; the contribution travels in the static fields.
		JobIntentService.enqueueWork(activity, SaveContributionToFirebaseService.class, 1102, intent);
	}

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		// Firestore listeners and the save's timeout handler need the form's UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AppUtils.saveContribution(activity, timeStamp, category, data, callback, true);
			}
		});
	}
}
