/*
 * Robolectric tests of the screens a user reaches from home: You, Settings, the theme sheet and
 * Premium. They cover listing, editing and deleting reviews by swipe, the notification time and
 * its alarm, night mode, linking a guest to a new or registered email account (with the guest's
 * data moved), sign-out, account deletion and purchases. setUp installs the local server, resets
 * statics, signs out, grants notifications and turns the network on. home() drives CheckSDCard to
 * login and signs in as a guest or by email. open, drawer and click tap a control and follow to
 * the next screen or answer a dialog, swipe calls the list's swipe callback directly, and runJobs
 * lets background work finish.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cg.macedonia.R;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import app.content.GuideDatabase;
import app.content.ShippedData;
import localserver.LocalServer;
import model.NavItem;
import model.Review;
import start.Host;
import start.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** You, Settings and Premium as a user reaches them from the home screen; account link, sign-out and delete. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the same FirebaseAuth and FirebaseFirestore singletons the app gets, so the tests
     * read and seed what the screens use.
     */
    private final FirebaseAuth auth = FirebaseAuth.getInstance();
    private final FirebaseFirestore store = FirebaseFirestore.getInstance();

    @Before
    public void setUp() throws Exception {
        LocalServer.install();
        ShippedData.resetStatics();
        auth.signOut();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Screens.network(true);
    }

    /**
     * With guest false, the email is entered and submitted; when the account is new, the name
     * field after the email field gets the part of the email before the at sign, and the sign-in
     * result is handed back to login by hand.
     */
    private Activity home(boolean guest, String email) throws Exception {
        Activity login = Screens.follow(Screens.open(new Intent(app, CheckSDCard.class)), LoginActivity.class, 6);
        if (guest) {
            assertTrue(Screens.tap(login, "Continue as guest"));
        } else {
            assertTrue(Screens.tap(login, "Sign in with email"));
            ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
            Activity signIn = Screens.open(request.intent);
            EditText field = (EditText) Screens.find(signIn, "");
            field.setText(email);
            assertTrue(Screens.tap(signIn, "Sign in with email"));
            if (!signIn.isFinishing()) { // a new account: its name is asked
                android.view.ViewGroup form = (android.view.ViewGroup) field.getParent();
                ((EditText) form.getChildAt(form.indexOfChild(field) + 1)).setText(email.split("@")[0]);
                assertTrue(Screens.tap(signIn, "Save"));
            }
            shadowOf(login).receiveResult(request.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
            Screens.settle();
        }
        return Screens.follow(login, ActivityHomeNew.class, 3);
    }

    /**
     * Taps a button, follows one started screen and asserts its class, using the activity's string
     * form as the failure message.
     */
    private Activity open(Activity from, int button, Class<?> screen) throws Exception {
        from.findViewById(button).performClick();
        Screens.settle();
        Activity next = Screens.follow(from, screen, 1);
        assertTrue(String.valueOf(next), screen.isInstance(next));
        return next;
    }

    /**
     * Opens the navigation drawer and selects the group whose title matches, so its row is
     * scrolled into view before the tap by text. A null screen returns home itself, for items such
     * as Theme that open in place.
     */
    private Activity drawer(Activity home, String item, Class<?> screen) throws Exception {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        ExpandableListView list = home.findViewById(R.id.expandableListView);
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            if (item.equals(((NavItem) list.getExpandableListAdapter().getGroup(i)).title)) list.setSelectedGroup(i); // scrolls to it
        }
        Screens.settle();
        assertTrue(Screens.tap(home, item));
        return screen == null ? home : Screens.follow(home, screen, 1);
    }

    /**
     * Presses a button on the most recent AlertDialog and settles, so the dialog's handler has run
     * before the next assertion.
     */
    private static void click(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        Screens.settle();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("myPref", Context.MODE_PRIVATE);
    }

    /**
     * Runs Host's queued jobs, then sleeps and settles ten times at 50 ms, giving about half a
     * second for callbacks from other threads to reach the main looper.
     */
    private static void runJobs() throws Exception {
        Host.runJobs();
        for (int i = 0; i < 10; i++) { // the work goes on on Firestore's and the sync's threads
            Thread.sleep(50);
            Screens.settle();
        }
    }

    /**
     * Builds a review with status 1 for saveUserFeedback, with the caller's term, rating, text,
     * user and timestamp.
     */
    private static Review review(int id, String rating, String text, String userId, String time) {
        Review review = new Review();
        review.setTermId(id);
        review.setRating(rating);
        review.setFeedback(text);
        review.setUserId(userId);
        review.setStatus(1);
        review.setTimestamp(time);
        return review;
    }

    /** A swipe on a row of the list, as the list's swipe handler hears it. */
    private static void swipe(Activity screen, int position, int direction) throws Exception {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The ItemTouchHelper is taken as the list's first item decoration, and its private
        // mCallback is read by reflection. onSwiped is then called as a finished gesture would
        // call it, so this breaks if the decoration order or the field name changes.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0)))
                .onSwiped(list.findViewHolderForAdapterPosition(position), direction);
        Screens.settle();
    }

    @Test
    public void myReviewsAreListedEditedAndDeleted() throws Exception {
        Activity home = home(true, null);
        String uid = auth.getCurrentUser().getUid();
        GuideDatabase db = new GuideDatabase(true);
        db.saveUserFeedback(review(101, "4.0", "Great views", uid, "2024-05-01 10:00:00"));
        db.saveUserFeedback(review(102, "3.0", "Busy bridge", uid, "2024-06-01 10:00:00"));
        Activity you = open(home, R.id.menu_user, UserActivity.class);
        String text = Screens.visibleText(you);
        // Stone Bridge (term 102, the later timestamp) is listed before Skopje Fortress (term
        // 101), so row 1 is the fortress review.
        assertTrue(text, text.indexOf("Stone Bridge") >= 0 && text.indexOf("Stone Bridge") < text.indexOf("Skopje Fortress"));

        swipe(you, 1, ItemTouchHelper.RIGHT); // edit the fortress review
        Intent edit = shadowOf(you).getNextStartedActivityForResult().intent;
        assertEquals(UserActivityFeedbackEdit.class.getName(), edit.getComponent().getClassName());
        Activity editor = Screens.open(edit);
        ((EditText) editor.findViewById(R.id.review_input)).setText("Best views in Skopje");
        editor.findViewById(R.id.submit_button).performClick();
        Screens.settle();
        assertTrue(editor.isFinishing());
        // The editor's OK result is handed back to the You screen, which refreshes the list; the
        // stored feedback for 101 now holds the new text.
        shadowOf(you).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        Screens.settle();
        assertEquals("Best views in Skopje", db.getUserFeedback(uid, 101).get(0).getFeedback());
        assertTrue(Screens.visibleText(you).contains("Best views in Skopje"));

        swipe(you, 1, ItemTouchHelper.LEFT); // the edited review moved to the top; delete asks first
        click(DialogInterface.BUTTON_POSITIVE);
        // Confirming the delete dialog removes review 102 from the user database and from the
        // list.
        assertTrue(db.getUserFeedback(uid, 102).isEmpty());
        assertFalse(Screens.visibleText(you).contains("Stone Bridge"));
    }

    @Test
    public void settingsNotificationTimeMovesTheAlarm() throws Exception {
        Activity settings = open(home(true, null), R.id.menu_settings, SettingsContactUsActivity.class);
        settings.findViewById(R.id.notification_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 21:30 in the picker is shown as 09:30 PM, and the next scheduled alarm must fall at hour
        // 21, minute 30 in local time.
        picker.updateTime(21, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertEquals("09:30 PM", ((TextView) settings.findViewById(R.id.notification_time)).getText().toString());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().triggerAtTime);
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
    }

    @Test
    public void themeSheetSwitchesNightMode() throws Exception {
        AppCompatActivity home = (AppCompatActivity) drawer(home(true, null), "Theme", null);
        // The theme sheet is a DialogFragment tagged "theme". The dark choice sets night mode YES
        // and stores DARKMODE under SYSTEMDEFAULT, and the system choice returns to FOLLOW_SYSTEM.
        Dialog sheet = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("theme")).getDialog();
        sheet.findViewById(R.id.theme_dark).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("DARKMODE", prefs().getString("SYSTEMDEFAULT", null));
        sheet.findViewById(R.id.theme_system_default).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    /** From Premium, a guest opens the link dialog; the email step and then the password step. */
    private Dialog linkDialog(Activity home, String email) throws Exception {
        // For a guest, the purchase tap on Premium shows an alert whose positive button opens the
        // link dialog; submitting the email decides whether the name field is shown.
        Activity premium = drawer(home, "Go premium", PremiumActivity.class);
        premium.findViewById(R.id.iv_transparent).performClick();
        Screens.settle();
        click(DialogInterface.BUTTON_POSITIVE); // sign in with email
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.link_email)).setText(email);
        dialog.findViewById(R.id.link_submit).performClick();
        Screens.settle();
        return dialog;
    }

    /**
     * Fills the name and password of the link dialog's second step and submits it; an empty name
     * is sent as it is.
     */
    private static void submit(Dialog dialog, String name, String password) {
        ((EditText) dialog.findViewById(R.id.link_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.link_password)).setText(password);
        dialog.findViewById(R.id.link_submit).performClick();
        Screens.settle();
    }

    @Test
    public void guestLinksAnEmailAndKeepsItsFavourites() throws Exception {
        Activity home = home(true, null);
        String uid = auth.getCurrentUser().getUid();
        String favourite = "user_contribution/places/user_collection/" + uid + "/favourite_collection/heritage_101";
        // getResult waits for the local write, so the favourite exists before linking starts.
        store.document(favourite).set(Map.of("entity_id", 101L, "entity_name", "skopje fortress")).getResult();
        Dialog dialog = linkDialog(home, "new.traveller@example.com");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.link_name_layout).getVisibility()); // a new email needs a name
        submit(dialog, "Ana", "secret1");
        // Linking keeps the guest's uid and adds the email and display name, so the favourite
        // under that uid is still there.
        assertEquals(uid, auth.getCurrentUser().getUid());
        assertEquals("new.traveller@example.com", auth.getCurrentUser().getEmail());
        assertEquals("Ana", auth.getCurrentUser().getDisplayName());
        assertTrue(store.document(favourite).get().getResult().exists());
    }

    @Test
    public void linkingARegisteredEmailMovesTheGuestsData() throws Exception {
        // Registers the email account first, then signs out, so home() signs in as a new guest and
        // the link meets an existing account.
        auth.createUserWithEmailAndPassword("known@example.com", "secret1").getResult();
        auth.signOut();
        Activity home = home(true, null);
        String guest = auth.getCurrentUser().getUid();
        // a review and a favourite in the last table that the migration goes through (route)
        String review = "user_contribution/route/user_collection/%s/review_collection/route_801";
        String favourite = "user_contribution/route/user_collection/%s/favourite_collection/route_801";
        store.document(String.format(review, guest)).set(new HashMap<>(Map.of("entity_id", 801L, "entity_rating", 5.0,
                "entity_feedback", "Loved it", "entity_tableName", "route", "entity_rate_timeStamp", "2024-05-01 10:00:00"))).getResult();
        store.document(String.format(favourite, guest)).set(Map.of("entity_id", 801L, "entity_tableName", "route")).getResult();
        Dialog dialog = linkDialog(home, "known@example.com");
        assertEquals(View.GONE, dialog.findViewById(R.id.link_name_layout).getVisibility());
        // A registered email shows no name field, so an empty name is submitted and only the
        // password must match the account.
        submit(dialog, "", "secret1");
        runJobs();
        String account = auth.getCurrentUser().getUid();
        // Polls up to 100 more rounds of runJobs until the account's profile document exists and
        // the local database holds review 801 under the new uid.
        for (int i = 0; i < 100 && !(store.document("user_detail/" + account + "/profile/login_info").get().getResult().exists()
                && !new GuideDatabase(true).getUserFeedback(account, 801).isEmpty()); i++) {
            runJobs(); // the migration's threads and the local sync may still be at work on a slow machine
        }
        assertEquals("known@example.com", auth.getCurrentUser().getEmail());
        // After the migration the guest's review document is gone, and the review and the
        // favourite exist under the account's uid.
        assertFalse(store.document(String.format(review, guest)).get().getResult().exists());
        assertEquals("Loved it", store.document(String.format(review, account)).get().getResult().get("entity_feedback"));
        assertTrue(store.document(String.format(favourite, account)).get().getResult().exists());
        assertEquals("Loved it", new GuideDatabase(true).getUserFeedback(account, 801).get(0).getFeedback());
        // the migration's end is heard: the after-login work saved the account's profile
        assertTrue(store.document("user_detail/" + account + "/profile/login_info").get().getResult().exists());
    }

    @Test
    public void linkDialogShowsItsErrors() throws Exception {
        Dialog dialog = linkDialog(home(true, null), "not-an-email");
        EditText email = dialog.findViewById(R.id.link_email);
        // An address without an at sign sets the email error. A valid email then goes on to the
        // second step, where an empty name and a three-character password each set their own
        // error.
        assertEquals(app.getString(R.string.sign_in_email_error_msg), String.valueOf(email.getError()));
        email.setText("someone@example.com");
        dialog.findViewById(R.id.link_submit).performClick();
        Screens.settle();
        submit(dialog, "", "secret1");
        assertEquals(app.getString(R.string.sign_in_name_error_msg), String.valueOf(((EditText) dialog.findViewById(R.id.link_name)).getError()));
        submit(dialog, "Ana", "abc");
        assertEquals(app.getString(R.string.sign_in_password_error_msg), String.valueOf(((EditText) dialog.findViewById(R.id.link_password)).getError()));
        // None of the failed attempts linked anything, so the user is still anonymous.
        assertTrue(auth.getCurrentUser().isAnonymous());
    }

    @Test
    public void signOutReturnsToLogin() throws Exception {
        Activity settings = open(home(false, "leaving@example.com"), R.id.menu_settings, SettingsContactUsActivity.class);
        settings.findViewById(R.id.logout_button).performClick();
        Screens.settle();
        // Confirming the sign-out dialog clears the current user and starts LoginActivity.
        click(DialogInterface.BUTTON_POSITIVE);
        assertNull(auth.getCurrentUser());
        assertTrue(Screens.follow(settings, LoginActivity.class, 1) instanceof LoginActivity);
    }

    @Test
    public void accountDeleteRemovesTheUserAndItsDocuments() throws Exception {
        Activity settings = open(home(false, "gone@example.com"), R.id.menu_settings, SettingsContactUsActivity.class);
        String uid = auth.getCurrentUser().getUid();
        // The profile exists before deletion, which shows that the later absence comes from the
        // delete flow.
        assertTrue(store.document("user_detail/" + uid + "/profile/login_info").get().getResult().exists());
        settings.findViewById(R.id.delete_account_button).performClick();
        // The delete button in the custom dialog leads to a confirmation whose negative button is
        // labelled Delete account, and then to an OK notice.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_account).performClick();
        Screens.settle();
        click(DialogInterface.BUTTON_NEGATIVE); // "Delete account"
        click(DialogInterface.BUTTON_POSITIVE); // "Your account has been deleted." OK
        assertNull(auth.getCurrentUser());
        // No sign-in methods remain for the email, and both Firestore documents of the user are
        // removed.
        assertTrue(auth.fetchSignInMethodsForEmail("gone@example.com").getResult().getSignInMethods().isEmpty());
        assertFalse(store.document("user_detail/" + uid + "/profile/login_info").get().getResult().exists());
        assertFalse(store.document("user_detail/" + uid + "/app_collection/992").get().getResult().exists());
        assertTrue(Screens.follow(settings, LoginActivity.class, 1) instanceof LoginActivity);
    }

    @Test
    public void premiumShowsThePriceRefusesThePurchaseAndRestoresNothing() throws Exception {
        Activity settings = open(home(false, "buyer@example.com"), R.id.menu_settings, SettingsContactUsActivity.class);
        Activity premium = open(settings, R.id.premium_button, PremiumActivity.class);
        assertEquals("€2.99", ((TextView) premium.findViewById(R.id.price)).getText().toString());
        premium.findViewById(R.id.iv_transparent).performClick();
        Screens.settle();
        // With no purchase completed, the tap neither sets is_premium_ad nor closes the screen,
        // and restore reports that there is nothing to restore.
        assertFalse(prefs().getBoolean("is_premium_ad", false));
        assertFalse(premium.isFinishing());
        premium.findViewById(R.id.restore_layout).performClick();
        Screens.settle();
        assertEquals(app.getString(R.string.inapp_no_purchase_to_restore_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("is_premium_ad", false));
    }

    @Test
    public void aPurchaseMadeByTheTestUnlocksPremium() throws Exception {
        Activity premium = drawer(home(false, "payer@example.com"), "Go premium", PremiumActivity.class);
        premium.findViewById(R.id.iv_transparent).performClick();
        Screens.settle();
        // BillingClient.completePurchase finishes the purchase the tap started; is_premium_ad is
        // then stored and the app restarts at CheckSDCard.
        BillingClient.completePurchase();
        Screens.settle();
        assertTrue(prefs().getBoolean("is_premium_ad", false));
        assertTrue(Screens.follow(premium, CheckSDCard.class, 1) instanceof CheckSDCard);
    }
}
