/*
 * Binds category cards to a RecyclerView and also acts as a SectionIndexer, so a fast-scroll index
 * can jump by the first letter of each category name. The constructor builds the
 * letter-to-first-position map once from the list it receives and reads the place and recipe
 * premium flags from "myPref". bindItem then fills in each card's image, title, lock icon and
 * "New" badge. The context must be a NavigationDrawerActivity, because image loading goes through
 * it.
 */
package adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.content.AppConfig;
import app.content.AppUtils;
import com.seltavik.cg.activity.NavigationDrawerActivity;
import com.seltavik.cg.macedonia.R;
import model.CategoryItem2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

/**
 * Card adapter for categories, with an alphabetical section index.
 */
public class EntityCardAdapter2 extends RecyclerView.Adapter implements SectionIndexer {
    private final ArrayList items;
    private int itemHeight;
    private int layoutWidth;
    private Context context;
    private String viewSource;
    /**
     * Keys are upper-case first letters in the order they first appear; each value is the position
     * of the first item that starts with that letter.
     */
    private LinkedHashMap sectionIndexMap;
    private LayoutInflater inflater;
    /**
     * Holds the same letters as the map keys, in the same order; a section number is an index into
     * this array.
     */
    private String[] sectionTitles;
    private OnItemClickListener listener;
    private SharedPreferences preferences;
    private boolean premiumPlaces, premiumRecipes, initialized, hideLockIcons;
    private boolean showNewBadge;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class EntityViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView countText;
        public CardView cardLayout;
        public ImageView lockIcon;
        public ImageView imageView;

        public ImageView imageLayer;

