/*
 * Shows category or city cards in a RecyclerView and answers fast-scroll section queries by first
 * letter. The constructor adjusts the requested card height for wide screens, using screenWidth
 * from "myPref", and scales it when BundleConfig.SECONDARY_FLAG is set. It then builds the section
 * index from item names. layoutType picks the inflated layout: kindTwo gets the city layout and
 * anything else the category layout. For types 1 and 3 it also applies item colors and bundled
 * icons. loadCategoryImage resolves each image by preferring a drawable matched by file name;
 * otherwise the hosting NavigationDrawerActivity loads it from AppConfig.baseUrl.
 */
package adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.activity.NavigationDrawerActivity;
import com.seltavik.cg.macedonia.R;

import app.config.BundleConfig;
import app.content.AppConfig;
import app.content.AppUtils;
import graphics.DrawableLoader;
import model.CategoryItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

public class EntityCardAdapter extends RecyclerView.Adapter implements SectionIndexer {
    /**
     * Maps an upper-case first letter to the position of the first item whose name starts with it,
     * in insertion order.
     */
    private LinkedHashMap sectionPositions;
    /**
     * Section letters in the same order as sectionPositions. The SectionIndexer methods index into
     * this array.
     */
    private String[] sectionTitles;
    /**
     * Layout kinds compared against layoutType.
     */
    private final int kindOne = 1,kindTwo = 2,kindThree = 3,kindFour = 4;
    private LayoutInflater inflater;
    private final ArrayList items;
    private EntityCardAdapter2.OnItemClickListener clickListener;
    /**
     * Card height in pixels, fixed in the constructor and applied to every bound card.
     */
    private int cardHeight;
    /**
     * When true, each card shows a flag image that reveals the item's country on tap.
     */
    private boolean showOtherName;
    private Context context;
    private int layoutType;

