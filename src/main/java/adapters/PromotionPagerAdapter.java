/*
 * Turns a list of product line names into ViewPager pages, each a RecyclerView grid built on
 * demand. instantiateItem asks a new GuideDatabase for that line's apps and binds them through an
 * anonymous adapter whose cells are forced to itemWidth pixels; a tap goes to
 * FeaturedPagerAdapter.openStore. The grid is also the page key, and destroyItem only detaches it,
 * so each revisit rebuilds the grid and runs the query again.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import app.content.GuideDatabase;

import com.seltavik.cg.macedonia.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import model.CrossPromoApp;

/**
 * More apps of the promotion panel: one page per product line, titled by it, showing that line's
 * apps in a grid of the given columns; tapping an app opens its store page.
 */
public class PromotionPagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList productLines;
    /**
     * Span count given to GridLayoutManager; the grid needs it to be at least 1.
     */
    private int columns;
    /**
     * Width in pixels written into each cell's layout params, replacing the width from the layout.
     */
    private int itemWidth;

    public PromotionPagerAdapter(Context context, ArrayList productLines, int columns, int itemWidth) {
        this.context = context;
        this.productLines = productLines;
        this.columns = columns;
        this.itemWidth = itemWidth;
    }

    @Override
    public int getCount() {
        return productLines.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (CharSequence) productLines.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The app list is fetched once per page build and captured as a final local by the inner
        // adapter. Later database changes show only after the pager recreates this page.
        final ArrayList apps = new GuideDatabase(true).getCrossPromoApps(0, (String) productLines.get(position));
        RecyclerView grid = new RecyclerView(context);
        grid.setLayoutManager(new GridLayoutManager(context, columns));
        // A new adapter is created for each page and holds only the captured list, so no two pages
        // share cells or data.
        grid.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = LayoutInflater.from(context).inflate(R.layout.promotion_app_item, parent, false);
                // With columns at 3 and itemWidth at 300, each row of the grid holds three cells
                // that are each 300 px wide.
                item.getLayoutParams().width = itemWidth;
                // The class body is empty because RecyclerView.ViewHolder is abstract and needs a
                // subclass to be instantiated.
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
                final CrossPromoApp app = (CrossPromoApp) apps.get(index);
                ((TextView) holder.itemView.findViewById(R.id.promo_app_name)).setText(app.getAppName());
                ImageView image = (ImageView) holder.itemView.findViewById(R.id.promo_app_image);
                // The image rule matches the featured cards: a null or empty address leaves the
                // image view as it is; otherwise Picasso loads the image, with the logo as both
                // placeholder and error image.
                if (app.getImageUrl() != null && app.getImageUrl().length() > 0) {
                    Picasso.get().load(app.getImageUrl()).placeholder(R.drawable.logo).error(R.drawable.logo).into(image);
                }
                // The listener is set again on every bind, so a reused cell opens the app it now
                // shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FeaturedPagerAdapter.openStore(context, app);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return apps.size();
            }
        });
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
