/*
 * Opens the reading screens the way a user reaches them, mostly by tapping a word on the home
 * screen. It checks what they show against the data installed by the local server and the shipped
 * content. setUp installs both, signs out, clears the home screen's static recent items and turns
 * the network on, so every test starts from the same home. Helpers tap a home word after scrolling
 * the grid and selecting the News drawer group, and rewrite the content database before reopening
 * historical events. Two tests point the local server at another data folder through a system
 * property and clear it in finally, so later tests see the usual data.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.seltavik.cg.utils.PagerContainer;
import com.seltavik.cg.macedonia.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

import app.content.AppConfig;
import app.content.ShippedData;
import model.NavItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import localserver.LocalServer;
import start.Screens;

/** The reading screens as the home opens them: news, facts, outlook, historical events, the flyer, more apps, FAQ. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        LocalServer.install();
        ShippedData.install();
        FirebaseAuth.getInstance().signOut();
        // recentItems is static, so without this reset it would keep whatever an earlier test's
        // home screen stored.
        ActivityHomeNew.recentItems = null;
        Screens.network(true);
    }

    /** Taps the word on the home screen (its grid scrolled to the end, where the reading categories are, and its
     * drawer to the news entry) and returns the screen it opens. */
    private Activity fromHome(String word) throws Exception {
        return Screens.follow(tapOnHome(word), null, 1);
    }

    /**
     * Scrolling to the last grid item and selecting the News group both happen before the settle,
     * so the targeted words are laid out when the tap searches for them. The assert message names
     * the word that was not found.
     */
    private Activity tapOnHome(String word) throws Exception {
        Activity home = Screens.open(new Intent(app, ActivityHomeNew.class));
        RecyclerView grid = home.findViewById(R.id.home_recycler_view);
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        ExpandableListView drawer = home.findViewById(R.id.expandableListView);
        // Every group whose key is News gets selected; with several, the last one wins.
        for (int i = 0; i < drawer.getExpandableListAdapter().getGroupCount(); i++) {
            if ("News".equals(((NavItem) drawer.getExpandableListAdapter().getGroup(i)).key)) drawer.setSelectedGroup(i);
        }
        Screens.settle();
        assertTrue(word, Screens.tap(home, word));
        return home;
    }

    /**
     * DateFormatSymbols indexes months from zero, so month(2) reads index 1, February in the
     * default locale.
     */
    private static String month(int month) {
        return new DateFormatSymbols().getMonths()[month - 1];
    }

    @Test
    public void newsListShowsTheServedFeedAndACardOpensItsArticle() throws Exception {
        Activity news = fromHome("What's News");
        RecyclerView list = news.findViewById(R.id.event_cardList);
        // The served feed yields twelve cards.
        assertEquals(12, list.getAdapter().getItemCount());
        String text = Screens.visibleText(news);
        assertTrue(text, text.contains("Skopje's Old Bazaar gets restored stone streets\nMon, 07 Dec 2026 09:10:00 GMT"));
        // Tapping the card at position 1 starts an activity whose data is that article's address.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("http://news.example/europe/lake-ohrid-water-quality",
                shadowOf(news).getNextStartedActivity().getDataString());
    }

    @Test
    public void factsArePagedByPlaceAndOpenOnTheNamedOne() throws Exception {
        Activity facts = fromHome("Facts");
        ViewPager pager = facts.findViewById(R.id.pager);
        // Three places, one per page, with the country as page 0.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("North Macedonia", pager.getAdapter().getPageTitle(0));
        String text = Screens.visibleText(facts);
        assertTrue(text, text.contains("About four fifths of the country is mountainous."));
        // Opening facts with term_name "skopje" starts on page index 2, the third place.
        Activity skopje = Screens.open(new Intent(app, FactsActivity.class).putExtra("term_name", "skopje"));
        assertEquals(2, ((ViewPager) skopje.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void outlookShowsTheCountrysFields() throws Exception {
        // Each field shows as its label, a newline, then its value.
        String text = Screens.visibleText(fromHome("Geo & Socio Outlook"));
        assertTrue(text, text.contains("Capital\nSkopje") && text.contains("Macedonian, Albanian")
                && text.contains("+389"));
    }

    /** Runs the SQL on the content database, then opens the historical events at February. */
    private Activity februaryAfter(String sql) throws Exception {
        // Opens the content database read-write from its folder under AppConfig.databaseDir, runs
        // the SQL and closes it. It then resets ShippedData's statics before opening the screen at
        // month 2.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConfig.databaseDir + "country_guide/country_guide.db", null,
                SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(sql);
        db.close();
        ShippedData.resetStatics();
        return Screens.open(new Intent(app, HistoricalEventsActivity.class).putExtra("month", 2));
    }

    @Test
    public void historicalEventsShowTodaysMonthAndTheArrowsSkipEmptyMonths() throws Exception {
        Activity events = fromHome("Historical Events");
        TextView month = events.findViewById(R.id.selectDate);
        // Calendar counts months from zero, so one is added here, and month() takes it off again
        // to index the names.
        assertEquals(month(Calendar.getInstance().get(Calendar.MONTH) + 1), month.getText().toString());
        // Removing March and December leaves February with events but March and December empty.
        Activity february = februaryAfter("delete from event where month in ('3', '12')");
        month = february.findViewById(R.id.selectDate);
        ViewPager pager = february.findViewById(R.id.pager);
        assertEquals("Birthday", pager.getAdapter().getPageTitle(0));
        // February's events fall under two pages, the first titled Birthday.
        assertEquals(2, pager.getAdapter().getCount());
        // Right from February skips empty March and lands on April.
        february.findViewById(R.id.arrow_right).performClick();
        assertEquals(month(4), month.getText().toString());
        february.findViewById(R.id.arrow_left).performClick();
        assertEquals(month(2), month.getText().toString());
        february.findViewById(R.id.arrow_left).performClick();
        february.findViewById(R.id.arrow_left).performClick();
        assertEquals(month(11), month.getText().toString()); // January, then wrapping past an empty December
    }

    @Test
    public void historicalEventsWithNoEventsSayThereAreNone() throws Exception {
        // With every event deleted, the empty-data text shows and the pager is hidden.
        Activity events = februaryAfter("delete from event");
        assertEquals(View.VISIBLE, events.findViewById(R.id.txtEmptyData).getVisibility());
        assertEquals(View.GONE, events.findViewById(R.id.pager).getVisibility());
    }

    @Test
    public void theFactFlyerShowsOnAFlyerScreenAndOpensTheFacts() throws Exception {
        // The counter starts at factInterval, so the next return from a detail screen reaches the
        // threshold. inappDialogEnabled makes the grid show its in-app dialog, which is dismissed
        // before the pause and resume.
        app.getSharedPreferences("myPref", 0).edit().putInt("sp_app_fact_counter", NavigationDrawerActivity.factInterval).apply();
        AppConfig.inappDialogEnabled = true;
        Activity home = tapOnHome("Lingo Sense");
        ActivityController<LanguagesGridViewActivity> grid =
                Robolectric.buildActivity(LanguagesGridViewActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        ((DialogFragment) grid.get().getFragmentManager().findFragmentByTag("showInappDialog")).dismiss();
        Screens.settle();
        grid.pause().resume(); // back from a detail screen: the flyer shows once the visits reach factInterval
        Activity flyer = Screens.follow(grid.get(), FlyerActivity.class, 1);
        // Showing the flyer resets the counter to 0.
        assertEquals(0, app.getSharedPreferences("myPref", 0).getInt("sp_app_fact_counter", -1));
        TextView fact = flyer.findViewById(R.id.flyerText);
        assertTrue(fact.getText().length() > 0);
        // The flyer's place must be the title of the facts page it opens on, and that page must
        // show the flyer's fact.
        String place = ((TextView) flyer.findViewById(R.id.flyerCountry)).getText().toString();
        flyer.findViewById(R.id.factLayout).performClick();
        Activity facts = Screens.follow(flyer, FactsActivity.class, 1);
        ViewPager pager = facts.findViewById(R.id.pager);
        assertEquals(place, pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        assertTrue(Screens.visibleText(facts).contains(fact.getText()));
    }

    @Test
    public void theHomeFlyerShowsTheCountryFlyerUntilClosed() throws Exception {
        Activity flyer = Screens.open(new Intent(app, HomeScreenFlyerActivity.class));
        // Drawables loaded twice are separate objects, so their constant states are compared
        // instead.
        assertEquals(app.getDrawable(R.drawable.flyer_potrait_country).getConstantState(), // the country flyer's picture
                flyer.findViewById(R.id.flyer_orientation).getBackground().getConstantState());
        flyer.findViewById(R.id.cancelFlyer).performClick();
        assertTrue(flyer.isFinishing());
        // Closing the flyer stores firstTimeText as false.
        assertFalse(app.getSharedPreferences("myPref", 0).getBoolean("firstTimeText", true));
    }

    @Test
    public void moreAppsListsTheServedApps() throws Exception {
        Activity more = fromHome("More apps");
        // The featured pager sits inside a PagerContainer and holds three apps.
        ViewPager featured = ((PagerContainer) more.findViewById(R.id.pager_container)).getViewPager();
        assertEquals(3, featured.getAdapter().getCount());
        assertTrue(Screens.visibleText(more).contains("Country Guide Albania"));
        // Tapping the animation switches to the line view, whose pager has two titled tabs.
        more.findViewById(R.id.moreappsClassicAnimation).performClick();
        Screens.settle();
        ViewPager lines = more.findViewById(R.id.crousal_pager);
        assertEquals("Country Guides", lines.getAdapter().getPageTitle(0));
        assertEquals("Languages", lines.getAdapter().getPageTitle(1));
        String text = Screens.visibleText(more);
        assertTrue(text, text.contains("Country Guide Greece") && text.contains("Country Guide Bulgaria"));
    }

    @Test
    public void settingsOpenTheFaqPage() throws Exception {
        Activity settings = Screens.open(new Intent(app, SettingsContactUsActivity.class));
        assertTrue(Screens.tap(settings, "FAQ"));
        Activity faq = Screens.follow(settings, ExternalPagesActivity.class, 1);
        WebView web = faq.findViewById(R.id.webView_external);
        assertEquals("file:///android_asset/faq.html", shadowOf(web).getLastLoadedUrl());
        // The asset file itself is read to confirm the loaded page carries the expected question.
        assertTrue(new String(app.getAssets().open("faq.html").readAllBytes()).contains("Does the guide work offline?"));
    }

    @Test
    public void moreAppsReadsTheCapitalisedPromotionsKeyAndItsAnimationEndsWithTheScreen() throws Exception {
        // Copies the served promotions file into a temp folder with its top-level key capitalised,
        // then points the local server there; finally clears the property.
        java.nio.file.Path data = java.nio.file.Files.createTempDirectory("promotions");
        java.nio.file.Files.writeString(data.resolve("promotions.json"), java.nio.file.Files.readString(
                java.nio.file.Paths.get("stubs/localserver/data/promotions.json")).replace("\"promotions\"", "\"Promotions\""));
        System.setProperty("localserver.data", data.toString());
        try {
            ActivityController<? extends Activity> more = Screens.launch(new Intent(app, CrousalActivityNew.class));
            Screens.settle();
            assertTrue(Screens.visibleText(more.get()).contains("Country Guide Albania"));
            // The frame's drawable is captured after destroy and compared by identity after
            // settling. A different object would mean the animation kept drawing.
            android.widget.ImageView frame = more.get().findViewById(R.id.moreappsClassicAnimation);
            more.pause().stop().destroy();
            android.graphics.drawable.Drawable shown = frame.getDrawable();
            Screens.settle();
            assertSame(shown, frame.getDrawable()); // no frame drawn after the screen is gone
        } finally {
            System.clearProperty("localserver.data");
        }
    }

    @Test
    public void withoutTheServersTheNewsListIsEmptyAndMoreAppsSaysTheDownloadFailed() throws Exception {
        // Points the local server at a folder that does not exist. The news list is then expected
        // to be empty, and more apps to show a toast and finish.
        System.setProperty("localserver.data", "target/no-such-folder");
        try {
            Activity news = fromHome("What's News");
            assertEquals(0, ((RecyclerView) news.findViewById(R.id.event_cardList)).getAdapter().getItemCount());
            Activity more = Screens.open(new Intent(app, CrousalActivityNew.class));
            assertEquals(app.getString(R.string.download_failed_msg), ShadowToast.getTextOfLatestToast());
            assertTrue(more.isFinishing());
        } finally {
            System.clearProperty("localserver.data");
        }
    }
}
