/*
 * Shows a one-page overlay pager holding a FlyerFragment, on a window with its background drawable
 * removed, and records in the myPref preferences that it has been seen. onCreate loads the
 * categories with new items into the static flyerPages list and works out whether the display is
 * rotated to landscape. It then builds the pager, whose fragment receives that landscape flag.
 * Exits through the cancel button or Back go through finish(), which writes firstTimeText as
 * false.
 */
package com.seltavik.cg.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.macedonia.R;

import app.content.GuideDatabase;

import contribute.FlyerFragment;

import java.util.ArrayList;

public class HomeScreenFlyerActivity extends FragmentActivity {
    /**
     * Filled in onCreate and held statically; nothing in this class reads it.
     */
    public static ArrayList flyerPages;
    private ViewPager pager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * getCount returns this value, and nothing here changes it, so the pager shows one page.
     */
    private int pageCount = 1;
    private int currentPage;
    private ImageView cancelButton;
    private boolean flyerDismissed = false;
    private boolean isLandscape;

    private void setupPager() {
        this.pager = this.findViewById(R.id.pager);
        HomeScreenFlyerActivity.FlyerPagerAdapter adapter = new HomeScreenFlyerActivity.FlyerPagerAdapter(this.getSupportFragmentManager());
        this.pager.setAdapter(adapter);
        this.currentPage = this.pager.getCurrentItem();
    }

    public void finish() {
        // Writes firstTimeText = false before closing. prefs must already be loaded, and onCreate
        // loads them before any tap can reach this method.
        this.prefsEditor = this.prefs.edit();
        this.prefsEditor.putBoolean("firstTimeText", false);
        this.prefsEditor.apply();
        super.finish();
    }

    public void onBackPressed() {
        super.onBackPressed();
        // finish is called again after the default back handling, so the flag write also runs on
        // Back.
        this.finish();
    }

    protected void onCreate(Bundle bundle) {
        this.getWindow().requestFeature(1);
        this.getWindow().setBackgroundDrawable(null);
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_home_screen_flyer);

        this.prefs = this.getSharedPreferences("myPref", 0);
        this.cancelButton = this.findViewById(R.id.cancelFlyer);

        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                HomeScreenFlyerActivity.this.finish();
            }
        });

        // Rotation 1 and 3 are the landscape orientations
        int rotation = ((WindowManager)this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if (rotation == 1 || rotation == 3) {
            this.isLandscape = true;
        }

        // The list and the landscape flag are both set before setupPager, so the fragment built
        // there gets the current values.
        flyerPages = GuideDatabase.getInstance().getCategoriesWithNewItems();
        this.setupPager();
    }

    private class FlyerPagerAdapter extends FragmentStatePagerAdapter {
        @Override
        public int getCount() {
            return HomeScreenFlyerActivity.this.pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment and passes only bundle_is_landscape.
            Bundle arguments = new Bundle();
            Fragment fragment = new FlyerFragment();
            arguments.putBoolean("bundle_is_landscape", HomeScreenFlyerActivity.this.isLandscape);
            fragment.setArguments(arguments);
            return fragment;
        }

        public FlyerPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }
    }
}
