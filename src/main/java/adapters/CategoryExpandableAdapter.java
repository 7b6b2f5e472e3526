/*
 * Builds the rows of a two-level expandable list. Each group is a NavItem taken from a list, and
 * its children are the NavItem list that a map stores under that same group object. Group rows
 * choose an icon, an arrow and a divider from the group's key. Child rows show the child's title
 * and an icon chosen by the file name that GuideDatabase returns for the child's key. Icons come
 * from bundled drawables; when one cannot be found, or for the moreApps keys, drawing is handed to
 * the hosting NavigationDrawerActivity, so the Context given must be that activity.
 */
package adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.seltavik.cg.activity.NavigationDrawerActivity;
import com.seltavik.cg.macedonia.R;

import java.util.HashMap;
import java.util.List;

import app.content.AppConfig;
import app.content.GuideDatabase;
import graphics.DrawableLoader;
import model.NavItem;

/**
 * The adapter keeps the caller's list and map references rather than copies, so later edits to
 * them change what it reports. Ids are plain positions, which matches hasStableIds returning
 * false.
 */
public class CategoryExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate rows and resolve colors and drawables. It is also cast to
     * NavigationDrawerActivity, so it must be that activity whenever a fallback or a moreApps key
     * is reached.
     */
    private Context context;
    /**
     * Group NavItems in display order. A group position indexes this list, and the element itself
     * is the key into childrenMap.
     */
    private List groups;
    /**
     * Maps each group object to its List of child NavItems. A group with no entry counts as having
     * no children in getChildrenCount.
     */
    private HashMap childrenMap;

    /**
     * Stores the three references as given, without copying or checking them. A null list or map
     * only fails when the list first asks for a count or a row.
     */
    public CategoryExpandableAdapter(Context context, List groups, HashMap childrenMap) {
        this.context = context;
        this.groups = groups;
        this.childrenMap = childrenMap;
    }

    /**
     * Sets a child row's icon by matching the whole file name, .png ending included, against a
     * fixed set of names, each paired with a bundled drawable. On a match the drawable is loaded
     * through DrawableLoader. If that throws Resources.NotFoundException, the trace is printed and
     * the activity's loadContributionImage is asked for the same name and its local path. A name
     * that matches no case sets nothing, so a reused row keeps its earlier icon. A null name makes
     * the string switch throw NullPointerException, which getChildView catches.
     */
    private void setCategoryImage(final ImageView imageView, String fileName) {
        // Built on every call but read only in the catch branches. For example, fileName flora.png
        // gives AppConfig.basePath followed by category/flora.png.
        String localPath = AppConfig.basePath + "category/" + fileName;
        // Enables the view before any drawable is set. Each fallback branch enables it again after
        // handing the request to the activity.
        imageView.setEnabled(true);
        // String switch uses equals, so matching is exact and case-sensitive: Flora.png or a name
        // with a trailing space falls through every case.
        switch (fileName) {
            case "wildlife wanderings.png":

                try {
                    // Only Resources.NotFoundException leads to the fallback; any other exception
                    // from DrawableLoader leaves this method and is caught in getChildView.
                    imageView.setImageDrawable(DrawableLoader.getDrawable(context, R.drawable.ic_category_wildlife_wanderings));
                } catch (Resources.NotFoundException e1) {
                    // After logging, the same file name and the category path built above are
                    // passed to the activity so it can supply the icon in place of the missing
                    // drawable.
                    e1.printStackTrace();
                    ((NavigationDrawerActivity) context).loadContributionImage(context, imageView, fileName, localPath, false);
                    imageView.setEnabled(true);
                }
                // Each case ends in break, so exactly one drawable or one fallback request is made
                // per matched name.
                break;
            case "nature nomads.png":

                try {
                    imageView.setImageDrawable(DrawableLoader.getDrawable(context, R.drawable.ic_category_nature_nomads));
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                    ((NavigationDrawerActivity) context).loadContributionImage(context, imageView, fileName, localPath, false);
                    imageView.setEnabled(true);
                }
                break;
            case "historical events.png":

                try {
                    imageView.setImageDrawable(DrawableLoader.getDrawable(context, R.drawable.ic_category_historical_events));
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                    ((NavigationDrawerActivity) context).loadContributionImage(context, imageView, fileName, localPath, false);
                    imageView.setEnabled(true);
                }
                break;
            case "spiritual sanctuaries.png":

                try {
                    imageView.setImageDrawable(DrawableLoader.getDrawable(context, R.drawable.ic_category_spiritual_sanctuaries));
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                    ((NavigationDrawerActivity) context).loadContributionImage(context, imageView, fileName, localPath, false);
                    imageView.setEnabled(true);
                }
                break;
            case "celebrities cells.png":

                try {
                    imageView.setImageDrawable(DrawableLoader.getDrawable(context, R.drawable.ic_category_celebrities_cells));
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                    ((NavigationDrawerActivity) context).loadContributionImage(context, imageView, fileName, localPath, false);
                    imageView.setEnabled(true);
                }
                break;
            case "educational excellence.png":

                try {
                    imageView.setImageDrawable(DrawableLoader.getDrawable(context, R.drawable.ic_category_educational_excellence));
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                    ((NavigationDrawerActivity) context).loadContributionImage(context, imageView, fileName, localPath, false);
                    imageView.setEnabled(true);
                }
                break;
            case "flora.png":

                try {
                    imageView.setImageDrawable(DrawableLoader.getDrawable(context, R.drawable.ic_category_flora));
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                    ((NavigationDrawerActivity) context).loadContributionImage(context, imageView, fileName, localPath, false);
                    imageView.setEnabled(true);
                }
                break;
            case "facts.png":

                try {
                    imageView.setImageDrawable(DrawableLoader.getDrawable(context, R.drawable.ic_category_facts));
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                    ((NavigationDrawerActivity) context).loadContributionImage(context, imageView, fileName, localPath, false);
                    imageView.setEnabled(true);
                }
                break;
            case "food entertainment.png":

                try {
                    imageView.setImageDrawable(DrawableLoader.getDrawable(context, R.drawable.ic_category_food_entertainment));
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                    ((NavigationDrawerActivity) context).loadContributionImage(context, imageView, fileName, localPath, false);
                    imageView.setEnabled(true);
                }
                break;
            // Names with an ampersand or an apostrophe, as here and in inventions & discoveries,
            // geo & socio outlook, what's news and carnivals & festivals, must arrive with that
            // punctuation and spacing exactly.
            case "art & history aficionados.png":

                try {
                    imageView.setImageDrawable(DrawableLoader.getDrawable(context, R.drawable.ic_category_art_history_aficionados));
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                    ((NavigationDrawerActivity) context).loadContributionImage(context, imageView, fileName, localPath, false);
                    imageView.setEnabled(true);
                }
                break;
            case "business boulevards.png":

                try {
                    imageView.setImageDrawable(DrawableLoader.getDrawable(context, R.drawable.ic_category_business_boulevards));
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                    ((NavigationDrawerActivity) context).loadContributionImage(context, imageView, fileName, localPath, false);
                    imageView.setEnabled(true);
                }
                break;
            case "sports.png":

                try {
                    imageView.setImageDrawable(DrawableLoader.getDrawable(context, R.drawable.ic_category_sports));
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                    ((NavigationDrawerActivity) context).loadContributionImage(context, imageView, fileName, localPath, false);
                    imageView.setEnabled(true);
                }
                break;
            case "inventions & discoveries.png":

                try {
                    imageView.setImageDrawable(DrawableLoader.getDrawable(context, R.drawable.ic_category_inventions_discoveries));
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                    ((NavigationDrawerActivity) context).loadContributionImage(context, imageView, fileName, localPath, false);
                    imageView.setEnabled(true);
                }
                break;
            // The remaining cases follow the same pattern: try the bundled drawable, fall back to
            // the activity on NotFoundException, then break.
            case "transportation hubs.png":
                try {
                    imageView.setImageDrawable(DrawableLoader.getDrawable(context, R.drawable.ic_category_transportation_hubs));
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                    ((NavigationDrawerActivity) context).loadContributionImage(context, imageView, fileName, localPath, false);
                    imageView.setEnabled(true);
                }
                break;
            case "routes.png":
                try {
                    imageView.setImageDrawable(DrawableLoader.getDrawable(context, R.drawable.ic_category_routes));
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                    ((NavigationDrawerActivity) context).loadContributionImage(context, imageView, fileName, localPath, false);
                    imageView.setEnabled(true);
                }
                break;
            // cities.png reuses the general places drawable rather than an ic_category one; the
            // Places group header uses the same drawable.
            case "cities.png":
                try {
                    imageView.setImageDrawable(DrawableLoader.getDrawable(context, R.drawable.ic_places_black));
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                    ((NavigationDrawerActivity) context).loadContributionImage(context, imageView, fileName, localPath, false);
                    imageView.setEnabled(true);
                }
                break;
            case "fauna.png":
                try {
                    imageView.setImageDrawable(DrawableLoader.getDrawable(context, R.drawable.ic_category_fauna));
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                    ((NavigationDrawerActivity) context).loadContributionImage(context, imageView, fileName, localPath, false);
                    imageView.setEnabled(true);
                }
                break;
            // The label has a space (lingo sense.png) while the drawable name does not. Only this
            // case label ties the two together, so renaming either side needs this line changed.
            case "lingo sense.png":
                try {
                    imageView.setImageDrawable(DrawableLoader.getDrawable(context, R.drawable.ic_category_lingosense));
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                    ((NavigationDrawerActivity) context).loadContributionImage(context, imageView, fileName, localPath, false);
                    imageView.setEnabled(true);
                }
                break;
            case "geo & socio outlook.png":
                try {
                    imageView.setImageDrawable(DrawableLoader.getDrawable(context, R.drawable.ic_category_outlook));
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                    ((NavigationDrawerActivity) context).loadContributionImage(context, imageView, fileName, localPath, false);
                    imageView.setEnabled(true);
                }
                break;
            // The apostrophe is part of the label, so a stored name using a different apostrophe
            // character matches nothing.
            case "what's news.png":
                try {
                    imageView.setImageDrawable(DrawableLoader.getDrawable(context, R.drawable.ic_category_news));
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                    ((NavigationDrawerActivity) context).loadContributionImage(context, imageView, fileName, localPath, false);
                    imageView.setEnabled(true);
                }
                break;
            case "cuisine.png":
                try {
                    imageView.setImageDrawable(DrawableLoader.getDrawable(context, R.drawable.ic_category_cuisine));
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                    ((NavigationDrawerActivity) context).loadContributionImage(context, imageView, fileName, localPath, false);
                    imageView.setEnabled(true);
                }
                break;
            case "carnivals & festivals.png":
                try {
                    imageView.setImageDrawable(DrawableLoader.getDrawable(context, R.drawable.ic_category_carnivals_festivals));
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                    ((NavigationDrawerActivity) context).loadContributionImage(context, imageView, fileName, localPath, false);
                    imageView.setEnabled(true);
                }
                break;
            case "entertainment.png":
                try {
                    imageView.setImageDrawable(DrawableLoader.getDrawable(context, R.drawable.ic_category_entertainment));
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                    ((NavigationDrawerActivity) context).loadContributionImage(context, imageView, fileName, localPath, false);
                    imageView.setEnabled(true);
                }
                break;
        }
    }

    /**
     * Uses the group object at parent as the map key, then indexes its child list. For example,
     * with groups [A, B] and B mapped to [x, y], getChild(1, 1) returns y. Unlike
     * getChildrenCount, this does not guard a missing entry, so it relies on the list asking only
     * for children the count reported.
     */
    @Override
    public NavItem getChild(int parent, int child) {
        return ((List<NavItem>) childrenMap.get(groups.get(parent))).get(child);
    }

    /**
     * Casts the raw element, so groups must hold only NavItem objects or a ClassCastException
     * follows.
     */
    @Override
    public NavItem getGroup(int parent) {
        return (NavItem) groups.get(parent);
    }

    /**
     * The child's index within its group is its id, so children of different groups share ids and
     * ids shift when children move.
     */
    @Override
    public long getChildId(int parent, int child) {
        return child;
    }

    /**
     * Reads the child's title, asks GuideDatabase for the image file name stored under the child's
     * key, then fills a reused or newly inflated row with both.
     */
    @Override
    public View getChildView(int parent, int child, boolean lastChild, View convertView, ViewGroup parentView) {

        String childText = getChild(parent, child).title;

        // The database lookup runs on every bind, including each time a row scrolls back into
        // view.
        String fileName = GuideDatabase.getInstance().getCategoryImage(
                getChild(parent, child).key);

        // A row is inflated only when the list has no view to reuse. It is inflated with a null
        // root, so the root's layout attributes are not resolved against a parent.
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_group_child, null);
        }

        // Both views are looked up on every bind, since no holder is cached on these rows.
        // list_group_child must contain both ids, or the calls below throw.
        TextView textView = (TextView) convertView.findViewById(R.id.lblListItem);
        ImageView logo = (ImageView) convertView.findViewById(R.id.entity_child_icon);
        textView.setText(childText);
        // Any exception from icon selection, such as a null file name or a context that is not
        // NavigationDrawerActivity, is printed and swallowed, so the row still shows its title.
        try {
            setCategoryImage(logo, fileName);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Returns 0 when the group has no map entry, so the list asks getChild for none of its
     * children. An entry holding an empty list also gives 0.
     */
    @Override
    public int getChildrenCount(int parent) {
        if (childrenMap.get(groups.get(parent)) == null) {
            return 0;
        } else {
            return ((List<NavItem>) childrenMap.get(groups.get(parent))).size();
        }
    }

    /**
     * One header row per element of groups.
     */
    @Override
    public int getGroupCount() {
        return groups.size();
    }

    /**
     * The position is the id, so ids change when groups are inserted or removed.
     */
    @Override
    public long getGroupId(int parent) {
        return parent;
    }

    /**
     * Binds a header row in this order: bold title, then a switch on the group's key that sets the
     * icon, the drop-down arrow and the divider, then the text color. An unknown key returns right
     * after the title is set, leaving icon, arrow, divider and color as the layout or the row's
     * previous use left them.
     */
    @Override
    public View getGroupView(final int parent, boolean isExpanded, View convertView, ViewGroup parentView) {
        String headerTitle = getGroup(parent).title;

        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_group_header, null);
        }

        // list_group_header must contain all four ids; findViewById would return null for a
        // missing one, and the calls below would throw.
        TextView headerView = (TextView) convertView.findViewById(R.id.lblListHeader);
        ImageView newImageView = (ImageView) convertView.findViewById(R.id.header_icon);
        ImageView header_arrow = (ImageView) convertView.findViewById(R.id.drop_down_icon);
        View divider = convertView.findViewById(R.id.divider);
        // A null typeface with Typeface.BOLD keeps the default font family and applies only the
        // bold style.
        headerView.setTypeface(null, Typeface.BOLD);
        headerView.setText(headerTitle);

        // The key chooses the branch, not the title, so changing a header's displayed text never
        // changes its icon.
        switch (getGroup(parent).key) {
            // moreApps0 to moreApps3 have no bundled icon. The activity's loadImageAt fills the
            // view with the image at index 0 to 3, and each of these rows hides the divider.
            case "moreApps0":
                newImageView.setVisibility(View.VISIBLE);
                ((NavigationDrawerActivity) context).loadImageAt(context, newImageView, 0);
                header_arrow.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                break;
            // go_offline and go_premium also add an 8-pixel inset on every side of the icon;
            // setPadding takes pixels, not dp.
            case "go_offline":
                newImageView.setVisibility(View.VISIBLE);
                newImageView.setImageResource(R.drawable.ic_download_img_pack_black);
                newImageView.setPadding(8, 8, 8, 8);
                header_arrow.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
                break;
            // Unlike its numbered variants, moreApps uses a bundled icon and shows the divider.
            case "moreApps":
                newImageView.setVisibility(View.VISIBLE);
                newImageView.setImageResource(R.drawable.ic_more_apps_black);
                header_arrow.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
                break;
            case "moreApps1":
                newImageView.setVisibility(View.VISIBLE);
                ((NavigationDrawerActivity) context).loadImageAt(context, newImageView, 1);
                header_arrow.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                break;
            case "contribute":
                newImageView.setVisibility(View.VISIBLE);
                newImageView.setImageResource(R.drawable.ic_contribute_black);
                header_arrow.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
                break;
            case "theme":
                newImageView.setVisibility(View.VISIBLE);
                newImageView.setImageResource(R.drawable.ic_theme);
                header_arrow.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
                break;
            // Here the image is requested before the view is made visible, while the other
            // moreApps cases set visibility first; both orders end with a visible icon.
            case "moreApps2":
                ((NavigationDrawerActivity) context).loadImageAt(context, newImageView, 2);
                newImageView.setVisibility(View.VISIBLE);
                header_arrow.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                break;
            case "go_premium":
                newImageView.setVisibility(View.VISIBLE);
                newImageView.setPadding(8, 8, 8, 8);
                header_arrow.setVisibility(View.GONE);
                newImageView.setImageResource(R.drawable.ic_be_pro_black);
                divider.setVisibility(View.VISIBLE);
                break;
            case "setting":
                newImageView.setVisibility(View.VISIBLE);
                newImageView.setImageResource(R.drawable.ic_setting_black);
                header_arrow.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
                break;
            case "moreApps3":
                newImageView.setVisibility(View.VISIBLE);
                ((NavigationDrawerActivity) context).loadImageAt(context, newImageView, 3);
                header_arrow.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                break;
            case "share_app":
                newImageView.setVisibility(View.VISIBLE);
                newImageView.setImageResource(R.drawable.ic_share_black);
                header_arrow.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
                break;
            case "rate_app":
                newImageView.setVisibility(View.VISIBLE);
                newImageView.setImageResource(R.drawable.ic_star);
                header_arrow.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                break;
            case "feedback":
                newImageView.setVisibility(View.VISIBLE);
                newImageView.setImageResource(R.drawable.ic_email);
                header_arrow.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                break;
            case "ld_word":
                newImageView.setVisibility(View.VISIBLE);
                newImageView.setImageResource(R.drawable.ic_lingosense);
                header_arrow.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                break;
            case "get_in_touch":
                newImageView.setVisibility(View.VISIBLE);
                newImageView.setImageResource(R.drawable.ic_get_in_touch_black);
                header_arrow.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                break;
            case "chatbot":
                newImageView.setVisibility(View.VISIBLE);
                newImageView.setImageResource(R.drawable.ic_current_user);
                header_arrow.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                break;
            case "cc":
                newImageView.setVisibility(View.VISIBLE);
                newImageView.setImageResource(R.drawable.ic_cuisine2);
                header_arrow.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                break;
            case "reviews":
                newImageView.setVisibility(View.VISIBLE);
                newImageView.setImageResource(R.drawable.ic_your_reviews);
                header_arrow.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                break;
            case "flora":
                newImageView.setVisibility(View.VISIBLE);
                newImageView.setImageResource(R.drawable.ic_flora);
                header_arrow.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                break;
            case "movie":
                newImageView.setVisibility(View.VISIBLE);
                newImageView.setImageResource(R.drawable.ic_entertainment);
                header_arrow.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                break;
            case "animal":
                newImageView.setVisibility(View.VISIBLE);
                newImageView.setImageResource(R.drawable.ic_fauna);
                header_arrow.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                break;
            case "route":
                newImageView.setVisibility(View.VISIBLE);
                newImageView.setImageResource(R.drawable.ic_routes);
                header_arrow.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                break;
            case "Outlook":
                newImageView.setVisibility(View.VISIBLE);
                newImageView.setImageResource(R.drawable.ic_outlook);
                header_arrow.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                break;
            case "News":
                newImageView.setVisibility(View.VISIBLE);
                newImageView.setImageResource(R.drawable.ic_news);
                header_arrow.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                break;
            // Facts and search show the divider, as do go_offline, moreApps, contribute, theme,
            // go_premium, setting and share_app. Every other matched key hides it.
            case "Facts":
                newImageView.setVisibility(View.VISIBLE);
                newImageView.setImageResource(R.drawable.ic_facts);
                header_arrow.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
                break;
            case "search":
                newImageView.setVisibility(View.VISIBLE);
                newImageView.setImageResource(R.drawable.ic_icon_search);
                header_arrow.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
                break;
            case "Events":
                newImageView.setVisibility(View.VISIBLE);
                newImageView.setImageResource(R.drawable.ic_historical_events);
                header_arrow.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                break;
            // Places is the only key that shows the drop-down arrow; every other case hides it.
            case "Places":
                newImageView.setVisibility(View.VISIBLE);
                newImageView.setImageResource(R.drawable.ic_places_black);
                header_arrow.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
                break;
            case "sign_out":
                newImageView.setVisibility(View.VISIBLE);
                newImageView.setImageResource(R.drawable.ic_logout_black);
                header_arrow.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                break;
            case "home":
                newImageView.setVisibility(View.VISIBLE);
                newImageView.setImageResource(R.drawable.ic_home);
                header_arrow.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                break;
            // grouping rows are drawn as text only, with no icon, arrow or divider and a dimmer
            // color. They return early so the shared color below does not override that color.
            case "grouping":
                newImageView.setVisibility(View.GONE);
                header_arrow.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                headerView.setTextColor(ContextCompat.getColor(context, R.color.black_alpha54));
                return convertView;

            case "Celebrity_Cells":
                newImageView.setVisibility(View.VISIBLE);
                newImageView.setImageResource(R.drawable.ic_celebrities_cells);
                header_arrow.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                break;
            case "eduBank":
                newImageView.setVisibility(View.VISIBLE);
                newImageView.setImageResource(R.drawable.ic_edubank_black);
                header_arrow.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                break;
                // Unknown keys skip the shared color line as well.
                default:
                    return convertView;
        }
        // Reached by every matched key except grouping. It also replaces the dim color that a
        // reused grouping row would otherwise carry over.
        headerView.setTextColor(ContextCompat.getColor(context, R.color.text_color_darkGrey_lightGrey));
        return convertView;
    }

    /**
     * Ids are positions, so they are not stable across data changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Every child row can be selected, whatever its group or position.
     */
    @Override
    public boolean isChildSelectable(int parent, int child) {
        return true;
    }
}
