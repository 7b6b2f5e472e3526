/*
 * Holds typed references to the views of the global search layout as public final fields, set once
 * by the protected constructor. A subclass locates the views and passes them in, and the base
 * class receives only the component, the root and the field count. setVariable refuses every id
 * and onFieldChange never reports a change, so the binding holds views and binds no data.
 */
package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** Base binding of layout/activity_global_search_new: one field per view with an id; the subclass maps the ids. */
public abstract class GlobalSearchBinding extends ViewDataBinding {
    public final android.widget.LinearLayout adViewLayout;
    public final androidx.appcompat.widget.Toolbar toolbar;
    /**
     * A widget class from the app's own package; the subclass must cast to it exactly.
     */
    public final com.seltavik.cg.utils.FastScroller fastScroller;
    public final android.widget.LinearLayout categoryLayout;
    public final android.widget.LinearLayout subCategoryLayout;
    /**
     * searchProgress and loadMoreProgress are separate bars, so the caller can show progress for a
     * new search and for a further page independently.
     */
    public final android.widget.ProgressBar searchProgress;
    public final android.widget.ProgressBar loadMoreProgress;
    public final androidx.recyclerview.widget.RecyclerView resultList;
    public final android.widget.LinearLayout searchLayout;
    /**
     * This is the AppCompat SearchView, not the platform one; the subclass's cast must use the
     * same class.
     */
    public final androidx.appcompat.widget.SearchView searchView;
    public final android.widget.Spinner categorySpinner;
    public final android.widget.Spinner subCategorySpinner;
    public final android.widget.TextView toolbarTitle;
    public final android.widget.TextView emptyView;

    /**
     * Parameters follow field order one for one. There are four LinearLayouts, two ProgressBars,
     * two Spinners and two TextViews among them, so swapping two of the same type would compile
     * but put the wrong view in a field.
     */
    protected GlobalSearchBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
            , android.widget.LinearLayout adViewLayout
            , androidx.appcompat.widget.Toolbar toolbar
            , com.seltavik.cg.utils.FastScroller fastScroller
            , android.widget.LinearLayout categoryLayout
            , android.widget.LinearLayout subCategoryLayout
            , android.widget.ProgressBar searchProgress
            , android.widget.ProgressBar loadMoreProgress
            , androidx.recyclerview.widget.RecyclerView resultList
            , android.widget.LinearLayout searchLayout
            , androidx.appcompat.widget.SearchView searchView
            , android.widget.Spinner categorySpinner
            , android.widget.Spinner subCategorySpinner
            , android.widget.TextView toolbarTitle
            , android.widget.TextView emptyView
    ) {
        // The count goes to ViewDataBinding as the number of observable fields it tracks.
        super(bindingComponent, root, localFieldCount);
        this.adViewLayout = adViewLayout;
        this.toolbar = toolbar;
        this.fastScroller = fastScroller;
        this.categoryLayout = categoryLayout;
        this.subCategoryLayout = subCategoryLayout;
        this.searchProgress = searchProgress;
        this.loadMoreProgress = loadMoreProgress;
        this.resultList = resultList;
        this.searchLayout = searchLayout;
        this.searchView = searchView;
        this.categorySpinner = categorySpinner;
        this.subCategorySpinner = subCategorySpinner;
        this.toolbarTitle = toolbarTitle;
        this.emptyView = emptyView;
    }

    // The layout declares no variables and observes no fields.
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false means the id was not used; setting any variable has no effect.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false reports no change, so the base class schedules no rebind from field
        // events.
        return false;
    }
}
