package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs screens as a user's start does: opens an activity, lets its work settle, follows the activity it starts. */
public final class Screens {
    /**
     * Holds only static helpers; never instantiated.
     */
    private Screens() {
    }

    /** Opens the activity the intent names and lets its tasks, posts and delayed posts run. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        Activity activity = launch(intent).get();
        settle();
        return activity;
    }

    /** Creates, starts and resumes the activity the intent names (its tasks run at once); returns its controller. */
    public static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        // AsyncTasks then run on the calling thread at once. It is set before the activity is
        // built, so tasks started in onCreate finish during setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The device's Wi-Fi and mobile networks, named as a device names them (Robolectric's defaults have no type
     * name), Wi-Fi connected or not; without a network, requests to the local server fail. */
    public static void network(boolean connected) {
        // The local server goes offline with the device, so requests fail as they do without a
        // network.
        localserver.LocalServer.online(connected);
        ShadowConnectivityManager shadow = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
                true, NetworkInfo.State.DISCONNECTED);
        // NetworkInfo has no setter for the type name, so the field is set directly.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadow.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadow.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // With no connection there is no active network, as on a device.
        shadow.setActiveNetworkInfo(connected ? wifi : null);
    }

    /** Looks at the windows between the quarter seconds of settle(), for what shows only briefly (a snackbar). */
    static Runnable watcher = () -> { };

    /**
     * Runs 10 s of main-looper time in 40 steps of 250 ms, so posts delayed up to 10 s run. The
     * watcher looks after every step, so views shown for less than 10 s are still seen.
     */
    public static void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            watcher.run();
        }
    }

    /** Opens the screen, then taps each word in turn on the screen the previous tap opened; fails where one is missing. */
    public static Activity walk(Intent intent, String... words) throws ClassNotFoundException {
        Activity screen = open(intent);
        for (String word : words) {
            if (!tap(screen, word)) throw new AssertionError(word);
            // Follows at most one started activity per tap.
            screen = follow(screen, null, 1);
        }
        return screen;
    }

    /** Follows each started activity until none is started, or the one named by stopAt; returns the last one. */
    public static Activity follow(Activity from, Class<?> stopAt, int steps) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Activity current = from;
        // stopAt is checked before every step, so a start screen that already matches is returned
        // as it is.
        for (int i = 0; i < steps && (stopAt == null || !stopAt.isInstance(current)); i++) {
            // Activities started from the screen come first, then ones started through the
            // application context.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) next = shadowOf(app).getNextStartedActivity();
            // An intent without a component, such as a link handed to the browser, ends the walk
            // on the current screen.
            if (next == null || next.getComponent() == null) break;
            current = open(next);
        }
        return current;
    }

    /** The text a user sees on the screen, one view a line. */
    public static String visibleText(Activity activity) {
        return visibleText(activity.getWindow().getDecorView());
    }

    /** The text a user sees in the view (a screen's or a dialog's window), one view a line. */
    public static String visibleText(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    /** Taps the first shown view whose text holds the word (ignoring case), or the row holding it that listens for
     * taps (a list's row as its item); "@name" taps the view of that id. A word only the closed drawer holds opens
     * the drawer first. False where the screen has none. */
    public static boolean tap(Activity activity, String word) {
        View root = activity.getWindow().getDecorView();
        if (tap(root, word)) return true;
        DrawerLayout drawer = drawer(root);
        if (drawer == null) return false;
        View view = null;
        if (!drawer.isDrawerOpen(GravityCompat.START)) {
            // Opened without animation. The settle lays out the drawer's views before they are
            // searched.
            drawer.openDrawer(GravityCompat.START, false);
            settle();
            view = find(root, word.toLowerCase());
        }
        // When the drawer was already open, or its shown views lack the word, lists inside it are
        // searched, scrolling to the row.
        if (view == null) view = scrollTo(drawer, word.toLowerCase());
        if (view == null) return false;
        click(view);
        return true;
    }

    /** Taps the word's view (or "@name"'s) within the view, as tap(Activity, word) does; false where it has none. */
    public static boolean tap(View root, String word) {
        View view = word.startsWith("@") ? root.findViewById(root.getResources().getIdentifier(word.substring(1), "id",
                root.getContext().getPackageName())) : find(root, word.toLowerCase());
        if (view == null) return false;
        click(view);
        return true;
    }

    private static void click(View view) {
        // Climbs from the matched text to the nearest view that listens for taps. It stops at a
        // list's row, so the tap lands where a finger's would.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        // A disabled view is reported but not tapped; tap(...) still answers true.
        if (!view.isEnabled()) {
            System.out.println("(disabled, not tapped: " + (view instanceof TextView ? ((TextView) view).getText() : view) + ")");
            return;
        }
        // A row with no listener of its own is tapped through its list, with its position and item
        // id.
        if (view.getParent() instanceof AdapterView && !view.hasOnClickListeners()) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        settle();
    }

    /** The row holding the word that a list keeps below the fold: scrolls the list to it. */
    private static View scrollTo(View view, String word) {
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                // Each adapter row is built fresh to test for the word, including rows not on
                // screen. After scrolling, the word is looked up among the list's shown children.
                if (find(list.getAdapter().getView(i, null, list), word) == null) continue;
                list.setSelection(i);
                settle();
                return find(list, word);
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = scrollTo(((ViewGroup) view).getChildAt(i), word);
            if (found != null) return found;
        }
        return null;
    }

    private static DrawerLayout drawer(View view) {
        if (view instanceof DrawerLayout) return (DrawerLayout) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DrawerLayout found = drawer(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The first shown text view (an EditText too) whose text holds the word, ignoring case. */
    public static View find(Activity activity, String word) {
        return find(activity.getWindow().getDecorView(), word.toLowerCase(), false, true);
    }

    /** The first shown text view holding the word that a tap reaches (it or a view around it listens, or a list
     * holds it), else the first that holds it: a dialog's button rather than its title. A field's own typed text
     * is no tap target. */
    private static View find(View root, String word) {
        View any = find(root, word, false, false);
        // A dialog whose title and button both read "Delete" shows the title first. The title does
        // not take taps, so the button is chosen. Where no match takes taps, the first match is
        // kept.
        return any == null || tappable(any, root) ? any : java.util.Objects.requireNonNullElse(find(root, word, true, false), any);
    }

    private static View find(View view, String word, boolean tappable, boolean fields) {
        // Hidden and gone views are skipped with everything inside them.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Fields' typed text counts only when fields is true, as in find(Activity, word).
        if (view instanceof TextView && (fields || !(view instanceof android.widget.EditText))
                && ((TextView) view).getText().toString().toLowerCase().contains(word)
                && (!tappable || tappable(view, view.getRootView()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), word, tappable, fields);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean tappable(View view, View root) {
        // Walks up from the view to the root, which is included, and no further.
        for (View v = view; v != null; v = v.getParent() instanceof View && v != root ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners() || v.getParent() instanceof AdapterView) return true;
        }
        return false;
    }

    /** The app's own packages: a frame of theirs on another thread is the app's background work under way. */
    private static final java.util.regex.Pattern APP_CODE = java.util.regex.Pattern.compile(
            "(com\\.seltavik|adapters|app|callback|common|contribute|core|extract|geo|graphics|model|notification|popup|viewmodels?)\\.");

    /** Waits (at most 10 s) while the app's code runs on another thread (its executors' work, which posts back to
     * the screen); true where it waited. */
    public static boolean awaitBackground() throws InterruptedException {
        boolean waited = false;
        // At most 200 rounds of 50 ms, 10 s in all.
        for (int i = 0; i < 200 && inBackground(); i++) {
            Thread.sleep(50);
            waited = true;
        }
        return waited;
    }

    private static boolean inBackground() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // The calling thread is skipped: it is the one waiting.
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                if (APP_CODE.matcher(frame.getClassName()).lookingAt()) return true;
            }
        }
        return false;
    }

    /** Waits (at most 10 s) until Picasso has no image load under way, delivering each finished one. */
    public static void awaitImages() throws InterruptedException {
        // Picasso's dispatcher is read through its fields. hunterMap holds loads under way; batch
        // holds finished loads waiting for delivery.
        Object dispatcher = ReflectionHelpers.getField(com.squareup.picasso.Picasso.get(), "dispatcher");
        java.util.Map<?, ?> hunters = ReflectionHelpers.getField(dispatcher, "hunterMap");
        java.util.List<?> batch = ReflectionHelpers.getField(dispatcher, "batch");
        // At most 100 rounds, each a 50 ms sleep and 250 ms of main-looper time.
        for (int i = 0; i < 100 && !(hunters.isEmpty() && batch.isEmpty()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); // Picasso delivers in batches after 200 ms
        }
        // Runs what the last round made due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts give no line. A field's error follows its text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof TextView && ((TextView) view).getError() != null) {
            sb.append("(error: ").append(((TextView) view).getError()).append(")\n"); // the field's error mark
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }

    /** Draws the view at the size given over white into a PNG file; returns the file. */
    public static File draw(View view, int width, int height, File png) throws IOException {
        // Bitmaps need a width and height of at least 1, so a view measured 0 tall still draws as
        // a 1-pixel strip.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White goes down first, so transparent parts of the view show white in the file.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless; the quality value has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
