/*
 * Binds the dialog_user_delete_account layout in two steps: the public constructor has mapBindings
 * fill a four-slot array with the root and three text views, and the private constructor passes
 * slots 3, 2 and 1 to the base as btnCancel, btnDeleteAccount and btnLogout. One dirty flag stands
 * for pending work: invalidateAll sets it and schedules a rebind, and executeBindings only clears
 * it, because there are no variables or expressions.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.seltavik.cg.macedonia.R;

public class LogoutDialogBinding extends LogoutDialogBase {

    /**
     * Slot 0 is the root of layout/dialog_user_delete_account; slots 1 to 3 follow this table.
     */
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        // The slot number decides where a view lands, not its place in the table: btn_logout goes
        // to slot 1, which becomes the base's btnLogout, the third constructor argument.
        VIEW_IDS.put(R.id.btn_logout, 1);
        VIEW_IDS.put(R.id.btn_delete_account, 2);
        VIEW_IDS.put(R.id.btn_cancel, 3);
    }

    // views
    private final android.widget.LinearLayout rootLayout;

    public LogoutDialogBinding(DataBindingComponent bindingComponent, View root) {
        // 4 slots: the root plus the 3 mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, VIEW_IDS));
    }

    private LogoutDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's parameter order.
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[1]
        );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Clearing the root's tag before setRootTag lets this binding itself be stored on the root
        // view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    /**
     * Non-zero means a binding is pending; executeBindings resets it to 0.
     */
    private long mDirtyFlags = -1L;
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

}
