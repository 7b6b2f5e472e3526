package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.JobIntentService;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The device's part that Robolectric records and leaves undone: the download manager fetches each recorded
 * request's URI into its destination and broadcasts DOWNLOAD_COMPLETE with its id; started services run; work
 * enqueued for a job service runs; a push message reaches the app through the messaging stand-in; the clock moves on
 * to an alarm, which goes off.
 */
public final class Host {
    /**
     * Each entry keeps the application it was enqueued under, so poll() can drop work left by an
     * earlier test.
     */
    private static final List<Object[]> WORK = new ArrayList<>(); // {JobInfo, JobWorkItem, the test's application}
    private static boolean pushed;
    private static int toasts, notices;

    private Host() {
    }

    /** Keeps the work that JobIntentService.enqueueWork hands the job scheduler (robolectric.properties names it). */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        @Override
        @Implementation
        public int enqueue(JobInfo job, JobWorkItem work) {
            // enqueue may run on any thread, so it and poll() share this lock.
            synchronized (WORK) {
                WORK.add(new Object[]{job, work, RuntimeEnvironment.getApplication()});
            }
            // Robolectric's own record of the job is kept as well.
            return super.enqueue(job, work);
        }
    }

    /** Runs the host's part until nothing is left: started services, enqueued work, recorded downloads. */
    public static void run() throws Exception {
        // Each stage can start more work: a service may enqueue a job, or a download's broadcast
        // may start a service. Passes repeat until one whole pass did nothing. The sum, unlike ||,
        // runs all three stages every pass.
        for (boolean busy = true; busy; ) busy = runServices() + runJobs() + completeDownloads() > 0;
    }

    /** Fetches each recorded, not yet completed download and broadcasts its completion; returns how many. */
    public static int completeDownloads() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        int done = 0;
        // Ids are scanned upward from 0 until as many requests as recorded are found. Ids with no
        // request are skipped without counting.
        for (long id = 0, seen = 0; seen < manager.getRequestCount(); id++) {
            DownloadManager.Request request = manager.getRequest(id);
            if (request == null) continue;
            seen++;
            ShadowDownloadManager.ShadowRequest r = Shadow.extract(request);
            // Finished and failed requests stay recorded but are skipped. Each download is fetched
            // once, and later calls return 0 for it, which lets run() end.
            if (r.getStatus() == DownloadManager.STATUS_SUCCESSFUL || r.getStatus() == DownloadManager.STATUS_FAILED) continue;
            File destination = new File(r.getDestination().getPath());
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(r.getUri().toString()).openConnection();
                // Any answer but 200 counts as failed, like a network error.
                if (connection.getResponseCode() != 200) throw new IOException("HTTP " + connection.getResponseCode());
                destination.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream()) {
                    // The bytes copied become the request's total size.
                    r.setTotalSize(Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING));
                }
                r.setBytesSoFar(r.getTotalSize());
                r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (IOException e) {
                r.setStatus(DownloadManager.STATUS_FAILED);
            }
            System.out.println("(download " + id + ": " + r.getUri() + " -> " + destination + ": "
                    + (r.getStatus() == DownloadManager.STATUS_SUCCESSFUL ? r.getTotalSize() + " bytes)" : "failed)"));
            // Sent for failed downloads too, and only to the app's own package, carrying the
            // request's id.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.getPackageName())
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            // Lets the receiver's work run before the next download.
            Screens.settle();
            done++;
        }
        return done;
    }

    /** Runs each service the app started (onCreate, onStartCommand); returns how many. */
    public static int runServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        int started = 0;
        // Each started service is taken off the queue, so it runs once.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // Start ids count from 1 within this call. Flags are 0.
            Robolectric.buildService(type, intent).create().startCommand(0, ++started);
            Screens.settle();
        }
        return started;
    }

    /** Runs the work enqueued for job services (JobIntentService.onHandleWork); returns how many. */
    public static int runJobs() throws Exception {
        int ran = 0;
        for (Object[] next; (next = poll()) != null; ran++) {
            Class<?> type = Class.forName(((JobInfo) next[0]).getService().getClassName());
            // A fresh service is built for each work item.
            Service service = Robolectric.buildService(type.asSubclass(Service.class)).create().get();
            // onHandleWork is protected, so it is reached reflectively. It runs on this thread,
            // not on the service's own worker.
            java.lang.reflect.Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            work.setAccessible(true);
            try {
                work.invoke(service, ((JobWorkItem) next[1]).getIntent());
            } catch (java.lang.reflect.InvocationTargetException e) {
                e.getCause().printStackTrace(); // a job's failure is the app's; the host goes on
            }
            Screens.settle();
        }
        return ran;
    }

    /**
     * Drops work enqueued under another application, then takes the oldest remaining item; null
     * when none is left.
     */
    private static Object[] poll() {
        synchronized (WORK) {
            WORK.removeIf(w -> w[2] != RuntimeEnvironment.getApplication()); // an earlier test's device
            return WORK.isEmpty() ? null : WORK.remove(0);
        }
    }

    /**
     * Delivers a push message to the app's messaging service as the device's push service does and runs what it
     * starts; keys gcm.notification.* make the message's notification, the others its data map.
     */
    public static void push(Map<String, String> message) throws Exception {
        Bundle bundle = new Bundle();
        // Every message comes marked as sent to a topic. The map's entries can override "from".
        bundle.putString("from", "/topics/992");
        for (Map.Entry<String, String> e : message.entrySet()) bundle.putString(e.getKey(), e.getValue());
        // A false answer ends the push with an error rather than losing the message silently.
        if (!FirebaseMessagingService.deliver(RuntimeEnvironment.getApplication(), new RemoteMessage(bundle))) {
            throw new IllegalStateException("no messaging service declared");
        }
        // Runs the services and work the message started.
        run();
    }

    /** Prints each toast shown since the last call. */
    public static void printToasts() {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // A list shorter than the count prints nothing, and the count then drops to the list's
        // size.
        for (Toast t : shown.subList(Math.min(toasts, shown.size()), shown.size())) {
            System.out.println("(toast: " + org.robolectric.util.ReflectionHelpers.getField(shadowOf(t), "text") + ")");
        }
        toasts = shown.size();
    }

    /**
     * The start's part at a settled screen: at the home screen, delivers once the push message given by
     * -Dpush="key=value|key=value".
     */
    public static void atScreen(Activity screen) throws Exception {
        String push = System.getProperty("push", "");
        // Delivered at most once per run, and only at the screen class named ActivityHomeNew.
        if (pushed || push.isBlank() || !screen.getClass().getSimpleName().equals("ActivityHomeNew")) return;
        pushed = true;
        Map<String, String> message = new java.util.LinkedHashMap<>();
        // Each pair splits at its first "=": "a=b=c|d=e" gives a→"b=c" and d→"e". Keys are
        // trimmed, values kept as given. A pair without "=" throws.
        for (String pair : push.split("\\|")) message.put(pair.split("=", 2)[0].trim(), pair.split("=", 2)[1]);
        push(message);
    }

    /** Prints each notification posted since the last call and draws it to target/screens/. */
    public static void printNotifications() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        List<Notification> posted = notifications();
        for (int i = notices; i < posted.size(); i++) {
            Notification n = posted.get(i);
            // Named by the notification's index in the posted list.
            File png = new File("target/screens/notification-" + i + ".png");
            System.out.println("=== notification " + i + "\n" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\n"
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\n(screenshot: " + draw(app, n, png) + ")");
        }
        // The count never falls, so a shorter list prints nothing.
        notices = Math.max(notices, posted.size());
    }

    /** The device's clock reaches the next scheduled alarm, which goes off; false where none is set. */
    public static boolean alarm() {
        AlarmManager manager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(manager).peekNextScheduledAlarm();
        if (next == null) return false;
        // RTC alarms trigger on the wall clock; the others on elapsed realtime. The wait is
        // measured on the alarm's own clock.
        boolean wallClock = next.getType() == AlarmManager.RTC || next.getType() == AlarmManager.RTC_WAKEUP;
        // Trigger at 5000 ms with elapsed realtime at 3000 ms gives a 2000 ms wait.
        long wait = next.getTriggerAtMs() - (wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime());
        // An alarm already due fires without moving the clock.
        if (wait > 0) ShadowSystemClock.advanceBy(Duration.ofMillis(wait));
        System.out.println("(alarm: " + (wallClock ? new java.util.Date(next.getTriggerAtMs()) : next.getTriggerAtMs() + " ms") + ")");
        shadowOf(manager).fireAlarm(next);
        Screens.settle();
        return true;
    }

    /** Taps the last posted notification ("notification") or the last whose title or text holds the word. */
    public static boolean tapNotification(String word) throws Exception {
        List<Notification> posted = notifications();
        for (int i = posted.size() - 1; i >= 0; i--) {
            Notification n = posted.get(i);
            String text = n.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
            // "notification" matches any notification. The newest match wins because the scan runs
            // from the end.
            if (!word.equalsIgnoreCase("notification") && !text.toLowerCase().contains(word.toLowerCase())) continue;
            n.contentIntent.send();
            return true;
        }
        return false;
    }

    private static List<Notification> notifications() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static File draw(Context context, Notification n, File png) throws IOException {
        // Rebuilds a builder from the posted notification, so its system layout can be inflated
        // and drawn.
        Notification.Builder builder = Notification.Builder.recoverBuilder(context, n);
        // The expanded layout is preferred. Where the notification has none, the normal one is
        // drawn.
        android.widget.RemoteViews views = builder.createBigContentView();
        View view = (views != null ? views : builder.createContentView()).apply(context, new FrameLayout(context));
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Exactly the screen's width; the height is left free, so the layout takes its own.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, width, view.getMeasuredHeight());
        return Screens.draw(view, width, view.getMeasuredHeight(), png);
    }
}
