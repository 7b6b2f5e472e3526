/*
 * Builds one card view per CrossPromoApp for a ViewPager and keeps the attached cards in pages,
 * keyed by position. setCurrentPosition uses that map to rescale the cards: the card at the
 * current index goes to full size and the others to 0.85. instantiateItem registers each new card
 * and then reapplies the current scale, and destroyItem drops it, so pages holds only cards that
 * are still attached. openStore is static, and PromotionPagerAdapter also calls it for taps in its
 * grids.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.seltavik.cg.macedonia.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import model.CrossPromoApp;

/**
 * Featured apps of the more-apps screen, a card per app; the current card is full size and its
 * neighbours are shown smaller. Tapping a card opens the app's store page.
 */
public class FeaturedPagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList apps;
    /**
     * Maps position to the attached card view; filled in instantiateItem and emptied in
     * destroyItem.
     */
    private SparseArray pages = new SparseArray();
    /**
     * Index of the card shown at full size; starts at 0.
     */
    private int currentPosition;

    public FeaturedPagerAdapter(Context context, ArrayList apps) {
        this.context = context;
        this.apps = apps;
    }

    /** Opens the store page of the app; a bare package id becomes its store address. */
    public static void openStore(Context context, CrossPromoApp app) {
        // A store value that begins with "http" is used as given; any other value is taken as a
        // package id and appended to the store's details address, so a value of "com.example.app"
        // opens that id's store page.
        String url = app.getStoreUrl().startsWith("http") ? app.getStoreUrl()
                : "https://play.google.com/store/apps/details?id=" + app.getStoreUrl();
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
        for (int i = 0; i < pages.size(); i++) {
            // Example: with cards 2, 3 and 4 attached and position 3, card 3 gets scale 1 and
            // cards 2 and 4 get 0.85.
            float scale = pages.keyAt(i) == position ? 1f : 0.85f;
            ((View) pages.valueAt(i)).setScaleX(scale);
            ((View) pages.valueAt(i)).setScaleY(scale);
        }
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final CrossPromoApp app = (CrossPromoApp) apps.get(position);
        View page = LayoutInflater.from(context).inflate(R.layout.featured_app_item, container, false);
        ((TextView) page.findViewById(R.id.featured_app_name)).setText(app.getAppName());
        ((TextView) page.findViewById(R.id.featured_app_description)).setText(app.getDescription());
        ImageView image = (ImageView) page.findViewById(R.id.featured_app_image);
        // With a null or empty image address, the image view keeps whatever its layout sets.
        // Otherwise Picasso loads the image and shows the logo both while loading and on failure.
        if (app.getImageUrl() != null && app.getImageUrl().length() > 0) {
            Picasso.get().load(app.getImageUrl()).placeholder(R.drawable.logo).error(R.drawable.logo).into(image);
        }
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore(context, app);
            }
        });
        container.addView(page);
        pages.put(position, page);
        // Reapplies the scales so that a card created after the last page change still matches the
        // current page; a neighbour built off screen comes in at 0.85.
        setCurrentPosition(currentPosition);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Keeps pages limited to attached cards, so setCurrentPosition never scales a removed
        // view.
        pages.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the card view itself, so the pager matches
        // page and key by identity.
        return view == object;
    }
}
