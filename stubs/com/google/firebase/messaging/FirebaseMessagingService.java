// Stand-in for Firebase Cloud Messaging's service base: subclasses receive messages and new tokens. deliver() hands
// a message to the app's service declared for MESSAGING_EVENT, as the device's push service does; the service reads
// it in onStartCommand.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import java.util.List;

public abstract class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    /** Starts the app's messaging service with the message; false when the app declares none. */
    public static boolean deliver(Context context, RemoteMessage message) {
        Intent intent = new Intent(ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) return false;
        intent.setClassName(services.get(0).serviceInfo.packageName, services.get(0).serviceInfo.name).putExtras(message.bundle);
        return context.startService(intent) != null;
    }

    public void onMessageReceived(RemoteMessage message) {}

    public void onNewToken(String token) {}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs onMessageReceived on the main thread, while the real service calls it on a
        // background thread.
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) onMessageReceived(new RemoteMessage(intent.getExtras()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