        public EntityViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.entity_name);
            countText = (TextView) v.findViewById(R.id.entity_count);

            cardLayout = (CardView) v.findViewById(R.id.cardLayout);

            cardLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            lockIcon = (ImageView)v.findViewById(R.id.lockItem);
            imageView = (ImageView) v.findViewById(R.id.entity_image);
            imageLayer = (ImageView) v.findViewById(R.id.entity_image_layer);

        }
    }

    public EntityCardAdapter2(ArrayList items, Context context,
                              EntityCardAdapter2.OnItemClickListener listener,
                              int itemHeight, int layoutWidth, String viewSource, boolean isShowNewBadge, boolean isHideLocks) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;


        this.itemHeight = itemHeight;
        this.layoutWidth = layoutWidth;
        this.viewSource=viewSource;
        buildSections(items);
        preferences = context.getSharedPreferences("myPref", 0);
        // Because this is set to true before any bind, the first condition of the lock check in
        // bindItem always holds and the lock icon is hidden.
        initialized =  true;
        premiumPlaces = preferences.getBoolean("is_premium_place", false);
        premiumRecipes = preferences.getBoolean("is_premium_recipe", false);
        this.showNewBadge = isShowNewBadge;
        this.hideLockIcons = isHideLocks;

    }

	/**
	 * The click listener keeps the position passed at bind time and reports it to the supplied
	 * listener.
	 */
	public void bindItem(final EntityViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view, position);
            }
        });

        // Positions at or past the end of the list leave the card content as it was, but the card
        // height below is still set.
        if (position < items.size()) {

            String imageName = ((CategoryItem2) items
                    .get(position)).getImageName();

            String url = AppConfig.baseUrl + "category/" + imageName;

            ((NavigationDrawerActivity) context).loadContributionImage(context, holder.imageView, imageName, url,
                    false);

            System.out.println(url);
            System.out.println(imageName);

            viewSource.equalsIgnoreCase("route_view");

            holder.nameText.setText(AppUtils.toTitleCase(((CategoryItem2) items
                    .get(position)).getName()));

            if ((initialized || ((CategoryItem2) items
                    .get(position)).isFree() || hideLockIcons)
                    ) {
                holder.lockIcon.setVisibility(ImageView.GONE);

            } else {

                // On this path, map_view shows the lock unless the place premium flag is set,
                // food_view shows it unless the recipe premium flag is set, and any other source
                // always shows it.
                if ("map_view".equalsIgnoreCase(viewSource)) {
                    if (!premiumPlaces) {
                        holder.lockIcon.setVisibility(ImageView.VISIBLE);
                    } else {
                        holder.lockIcon.setVisibility(ImageView.GONE);
                    }
                }else {
                    if("food_view".equalsIgnoreCase(viewSource)){
                        if (premiumRecipes) {
                            holder.lockIcon.setVisibility(ImageView.GONE);
                        } else {
                            holder.lockIcon.setVisibility(ImageView.VISIBLE);
                        }
                    }else {

                        holder.lockIcon.setVisibility(ImageView.VISIBLE);
                    }
                }
            }

           // The "New" badge reuses the count text. It shows only when badges are enabled and the
           // item is flagged new; otherwise it is hidden, so a recycled card cannot keep an old
           // badge.
           if(showNewBadge){

               if(((CategoryItem2) items.get(position)).isNew()) {
                   holder.countText.setText("New");
                   holder.countText.setVisibility(View.VISIBLE);
               }else {

                   holder.countText.setVisibility(View.GONE);
               }

           }else {

               holder.countText.setVisibility(View.GONE);
           }



        }

        // The card is a quarter taller than the given item height, for example 200 px becomes 250
        // px; the int cast drops any fraction.
        holder.cardLayout.getLayoutParams().height = (int)(itemHeight * 1.25);
    }

    @Override
    public EntityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EntityViewHolder(inflater.inflate(R.layout.entity_card_item_new, parent, false));
    }

    /**
     * Clears the item's selected flag and rebinds only that card.
     */
    public void deselectItem(int position) {
        ((CategoryItem2) items.get(position)).setSelected(false);
        notifyItemChanged(position);
    }

    /**
     * Every name needs at least one character, because its first character is taken. Example:
     * Apple, Avocado, Bread, apricot gives A at 0 and B at 2; "apricot" upper-cases to A, which is
     * already a key, so it adds nothing.
     */
    void buildSections(ArrayList items) {

        // Map to store section header as key and first position in items as
        // value
        sectionIndexMap = new LinkedHashMap();

        for (int z = 0; z < items.size(); z++) {

            String section = ((CategoryItem2) items.get(z)).getName().substring(0, 1).toUpperCase(Locale.US);

            if (!sectionIndexMap.containsKey(section)) {
                sectionIndexMap
                        .put(section, z);
            }
        }

        Set sectionLetters = sectionIndexMap.keySet();

        ArrayList sectionList = new ArrayList(sectionLetters);
        Log.d("sectionList", sectionList.toString());
        sectionTitles = new String[sectionList.size()];
        sectionList.toArray(sectionTitles);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((EntityViewHolder) viewHolder, position);

    }

    @Override
    public int getItemCount() {
        // A null list reports zero items instead of throwing.
        if (items != null) {

            return items.size();

        } else {
            return 0;
        }
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns the first position of a section; with titles [A, B] from the example above,
        // section 1 gives 2. A section number at or past the end falls back to 0.
        return section < sectionIndexMap.size() ? (Integer) sectionIndexMap.get(sectionTitles[section]) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // A position past the end is clamped to the last item. That item's first character is then
        // matched against the titles ignoring case, and an empty list or no match gives section 0.
        if (position >= items.size())
            position = items.size() - 1;
        if (items.size() > 0) {
            String reqString = ((CategoryItem2) items
                    .get(position)).getName().substring(0, 1);
            for (int i = 0; i < sectionTitles.length; i++) {
                if (sectionTitles[i].equalsIgnoreCase(reqString))
                    return i;
            }

        }

        return 0;
    }

    @Override
    public Object[] getSections() {
        // Returns the internal array itself, in the order built by buildSections.
        return sectionTitles;
    }
}
