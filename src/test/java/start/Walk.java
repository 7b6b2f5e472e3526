package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start's walk: the app's activities as a back stack, the user's step words applied in order to the top
 * screen or the dialog or popup it shows, and the device's answers between steps (permissions granted, results
 * handed back, a picture for an image pick or the camera, intents for other apps printed and not followed). Each
 * new screen or dialog, and each change of the shown text, is printed with its screenshot.
 */
final class Walk {
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final Intent request;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Activity caller, Intent request, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.request = request;
            this.requestCode = requestCode;
        }
    }

    private final List<String> steps;
    private final List<Entry> stack = new ArrayList<>();
    private Object answeredPermissions;
    private int shots, screensOpened;
    private Object shownWindow;
    private String shownText = "", shownMarkers = "";

    Walk(List<String> steps) {
        // A copy, because steps are taken off its front as they are applied.
        this.steps = new ArrayList<>(steps);
        Screens.watcher = Walk::printSnackbars;
    }

    /**
     * A weak set, so a snackbar is printed once and forgotten when its view is collected.
     */
    private static final java.util.Set<View> SNACKBARS = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    /** Prints each snackbar once as it shows: it is gone before the step settles, as a toast is. */
    private static void printSnackbars() {
        for (View root : windows()) printSnackbars(root);
    }

    /** The root views of the shown windows, the newest last: the activities', dialogs', popups'. */
    private static List<View> windows() {
        // A copy, so windows added or removed while walking do not disturb the loop.
        return new ArrayList<>(ReflectionHelpers.<List<View>>getField(android.view.WindowManagerGlobal.getInstance(), "mViews"));
    }

    private static void printSnackbars(View view) {
        if (view instanceof com.google.android.material.snackbar.Snackbar.SnackbarLayout) {
            // add is false for a snackbar already printed.
            if (view.isShown() && SNACKBARS.add(view)) System.out.println("(snackbar: " + Screens.visibleText(view).trim().replace('\n', '|') + ")");
            return;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) printSnackbars(((ViewGroup) view).getChildAt(i));
    }

    /** Opens the intent's screen, then applies each step word in turn; ends when the words run out, a word has no
     * place on the screen, or the app closes. */
    void run(Intent intent) throws Exception {
        open(intent, null, -1);
        while (settle() && !steps.isEmpty()) {
            String step = steps.remove(0);
            // For example, "--tap=guest" prints "(tap: guest)".
            System.out.println("(" + step.substring(2).replaceFirst("=", ": ") + ")");
            if (!apply(step)) {
                System.out.println("(nothing on this screen for " + step + "; the walk ends)");
                return;
            }
        }
    }

    private Activity top() {
        // The stack must not be empty; its last entry is the top screen.
        return stack.get(stack.size() - 1).controller.get();
    }

    private void open(Intent intent, Activity caller, int requestCode) throws ClassNotFoundException {
        // A finishing top is left to closeFinished, which stops and destroys it. Any other top is
        // covered, so it pauses and stops.
        if (!stack.isEmpty() && !top().isFinishing()) stack.get(stack.size() - 1).controller.pause().stop();
        System.out.println("(opens " + intent.getComponent().getClassName().substring(intent.getComponent().getClassName().lastIndexOf('.') + 1) + ")");
        stack.add(new Entry(Screens.launch(intent), caller, intent, requestCode));
        screensOpened++;
    }

    /** Lets the app and the device settle, the app's background work posted back too; prints what changed; false where
     * no screen is left. */
    private boolean settle() throws Exception {
        for (boolean moved = true; moved && !stack.isEmpty(); ) {
            Screens.settle();
            Host.run();
            Screens.awaitImages();
            Host.printToasts();
            // The checks short-circuit, so each round answers at most one thing. The loop repeats
            // until a round changes nothing, because each answer can start more work.
            moved = Screens.awaitBackground() || answerPermissions() || followStarted() || closeFinished();
            // Guards against a screen that opens another without end; the run fails instead of
            // looping.
            if (screensOpened > 200) throw new IllegalStateException("the app keeps opening screens");
        }
        if (stack.isEmpty()) {
            System.out.println("(the app closed)");
            return false;
        }
        Host.atScreen(top());
        Host.printNotifications();
        report();
        reportMarkers();
        return true;
    }

    /** Grants the permissions the top screen asked for and hands it the answer, as the user's "Allow" does. */
    private boolean answerPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        // The shadow keeps returning the last request, so it is compared by identity and answered
        // only once.
        if (request == null || request == answeredPermissions) return false;
        answeredPermissions = request;
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] grants = new int[request.requestedPermissions.length];
        Arrays.fill(grants, PackageManager.PERMISSION_GRANTED);
        System.out.println("(permission allowed: " + String.join(", ", request.requestedPermissions) + ")");
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
        return true;
    }

    /** Opens the next activity the app started; an intent for another app is printed, and an image pick or camera
     * request answered with a picture. */
    private boolean followStarted() throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
        if (started == null) return false;
        shadowOf(top()).getNextStartedActivity(); // the same start in the plain list
        Intent intent = started.intent;
        Activity caller = top();
        // An implicit intent that resolves to one of the app's own activities gets that class set,
        // so it is opened on the stack rather than printed as another app's.
        if (intent.getComponent() == null) {
            android.content.pm.ResolveInfo own = caller.getPackageManager().resolveActivity(intent, 0);
            if (own != null && caller.getPackageName().equals(own.activityInfo.packageName)) {
                intent = new Intent(intent).setClassName(own.activityInfo.packageName, own.activityInfo.name);
            }
        }
        if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(caller.getPackageName())) {
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) { // the task's screens close under the new one
                // Every screen is only marked finishing here; closeFinished removes them on the
                // next rounds, while the new screen is already on top.
                for (Entry entry : stack) entry.controller.get().finish();
            }
            open(intent, caller, started.requestCode);
            return true;
        }
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) return true; // answered by answerPermissions
        System.out.println("(intent for another app: " + describe(intent) + ")");
        Intent asked = Intent.ACTION_CHOOSER.equals(intent.getAction()) && intent.getParcelableExtra(Intent.EXTRA_INTENT) != null
                ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        String action = String.valueOf(asked.getAction());
        boolean camera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
        // A plain startActivity records a request code of -1, so only a start that asks for a
        // result is answered with a picture.
        if (started.requestCode >= 0 && (camera || action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT)
                || action.equals(Intent.ACTION_OPEN_DOCUMENT))) {
            Intent data = new Intent();
            if (camera) { // a camera hands back a thumbnail, and writes the photo where it is asked to
                // The thumbnail goes under the "data" extra at 160x120.
                data.putExtra("data", Bitmap.createScaledBitmap(picture(), 160, 120, true));
                Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                if (output != null) {
                    try (OutputStream out = caller.getContentResolver().openOutputStream(output)) {
                        picture().compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                }
            } else { // a gallery hands back its content:// address of the picked picture
                // The file is named after the screenshot count.
                File file = new File(caller.getExternalFilesDir(null), "picked-" + shots + ".jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    picture().compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                data.setData(Gallery.uri(file));
            }
            System.out.println("(the " + (camera ? "camera" : "gallery") + " answers with a picture)");
            // Hands the result back with the intent as it was started.
            shadowOf(caller).receiveResult(started.intent, Activity.RESULT_OK, data);
        }
        return true;
    }

    private static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(70, 130, 180));
        return bitmap;
    }

    private static String describe(Intent intent) {
        StringBuilder sb = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) sb.append(' ').append(intent.getData());
        if (intent.getType() != null) sb.append(" type ").append(intent.getType());
        for (String key : new String[]{Intent.EXTRA_SUBJECT, Intent.EXTRA_TEXT, Intent.EXTRA_EMAIL, Intent.EXTRA_TITLE}) {
            Object value = intent.getExtras() == null ? null : intent.getExtras().get(key);
            // Prints the key's last part, e.g. TEXT for Intent.EXTRA_TEXT; arrays such as the
            // email list are joined with commas.
            if (value != null) sb.append(' ').append(key.substring(key.lastIndexOf('.') + 1)).append('=')
                    .append(value instanceof String[] ? String.join(",", (String[]) value) : value);
        }
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // A wrapped intent, such as a chooser's, is shown nested in brackets.
        if (inner != null) sb.append(" [").append(describe(inner)).append(']');
        return sb.toString();
    }

    /** Closes the finished screens; the one it uncovers gets the result it asked for and resumes. */
    private boolean closeFinished() {
        boolean closed = false;
        // Walks from the top down, so removing an entry shifts no index still to be visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            Activity activity = entry.controller.get();
            if (!activity.isFinishing() && !activity.isDestroyed()) continue;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            // An already destroyed screen needs no lifecycle calls. Only the top one was resumed,
            // so only it is paused first.
            if (!activity.isDestroyed()) {
                if (wasTop) entry.controller.pause();
                entry.controller.stop().destroy();
            }
            // The result goes only to a caller that asked with a request code, is not finishing,
            // and is still on the stack.
            if (entry.caller != null && entry.requestCode >= 0 && !entry.caller.isFinishing()
                    && stack.stream().anyMatch(e -> e.controller.get() == entry.caller)) {
                shadowOf(entry.caller).receiveResult(entry.request, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            // The uncovered screen was paused and stopped when the one above it opened, so it
            // restarts before it resumes.
            if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).controller.restart().resume();
            closed = true;
        }
        return closed;
    }

    /** Prints the top screen or the window it shows where it is new or its text changed, with a screenshot. */
    private void report() throws IOException {
        Activity screen = top();
        View window = window(screen);
        View root = window != null ? window : screen.getWindow().getDecorView();
        String text = Screens.visibleText(root);
        Object shown = window != null ? window : screen;
        // A window is compared by identity together with its text, so the same dialog with new
        // text prints as changed, and nothing prints where neither moved.
        if (shown == shownWindow && text.equals(shownText)) return;
        String name = window != null ? "dialog" : screen.getClass().getSimpleName();
        System.out.println((shown == shownWindow ? "--- " + name + " (changed)" : "=== " + name) + "\n" + text.stripTrailing());
        // The two-digit count keeps the files in order, e.g. shot 7 of MainActivity is
        // 07-MainActivity.png.
        File png = new File("target/screens/" + String.format("%02d", shots++) + "-" + name + ".png");
        System.out.println("(screenshot: " + Screens.draw(root, root.getWidth(), root.getHeight(), png) + ")");
        shownWindow = shown;
        shownText = text;
    }

    /** Prints the markers of the screen's map where they changed (the map stand-in draws nothing), numbered as
     * --marker=N counts them. */
    private void reportMarkers() {
        GoogleMap map = map(top());
        List<String> labels = new ArrayList<>();
        for (Marker m : map == null ? List.<Marker>of() : map.getMarkers()) {
            labels.add((labels.size() + 1) + " " + (m.getTitle() == null ? "(untitled)" : m.getTitle()));
        }
        String markers = String.join(", ", labels);
        // An empty marker list prints nothing but still resets the last one, so markers that come
        // back are printed again.
        if (!markers.equals(shownMarkers) && !markers.isEmpty()) System.out.println("(map markers: " + markers + ")");
        shownMarkers = markers;
    }

    /** The top window the screen shows over itself (a dialog, a dialog fragment's, a bottom sheet, a popup that takes
     * the focus), or null. A dialog the screen showed while it opened, before its own window, stays on top of it until
     * it is dismissed. */
    static View window(Activity screen) {
        List<View> views = windows();
        boolean belowScreen = false;
        // Windows are newest last, so they are read from the newest. Once the screen's own decor
        // is passed, older windows without an owner activity no longer count; a window the screen
        // itself owns still does.
        for (int i = views.size() - 1; i >= 0; i--) {
            View root = views.get(i);
            if (root == screen.getWindow().getDecorView()) {
                belowScreen = true;
                continue;
            }
            Activity owner = activity(root.getContext());
            // Root params that are not window params count as focusable; a window flagged not
            // focusable is skipped.
            boolean focusable = !(root.getLayoutParams() instanceof android.view.WindowManager.LayoutParams) // not a field's error mark
                    || (((android.view.WindowManager.LayoutParams) root.getLayoutParams()).flags & android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0;
            if (root.isShown() && focusable && (owner == screen || owner == null && !belowScreen) && !isActivityDecor(root)) return root;
        }
        return null;
    }

    private static boolean isActivityDecor(View root) {
        Activity owner = activity(root.getContext());
        return owner != null && owner.getWindow().getDecorView() == root;
    }

    private static Activity activity(android.content.Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    private boolean apply(String step) throws Exception {
        Activity screen = top();
        View window = window(screen);
        // For example, "--tap=guest" gives kind "--tap" and word "guest", and "--back" gives kind
        // "--back" and an empty word.
        String word = step.contains("=") ? step.substring(step.indexOf('=') + 1) : "";
        String kind = step.contains("=") ? step.substring(0, step.indexOf('=')) : step;
        switch (kind) {
            case "--tap":
                // The word "notification" taps the last posted notification; where there is none,
                // it is looked for as a word on the screen.
                if (word.equalsIgnoreCase("notification") && Host.tapNotification(word)) return true; // the last posted one
                // "#3" taps the third tappable view of the dialog, or of the screen where no
                // dialog shows.
                if (word.matches("#\\d+")) return tapNth(window != null ? window : screen.getWindow().getDecorView(), Integer.parseInt(word.substring(1)));
                // With a dialog shown, the dialog is tried first and then the screen under it.
                if (window != null) return Screens.tap(window, word) || Screens.tap(screen, word);
                return Screens.tap(screen, word) || Host.tapNotification(word);
            case "--type":
                // The word must be FIELD=TEXT. Underscores stand for spaces, since -Dstart
                // arguments are split on whitespace; e.g. "--type=@name=Ann_Lee" types "Ann Lee"
                // into the field of id name.
                return type(window != null ? window : screen.getWindow().getDecorView(), word.substring(0, word.indexOf('=')),
                        word.substring(word.indexOf('=') + 1).replace('_', ' '));
            case "--back":
                if (window != null) {
                    // Sends both a down and an up event, as a key press does, so a window that
                    // acts on either one sees it.
                    window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                    window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                } else {
                    screen.onBackPressed();
                }
                return true;
            case "--swipe":
                return swipe(screen, word, ItemTouchHelper.LEFT);
            case "--swipe-right":
                return swipe(screen, word, ItemTouchHelper.RIGHT);
            case "--alarm":
                return Host.alarm();
            case "--offline":
            case "--online":
                // Only "--online" turns the network on; "--offline" turns it off.
                Screens.network(step.equals("--online"));
                return true;
            case "--marker":
            case "--info":
            case "--longpress":
            case "--mapclick":
                return touchMap(screen, kind, word);
            default:
                // An unknown step kind stops the run with an error, whereas a known step with no
                // place on the screen ends the walk quietly.
                throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** Taps the nth shown view that listens for taps (1 is the first): an item without text, such as an icon. */
    private static boolean tapNth(View root, int n) {
        List<View> tappable = new ArrayList<>();
        collectTappable(root, tappable);
        // A number out of range is reported as having no place, and the walk ends.
        if (n < 1 || n > tappable.size()) return false;
        tappable.get(n - 1).performClick();
        Screens.settle();
        return true;
    }

    private static void collectTappable(View view, List<View> out) {
        // Hidden subtrees are skipped, and views are collected depth-first in layout order; this
        // order is what "#N" counts.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.hasOnClickListeners() && view.isEnabled()) out.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectTappable(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Types the text into the field (an "@id", or the field whose hint holds FIELD): an EditText or a search view's
     * query; a rating on a RatingBar, a time "HH:MM" on a time picker. */
    private static boolean type(View root, String field, String text) {
        View view = field.startsWith("@") ? byId(root, field.substring(1)) : byHint(root, field.toLowerCase());
        if (view == null) return false;
        if (view instanceof RatingBar) {
            RatingBar bar = (RatingBar) view;
            // Scales the rating to the bar's progress. For example, 3.5 on a bar of 5 stars with a
            // max of 10 gives a progress of 7.
            int progress = Math.round(Float.parseFloat(text) * bar.getMax() / bar.getNumStars());
            ReflectionHelpers.callInstanceMethod(android.widget.ProgressBar.class, bar, "setProgressInternal",
                    ReflectionHelpers.ClassParameter.from(int.class, progress), ReflectionHelpers.ClassParameter.from(boolean.class, true),
                    ReflectionHelpers.ClassParameter.from(boolean.class, false));
            ReflectionHelpers.callInstanceMethod(RatingBar.class, bar, "dispatchRatingChange", // as the finger's lift does
                    ReflectionHelpers.ClassParameter.from(boolean.class, true));
        } else if (view instanceof TimePicker) {
            ((TimePicker) view).setHour(Integer.parseInt(text.split(":")[0]));
            ((TimePicker) view).setMinute(Integer.parseInt(text.split(":")[1]));
        } else if (view instanceof SearchView) {
            ((SearchView) view).setQuery(text, false);
        } else if (view instanceof androidx.appcompat.widget.SearchView) {
            ((androidx.appcompat.widget.SearchView) view).setQuery(text, false);
        } else if (view instanceof TextView) {
            view.requestFocus();
            ((TextView) view).setError(null); // a key that changes the text clears the field's error mark
            ((TextView) view).setText(text);
            if (view instanceof EditText) ((EditText) view).setSelection(text.length());
        } else {
            return false;
        }
        Screens.settle();
        return true;
    }

    private static View byId(View root, String name) {
        for (String pkg : new String[]{root.getContext().getPackageName(), "android"}) {
            // getIdentifier gives 0 where there is no such id. The app's ids are tried before the
            // platform's "android" ones.
            int id = root.getResources().getIdentifier(name, "id", pkg);
            View view = id == 0 ? null : root.findViewById(id);
            if (view != null) return view;
        }
        return null;
    }

    /** The shown field whose hint holds the word (a search view's query field carries the query hint). */
    private static View byHint(View view, String word) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof EditText && String.valueOf(((EditText) view).getHint()).toLowerCase().contains(word)) return view;
        if (view instanceof com.google.android.material.textfield.TextInputLayout // it takes its field's hint
                && String.valueOf(((com.google.android.material.textfield.TextInputLayout) view).getHint()).toLowerCase().contains(word)) {
            return ((com.google.android.material.textfield.TextInputLayout) view).getEditText();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = byHint(((ViewGroup) view).getChildAt(i), word);
            if (found != null) return found;
        }
        return null;
    }

    /** Swipes the list row holding the word as a finger does, through the list's ItemTouchHelper. */
    private static boolean swipe(Activity screen, String word, int direction) {
        View view = Screens.find(screen, word);
        // Climbs to the list's direct child, the row's item view, because getChildViewHolder takes
        // only a direct child.
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) return false;
        RecyclerView list = (RecyclerView) view.getParent();
        RecyclerView.ViewHolder holder = list.getChildViewHolder(view);
        // The list's ItemTouchHelper is attached as one of its item decorations; a list without
        // one cannot be swiped.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (!(list.getItemDecorationAt(i) instanceof ItemTouchHelper)) continue;
            ItemTouchHelper.Callback callback = ReflectionHelpers.getField(list.getItemDecorationAt(i), "mCallback");
            // ItemTouchHelper packs its flags one byte per action state: idle in bits 0-7, swipe
            // in bits 8-15 and drag in bits 16-23. Shifting by 8 keeps the swipe directions, so a
            // callback that swipes LEFT (4) holds 0x400 here, which gives 4.
            int flags = callback.getMovementFlags(list, holder) >> 8 & 0xff; // the swipe directions
            // A callback may declare the relative START or END instead of LEFT or RIGHT, and these
            // are different bits (START is LEFT shifted by 2). The relative direction is used
            // where it is declared, then the absolute one; where neither is declared the row
            // cannot be swiped that way.
            int relative = direction == ItemTouchHelper.LEFT ? ItemTouchHelper.START : ItemTouchHelper.END;
            if ((flags & relative) != 0) direction = relative;
            else if ((flags & direction) == 0) return false;
            callback.onSwiped(holder, direction);
            Screens.settle();
            return true;
        }
        return false;
    }

    /** A touch on the map through the listeners the screen set: a marker by title, its info window, a long press or
     * a tap at a point (a tap without one at the map's centre). */
    private static boolean touchMap(Activity screen, String kind, String word) {
        GoogleMap map = map(screen);
        if (map == null) return false;
        if (kind.equals("--longpress") || kind.equals("--mapclick")) {
            // The word is "LAT,LNG"; an empty word taps the camera's current target.
            LatLng point = word.isEmpty() ? map.getCameraPosition().target
                    : new LatLng(Double.parseDouble(word.split(",")[0]), Double.parseDouble(word.split(",")[1]));
            if (kind.equals("--longpress")) map.performMapLongClick(point);
            else map.performMapClick(point);
        } else {
            Marker marker = null;
            for (Marker m : map.getMarkers()) {
                // Takes the first marker whose title holds the word, ignoring case.
                if (m.getTitle() != null && m.getTitle().toLowerCase().contains(word.toLowerCase())) marker = m;
                if (marker != null) break;
            }
            // A number is read as a position only where no title matched. For example, "2" picks
            // the second marker, at index 1, as reportMarkers numbers them.
            if (marker == null && word.matches("\\d+") && Integer.parseInt(word) >= 1 && Integer.parseInt(word) <= map.getMarkers().size()) {
                marker = map.getMarkers().get(Integer.parseInt(word) - 1); // a marker without a title, by its number
            }
            if (marker == null) return false;
            if (kind.equals("--info")) map.performInfoWindowClick(marker);
            else map.performMarkerClick(marker);
        }
        Screens.settle();
        Marker shown = map.getShownInfoWindow();
        if (shown != null && (shown.getTitle() != null || shown.getInfoWindowView() != null)) { // an untitled one shows nothing
            System.out.println("(info window: " + shown.getTitle()
                    + (shown.getInfoWindowView() == null ? "" : " | " + Screens.visibleText(shown.getInfoWindowView()).trim().replace('\n', '|')) + ")");
        }
        return true;
    }

    private static GoogleMap map(Activity screen) {
        if (!(screen instanceof FragmentActivity)) return null;
        List<Fragment> fragments = new ArrayList<>(((FragmentActivity) screen).getSupportFragmentManager().getFragments());
        // Child fragments are appended while the list is read, so an index loop is used and nested
        // fragments are searched after their parents.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof SupportMapFragment) {
                GoogleMap[] map = new GoogleMap[1];
                ((SupportMapFragment) fragment).getMapAsync(m -> map[0] = m);
                shadowOf(android.os.Looper.getMainLooper()).idle(); // the map is handed over on the next turn
                return map[0];
            }
            if (fragment.isAdded()) fragments.addAll(fragment.getChildFragmentManager().getFragments());
        }
        return null;
    }
}
