package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** Base binding of layout/splash_screen: one field per view with an id; the subclass maps the ids. */
public abstract class ProgressBarBase extends ViewDataBinding {
    public final android.widget.ProgressBar progressBar;

    /**
     * localFieldCount counts observed fields. ProgressBarBinding passes 0, which matches
     * onFieldChange always returning false.
     */
    protected ProgressBarBase(DataBindingComponent bindingComponent, View root, int localFieldCount
            , android.widget.ProgressBar progressBar
    ) {
        super(bindingComponent, root, localFieldCount);
        this.progressBar = progressBar;
    }

    // The layout declares no variables and observes no fields.
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
