/*
 * Shows a short-lived overlay card: either a random news item from the shared
 * ActivityHomeNew.recentItems list or a random fact from GuideDatabase, placed at a random height.
 * onCreate converts the screen size to pixels, applies the theme colours, picks which card to show
 * and schedules finish() after 15 seconds. Tapping the background closes the overlay, tapping the
 * news card opens its link in a Custom Tab, and tapping the fact card opens FactsActivity at that
 * fact's term. onStart and onPause each start an AdDisplayTask unless the stop_flyer preference is
 * set.
 */
package com.seltavik.cg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.seltavik.cg.macedonia.R;

import app.config.BundleConfig;

import app.content.AppUtils;
import app.content.GuideDatabase;

import graphics.DrawableLoader;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import model.Fact;
import model.NewsItem;

import app.util.AdDisplayTask;
import app.util.NewsFeedLoader;

public class FlyerActivity extends Activity {
    private ImageView newsImageView;
    private ImageView factImageView;
    private RelativeLayout flyerMainLayout;
    private TextView newsTitle;
    private TextView newsDetail;
    private View newsLayout;
    private SharedPreferences prefs;
    private TextView flyerText;
    private View factLayout;
    /**
     * deviceWidth and deviceHeightDp hold the screen size in dp. widthPx and heightPx hold it
     * converted back to pixels, and the placement methods shrink them in place.
     */
    private int deviceWidth;
    private int deviceHeightDp;
    private int widthPx;
    private int heightPx;
    private TextView flyerCountry;
    /**
     * Posts finishRunnable so that the overlay closes itself 15 seconds after onCreate.
     */
    private Handler handler;
    private Runnable finishRunnable;

