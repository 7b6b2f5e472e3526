/*
 * Holds typed references to eight views of the user layout as public final fields, each set once
 * by the protected constructor and then fixed. A subclass finds the views and passes them in,
 * while ViewDataBinding receives the component, the root and the field count. No variable or
 * observed field is handled, so nothing is bound after construction.
 */
package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** Base binding of layout/activity_user: one field per view with an id; the subclass maps the ids. */
public abstract class ActivityUserBinding extends ViewDataBinding {
    public final android.widget.LinearLayout adViewLayout;
    public final android.widget.TextView emptyText;
    public final android.widget.TextView headerView;
    public final androidx.recyclerview.widget.RecyclerView recyclerView;
    public final android.widget.RelativeLayout rootLayout;
    public final android.widget.ProgressBar syncProgress;
    public final androidx.appcompat.widget.Toolbar toolbar;
    public final android.widget.TextView toolbarTitle;

    /**
     * Parameter order matches field order; emptyText, headerView and toolbarTitle are all
     * TextViews, so swapping two of them compiles but wires the wrong views.
     */
    protected ActivityUserBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
            , android.widget.LinearLayout adViewLayout
            , android.widget.TextView emptyText
            , android.widget.TextView headerView
            , androidx.recyclerview.widget.RecyclerView recyclerView
            , android.widget.RelativeLayout rootLayout
            , android.widget.ProgressBar syncProgress
            , androidx.appcompat.widget.Toolbar toolbar
            , android.widget.TextView toolbarTitle
    ) {
        // The count goes to ViewDataBinding as the number of observable fields it tracks.
        super(bindingComponent, root, localFieldCount);
        this.adViewLayout = adViewLayout;
        this.emptyText = emptyText;
        this.headerView = headerView;
        this.recyclerView = recyclerView;
        this.rootLayout = rootLayout;
        this.syncProgress = syncProgress;
        this.toolbar = toolbar;
        this.toolbarTitle = toolbarTitle;
    }

    // The layout declares no variables and observes no fields.
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false means every variable id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false reports no change, so field events never trigger a rebind.
        return false;
    }
}
