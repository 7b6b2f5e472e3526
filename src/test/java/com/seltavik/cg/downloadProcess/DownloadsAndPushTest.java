/*
 * Robolectric tests of two flows. In the first, a test opens the pack list from the home drawer,
 * picks a pack and presses download. Host.run then completes the download and runs the extraction
 * work, and the test checks the extracted files, the package store flags and the toast. In the
 * second, Host.push delivers a message, and the test checks the posted notification, its tap
 * intent and any database change the message carries. setUp must run before every test, because it
 * resets the state that the tests share.
 */
package com.seltavik.cg.downloadProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.seltavik.cg.activity.ActivityHomeNew;
import com.seltavik.cg.activity.CheckSDCard;
import com.seltavik.cg.activity.LanguagesDetailViewActivity;
import com.seltavik.cg.macedonia.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.content.AppConfig;
import app.content.GuideDatabase;
import app.content.ShippedData;
import model.InAppPackage;
import model.NavItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import localserver.LocalServer;
import start.Host;
import start.Screens;

/** Image and audio packs (pack list, download manager, extraction, package store) and push messages. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsAndPushTest {
    /**
     * Robolectric's application for the current test; it reaches the shadowed notification,
     * download and preference services used by the helpers and assertions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        LocalServer.install();
        Screens.network(true);
        // This is a JVM-wide property, and the two zip tests set it to a temporary directory;
        // clearing it here keeps each later test from being served their zip.
        System.clearProperty("localserver.bucket");
        ShippedData.install();
        FirebaseAuth.getInstance().signInAnonymously();
        // Lets the app post notifications; the push tests read them back through posted().
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Opens the pack list from the home drawer's go-offline entry and returns the dialog. */
    private Dialog packList() throws Exception {
        ExpandableListView drawer = Screens.open(new Intent(app, ActivityHomeNew.class)).findViewById(R.id.expandableListView);
        for (int i = 0; i < drawer.getExpandableListAdapter().getGroupCount(); i++) { // its row may lie below the fold
            // Walks the adapter's groups rather than the visible rows, and clicks the group whose
            // NavItem key is go_offline, passing its position as both position and id.
            if ("go_offline".equals(((NavItem) drawer.getExpandableListAdapter().getGroup(i)).key)) drawer.performItemClick(null, i, i);
        }
        // Lets the click's dialog appear before getLatestDialog is read; otherwise an older dialog
        // or null could come back.
        Screens.settle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks every row whose package name matches, then presses download. If no row matches, only
     * the download button is pressed.
     */
    private void choose(Dialog list, String pack) {
        ListView packs = list.findViewById(R.id.list_view);
        for (int i = 0; i < packs.getCount(); i++) {
            if (pack.equals(((InAppPackage) packs.getItemAtPosition(i)).getName())) packs.performItemClick(null, i, i);
        }
        list.findViewById(R.id.btn_download).performClick();
    }

    /**
     * Looks the package up by its database name, which is the zip's name. It returns null when
     * none matches, so the callers' isDownloaded() then fails the test with a
     * NullPointerException.
     */
    private InAppPackage pack(String zip) {
        for (Object p : GuideDatabase.getInstance().getInAppPackages()) {
            if (zip.equals(((InAppPackage) p).getDbName())) return (InAppPackage) p;
        }
        return null;
    }

    /**
     * All notifications posted in this test, in posting order, so get(0) is the first one the push
     * made.
     */
    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * String.valueOf turns a missing text into "null" instead of throwing, so a missing text fails
     * the assertion rather than erroring.
     */
    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void anImagePackChosenInThePackListIsDownloadedExtractedAndMarked() throws Exception {
        choose(packList(), "Heritage photos");
        // One call loops over services, enqueued work and downloads until a pass finds nothing
        // new, so the download, its completion broadcast and the extraction all finish here.
        Host.run();
        File photo = new File(AppConfig.basePath + "images/skopje_fortress.png");
        assertEquals(128, BitmapFactory.decodeFile(photo.getPath()).getWidth()); // the pack's picture
        assertTrue(pack("heritage_images").isDownloaded());
        assertFalse(pack("religious_images").isDownloaded());
        assertEquals("Extraction of 1 completed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAudioPackOfferIsRefusedByThePackageStore() throws Exception {
        Activity phrases = Screens.open(new Intent(app, LanguagesDetailViewActivity.class).putExtra("catName", "Greetings")
                .putExtra("table_name", "ld_word"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // the screen's offer
        Screens.settle();
        // The package store's answer is checked only through what is printed, so standard output
        // is captured while the host runs.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Host.run();
        } finally {
            // Restored in finally, so a failing run does not leave later output redirected into
            // the buffer.
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains("\"status\":\"refused\""));
        // A refused offer must not reach the download manager at all.
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertEquals("0.0", app.getSharedPreferences("package_store", 0).getString("macedonian", null));
    }

    @Test
    public void aGcmdataPushPostsItsNotificationWhoseTapOpensTheItemThroughTheHome() throws Exception {
        Host.push(Map.of("gcmdata", "{\"message\":\"Skopje Fortress is open late tonight\",\"entity\":\"101\",\"table\":\"heritage\","
                + "\"image\":\"http://storage.googleapis.com/example-bucket/images/skopje_fortress.png\"}"));
        Notification n = posted().get(0);
        assertEquals("Skopje Fortress is open late tonight", text(n));
        assertTrue(n.extras.containsKey(Notification.EXTRA_PICTURE)); // fetched from the image bucket
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(CheckSDCard.class.getName(), tap.getComponent().getClassName());
        n.contentIntent.send();
        // Sending the content intent only records the start, so the recorded intent is opened by
        // hand. follow then moves through at most 6 screens to reach the detail screen.
        Activity launcher = Screens.open(shadowOf(app).getNextStartedActivity());
        Activity detail = Screens.follow(launcher, com.seltavik.cg.activity.MapViewDetailActivityNew.class, 6);
        assertTrue(detail.getClass().getName(), detail instanceof com.seltavik.cg.activity.MapViewDetailActivityNew);
        assertTrue(Screens.visibleText(detail).contains("Skopje Fortress"));
    }

    @Test
    public void anEntityPushNamesItsItem() throws Exception {
        // The gcm.notification.body key becomes the message's notification part; newentity goes
        // into its data map.
        Host.push(Map.of("newentity", "104", "gcm.notification.body", "New place: Samuel's Fortress"));
        Notification n = posted().get(0);
        assertEquals("New place: Samuel's Fortress", text(n));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("104", tap.getStringExtra("term_id"));
        assertTrue(tap.getBooleanExtra("intentFromGcm", false));
    }

    @Test
    public void anEntityPushWithoutANotificationPartStillNamesItsItem() throws Exception {
        // This covers the data-only case: the tap intent must still carry the entity id as
        // term_id.
        Host.push(Map.of("newentity", "104"));
        assertEquals("104", shadowOf(posted().get(0).contentIntent).getSavedIntent().getStringExtra("term_id"));
    }

    /**
     * Joins key/value pairs into one row. For example, row("a","1","b","2") gives a#$#1#@#b#$#2.
     * An odd number of arguments throws ArrayIndexOutOfBoundsException.
     */
    private static String row(String... pairs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) sb.append(i == 0 ? "" : "#@#").append(pairs[i]).append("#$#").append(pairs[i + 1]);
        return sb.toString();
    }

    private void pushUpdate(String... rows) throws Exception {
        // Rows are joined with ^^ into dataquery, and topic_ready 1.1 is later read back as
        // subscribed_topic.
        Host.push(Map.of("gcmdata", new org.json.JSONObject().put("message", "Guide updated").put("topic_ready", "1.1")
                .put("dataquery", String.join("^^", rows)).toString()));
    }

    /**
     * Reads the heritage name straight from the database file, read-only, so the test sees what
     * the push wrote. It returns null when no row has that id.
     */
    private String name(int id) {
        try (Cursor c = SQLiteDatabase.openDatabase(GuideDatabase.dbPath, null, SQLiteDatabase.OPEN_READONLY)
                .rawQuery("select name from heritage where id = ?", new String[]{String.valueOf(id)})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void aDatabaseUpdatePushUpdatesAFieldAndDeletesRowsAndFavouritesById() throws Exception {
        // The favourite is added first, so the test can show that deleting row 102 also removes
        // its favourite.
        new GuideDatabase(true).addEntityToFavorites(102, "Stone Bridge", "stone_bridge.png", "heritage", "Monument", "map_view", 0);
        pushUpdate(row("entity_id", "101", "table_name", "heritage", "column_name", "name", "value", "Kale Fortress", "action", "update"),
                row("entity_id", "102", "table_name", "heritage", "action", "delete"));
        assertEquals("Kale Fortress", name(101));
        assertEquals(null, name(102));
        assertFalse(new GuideDatabase(true).isFavorite(102, "heritage"));
        assertEquals("Guide updated", text(posted().get(0)));
        assertEquals("1.1", app.getSharedPreferences("myPref", 0).getString("subscribed_topic", null));
    }

    @Test
    public void aPushForAnUnknownTableChangesNothingElse() throws Exception {
        // The row names a table that does not exist. Row 101 must keep its shipped name, and the
        // notification must still be posted.
        pushUpdate(row("entity_id", "101", "table_name", "no_such_table", "column_name", "name", "value", "X", "action", "update"));
        assertEquals("Skopje Fortress", name(101));
        assertEquals("Guide updated", text(posted().get(0)));
    }

    @Test
    public void aPackAlreadyDownloadedIsNotChosenAgain() throws Exception {
        // The pack is marked downloaded before the list opens, so the choice gets the
        // nothing-selected toast and no request is made.
        GuideDatabase.getInstance().markInAppPackageDownloaded("heritage_images");
        choose(packList(), "Heritage photos");
        assertEquals("Select item(s) to download.", ShadowToast.getTextOfLatestToast());
        Host.run();
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void aPackZipWithFolderEntriesIsExtractedWhole() throws Exception {
        File bucket = Files.createTempDirectory("bucket").toFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(bucket, "religious_images.zip")))) {
            // putNextEntry closes the previous entry, so no explicit closeEntry is needed.
            zip.putNextEntry(new ZipEntry("sanctuaries/"));
            zip.putNextEntry(new ZipEntry("sanctuaries/yeni_mosque.png"));
            zip.write("mosque".getBytes());
        }
        // Set after the zip is written, so the download of religious_images fetches this temporary
        // file.
        System.setProperty("localserver.bucket", bucket.getPath());
        choose(packList(), "Sanctuary photos");
        Host.run();
        assertEquals("mosque", new String(Files.readAllBytes(new File(AppConfig.basePath + "images/sanctuaries/yeni_mosque.png").toPath())));
        assertTrue(pack("religious_images").isDownloaded());
    }

    @Test
    public void aBrokenZipIsNotMarkedDownloaded() throws Exception {
        File bucket = Files.createTempDirectory("bucket").toFile();
        Files.write(new File(bucket, "religious_images.zip").toPath(), "not a zip".getBytes());
        System.setProperty("localserver.bucket", bucket.getPath());
        choose(packList(), "Sanctuary photos");
        Host.run();
        assertFalse(pack("religious_images").isDownloaded());
        assertEquals("Extraction of 2 failed, please retry", ShadowToast.getTextOfLatestToast());
        assertTrue(app.getSharedPreferences("myPref", 0).getBoolean("retry_extraction_on_splash", false));
    }
}
