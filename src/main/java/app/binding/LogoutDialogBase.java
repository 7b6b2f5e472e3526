package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** Base binding of layout/dialog_user_delete_account: one field per view with an id; the subclass maps the ids. */
public abstract class LogoutDialogBase extends ViewDataBinding {
    public final android.widget.TextView btnCancel;
    public final android.widget.TextView btnDeleteAccount;
    public final android.widget.TextView btnLogout;

    /**
     * Parameters are positional and all three are TextViews. A subclass that passes them out of
     * order still compiles and binds the wrong buttons.
     */
    protected LogoutDialogBase(DataBindingComponent bindingComponent, View root, int localFieldCount
            , android.widget.TextView btnCancel
            , android.widget.TextView btnDeleteAccount
            , android.widget.TextView btnLogout
    ) {
        super(bindingComponent, root, localFieldCount);
        this.btnCancel = btnCancel;
        this.btnDeleteAccount = btnDeleteAccount;
        this.btnLogout = btnLogout;
    }

    // The layout declares no variables and observes no fields.
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always returns false, so no field change ever marks this binding dirty.
        return false;
    }
}
