/*
 * Drives the contribution screens under Robolectric as an anonymous signed-in user. Each test
 * opens a form through an intent naming its table and view type, fills it, taps Contribute and
 * runs the queued work. It then reads the result back from this user's contributions collection in
 * Firestore, or finds the uploaded file in the temp-folder copy of storage. The uid from setUp and
 * the network switch are shared by the path helpers, so a test that signs in again or goes offline
 * must account for them. Other tests cover the location picker, permission prompts, the offline
 * pending list, account choice, form validation and the leave-with-input prompt.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.seltavik.cg.macedonia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import app.content.GuideDatabase;
import app.content.ShippedData;
import localserver.LocalServer;
import start.Host;
import start.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Contributions as a signed-in user makes them: the four forms, the location picker, the pending list. */
@RunWith(RobolectricTestRunner.class)
public class ContributionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Uid of the user signed in by setUp. savedDocument and upload both build their paths from it,
     * so a test that signs in a different user must reassign it before reading results.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        // Installed first, so the sign-in and every screen opened afterwards run against them.
        LocalServer.install();
        ShippedData.install();
        // Camera and microphone are granted up front. The audio test denies the microphone itself
        // to reach the permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Signing out first means the anonymous sign-in below starts from no current user.
        FirebaseAuth.getInstance().signOut();
        uid = result(FirebaseAuth.getInstance().signInAnonymously()).getUser().getUid();
        // Network is on by default; the offline test switches it off and back on itself.
        Screens.network(true);
    }

    /**
     * Task.getResult throws if the task has not completed, so pending work is settled before the
     * result is read.
     */
    private static <T> T result(Task<T> task) {
        Screens.settle();
        return task.getResult();
    }

    /**
     * A null table adds no extras, which is how the offline test reaches the screen holding the
     * pending-contributions button rather than a form.
     */
    private ContributionActivity open(String table, String viewType) throws Exception {
        Intent intent = new Intent(app, ContributionActivity.class);
        if (table != null) intent.putExtra("table_name", table).putExtra("detail_view_type", viewType);
        return (ContributionActivity) Screens.open(intent);
    }

    /**
     * Looks a field up by its hint instead of by id, for the fields the tests address by hint such
     * as category, city and profession.
     */
    private static EditText field(Activity activity, String hint) {
        return find(activity.getWindow().getDecorView(), hint);
    }

    /**
     * Depth-first walk of the view tree that returns the first EditText whose hint matches.
     * String.valueOf turns a missing hint into "null", so such a field matches only a hint
     * argument of "null". The walk returns null when nothing matches.
     */
    private static EditText find(View view, String hint) {
        if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()))) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = find(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The cast is unchecked: the id must name an EditText in the current layout or this throws.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps Contribute and runs the save the form queued. */
    private static void submit(Activity activity) throws Exception {
        activity.findViewById(R.id.contribute).performClick();
        Host.runJobs();
        // Settling after the jobs lets the save's Firestore and storage tasks finish before the
        // test queries them.
        Screens.settle();
    }

    /**
     * Fetches every document in this user's contributions for one category and returns the data of
     * the first whose name field equals the given name. It returns null when none matches, which
     * the offline test relies on to show nothing was sent.
     */
    private Map<String, Object> savedDocument(String category, String name) throws Exception {
        QuerySnapshot docs = result(FirebaseFirestore.getInstance()
                .collection("user_contribution/android/" + category + "/Macedonia_992/users/" + uid + "/contributions").get());
        for (QueryDocumentSnapshot doc : docs) if (name.equals(doc.get("name"))) return doc.getData();
        return null;
    }

    /**
     * Scans the given storage folder for a file named with the uid and an underscore and ending in
     * the extension. listFiles gives null for a missing folder, so a missing folder and no match
     * both yield null. With several matches, the first in listing order wins.
     */
    private File upload(String folder, String extension) {
        File[] files = new File(System.getProperty("java.io.tmpdir"), "firebase-storage/user_contribution/" + folder)
                .listFiles((dir, name) -> name.startsWith(uid + "_") && name.endsWith(extension));
        return files == null || files.length == 0 ? null : files[0];
    }

    /**
     * Runs the full place flow: fields, a map-picked location, a camera photo, then the saved
     * document and the uploaded photo file.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // real pictures
    public void placeWithLocationAndPhotoIsSavedAndUploaded() throws Exception {
        ContributionActivity activity = open("heritage", "map_view");
        type(activity, R.id.recipe_name, "Kokino Observatory");
        // These fields are found by hint; the name field uses its id.
        field(activity, "Enter category").setText("Archaeological Site");
        field(activity, "Enter city").setText("Kumanovo");
        field(activity, "Enter description").setText("Megalithic observatory");

        // The picker is built by hand from the intent the form started. It gets a map click at a
        // fixed point and then Done, and its result code and intent are delivered back to the form
        // as if it had returned.
        activity.findViewById(R.id.selectLocationLayout).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(ContributePlaceMapLocationActivity.class, pick).setup().get();
        ((SupportMapFragment) ((ContributePlaceMapLocationActivity) picker).getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(map -> map.performMapClick(new LatLng(42.1286, 21.9564)));
        Screens.settle();
        picker.findViewById(R.id.location_done).performClick();
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The coordinates come back formatted to six decimals and joined by a comma, so 42.1286
        // shows as 42.128600.
        assertEquals("42.128600,21.956400", ((TextView) activity.findViewById(R.id.textViewmapLatLong)).getText().toString());

        activity.findViewById(R.id.contribute_image).performClick();
        // Item 0 of the image-source dialog leads to the camera intent that the next line reads.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        // The camera result carries a 640x480 bitmap in the data extra, which the form then saves
        // and uploads.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        submit(activity);

        // A heritage entry is stored under the Places category.
        Map<String, Object> doc = savedDocument("Places", "Kokino Observatory");
        assertNotNull(doc);
        assertEquals("Archaeological Site", doc.get("category"));
        assertEquals("Kumanovo", doc.get("city"));
        assertEquals("Megalithic observatory", doc.get("description"));
        assertEquals("42.128600,21.956400", doc.get("lat_lng"));
        assertNotNull(doc.get("image_name"));
        assertTrue(upload("user_photo", ".jpg").length() > 0); // the photo itself, not an empty file
        // A successful save also finishes the form.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signedOutPersonIsSavedAfterTheFormsGuestSignIn() throws Exception {
        // Signed out after setUp, so tapping Contribute finds no user and shows the sign-in
        // dialog, whose guest option signs in before the form submits.
        FirebaseAuth.getInstance().signOut();
        ContributionActivity activity = open("Celebrity_Cells", "list_view");
        type(activity, R.id.recipe_name, "Toshe Proeski");
        field(activity, "Enter profession").setText("Singer");
        activity.findViewById(R.id.contribute).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_login_guest).performClick();
        Screens.settle(); // the sign-in completes, then the form submits
        Host.run();
        // The guest created by the dialog is a new user, so uid is reassigned before savedDocument
        // builds its path.
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> doc = savedDocument("People", "Toshe Proeski");
        assertNotNull(doc);
        // The document records which table the form was opened for.
        assertEquals("Celebrity_Cells", doc.get("table_name"));
    }

    @Test
    public void phraseWithRecordedAudioIsSavedAndTheAudioUploaded() throws Exception {
        ContributionActivity activity = open("ld_word", "ld_word");
        type(activity, R.id.recipe_name, "Dobro utro");
        type(activity, R.id.phoneticEditText, "DOH-broh OO-troh");
        // Denied here, although setUp granted it, so the first tap requests the microphone instead
        // of starting to record.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.recordAudio).performClick(); // asks for the microphone first
        assertFalse(ContributionActivity.isRecording);
        // The form is expected to ask with request code 6, and the same code is passed back below.
        assertEquals(6, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(6, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED}); // the activity hands the answer to the form
        assertTrue(ContributionActivity.isRecording);
        // Bytes are written at the recorder's output path, so a file exists there when the form
        // uploads it.
        String recording = shadowOf(ContributionActivity.mediaRecorder).getOutputPath();
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write(new byte[]{1, 2, 3}); // what the microphone recorded
        }
        // The second tap stops the recording that the permission answer started.
        activity.findViewById(R.id.recordAudio).performClick();
        assertFalse(ContributionActivity.isRecording);
        submit(activity);
        Map<String, Object> doc = savedDocument("Language", "Dobro utro");
        assertNotNull(doc);
        assertEquals("DOH-broh OO-troh", doc.get("phonetic"));
        assertNotNull(doc.get("audio_name"));
        // Only the existence of an audio file ending in .mpeg is checked, not its size.
        assertNotNull(upload("user_audio", ".mpeg"));
    }

    /**
     * Fills the three ingredient fields and taps add. Validation failures answer with a toast, as
     * the refusal test checks.
     */
    private void addIngredient(Activity activity, String name, String quantity, String unit) {
        type(activity, R.id.ingredient_name, name);
        type(activity, R.id.ingredient_quantity, quantity);
        type(activity, R.id.ingredient_unit, unit);
        activity.findViewById(R.id.add_ingredient_button).performClick();
    }

    /**
     * Types one preparation step and adds it to the method list.
     */
    private void addStep(Activity activity, String text) {
        type(activity, R.id.description, text);
        activity.findViewById(R.id.add_preparation_step_button).performClick();
    }

    @Test
    public void recipeWithTwoIngredientsAndTheStepLeftAfterARemovalIsSaved() throws Exception {
        ContributionActivity activity = open("recipes", "food_view");
        type(activity, R.id.recipe_name, "Ajvar");
        addIngredient(activity, "Red pepper", "2", "kg");
        addIngredient(activity, "Eggplant", "500", "g");
        addStep(activity, "Roast the peppers");
        addStep(activity, "Peel and mince");
        ListView steps = activity.findViewById(R.id.list_method);
        // row 0 of the list is its header, row 1 the first step
        steps.getAdapter().getView(1, null, steps).findViewById(R.id.delete).performClick();
        submit(activity);
        Map<String, Object> doc = savedDocument("Food", "Ajvar");
        assertNotNull(doc);
        // Ingredients are stored as a list of name|quantity|unit strings in the order added. With
        // the first step removed, the single remaining step is stored as a plain string.
        assertEquals(java.util.Arrays.asList("Red pepper|2|kg", "Eggplant|500|g"), doc.get("ingredients"));
        assertEquals("Peel and mince", doc.get("preparation_steps"));
    }

    @Test
    public void offlineContributionsArePendingThenSentOrDeleted() throws Exception {
        // With the network off, both submissions stay local, so neither reaches Firestore.
        Screens.network(false);
        for (String name : new String[]{"Matka Canyon", "Vodno"}) {
            ContributionActivity activity = open("nature", "map_view");
            type(activity, R.id.recipe_name, name);
            submit(activity);
        }
        assertNull(savedDocument("Places", "Matka Canyon"));
        Screens.network(true);
        // No table: this opens the choice screen carrying the pending-contributions button.
        ContributionActivity contribute = open(null, null);
        contribute.findViewById(R.id.pending_contributions).performClick();
        Activity pending = Screens.follow(contribute, ContributionPendingActivity.class, 1);
        String text = Screens.visibleText(pending);
        assertTrue(text, text.contains("Matka Canyon") && text.contains("Vodno"));

        ListView list = pending.findViewById(R.id.pending_list);
        // Sending the first pending row; the guest has no email, so the permission and account
        // steps below come first.
        list.getAdapter().getView(0, null, list).findViewById(R.id.rowsend).performClick();
        // a guest has no email: the account it goes under is chosen first, once the accounts may be read
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(pending).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(pending).getLastRequestedPermission().requestedPermissions[0]);
        // The permission is granted on the application and the answer delivered by hand, since the
        // test drives the callback itself.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        pending.onRequestPermissionsResult(shadowOf(pending).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The account is added after the permission answer but before the chooser is set up from
        // the next started intent, so it exists when the chooser reads accounts.
        shadowOf(AccountManager.get(app)).addAccount(new Account("visitor@example.com", "com.google"));
        Intent choose = shadowOf(pending).getNextStartedActivity();
        Activity accounts = Robolectric.buildActivity(EmailSelectionActivity.class, choose).setup().get();
        accounts.findViewById(R.id.contribute).performClick();
        // The chooser's confirm sets its result, which is forwarded to the pending screen as an
        // activity result.
        shadowOf(pending).receiveResult(choose, shadowOf(accounts).getResultCode(), shadowOf(accounts).getResultIntent());
        Screens.settle();
        // The chosen account is kept in myPref under userEmailId, and the row is then sent.
        assertEquals("visitor@example.com", pending.getSharedPreferences("myPref", 0).getString("userEmailId", null));
        assertNotNull(savedDocument("Places", "Matka Canyon"));
        // The list is looked up again after sending. One row is left, since only the first of the
        // two was sent.
        list = pending.findViewById(R.id.pending_list);
        assertEquals(1, list.getAdapter().getCount());
        // Deleting the last row leaves no contributions in the local database.
        list.getAdapter().getView(0, null, list).findViewById(R.id.rowdelete).performClick();
        assertEquals(0, new GuideDatabase(true).getFirebaseContributions().size());
    }

    @Test
    public void theAccountChoiceClosesWithoutTheContactsPermissionAndTakesALoggedInFacebookUser() throws Exception {
        // The same intent is used twice: first without READ_CONTACTS, when the chooser finishes
        // during setup and shows a toast, then with the permission, an account and a stored
        // alternate login.
        Intent choose = new Intent(app, EmailSelectionActivity.class);
        Activity refused = Robolectric.buildActivity(EmailSelectionActivity.class, choose).setup().get();
        assertTrue(refused.isFinishing());
        assertEquals("Please check the email ID on your device.", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        shadowOf(AccountManager.get(app)).addAccount(new Account("visitor@example.com", "com.google"));
        // These preferences mark an alternate login and its user id. Choosing that row and
        // confirming returns the id in the result extra.
        app.getSharedPreferences("myPref", 0).edit().putBoolean("is_facebook_login", true)
                .putString("sp_facebook_user_id", "fb-2041").apply();
        Activity accounts = Robolectric.buildActivity(EmailSelectionActivity.class, choose).setup().get();
        accounts.findViewById(R.id.fbLayout).performClick();
        accounts.findViewById(R.id.contribute).performClick();
        assertEquals("fb-2041", shadowOf(accounts).getResultIntent().getStringExtra("bundle_returened_value"));
    }

    @Test
    public void homeContributeOpensTheChoiceAndACategoryItsForm() throws Exception {
        Activity home = Screens.open(new Intent(app, ActivityHomeNew.class));
        home.findViewById(R.id.menu_contribute).performClick();
        // The home's Contribute entry opens the contribution screen with no form, and tapping a
        // category then loads that category's form.
        Activity activity = Screens.follow(home, ContributionActivity.class, 1);
        assertTrue(activity instanceof ContributionActivity);
        assertTrue(Screens.tap(activity, "Cuisine"));
        // The ingredient button exists only in the recipe form, so it shows the Cuisine form was
        // loaded.
        assertNotNull(activity.findViewById(R.id.add_ingredient_button));
    }

    @Test
    public void blankNameEmptyIngredientAndDuplicateAreRefused() throws Exception {
        ContributionActivity activity = open("recipes", "food_view");
        // Contribute starts disabled, and a name of only spaces still leaves it disabled.
        assertFalse(activity.findViewById(R.id.contribute).isEnabled());
        type(activity, R.id.recipe_name, "   ");
        assertFalse(activity.findViewById(R.id.contribute).isEnabled());

        // An empty quantity is refused with a toast and no row is added.
        addIngredient(activity, "Salt", "", "g");
        assertEquals(app.getString(R.string.enter_all_ingredient_values), ShadowToast.getTextOfLatestToast());
        addIngredient(activity, "Salt", "1", "g");
        // " salt" is refused as a duplicate of "Salt" despite the leading space and the case, so
        // the ingredient list keeps one row.
        addIngredient(activity, " salt", "2", "g");
        assertEquals(app.getString(R.string.can_t_add_duplicate_ingredients), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ListView) activity.findViewById(R.id.list_ingredients)).getAdapter().getCount());
    }

    @Test
    public void leavingAFormWithInputAsksFirst() throws Exception {
        ContributionActivity activity = open("Celebrity_Cells", "list_view");
        // With nothing typed, back leaves at once without a dialog.
        activity.onBackPressed();
        assertTrue(activity.isFinishing()); // nothing entered: leaves at once

        activity = open("Celebrity_Cells", "list_view");
        type(activity, R.id.recipe_name, "Vlado Janevski");
        activity.onBackPressed();
        // With a name typed, back shows a confirmation dialog first. Only its positive button
        // finishes the screen.
        assertFalse(activity.isFinishing());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertTrue(activity.isFinishing());
    }
}