    // data is passed into the constructor
    public EntityCardAdapter(Context context, ArrayList items, EntityCardAdapter2.OnItemClickListener clickListener, int heightInPx, Boolean showOtherName, int layoutType) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        SharedPreferences settings = context.getSharedPreferences("myPref", 0);
        // Defaults to 0 when the key is missing, which skips the wide-screen adjustment.
        int screenWidth = settings.getInt("screenWidth", 0);
        // On screens with width 600 or more, small heights grow and large ones shrink: 150 becomes
        // 200 and 300 becomes 195. Heights from 180 to 290 are kept.
        if (screenWidth >= 600) {
            if (heightInPx < 180){
                heightInPx += 50;
            } else if (heightInPx > 290) {
                heightInPx -= 105;
            }
        }
        // The index is built from the list as passed in; later changes to items do not rebuild it.
        buildSections(items);
        this.showOtherName = showOtherName;
        this.layoutType = layoutType;
        if (BundleConfig.SECONDARY_FLAG){
            if(this.layoutType == kindTwo) {
                // With the flag set, kindTwo cards are scaled by 1.25 and all other kinds by 1.3,
                // truncated to int. For example, 200 becomes 250 or 260.
                this.cardHeight = (int) ((double) heightInPx * 1.25);
            } else {
                this.cardHeight = (int) ((double) heightInPx * 1.3);
            }
        }else {
            this.cardHeight = heightInPx;
        }
    }

    // inflates the row layout from xml when needed

    @NonNull
    @Override
    public EntityCardAdapter.EntityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        EntityCardAdapter.EntityViewHolder entityView;
        // viewType is ignored, so every holder from this adapter uses the one layout chosen by
        // layoutType.
        switch (this.layoutType) {
         case kindTwo:
            entityView = new EntityCardAdapter.EntityViewHolder(this.inflater.inflate(R.layout.entity_card_item_home_city, parent, false));
            break;
        case kindOne:
        case kindThree:
        default:
            entityView = new EntityCardAdapter.EntityViewHolder(this.inflater.inflate(R.layout.entity_card_item_home_cat, parent, false));
        }
        return entityView;
    }


    // binds the data for each row

    public void bindEntity(final EntityViewHolder holder, final int position) {
        // The listener is set again on each bind, so it reports the position this holder currently
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EntityCardAdapter.this.clickListener.onItemClick(v, position);
            }
        });
        // Only the category kinds (1 and 3) use the item's own color as the background.
        if (this.layoutType == 1 || this.layoutType == 3) {
            holder.mainItem.setBackgroundColor(((CategoryItem)this.items.get(position)).getColor());
        }
        // The flag decides which container the holder looked up, so the height must go to the
        // matching CardView or RelativeLayout.
        if (BundleConfig.SECONDARY_FLAG){
            holder.cardView.getLayoutParams().height = this.cardHeight;
        } else {
            holder.cardLayout.getLayoutParams().height = this.cardHeight;
        }
        // Positions past the list end leave the name and images as they were.
        if (position < this.items.size()) {
            holder.name.setText(AppUtils.toTitleCase(((CategoryItem)this.items.get(position)).getName()));
            if (this.showOtherName) {
                holder.flagImage.setVisibility(View.VISIBLE);
                // A failed image load is logged and does not stop the rest of the bind.
                try {
                    loadCategoryImage(holder.flagImage, ((CategoryItem)this.items.get(position)).getFlag());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.flagImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        holder.otherName.setVisibility(View.VISIBLE);
                        holder.otherName.setText(((CategoryItem)EntityCardAdapter.this.items.get(position)).getCountry());
                        (new Handler()).postDelayed(new Runnable() {
                            public void run() {
                                holder.otherName.setVisibility(View.GONE);
                            }
                        }, 1500L);
                    }
                });
            } else {
                // Both the flag and the country label are hidden, so a recycled card does not keep
                // them from an earlier bind.
                holder.flagImage.setVisibility(View.GONE);
                holder.otherName.setVisibility(View.GONE);
            }

            try {
                loadCategoryImage(holder.entityImage, ((CategoryItem)this.items.get(position)).getImage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadCategoryImage(ImageView view, String path) {
        // The URL is baseUrl, then "category/", then the file name. It is used only when no
        // bundled icon is set.
        String imgUrl = AppConfig.baseUrl + "category/" + path;
        int resourceId = 0;
        // Bundled icons are tried only for category kinds without the flag; every other
        // combination goes straight to the remote load.
        if ((this.layoutType == 1 || this.layoutType == 3) && !BundleConfig.SECONDARY_FLAG) {
            // The name must equal one of these cases exactly, including case and spaces; anything
            // else leaves resourceId at 0.
            switch (path) {
                case "food entertainment.png":
                    resourceId = R.drawable.ic_category_food_entertainment;
                    break;
                case "cuisine.png":
                    resourceId = R.drawable.ic_category_cuisine;
                    break;
                case "wildlife wanderings.png":
                    resourceId = R.drawable.ic_category_wildlife_wanderings;
                    break;
                case "transportation hubs.png":
                    resourceId = R.drawable.ic_category_transportation_hubs;
                    break;
                case "facts.png":
                    resourceId = R.drawable.ic_category_facts;
                    break;
                case "routes.png":
                    resourceId = R.drawable.ic_category_routes;
                    break;
                case "geo & socio outlook.png":
                    resourceId = R.drawable.ic_category_outlook;
                    break;
                case "obituaries.png":
                    resourceId = R.drawable.ic_category_obituaries;
                    break;
                case "historical events.png":
                    resourceId = R.drawable.ic_category_historical_events;
                    break;
                case "what's news.png":
                    resourceId = R.drawable.ic_category_news;
                    break;
                case "educational excellence.png":
                    resourceId = R.drawable.ic_category_educational_excellence;
                    break;
                case "nature nomads.png":
                    resourceId = R.drawable.ic_category_nature_nomads;
                    break;
                case "sports.png":
                    resourceId = R.drawable.ic_category_sports;
                    break;
                case "art & history aficionados.png":
                    resourceId = R.drawable.ic_category_art_history_aficionados;
                    break;
                case "lingo sense.png":
                    resourceId = R.drawable.ic_category_lingosense;
                    break;
                case "carnivals & festivals.png":
                    resourceId = R.drawable.ic_category_carnivals_festivals;
                    break;
                case "entertainment.png":
                    resourceId = R.drawable.ic_category_entertainment;
                    break;
                case "business boulevards.png":
                    resourceId = R.drawable.ic_category_business_boulevards;
                    break;
                case "spiritual sanctuaries.png":
                    resourceId = R.drawable.ic_category_spiritual_sanctuaries;
                    break;
                case "celebrities cells.png":
                    resourceId = R.drawable.ic_category_celebrities_cells;
                    break;
                case "fauna.png":
                    resourceId = R.drawable.ic_category_fauna;
                    break;
                case "flora.png":
                    resourceId = R.drawable.ic_category_flora;
                    break;
                case "inventions & discoveries.png":
                    resourceId = R.drawable.ic_category_inventions_discoveries;
                    break;
                case "cities.png":
                    resourceId = R.drawable.ic_places_black;
                    break;
                case "book.png ":
                    resourceId = R.drawable.ic_category_books;
                    break;
                default:
                    break;
            }

            // unknown names get no image here; a missing bundled icon falls back to the remote image
            if (resourceId == 0) {
                return;
            }
            try {
                Drawable experienceDrawable = DrawableLoader.getDrawable(context, resourceId);
                view.setImageDrawable(experienceDrawable);
                // Returning here skips the remote load once a bundled icon is set.
                return;
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        ((NavigationDrawerActivity) context).loadContributionImage(context, view, path, imgUrl, false);
        view.setEnabled(true);
    }

    /**
     * Scans the items in order and keeps the first position for each upper-cased initial, then
     * copies the letters into sectionTitles. For names Bar, Art and Beach this gives B mapped to 0
     * and A to 1, with titles [B, A] in list order, not alphabetical.
     */
    void buildSections(ArrayList items) {
        sectionPositions = new LinkedHashMap();
        for (int i = 0; i < items.size(); i++) {
            // Items with a null name get no section.
            if(((CategoryItem)items.get(i)).getName() != null) {
                try {
                    // An empty name makes substring throw an IndexOutOfBoundsException, which is
                    // caught below, so that item is skipped. Locale.US keeps the upper-casing the
                    // same on every device locale.
                    String section = ((CategoryItem) items.get(i)).getName().substring(0, 1).toUpperCase(Locale.US);
                    // Only the first occurrence of a letter is stored, so each value is the
                    // earliest position for that letter.
                    if (!sectionPositions.containsKey(section)) sectionPositions.put(section, i);
                }catch(IndexOutOfBoundsException e){
                    e.printStackTrace();
                }
            }
        }

        Set<String> sectionLetters = sectionPositions.keySet();

        ArrayList<String> sectionList = new ArrayList<>(sectionLetters);

        Log.d("sectionList",sectionList.toString());

        int size = sectionList.size();

        sectionTitles = new String[size];

        sectionList.toArray(sectionTitles);

    }
    // total number of rows
    @Override
    public int getItemCount() {
        if (items == null) return 0;
        else return items.size();
    }

    public int getPositionForSection(int sectionIndex) {
        // Out-of-range section indices return position 0.
        return sectionIndex < sectionPositions.size() ? (int) sectionPositions.get(sectionTitles[sectionIndex]) : 0;
    }

    public int getSectionForPosition(int position) {

        // Positions past the end are clamped to the last item.
        if(position >= items.size()){
            position = items.size() - 1;
        }
        int section = 0;

        if (items.size() > 0) {

            // The first character is compared case-insensitively with the upper-case titles. If
            // nothing matches, the result stays section 0.
            String firstName = ((CategoryItem) items.get(position)).getName().substring(0, 1);

            for (int i = 0; i < sectionTitles.length; i++) {

                if (sectionTitles[i].equalsIgnoreCase(firstName)) {

                    section = i;
                    break;
                }
            }
        }

        return section;
    }

    @Override
    public Object[] getSections() {
        return sectionTitles;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, so it is always an EntityViewHolder.
        bindEntity((EntityViewHolder) holder, position);
    }

    // stores and recycles views as they are scrolled off screen
    public class EntityViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView otherName;
        public ImageView entityImage, flagImage;
        public LinearLayout mainItem;
        public CardView cardView;
        public RelativeLayout cardLayout;

        public EntityViewHolder(View itemView) {
            super(itemView);
            this.name = (TextView) itemView.findViewById(R.id.entity_name);
            this.otherName = (TextView) itemView.findViewById(R.id.other_name);
            this.mainItem = (LinearLayout) itemView.findViewById(R.id.llMainItem);
            // The flag decides whether the cardLayout id is read as a CardView or a
            // RelativeLayout, so only one of cardView and cardLayout is set. measure(0, 0)
            // measures it with no size limit.
            if(BundleConfig.SECONDARY_FLAG){
                cardView = (CardView) itemView.findViewById(R.id.cardLayout);
                cardView.measure(0, 0);
            }else {
                cardLayout = (RelativeLayout) itemView.findViewById(R.id.cardLayout);
                cardLayout.measure(0, 0);
            }
            entityImage = (ImageView) itemView.findViewById(R.id.entity_image);
            flagImage = (ImageView) itemView.findViewById(R.id.countryFlag);
        }
    }
}
