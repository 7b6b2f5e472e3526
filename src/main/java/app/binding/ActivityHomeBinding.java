/*
 * Holds typed references to the views of the home layout as public final fields, each set once by
 * the protected constructor and never reassigned. A subclass finds the views and passes them in;
 * this class forwards only the component, the root and the observed-field count to
 * ViewDataBinding. Because setVariable rejects every id and onFieldChange never reports a change,
 * no data is ever bound through this class.
 */
package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** Base binding of layout/activity_home_new: one field per view with an id; the subclass maps the ids. */
public abstract class ActivityHomeBinding extends ViewDataBinding {
    /**
     * The fields are public so that callers can reach the views directly rather than through
     * findViewById; because they are final, each view is fixed for the life of the binding.
     */
    public final android.widget.LinearLayout adViewLayout;
    public final android.widget.LinearLayout alphabetSortingLayout;
    /**
     * Each declared type must match the view the layout puts under that id, because the subclass
     * casts to these exact types before the constructor runs.
     */
    public final com.google.android.material.bottomnavigation.BottomNavigationView bottomNav;
    public final android.widget.RelativeLayout contentFrame;
    public final androidx.appcompat.widget.Toolbar customToolbar;
    public final androidx.drawerlayout.widget.DrawerLayout drawerLayout;
    public final android.widget.ExpandableListView expandableListView;
    /**
     * fastscroller and nearby use widget classes from the app's own packages, so the subclass must
     * cast to those classes and not to a platform base type.
     */
    public final com.seltavik.cg.utils.FastScroller fastscroller;
    public final android.widget.LinearLayout flyerFirstTime;
    public final android.widget.LinearLayout flyerOrientation;
    /**
     * The home layout carries a GridView, an ExpandableListView and a RecyclerView at the same
     * time, each in its own field.
     */
    public final android.widget.GridView gridViewHome;
    public final androidx.recyclerview.widget.RecyclerView homeRecyclerView;
    public final android.widget.ImageView ivAlphabet;
    public final android.widget.ImageView ivPopularity;
    public final android.widget.TextView menuContribute;
    public final android.widget.TextView menuMoreApps;
    public final android.widget.TextView menuSettings;
    public final android.widget.TextView menuUser;
    public final com.google.android.material.navigation.NavigationView navView;
    public final android.widget.LinearLayout navigationLayout;
    public final com.seltavik.cg.widgets.CircleButton nearby;
    public final android.widget.LinearLayout optionsMenu;
    public final android.widget.LinearLayout popularitySortingLayout;
    public final android.widget.LinearLayout progressLayout;
    public final android.widget.RelativeLayout recyclerLayout;
    public final android.widget.RelativeLayout sortingLayout;
    public final android.widget.TextView toolbarTitle;
    /**
     * Typed as plain View, so callers can use only View methods on it unless they cast.
     */
    public final android.view.View transparentView;
    public final android.widget.TextView tvAlphabet;
    public final android.widget.TextView tvPopularity;

    /**
     * The parameters after localFieldCount map one for one onto the fields in declaration order. A
     * subclass must keep that order exactly: eight parameters are LinearLayout and seven are
     * TextView, so two views of the same type passed in swapped positions still compile but bind
     * to the wrong fields.
     */
    protected ActivityHomeBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
            , android.widget.LinearLayout adViewLayout
            , android.widget.LinearLayout alphabetSortingLayout
            , com.google.android.material.bottomnavigation.BottomNavigationView bottomNav
            , android.widget.RelativeLayout contentFrame
            , androidx.appcompat.widget.Toolbar customToolbar
            , androidx.drawerlayout.widget.DrawerLayout drawerLayout
            , android.widget.ExpandableListView expandableListView
            , com.seltavik.cg.utils.FastScroller fastscroller
            , android.widget.LinearLayout flyerFirstTime
            , android.widget.LinearLayout flyerOrientation
            , android.widget.GridView gridViewHome
            , androidx.recyclerview.widget.RecyclerView homeRecyclerView
            , android.widget.ImageView ivAlphabet
            , android.widget.ImageView ivPopularity
            , android.widget.TextView menuContribute
            , android.widget.TextView menuMoreApps
            , android.widget.TextView menuSettings
            , android.widget.TextView menuUser
            , com.google.android.material.navigation.NavigationView navView
            , android.widget.LinearLayout navigationLayout
            , com.seltavik.cg.widgets.CircleButton nearby
            , android.widget.LinearLayout optionsMenu
            , android.widget.LinearLayout popularitySortingLayout
            , android.widget.LinearLayout progressLayout
            , android.widget.RelativeLayout recyclerLayout
            , android.widget.RelativeLayout sortingLayout
            , android.widget.TextView toolbarTitle
            , android.view.View transparentView
            , android.widget.TextView tvAlphabet
            , android.widget.TextView tvPopularity
    ) {
        // localFieldCount is the number of observable fields the base tracks; LoginBinding passes
        // 0 for its layout, which declares no variables.
        super(bindingComponent, root, localFieldCount);
        this.adViewLayout = adViewLayout;
        this.alphabetSortingLayout = alphabetSortingLayout;
        this.bottomNav = bottomNav;
        this.contentFrame = contentFrame;
        this.customToolbar = customToolbar;
        this.drawerLayout = drawerLayout;
        this.expandableListView = expandableListView;
        this.fastscroller = fastscroller;
        this.flyerFirstTime = flyerFirstTime;
        this.flyerOrientation = flyerOrientation;
        this.gridViewHome = gridViewHome;
        this.homeRecyclerView = homeRecyclerView;
        this.ivAlphabet = ivAlphabet;
        this.ivPopularity = ivPopularity;
        this.menuContribute = menuContribute;
        this.menuMoreApps = menuMoreApps;
        this.menuSettings = menuSettings;
        this.menuUser = menuUser;
        this.navView = navView;
        this.navigationLayout = navigationLayout;
        this.nearby = nearby;
        this.optionsMenu = optionsMenu;
        this.popularitySortingLayout = popularitySortingLayout;
        this.progressLayout = progressLayout;
        this.recyclerLayout = recyclerLayout;
        this.sortingLayout = sortingLayout;
        this.toolbarTitle = toolbarTitle;
        this.transparentView = transparentView;
        this.tvAlphabet = tvAlphabet;
        this.tvPopularity = tvPopularity;
    }

    // The layout declares no variables and observes no fields.
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false tells the caller that the id was not used, so setting any variable on
        // this binding has no effect.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false reports that no observed field changed, so field events never lead the
        // base class to schedule a rebind.
        return false;
    }
}
