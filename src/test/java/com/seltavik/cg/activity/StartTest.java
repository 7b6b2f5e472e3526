/*
 * Robolectric tests that walk the app from its CheckSDCard launcher through to LoginActivity and
 * the home screen. They check the files and database rows a first start leaves, guest and email
 * sign-in, the home grid's sort taps, and the word-of-the-day alarm and its notification. setUp
 * resets statics and signs out but does not install shipped data, so the launch itself must
 * produce the databases checked in the first test. POST_NOTIFICATIONS is granted so the alarm's
 * notification can be posted. launch follows the chain of started screens from CheckSDCard to a
 * target class, and guestHome extends it through the guest button to ActivityHomeNew.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;

import app.content.AppConfig;
import app.content.GuideDatabase;
import app.content.ShippedData;
import model.CategoryItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import localserver.LocalServer;
import start.Screens;

/** The start as a user goes through it: launcher, splash, sign-in, home screen; and the word-of-the-day alarm. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        LocalServer.install();
        // Unlike the phrasebook and recipe suites, this calls resetStatics rather than install,
        // leaving the data setup to the launch flow under test.
        ShippedData.resetStatics();
        FirebaseAuth.getInstance().signOut();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    private Activity launch(Class<?> until) throws Exception {
        // The chain from CheckSDCard is given 6 as its follow count here, while guestHome gives 3
        // for the step from login to home.
        return Screens.follow(Screens.open(new Intent(app, CheckSDCard.class)), until, 6);
    }

    private Activity guestHome() throws Exception {
        Activity login = launch(LoginActivity.class);
        assertTrue(Screens.tap(login, "Continue as guest"));
        return Screens.follow(login, ActivityHomeNew.class, 3);
    }

    @Test
    public void firstStartInstallsTheDataAndReachesLogin() throws Exception {
        assertTrue(launch(LoginActivity.class) instanceof LoginActivity);
        // After the first start, the guide database, the user database and a category directory
        // exist on disk, and the home grid's first category is read from the database.
        assertTrue(new File(AppConfig.databaseDir + "country_guide/country_guide.db").isFile());
        assertTrue(new File(AppConfig.userDataDir + "user.db").isFile());
        assertTrue(new File(AppConfig.userDataDir + "category").isDirectory());
        assertEquals("Art & History Aficionados",
                ((CategoryItem) GuideDatabase.getInstance().getHomeGridCategories().get(0)).getName());
    }

    @Test
    public void guestSignInReachesTheHomeGrid() throws Exception {
        Activity home = guestHome();
        assertTrue(home instanceof ActivityHomeNew);
        // The guest button signs in anonymously with Firebase Auth.
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        String text = Screens.visibleText(home);
        assertTrue(text, text.contains("Art & History Aficionados") && text.contains("Cuisine"));
    }

    @Test
    public void emailSignInReachesHomeAndWritesTheProfile() throws Exception {
        Activity login = launch(LoginActivity.class);
        assertTrue(Screens.tap(login, "Sign in with email"));
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        Activity signIn = Screens.open(request.intent);
        // Screens.find with an empty string is how the email field is found; the name field is
        // then taken as the next child of the same parent, so this breaks if the form's layout
        // order changes.
        EditText email = (EditText) Screens.find(signIn, "");
        email.setText("traveller@example.com");
        assertTrue(Screens.tap(signIn, "Sign in with email")); // a new account: its name is asked
        assertTrue(Screens.tap(signIn, "Save"));
        // Saving with an empty name keeps the screen open and shows the error text.
        assertTrue(Screens.visibleText(signIn).contains("Name cannot be empty"));
        android.view.ViewGroup form = (android.view.ViewGroup) email.getParent();
        ((EditText) form.getChildAt(form.indexOfChild(email) + 1)).setText("Tom Traveller");
        assertTrue(Screens.tap(signIn, "Save"));
        // The sign-in screen was opened by hand, so its result code and intent are handed back to
        // the login screen, which then continues to home.
        shadowOf(login).receiveResult(request.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        Screens.settle();
        assertTrue(Screens.follow(login, ActivityHomeNew.class, 3) instanceof ActivityHomeNew);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("traveller@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        FirebaseFirestore store = FirebaseFirestore.getInstance();
        // The profile document stores the entered name under user_name, and an app_collection
        // document with id 992 is written for the new user.
        assertEquals("Tom Traveller", store.document("user_detail/" + uid + "/profile/login_info").get().getResult().get("user_name"));
        assertTrue(store.document("user_detail/" + uid + "/app_collection/992").get().getResult().exists());
    }

    @Test
    public void sortTapsReorderTheHomeGrid() throws Exception {
        Activity home = guestHome();
        String popular = Screens.visibleText(home);
        // In the default Popular order Spiritual Sanctuaries comes before Cuisine; after A–Z,
        // Celebrities Cells comes before Cuisine.
        int spiritual = popular.indexOf("Spiritual Sanctuaries");
        assertTrue(popular, spiritual >= 0 && spiritual < popular.indexOf("Cuisine"));
        assertTrue(Screens.tap(home, "A–Z"));
        String byName = Screens.visibleText(home);
        int celebrities = byName.indexOf("Celebrities Cells");
        assertTrue(byName, celebrities >= 0 && celebrities < byName.indexOf("Cuisine"));
        assertTrue(Screens.tap(home, "Popular"));
        // Tapping Popular again must give exactly the first text, so sorting by name leaves
        // nothing behind.
        assertEquals(popular, Screens.visibleText(home));
    }

    @Test
    public void wordOfTheDayAlarmPostsAFreeItem() throws Exception {
        launch(LoginActivity.class); // the start schedules the alarm
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Fires the scheduled alarm's PendingIntent, and settle lets the receiver run and post its
        // notification.
        alarm.operation.send();
        Screens.settle();
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(CheckSDCard.class.getName(), tap.getComponent().getClassName());
        int id = tap.getIntExtra("term_id", 0);
        String table = tap.getStringExtra("table_name");
        // The notification's tap intent reopens CheckSDCard with the term's id, table and name,
        // and that term must be marked free in the guide database.
        assertTrue(GuideDatabase.getInstance().isFree(id, table));
        String text = posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, text.toLowerCase().contains(tap.getStringExtra("term_name").toLowerCase())); // the message title-cases it
    }
}
