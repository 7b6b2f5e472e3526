/*
 * Shows a swipeable pager with one page per entry from GuideDatabase.getCountryNames, under a
 * toolbar titled from the "catName" extra and above a banner ad. onCreate also hides the fact
 * layout and, for non-premium users, advances a visit counter stored in the "myPref" shared
 * preferences until it reaches factInterval. The tab strip appears only when there is more than
 * one page. onStart and onStop bracket each visit with an AppUtils session and the logged page
 * name.
 */
package com.seltavik.cg.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.macedonia.R;

import adapters.OutlookPagerAdapter;

import app.content.AppUtils;
import app.content.GuideDatabase;

import java.util.ArrayList;

public class OutlookActivity extends NavigationDrawerActivity {
    private Toolbar toolbar;
    private ViewPager pager;
    private OutlookPagerAdapter pagerAdapter;
    private ArrayList pages;
    //fact stuff
    private ImageView factImage;
    private RelativeLayout factLayout;
    private boolean isPremium = false;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlook_view);
        drawerToggleEnabled = false;

        toolbar = findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        flyerEnabled = false;
        setupBannerAd();

        preferences = getSharedPreferences("myPref", MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        // Premium status is read once per onCreate from "is_premium_ad" and defaults to false when
        // unset.
        isPremium = preferences.getBoolean("is_premium_ad", false);
        String categoryName = getIntent().getStringExtra("catName");
        setToolbarTitle(categoryName);
        pages = GuideDatabase.getInstance()
                             .getCountryNames();
        pager = null;
        // pages may be null here; the tab-strip check below treats null the same as a single page
        // and hides the strip.
        pagerAdapter = new OutlookPagerAdapter(pages);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        PagerTabStrip pts = (PagerTabStrip) findViewById(R.id.title);

        //fact layout
        factLayout = (RelativeLayout) findViewById(R.id.fact_layout);
        factLayout.setVisibility(View.GONE);
        factImage = (ImageView) findViewById(R.id.fact_image);

        // non-premium users: count visits until the fact interval is reached
        if ( !isPremium &&
                preferences.getInt("sp_app_fact_counter", 0) < factInterval ) {
            System.out.println("Fact interval below");
            int counter = preferences.getInt("sp_app_fact_counter", 0);
            counter++;
            preferencesEditor.putInt("sp_app_fact_counter", counter)
                             .apply();
        }
        // With zero or one page there is nothing to switch between, so the strip is hidden.
        if ( pages != null && pages.size() > 1 ) {
            pts.setVisibility(View.VISIBLE);
        } else {
            pts.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Exceptions from AppUtils are printed and swallowed, so the activity still starts if a
        // session call fails.
        try {
            AppUtils.getInstance(OutlookActivity.this)
                    .startSession(getApplicationContext());
            AppUtils.getInstance(OutlookActivity.this)
                    .logEvent("Outlook Page");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // logAction is recorded before endSession, and both happen before super.onStop.
        try {
            AppUtils.getInstance(OutlookActivity.this)
                    .logAction("Outlook Page");
            AppUtils.getInstance(OutlookActivity.this)
                    .endSession(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }
}
