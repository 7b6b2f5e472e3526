/*
 * Pages through full-screen images in a ViewPager, one inflated layout per entry in items. When
 * source equals "fromTravelogue" (case-insensitive), each entry is read as a local file path and
 * decoded at reduced resolution here. For any other source, only the file name after the last
 * slash is passed to the hosting NavigationDrawerActivity's loadContributionImage, together with a
 * path under AppConfig.basePath plus "category/". The pager and TouchImageView share the viewPager
 * through a static field that is reassigned on each page creation.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.activity.NavigationDrawerActivity;
import com.seltavik.cg.helper.CustomViewPager;
import com.seltavik.cg.helper.TouchImageView;
import com.seltavik.cg.macedonia.R;

import app.content.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

/*Pager adapter showing full-screen images, either from local files or loaded by name*/

public class ImagePagerAdapter extends PagerAdapter {
    URL url = null;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Pager handed to TouchImageView through its static field each time a page is built.
     */
    CustomViewPager viewPager;
    /**
     * Compared case-insensitively with "fromTravelogue" to choose between local decoding and
     * loading by name.
     */
    String source;
    /**
     * Holds strings: full local paths for the travelogue source, or paths whose last segment is
     * used as a file name otherwise.
     */
    ArrayList items;

    public ImagePagerAdapter(Context activity, ArrayList items,String source ,CustomViewPager viewPager ) {
        // The cast means the Context passed in must be an Activity, and for non-travelogue sources
        // a NavigationDrawerActivity.
        this.activity = (Activity) activity;
        this.viewPager=viewPager;
        this.items=items;
        this.source = source;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container,int position) {
        // Static assignment, so every TouchImageView sees the pager of the adapter that built a
        // page most recently.
        TouchImageView.viewPager = viewPager;
        inflater = (LayoutInflater)activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToParent false because the view is added to the container explicitly
        // just before returning.
        View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image, container,false);
        TouchImageView imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);
        if(source.equalsIgnoreCase("fromTravelogue")){

            try {
                imgDisplay.setImageBitmap(decodeScaledBitmap(new File((String) items.get(position))));
            }
            catch (OutOfMemoryError e){
                e.printStackTrace();
            }

        }
        else { // If Source is other than Travelogue
                ((NavigationDrawerActivity)activity).loadContributionImage(activity, imgDisplay,fileName((String)items.get(position)), AppConfig.basePath + "category/" +  fileName((String)items.get(position)),false);
        }
        ((ViewPager) container).addView(viewLayout);
        // The returned layout is the key object that destroyItem removes and isViewFromObject
        // compares against.
        return viewLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }

    /**
     * Reads only the bounds first, then decodes with a power-of-two sample size; returns null if
     * the file is missing.
     */
    private Bitmap decodeScaledBitmap(File bmpFile){
        try {
            //decode image size
            Bitmap bitmap;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decodeFromFile(bmpFile, options);

            //find appropriate scale
            int screenspan = 550;
            int scale = 1;
            // Doubles the scale while both halved dimensions stay at or above screenspan, e.g.
            // 2400x1800: scale 1 gives 1200 and 900, so 2; scale 2 gives 600 and 450, so the loop
            // stops at 2.
            while(options.outWidth/scale/2>=screenspan && options.outHeight/scale/2>=screenspan)
                scale*=2;

            //decode with options
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            bitmap = decodeFromFile(bmpFile, options);
            return bitmap;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Opens a fresh stream per call, so the bounds pass and the full decode each read the file
     * from the start.
     */
    private Bitmap decodeFromFile(File bmpFile, BitmapFactory.Options options) throws FileNotFoundException {
        FileInputStream in = new FileInputStream(bmpFile);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private String fileName(String pas){
        // "a/b/c.jpg" gives "c.jpg"; with no slash, lastIndexOf returns -1, so the whole string is
        // kept.
        return  pas.substring(pas.lastIndexOf("/") + 1);
    }

}