    /**
     * Fills the fact card and positions it. It reduces widthPx and heightPx in place, so a second
     * call would shrink the usable area again.
     */
    private void placeFactView() {
        // May return null; the texts are then left as laid out, and a tap on the card opens the
        // facts at their first page.
        Fact fact = GuideDatabase.getInstance().getRandomFact(false);
        if (fact != null) {
            this.flyerText.setText(fact.getFactText());
            this.flyerCountry.setText(fact.getTermName());
        }

        if (BundleConfig.SHOW_COUNTRY) {
            this.flyerCountry.setVisibility(View.VISIBLE);
        }

        this.factLayout.setVisibility(View.VISIBLE);

        // Opening FactsActivity also finishes this overlay, so the overlay is not left on the back
        // stack behind it.
        this.factLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(FlyerActivity.this, FactsActivity.class);
                intent.putExtra("catName", "Facts");
                intent.putExtra("term_name", fact != null ? fact.getTermName() : null);
                FlyerActivity.this.startActivity(intent);
                FlyerActivity.this.finish();
            }
        });

        // Shrink the usable area so the card stays on screen
        int quarterHeight = this.heightPx / 4;
        int halfWidth = this.widthPx / 2;
        // Example with heightPx 2000 and widthPx 1080: quarterHeight is 500 and halfWidth is 540.
        // heightPx becomes 2000 - 500 - 83 = 1417, and widthPx becomes 1080 - 540 - 60 = 480.
        this.heightPx -= quarterHeight;
        this.heightPx -= quarterHeight / 6;

        this.widthPx -= halfWidth;
        this.widthPx -= halfWidth / 9;

        // Random position, pushed away from the top and left edges
        int x = (new Random()).nextInt(this.widthPx);
        int y = (new Random()).nextInt(this.heightPx);
        // An x below halfWidth / 10 (54 in the example) is moved right by halfWidth / 8 (67).
        if (x < halfWidth / 10) {
            x += halfWidth / 8;
        }

        // A y below quarterHeight / 7 (71 in the example) is moved down a whole quarterHeight
        // (500), so 30 becomes 530.
        if (y < quarterHeight / 7) {
            y += quarterHeight;
        }

        System.out.println("X shown =  " + x);
        System.out.println("Y shown =  " + y);
        // Only when the stored screenWidth preference is 600 or more does the card get half the
        // screen width and the random x. Otherwise its width and horizontal position stay as laid
        // out, and only y changes.
        if (this.prefs.getInt("screenWidth", 0) >= 600) {
            this.factLayout.getLayoutParams().width = halfWidth;
            this.factLayout.setX((float) x);
        }

        this.factLayout.setY((float) y);
    }

    /**
     * Shows the news card at full width and a quarter of the height, at x 0 and a random y,
     * shrinking heightPx in place. With heightPx 2000 the card is 500 high, heightPx drops to 2000
     * - 500 - 50 = 1450, and y is drawn from 0..1449. A y below 71 moves down by 500. The card's
     * bottom edge then stays at or below 1949, inside the 2000 px screen.
     */
    private void placeNewsView() {
        this.newsLayout.setVisibility(View.VISIBLE);
        int quarterHeight = this.heightPx / 4;
        int width = this.widthPx;
        this.newsLayout.getLayoutParams().height = quarterHeight;
        this.newsLayout.getLayoutParams().width = width;
        this.heightPx = this.heightPx - quarterHeight - quarterHeight / 10;
        System.out.println("Device height =  " + this.heightPx);
        System.out.println("Device width =  " + this.widthPx);
        int y = (new Random()).nextInt(this.heightPx);
        System.out.println("Y original =  " + y);
        if (y < quarterHeight / 7) {
            y += quarterHeight;
        }

        System.out.println("Y shown =  " + y);
        this.newsLayout.setX(0.0F);
        this.newsLayout.setY((float) y);
    }

    /**
     * Divides by densityDpi / 160, the pixels per dp, so 1080 px on a 480 dpi screen gives 1080 /
     * 3 = 360 dp.
     */
    public float pxToDp(float value, Context context) {
        return value / (context.getResources().getDisplayMetrics().densityDpi / 160.0F);
    }

    /**
     * Colours both cards from the SYSTEMDEFAULT preference. DARKMODE gives light_grey backgrounds
     * with white text, and LIGHTMODE gives white and factfilecolor backgrounds with black text.
     * Any other value, including a missing one, follows the system night mode. It uses the view
     * fields, so it must run after onCreate has looked them up.
     */
    public void applyTheme(SharedPreferences preferences) {
        PrintStream out;
        if (preferences.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("DARKMODE")) {
            out = System.out;
            out.println("Theme : dark theme");
            this.newsLayout.setBackgroundColor(this.getResources().getColor(R.color.light_grey));
            this.factLayout.setBackgroundColor(this.getResources().getColor(R.color.light_grey));
            this.newsTitle.setTextColor(this.getResources().getColor(R.color.white));
            this.newsDetail.setTextColor(this.getResources().getColor(R.color.white));
            this.flyerText.setTextColor(this.getResources().getColor(R.color.white));
            this.flyerCountry.setTextColor(this.getResources().getColor(R.color.white));
        } else if (preferences.getString("SYSTEMDEFAULT", "SYSTEMDEFAULT").equalsIgnoreCase("LIGHTMODE")) {
            System.out.println("Theme : light theme");
            this.newsLayout.setBackgroundColor(this.getResources().getColor(R.color.white));
            this.factLayout.setBackgroundColor(this.getResources().getColor(R.color.factfilecolor));
            this.newsTitle.setTextColor(this.getResources().getColor(R.color.black));
            this.newsDetail.setTextColor(this.getResources().getColor(R.color.black));
            this.flyerText.setTextColor(this.getResources().getColor(R.color.black));
            this.flyerCountry.setTextColor(this.getResources().getColor(R.color.black));
        } else {
            out = System.out;
            out.println("Theme : system default");
            // Night mode gives the dark colours and day mode the light ones; any other value
            // leaves the layout colours unchanged.
            int nightMode = this.getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
                out = System.out;
                out.println("Theme : system default : dark theme");
                this.newsLayout.setBackgroundColor(this.getResources().getColor(R.color.light_grey));
                this.factLayout.setBackgroundColor(this.getResources().getColor(R.color.light_grey));
                this.newsTitle.setTextColor(this.getResources().getColor(R.color.white));
                this.newsDetail.setTextColor(this.getResources().getColor(R.color.white));
                this.flyerText.setTextColor(this.getResources().getColor(R.color.white));
                this.flyerCountry.setTextColor(this.getResources().getColor(R.color.white));
            } else if (nightMode == Configuration.UI_MODE_NIGHT_NO) {
                out = System.out;
                out.println("Theme : system default : light theme");
                this.newsLayout.setBackgroundColor(this.getResources().getColor(R.color.white));
                this.factLayout.setBackgroundColor(this.getResources().getColor(R.color.factfilecolor));
                this.newsTitle.setTextColor(this.getResources().getColor(R.color.black));
                this.newsDetail.setTextColor(this.getResources().getColor(R.color.black));
                this.flyerText.setTextColor(this.getResources().getColor(R.color.black));
                this.flyerCountry.setTextColor(this.getResources().getColor(R.color.black));
            }
        }

    }

    public void finish() {
        super.finish();
    }

    protected void onCreate(Bundle bundle) {
        // The window changes come before super.onCreate and setContentView because requestFeature
        // is only accepted before content is added; otherwise Android throws.
        this.getWindow().requestFeature(1);
        this.getWindow().setBackgroundDrawable(null);
        super.onCreate(bundle);
        this.setContentView(R.layout.fragment_flyer);

        // Refresh the news list when it is missing or too short
        if (AppUtils.isNetworkConnected(this)) {
            if (ActivityHomeNew.recentItems == null) {
                NewsFeedLoader loader = new NewsFeedLoader();
                loader.loadNews();
            } else if (ActivityHomeNew.recentItems.size() < 10) {
                NewsFeedLoader loader = new NewsFeedLoader();
                loader.loadNews();
            }
        }

        this.flyerMainLayout = this.findViewById(R.id.flyerMainLayout);
        this.flyerText = this.findViewById(R.id.flyerText);
        this.flyerCountry = this.findViewById(R.id.flyerCountry);
        // Both cards and the country label start hidden. Only the placement methods, and
        // BundleConfig.SHOW_COUNTRY for the label, make them visible.
        this.flyerCountry.setVisibility(View.GONE);
        this.newsLayout = this.findViewById(R.id.newsLayout);
        this.newsLayout.setVisibility(View.GONE);
        this.factLayout = this.findViewById(R.id.factLayout);
        this.factLayout.setVisibility(View.GONE);
        this.newsTitle = this.findViewById(R.id.newstitle);
        this.newsDetail = this.findViewById(R.id.newsdetail);
        this.factImageView = this.findViewById(R.id.fact_imageView);
        this.newsImageView = this.findViewById(R.id.news_imageview);
        this.factImageView.setImageDrawable(DrawableLoader.getDrawable(this, R.drawable.ic_factfile));
        this.newsImageView.setImageDrawable(DrawableLoader.getDrawable(this, R.drawable.ic_news_icon));
        this.prefs = this.getSharedPreferences("myPref", 0);
        // Runs only after every view it recolours has been found above.
        this.applyTheme(this.prefs);

        // A tap on the background layout closes the overlay at once.
        this.flyerMainLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FlyerActivity.this.finish();
            }
        });

        Point size = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(size);
        this.deviceWidth = size.x;
        this.deviceHeightDp = size.y;
        // The size is read in pixels, turned into dp with pxToDp, rounded, and then turned back
        // into pixels. With density 3, a 1080 x 2160 screen gives 360 x 720 dp and then 1080 x
        // 2160 px again.
        this.deviceHeightDp = Math.round(this.pxToDp((float) this.deviceHeightDp, this));
        this.deviceWidth = Math.round(this.pxToDp((float) this.deviceWidth, this));
        this.widthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) this.deviceWidth, this.getResources().getDisplayMetrics());
        this.heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) this.deviceHeightDp, this.getResources().getDisplayMetrics());

        // Randomly show either a news item or a fact
        int choice = (new Random()).nextInt(2);
        if (AppUtils.isNetworkConnected(this) && ActivityHomeNew.recentItems != null && ActivityHomeNew.recentItems.size() > 10) {
            if (choice == 0) {
                ArrayList newsItems = ActivityHomeNew.recentItems;
                // Shuffles the shared list in place, so item 0 is a random item and every other
                // holder of ActivityHomeNew.recentItems sees the new order.
                Collections.shuffle(newsItems);
                this.newsTitle.setText(((NewsItem) newsItems.get(0)).getTitle());
                this.newsDetail.setText(((NewsItem) newsItems.get(0)).getDetail());
                this.newsLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setToolbarColor(ContextCompat.getColor(FlyerActivity.this, R.color.title_bg)).setSecondaryToolbarColor(ContextCompat.getColor(FlyerActivity.this, R.color.title_bg)).setShowTitle(true);
                        CustomTabsIntent customTabsIntent = builder.build();
                        // Reads item 0 again at tap time, so it opens the link of whatever item is
                        // first in the list at that moment.
                        customTabsIntent.launchUrl(FlyerActivity.this, Uri.parse(((NewsItem) newsItems.get(0)).getUrl()));
                        FlyerActivity.this.finish();
                    }
                });
                // With BundleConfig.SECONDARY_FLAG set, no card is placed and both stay hidden.
                // The overlay then shows no card until a tap or the timer closes it.
                if (!BundleConfig.SECONDARY_FLAG) {
                    this.placeNewsView();
                }
            } else if (!BundleConfig.SECONDARY_FLAG) {
                this.placeFactView();
            }
        } else if (!BundleConfig.SECONDARY_FLAG) {
            this.placeFactView();
        }

        try {
            this.handler = new Handler();
            this.finishRunnable = new Runnable() {
                public void run() {
                    FlyerActivity.this.finish();
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Closes the overlay 15000 ms after creation unless a tap has already closed it.
        this.handler.postDelayed(this.finishRunnable, 15000L);
    }

    protected void onPause() {
        super.onPause();
        // Pausing starts an AdDisplayTask with false, and onStart starts one with true. The
        // stop_flyer preference turns both off.
        if (!this.prefs.getBoolean("stop_flyer", false)) {
            (new AdDisplayTask(this, false)).execute();
        }

    }

    protected void onStart() {
        super.onStart();

        try {
            // Opens an analytics session; a failure is only printed, so the activity still starts.
            AppUtils.getInstance(this).startSession(this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!this.prefs.getBoolean("stop_flyer", false)) {
            (new AdDisplayTask(this, true)).execute();
        }
    }

    protected void onStop() {
        try {
            AppUtils.getInstance(this).endSession(this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
    }
}
