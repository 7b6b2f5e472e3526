/*
 * Robolectric tests that drive the phrasebook screens against shipped data and unpacked audio
 * files. They cover three things: the category grid leading to a category's phrase list, tapping a
 * phrase's audio icon, and which phrases show their translations. A phrase unlocks when it is a
 * sample, when a premium flag is stored, or when a rewarded-video row was saved less than an hour
 * ago. Every test begins with setUp, which installs the local server and shipped data, unpacks the
 * audio archive, signs out and marks the audio pack as downloaded. The helpers greetings and row
 * open the Greetings list of the ld_word table and return one of its laid-out rows by position.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.seltavik.cg.macedonia.R;

import java.io.File;
import java.util.ArrayList;

import app.content.AppConfig;
import app.content.GuideDatabase;
import app.content.ShippedData;
import extract.ZipExtractor;
import model.CategoryItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import localserver.LocalServer;
import start.Screens;

/** The phrasebook: category grid, a category's phrases, their audio, and which phrases are locked. */
@RunWith(RobolectricTestRunner.class)
public class PhrasebookTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        LocalServer.install();
        Screens.network(true);
        ShippedData.install();
        // Unpacks audios.zip from the app assets into AppConfig.storagePath, so files such as
        // audios/hello.wav exist on disk for the audio test to play and delete.
        new ZipExtractor(app.getAssets().open("audios.zip"), AppConfig.storagePath, "audios.zip").extract();
        // Signing out here means every test starts with no user, so locking depends only on the
        // flags and rows each test sets itself.
        FirebaseAuth.getInstance().signOut();
        prefs().putBoolean("audio_pack_downloaded", true).apply();
    }

    /**
     * Returns a new editor on the private myPref preferences; nothing changes until the caller
     * calls apply.
     */
    private android.content.SharedPreferences.Editor prefs() {
        return app.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit();
    }

    private Activity greetings() throws Exception {
        return Screens.open(new Intent(app, LanguagesDetailViewActivity.class).putExtra("catName", "Greetings")
                .putExtra("table_name", "ld_word"));
    }

    /**
     * findViewByPosition returns null for a row that is not laid out, so the tests only ask for
     * rows 0 to 2, which are on screen right after the list opens.
     */
    private View row(Activity phrases, int position) {
        return ((RecyclerView) phrases.findViewById(R.id.lstView_Detail)).getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void categoryGridOpensTheCategorysPhrasesWithTheirTranslations() throws Exception {
        Activity grid = Screens.open(new Intent(app, LanguagesGridViewActivity.class).putExtra("table_name", "ld_word")
                .putExtra("catName", "Language").putExtra("detail_view_type", "language_view"));
        String text = Screens.visibleText(grid);
        // Visible text joins the views' texts with newlines, so this checks that the four
        // categories appear next to each other in alphabetical order.
        assertTrue(text, text.contains("Dining\nDirections\nEmergencies\nGreetings"));
        assertTrue(Screens.tap(grid, "Greetings"));
        Activity phrases = Screens.follow(grid, LanguagesDetailViewActivity.class, 1);
        text = Screens.visibleText(phrases);
        // An unlocked row reads as three lines: the English phrase, the Cyrillic translation and
        // its Latin transliteration.
        assertTrue(text, text.contains("Hello\nЗдраво\nZdravo") && text.contains("Thank you\nБлагодарам\nBlagodaram"));
        assertTrue(text, text.contains("Goodbye\n...\n...")); // not a sample phrase: locked
    }

    @Test
    public void aPhrasesAudioPlaysItsUnpackedFileOrSaysItIsMissing() throws Exception {
        File hello = new File(AppConfig.storagePath + "audios/hello.wav");
        // Registers the unpacked hello.wav with ShadowMediaPlayer as a 300 ms clip with no
        // preparation delay; without this entry the shadow player does not know the data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(hello)), new ShadowMediaPlayer.MediaInfo(300, 0));
        Activity phrases = greetings();
        ImageView audio = row(phrases, 0).findViewById(R.id.audio);
        audio.performClick();
        // Playing is shown by swapping the icon, which is checked through the resource id the
        // drawable was created from.
        assertEquals(R.drawable.ic_audio_playing, shadowOf(audio.getDrawable()).getCreatedFromResId());

        phrases = greetings();
        // On a fresh phrase list the second row's file is deleted before its tap, and
        // downloaded_audio_name is set, so the tap takes the missing-file path and shows the
        // toast.
        assertTrue(new File(AppConfig.storagePath + "audios/thank_you.wav").delete());
        prefs().putString("downloaded_audio_name", "MACEDONIAN").apply();
        row(phrases, 1).findViewById(R.id.audio).performClick();
        assertEquals("Audio is not available for this phrase", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockedPhrasesOpenBySampleFlagPremiumOrTheRewardedHour() throws Exception {
        Activity phrases = greetings();
        // Row 2 is the locked Goodbye phrase; tapping its audio shows an offer dialog, and its
        // positive button starts PremiumActivity and leaves the rewarded layout visible.
        row(phrases, 2).findViewById(R.id.audio).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertEquals(PremiumActivity.class.getName(), shadowOf(phrases).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, phrases.findViewById(R.id.rewardedLayout).getVisibility());

        ArrayList<CategoryItem> rewarded = new ArrayList<>();
        rewarded.add(new CategoryItem("Language", "ld_word"));
        // Saves one rewarded-video entry for the Language category; the loop then backdates its
        // added_date directly in user.db.
        new GuideDatabase(true).saveRewardedVideos(rewarded);
        // The ages are two hours and thirty minutes in milliseconds. Only thirty minutes is under
        // 3600000, so Goodbye's translation should appear on the second pass only.
        for (long ago : new long[] {7200000L, 1800000L}) {
            // The update has no where clause and so rewrites every rewarded_video row; the
            // connection is closed before the screen reopens and reads the table.
            SQLiteDatabase raw = SQLiteDatabase.openDatabase(AppConfig.userDataDir + "user.db", null, SQLiteDatabase.OPEN_READWRITE);
            raw.execSQL("update rewarded_video set added_date = ?", new Object[] {System.currentTimeMillis() - ago});
            raw.close();
            String text = Screens.visibleText(greetings());
            assertEquals(text, ago < 3600000L, text.contains("Goodbye\nДовидување\nDoviduvanje"));
        }

        // With the premium flag set and the rewarded list emptied, Goodbye unlocks from premium
        // alone and the rewarded layout stays hidden.
        prefs().putBoolean("is_premium_language", true).apply();
        new GuideDatabase(true).saveRewardedVideos(new ArrayList<>());
        phrases = greetings();
        assertTrue(Screens.visibleText(phrases).contains("Goodbye\nДовидување\nDoviduvanje"));
        assertFalse(phrases.findViewById(R.id.rewardedLayout).isShown());
    }
}
