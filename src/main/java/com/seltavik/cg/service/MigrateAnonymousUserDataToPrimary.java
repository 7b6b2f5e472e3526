package com.seltavik.cg.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import app.content.AppUtils;

import callback.DeleteCallback;

// Moves a guest's favourites and reviews in Firestore to the email account it signed in to.
public class MigrateAnonymousUserDataToPrimary extends JobIntentService {

	private static Context context;
	/**
	 * Static: a later startMigration replaces these before earlier queued work runs.
	 */
	private static String oldUserId, newUserId;
	private static DeleteCallback callback;

	// emailExists: the account was already registered (the only case where there is data to move)
	public static void startMigration(Context context, Intent intent, String oldUserId, String newUserId, boolean emailExists, DeleteCallback callback) {
		// The application context, so the static field does not hold the caller.
		MigrateAnonymousUserDataToPrimary.context = context.getApplicationContext();
		MigrateAnonymousUserDataToPrimary.oldUserId = oldUserId;
		MigrateAnonymousUserDataToPrimary.newUserId = newUserId;
		MigrateAnonymousUserDataToPrimary.callback = callback;
		// Nothing to move for a new email, a missing guest id or the same id; the callback then
		// runs at once on the caller's thread.
		if (!emailExists || oldUserId == null || oldUserId.equals(newUserId)) {
			callback.onSuccess();
			return;
		}
		JobIntentService.enqueueWork(context, MigrateAnonymousUserDataToPrimary.class, 1103, intent);
	}

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		String userName = AppUtils.getUserDisplayName();
		// favourites table by table, then reviews (with the entities' user lists) table by table
		AppUtils.migrateFavourites(0, context, oldUserId, newUserId, userName, new DeleteCallback() {
			@Override
			public void onSuccess() {
				// Reviews only after favourites succeed; a favourites failure skips them.
				AppUtils.migrateReviews(0, oldUserId, newUserId, userName, callback);
			}

			@Override
			public void onFailure(Exception e) {
				callback.onFailure(e);
			}
		});
	}
}
