/*
 * Binds the home screen's drawer layout, including its toolbar, bottom navigation, sorting
 * controls, recycler, fast scroller and navigation view, to the typed fields of its parent
 * binding. The public constructor has mapBindings fill a 31-slot array: slot 0 is the root and
 * slots 1 to 30 follow the ID table. The private constructor passes those views to the parent and
 * keeps the root in its own field. Because no variables are bound, the dirty flag only tracks
 * whether a rebind is pending.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.seltavik.cg.macedonia.R;

public class HomeDrawerBinding extends ActivityHomeBinding {

    /**
     * Thirty layout IDs mapped to slots 1 to 30; adding a view means a new unique slot and a
     * larger array size in the constructor.
     */
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        VIEW_IDS.put(R.id.drawer_layout, 1);
        VIEW_IDS.put(R.id.content_frame, 2);
        VIEW_IDS.put(R.id.custom_toolbar, 3);
        VIEW_IDS.put(R.id.toolbar_title, 4);
        VIEW_IDS.put(R.id.navigation_layout, 5);
        VIEW_IDS.put(R.id.bottom_nav, 6);
        VIEW_IDS.put(R.id.options_menu, 7);
        VIEW_IDS.put(R.id.menu_user, 8);
        VIEW_IDS.put(R.id.menu_contribute, 9);
        VIEW_IDS.put(R.id.menu_settings, 10);
        VIEW_IDS.put(R.id.menu_more_apps, 11);
        VIEW_IDS.put(R.id.recycler_layout, 12);
        VIEW_IDS.put(R.id.progress_layout, 13);
        VIEW_IDS.put(R.id.gridView_home, 14);
        VIEW_IDS.put(R.id.home_recycler_view, 15);
        VIEW_IDS.put(R.id.fastscroller, 16);
        VIEW_IDS.put(R.id.nearby, 17);
        VIEW_IDS.put(R.id.sorting_layout, 18);
        VIEW_IDS.put(R.id.popularity_sorting_layout, 19);
        VIEW_IDS.put(R.id.iv_popularity, 20);
        VIEW_IDS.put(R.id.tv_popularity, 21);
        VIEW_IDS.put(R.id.alphabet_sorting_layout, 22);
        VIEW_IDS.put(R.id.tv_alphabet, 23);
        VIEW_IDS.put(R.id.iv_alphabet, 24);
        VIEW_IDS.put(R.id.transparentView, 25);
        VIEW_IDS.put(R.id.flyer_first_time, 26);
        VIEW_IDS.put(R.id.flyer_orientation, 27);
        VIEW_IDS.put(R.id.nav_view, 28);
        VIEW_IDS.put(R.id.expandableListView, 29);
        VIEW_IDS.put(R.id.adViewLayout, 30);
    }

    // views
    private final android.widget.RelativeLayout rootLayout;

    public HomeDrawerBinding(DataBindingComponent bindingComponent, View root) {
        // 31 slots: slot 0 for the root and 30 for the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 31, null, VIEW_IDS));
    }

    private HomeDrawerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the parent's parameter order, not slot order, so slot 30 comes
        // first. If a view in the layout is retyped or reordered, both the table and this list
        // must change, or a cast fails at construction.
        super(bindingComponent, root, 0
                , (android.widget.LinearLayout) bindings[30]
                , (android.widget.LinearLayout) bindings[22]
                , (com.google.android.material.bottomnavigation.BottomNavigationView) bindings[6]
                , (android.widget.RelativeLayout) bindings[2]
                , (androidx.appcompat.widget.Toolbar) bindings[3]
                , (androidx.drawerlayout.widget.DrawerLayout) bindings[1]
                , (android.widget.ExpandableListView) bindings[29]
                , (com.seltavik.cg.utils.FastScroller) bindings[16]
                , (android.widget.LinearLayout) bindings[26]
                , (android.widget.LinearLayout) bindings[27]
                , (android.widget.GridView) bindings[14]
                , (androidx.recyclerview.widget.RecyclerView) bindings[15]
                , (android.widget.ImageView) bindings[24]
                , (android.widget.ImageView) bindings[20]
                , (android.widget.TextView) bindings[9]
                , (android.widget.TextView) bindings[11]
                , (android.widget.TextView) bindings[10]
                , (android.widget.TextView) bindings[8]
                , (com.google.android.material.navigation.NavigationView) bindings[28]
                , (android.widget.LinearLayout) bindings[5]
                , (com.seltavik.cg.widgets.CircleButton) bindings[17]
                , (android.widget.LinearLayout) bindings[7]
                , (android.widget.LinearLayout) bindings[19]
                , (android.widget.LinearLayout) bindings[13]
                , (android.widget.RelativeLayout) bindings[12]
                , (android.widget.RelativeLayout) bindings[18]
                , (android.widget.TextView) bindings[4]
                , (android.view.View) bindings[25]
                , (android.widget.TextView) bindings[23]
                , (android.widget.TextView) bindings[21]
        );
        // Slot 0 is the root; its plain tag is cleared, and setRootTag then attaches this binding
        // to it.
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    /**
     * Begins at -1 and is set to 1 by invalidateAll in the constructor; only executeBindings
     * clears it.
     */
    private long mDirtyFlags = -1L;
    @Override
    protected void executeBindings() {
        // Nothing is bound, so a rebind only resets the flag under the same lock the other methods
        // use.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        // Reports true from construction until the first executeBindings runs.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        // Marking dirty is followed by a rebind request, which the framework answers by calling
        // executeBindings.
        synchronized(this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

}
