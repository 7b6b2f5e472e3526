/*
 * Shows historical events for one month at a time in a pager. It starts from the month passed in
 * the intent and steps with left and right arrows that wrap between December and January.
 * loadMonth asks GuideDatabase for that month's events. When there are none, it keeps stepping in
 * the last arrow direction until it finds a month with events or has tried 12 times. The arrows
 * pulse once when the screen opens, and onStart and onStop bracket the visit with an analytics
 * session.
 */
package com.seltavik.cg.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import adapters.EventPagerAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.macedonia.R;

import app.content.AppUtils;
import app.content.GuideDatabase;

import java.text.DateFormatSymbols;
import java.util.ArrayList;

public class HistoricalEventsActivity extends NavigationDrawerActivity {
    private TextView selectDate;
    private ActionBar actionBar;
    private int day;
    private int month;
    private int year;
    private ArrayList events;
    private EventPagerAdapter eventsAdapter;
    private ViewPager pager;
    private TextView emptyText;
    private ImageView arrowLeft;
    private ImageView arrowRight;
    private Toolbar toolbar;
    /**
     * Direction of the last arrow tap; loadMonth uses it to choose which way to skip empty months.
     */
    private boolean movingBackward = false;
    /**
     * Counts the empty months seen within one loadMonth chain, and is reset to 0 when the chain
     * returns.
     */
    private int monthsTried = 0;

    // Loads the events of the current month; skips to the next non-empty month in the browsing direction
    private void loadMonth() {
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.actionBar = this.getSupportActionBar();
        // month must be in 1..12 because getMonths()[month - 1] needs that range. For any other
        // month without events, none of the stepping branches below matches, and the screen is
        // left unchanged.
        this.events = GuideDatabase.getInstance().getEventTypes(this.month);
        if (this.events != null && this.events.size() > 0) {
            // The month name comes from the default locale, so month 3 gives the third name, March
            // in English.
            this.selectDate.setText((new DateFormatSymbols()).getMonths()[this.month - 1]);
            this.emptyText.setVisibility(View.GONE);
            this.pager.setVisibility(View.VISIBLE);
            this.eventsAdapter = new EventPagerAdapter(this.events, this.month);
            this.pager.setAdapter(this.eventsAdapter);
        } else if (++this.monthsTried >= 12) {
            this.emptyText.setVisibility(View.VISIBLE);
            this.pager.setVisibility(View.GONE);
        } else if(movingBackward && month > 1) {
            month--;
            loadMonth();
        } else if(month < 12 && month > 1) {
            month++;
            loadMonth();
        } else if(month == 12) {
            month = 1;
            loadMonth();
        } else if(movingBackward && month == 1) {
            month = 12;
            loadMonth();
        } else if(!movingBackward && month == 1) {
            month++;
            loadMonth();
        }

        this.actionBar.setDisplayShowTitleEnabled(false);
        // Every recursion level resets the counter on its way out, so the next arrow tap starts
        // counting from 0.
        this.monthsTried = 0;
    }

    /**
     * Shrinks the view to 80% width and 90% height and back again over 1.9 seconds, played once.
     */
    private void pulseView(View view) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0F, 0.8F, 1.0F);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.0F, 0.9F, 1.0F);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.setDuration(1900L);
        animatorSet.start();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_events_of_history);
        this.drawerToggleEnabled = false;

        toolbar = findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        this.setupBannerAd();
        this.setToolbarTitle(this.getIntent().getStringExtra("catName"));
        this.flyerEnabled = false;
        // day and year are stored, but loadMonth uses only month. A missing month extra gives 0.
        this.day = this.getIntent().getIntExtra("day", 0);
        this.month = this.getIntent().getIntExtra("month", 0);
        this.year = this.getIntent().getIntExtra("year", 0);
        this.pager = this.findViewById(R.id.pager);
        this.emptyText = this.findViewById(R.id.txtEmptyData);
        this.selectDate = this.findViewById(R.id.selectDate);
        this.arrowLeft = this.findViewById(R.id.arrow_left);
        this.arrowRight = this.findViewById(R.id.arrow_right);
        // The first load runs with movingBackward false, so empty months are skipped forward.
        this.loadMonth();
        this.pulseView(this.arrowRight);
        this.pulseView(this.arrowLeft);

        this.arrowLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                movingBackward = true;
                // Steps back, with 1 wrapping to 12. A month of 0 or less returns without loading.
                if (HistoricalEventsActivity.this.month > 1) {
                    HistoricalEventsActivity activity = HistoricalEventsActivity.this;
                    activity.month--;
                } else {
                    if (HistoricalEventsActivity.this.month != 1) {
                        return;
                    }
                    HistoricalEventsActivity.this.month = 12;
                }

                HistoricalEventsActivity.this.loadMonth();
            }
        });
        this.arrowRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                movingBackward = false;
                // Steps forward, with 12 wrapping to 1. A month above 12 returns without loading.
                if (HistoricalEventsActivity.this.month < 12) {
                    HistoricalEventsActivity activity = HistoricalEventsActivity.this;
                    ++activity.month;
                } else {
                    if (HistoricalEventsActivity.this.month != 12) {
                        return;
                    }
                    HistoricalEventsActivity.this.month = 1;
                }

                HistoricalEventsActivity.this.loadMonth();
            }
        });
    }

    protected void onStart() {
        try {
            // The session is started and the page is logged before super.onStart. Any failure is
            // only printed.
            AppUtils.getInstance(this).startSession(this);
            AppUtils.getInstance(this).logEvent("Historical Events Detail Page");
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStart();
    }

    protected void onStop() {
        try {
            AppUtils.getInstance(this).logAction("Historical Events Detail Page");
            AppUtils.getInstance(this).endSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
    }
}
