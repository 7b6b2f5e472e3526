package notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;

import app.content.AppUtils;
import com.seltavik.cg.notificationWod.WodAlarmReceiver;

/**
 * Schedules the daily word-of-the-day alarm at the time chosen in Settings (default 07:00).
 */
public class NotificationScheduler {
    private static final int REQUEST_CODE = 7001;
    private final Context context;
    private final SharedPreferences prefs;

    public NotificationScheduler(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
    }

    /** Sets the daily alarm at the stored time, from its next occurrence (replacing any earlier one). */
    public void schedule() {
        Calendar at = Calendar.getInstance();
        // The defaults 7 and 0 give 07:00 when no time is stored.
        at.set(Calendar.HOUR_OF_DAY, prefs.getInt("wod_set_time_in_hours", 7));
        at.set(Calendar.MINUTE, prefs.getInt("wod_set_time_in_min", 0));
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // Example: a stored 06:30 at 08:00 first fires tomorrow at 06:30. A time equal to now also
        // moves to tomorrow.
        if (at.getTimeInMillis() <= System.currentTimeMillis()) at.add(Calendar.DAY_OF_MONTH, 1);
        // Inexact, so the system may shift delivery. RTC_WAKEUP follows wall-clock time and wakes
        // the device.
        alarmManager().setInexactRepeating(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                alarmIntent());
    }

    /** After a change in Settings: cancels the alarm and sets it again at the new time if the notification is on. */
    public void updateSchedule() {
        // Cancels even when the notification is off, so turning it off stops the alarm.
        alarmManager().cancel(alarmIntent());
        if (prefs.getBoolean("show_term_of_the_day_notification", true)) schedule();
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent alarmIntent() {
        // The same request code and receiver each time make this match the earlier alarm. That
        // lets cancel find it and lets a new schedule replace it.
        return PendingIntent.getBroadcast(context, REQUEST_CODE, new Intent(context, WodAlarmReceiver.class),
                AppUtils.getPendingIntentFlags());
    }
}
