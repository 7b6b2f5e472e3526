/*
 * Binds subcategory cards to a RecyclerView, showing an image, the name in title case, and either
 * a "New" badge or a "+N" count of new entries. consumePoints lowers an item's count and arms a
 * one-shot animation. The next bind of a row whose count is 10 or more then counts down from the
 * old value to the new one while the text pulses horizontally. The card layout is chosen from
 * BundleConfig.SECONDARY_FLAG and the category mode flag, and images are loaded through the
 * context, which must be a NavigationDrawerActivity.
 */
package adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.config.BundleConfig;
import app.content.AppConfig;
import app.content.AppUtils;
import com.seltavik.cg.activity.NavigationDrawerActivity;
import com.seltavik.cg.macedonia.R;
import model.CategoryItem2;

import java.util.ArrayList;

/**
 * Adapter for the subcategory lists.
 */
public class SubcategoryAdapter extends RecyclerView.Adapter {
    private final ArrayList items;
    private Context context;
    private LayoutInflater inflater;
    private EntityCardAdapter2.OnItemClickListener listener;
    private int cardHeight;
    /**
     * Set by consumePoints and cleared by the first bind that reaches the animation branch. It is
     * shared by all rows and is not tied to one position.
     */
    private boolean pendingAnimation;
    private boolean categoryMode;
    private boolean showCounts;
    /**
     * The amount taken by the last consumePoints call; it is added back to the current count to
     * get the animation's start value.
     */
    private int pendingIncrement = 0;


    public class SubcategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView countText;
        public CardView cardLayout;

        public ImageView imageView;

        public SubcategoryViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.entity_name);
            countText = (TextView) v.findViewById(R.id.entity_count);
            cardLayout = (CardView) v.findViewById(R.id.cardLayout);
            cardLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            imageView = (ImageView) v.findViewById(R.id.entity_image);
        }
    }

    public SubcategoryAdapter(ArrayList items, Context context,
                              EntityCardAdapter2.OnItemClickListener listener, int cardHeight, boolean isCategoryMode, boolean wantToShowCount) {
        this.items = items;
        this.context = context;
        this.categoryMode = isCategoryMode;
        this.showCounts = wantToShowCount;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.cardHeight = cardHeight;

    }

    /**
     * Runs two 1.5-second animations. A value animator writes "+" followed by each count in
     * between, and a horizontal scale pulse repeats until the value animator ends and stops it.
     * The text shows "..." at the start. Example: going from 25 to 20, the text steps from +25
     * down to +20.
     */
    private void animateCount(final int previousCount, final int latestCount, final TextView countText){
        ValueAnimator valueAnimator = ValueAnimator.ofInt(previousCount,latestCount);
        valueAnimator.setDuration(1500);

        final ObjectAnimator s = ObjectAnimator.ofFloat(countText, View.SCALE_X,  1.0f, 0.3f, 1.0f);

        s.setDuration(1500);

        s.setRepeatCount(Animation.INFINITE);

        s.start();

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                countText.setText("+"+animation.getAnimatedValue().toString());
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                countText.setText("...");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                    // Ending the pulse here stops the endless repeat and leaves the scale at its
                    // last keyframe, 1.0.
                    s.end();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        valueAnimator.start();
    }

    /**
     * The image URL is the base address plus "category/" plus the item's image name.
     */
    private void loadImage(ImageView imageView, int i) {

        String imageName = ((CategoryItem2) items
                .get(i)).getImageName();
        String url = AppConfig.baseUrl + "category/" + ((CategoryItem2) items
                .get(i)).getImageName();
        ((NavigationDrawerActivity)context).loadContributionImage(context, imageView, imageName, url,
                false);
    }



	public void bindItem(final SubcategoryViewHolder holder, final int position) {
        // The click listener keeps the position passed at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view, position);
            }
        });
        if (position < items.size()) {
            // If loading throws, the same load is tried once more; a second failure propagates out
            // of bindItem.
            try {
                loadImage(holder.imageView, position);
            } catch (Exception e) {
                e.printStackTrace();
                loadImage(holder.imageView,position);
            }
            try {
                holder.nameText.setText(AppUtils.toTitleCase(((CategoryItem2) items.get(position)).getName()));
            } catch (Exception e){
                e.printStackTrace();
            }
            if (showCounts) {
                if (((CategoryItem2) items.get(position)).isNew()){
                    holder.countText.setVisibility(View.VISIBLE);
                    holder.countText.setText("New");
                }else {
                    // Counts below 10 are hidden. Counts of 10 or more show as "+N", or animate
                    // when a consumption is pending.
                    if (((CategoryItem2) items.get(position)).getNewCount() >= 10) {
                        if (pendingAnimation) {
                            pendingAnimation = false;
                            // The start value adds the consumed amount back. For example,
                            // consuming 5 from 25 stores 20, and the animation runs from 25 to 20.
                            animateCount(((CategoryItem2) items.get(position)).getNewCount() + pendingIncrement,
                                    ((CategoryItem2) items.get(position)).getNewCount(),
                                    holder.countText);
                        } else
                            holder.countText.setText("+"+((CategoryItem2) items.get(position)).getNewCount());
                        holder.countText.setVisibility(View.VISIBLE);
                    } else {
                        holder.countText.setVisibility(View.GONE);
                    }
                }
            } else
                holder.countText.setVisibility(View.GONE);
        }

        // The card is 1.2 times the given height, for example 200 px becomes 240 px; the int cast
        // drops any fraction.
        holder.cardLayout.getLayoutParams().height = (int)(cardHeight * 1.2);
    }

    @Override
    public SubcategoryAdapter.SubcategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With the flag set, category mode and country mode each get their own layout; without it,
        // one shared layout is used.
        if (BundleConfig.SECONDARY_FLAG)
            if (categoryMode)
                return new SubcategoryAdapter.SubcategoryViewHolder(inflater.inflate(R.layout.entity_card_item_subcat_category, parent, false));
            else
                return new SubcategoryAdapter.SubcategoryViewHolder(inflater.inflate(R.layout.entity_card_item_subcat_country, parent, false));
        else
            return new SubcategoryAdapter.SubcategoryViewHolder(inflater.inflate(R.layout.entity_card_item_subcat, parent, false));
    }

    /**
     * Subtracts consumeBy from the item's new count with no lower bound, clears its selection and
     * rebinds only that row. The stored count is already lowered when bindItem runs, which is why
     * bindItem adds pendingIncrement back for the animation's start value.
     */
    public void consumePoints(int position, int consumeBy){
        pendingIncrement = consumeBy;
        ((CategoryItem2) items.get(position)).setNewCount(((CategoryItem2) items.get(position)).getNewCount()-consumeBy);
        ((CategoryItem2) items.get(position)).setSelected(false);
        pendingAnimation = true;
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        else
            return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((SubcategoryViewHolder) viewHolder, position);
    }
}
