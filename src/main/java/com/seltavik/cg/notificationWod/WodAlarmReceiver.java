package com.seltavik.cg.notificationWod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the daily alarm set by NotificationScheduler and posts the word-of-the-day notification.
 */
public class WodAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Each alarm posts one notification; the intent's contents are not read.
        new WodNotifier(context).showNotification();
    }
}
