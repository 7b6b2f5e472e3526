/*
 * Shows a swipeable pager of fact pages, one per name returned by GuideDatabase.getCountryList().
 * It opens at the page whose name matches the term_name extra, ignoring case. onCreate builds the
 * whole screen in one pass: a toolbar with a back arrow, the banner ad, the pager with its
 * adapter, and then a fact counter kept in the myPref preferences for non-premium users. The tab
 * strip is shown only when there are at least two pages. onStart and onStop bracket the visit with
 * an AppUtils analytics session.
 */
package com.seltavik.cg.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import adapters.FactsPagerAdapter;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.macedonia.R;

import app.content.AppUtils;
import app.content.GuideDatabase;

import java.util.ArrayList;

public class FactsActivity extends NavigationDrawerActivity {
    private String termName;
    private ArrayList factList;
    private ViewPager factPager;
    private FactsPagerAdapter factAdapter;
    private RelativeLayout factLayout;
    private ImageView factImage;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Read once in onCreate from the is_premium_ad preference; when true, the fact counter below
     * is left alone.
     */
    private boolean isPremium = false;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_facts_detail);
        // Inherited switches from NavigationDrawerActivity, cleared for this detail screen
        // together with flyerEnabled below.
        this.drawerToggleEnabled = false;
        toolbar = findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        this.prefs = getSharedPreferences("myPref", 0);
        this.prefsEditor = this.prefs.edit();
        this.isPremium = this.prefs.getBoolean("is_premium_ad", false);
        setToolbarTitle(getIntent().getStringExtra("catName"));
        this.termName = getIntent().getStringExtra("term_name");

        this.flyerEnabled = false;

        this.setupBannerAd();
        this.factList = GuideDatabase.getInstance().getCountryList();
        this.factPager = null;
        // The adapter gets the same list object that the term search below walks, so an index i
        // found there is the page the pager shows at position i.
        this.factAdapter = new FactsPagerAdapter(this.factList);
        this.factPager = (ViewPager) this.findViewById(R.id.pager);
        this.factPager.setAdapter(this.factAdapter);

        PagerTabStrip tabStrip = (PagerTabStrip) this.findViewById(R.id.title);
        this.factLayout = (RelativeLayout) this.findViewById(R.id.fact_layout);
        this.factLayout.setVisibility(View.GONE);
        this.factImage = (ImageView) this.findViewById(R.id.fact_image);

        // Non-premium users: count fact views until the interval is reached
        if (!this.isPremium && this.prefs.getInt("sp_app_fact_counter", 0) < factInterval) {
            System.out.println("Fact interval below");
            // Reads the stored count again and writes count + 1 through apply(), so 2 becomes 3.
            // Once the count reaches factInterval, the condition above stops further increments.
            this.prefsEditor.putInt("sp_app_fact_counter", this.prefs.getInt("sp_app_fact_counter", 0) + 1).apply();
        }

        // Show tabs only when there is more than one page; jump to the requested term
        if (factList == null || factList.size() <= 1) {
            tabStrip.setVisibility(View.GONE);
        } else {
            // A missing or empty term skips the search, so the pager stays on page 0.
            if (this.termName != null && !this.termName.equalsIgnoreCase("")) {
                for (int i = 0; i < this.factList.size(); ++i) {
                    // Elements are cast to String, so the list must hold plain names. The first
                    // case-insensitive match wins, so "abc" selects a page named "ABC".
                    if (this.termName.equalsIgnoreCase((String)this.factList.get(i))) {
                        this.factPager.setCurrentItem(i);
                        break;
                    }
                }
            }

            tabStrip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        try {
            AppUtils.getInstance(this).startSession(this.getApplicationContext());
            AppUtils.getInstance(this).logEvent("Facts Detail Page");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        try {
            // The page action is logged before the session is closed. Any failure is only printed,
            // so the activity still stops.
            AppUtils.getInstance(this).logAction("Facts Detail Page");
            AppUtils.getInstance(this).endSession(this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
    }
}
