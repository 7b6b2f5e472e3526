package core;

import android.app.NotificationChannel;

/**
 * Makes the notification channels the app posts to (API 26+).
 */
public class ChannelFactory {
    /**
     * NotificationChannel exists only from API 26; check the SDK level before calling this.
     */
    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
