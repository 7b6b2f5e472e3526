/*
 * Binds the views of layout/activity_user for the parent binding class. A table maps each view id
 * to a slot, mapBindings fills an 8-slot array from the root, and the private constructor casts
 * each slot and hands it to the parent constructor. No variables are bound, so the only state is a
 * dirty flag: invalidateAll sets it and requests a rebind, executeBindings clears it, and
 * hasPendingBindings reports it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.seltavik.cg.macedonia.R;

public class UserListBinding extends ActivityUserBinding {

    /**
     * Slot 0 is the root of layout/activity_user; slots 1 to 7 follow this table.
     */
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        // Each number is the slot that mapBindings fills for that id; the private constructor
        // reads the same numbers back, so the two must change together.
        VIEW_IDS.put(R.id.custom_toolbar, 1);
        VIEW_IDS.put(R.id.toolbar_title, 2);
        VIEW_IDS.put(R.id.header_view, 3);
        VIEW_IDS.put(R.id.sync_progress, 4);
        VIEW_IDS.put(R.id.recycler_view, 5);
        VIEW_IDS.put(R.id.empty_text, 6);
        VIEW_IDS.put(R.id.adViewLayout, 7);
    }

    public UserListBinding(DataBindingComponent bindingComponent, View root) {
        // 8 slots: the root plus the 7 mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, VIEW_IDS));
    }

    /**
     * Slot to type pairs must match the layout; for example slot 7 holds the LinearLayout and slot
     * 0 the RelativeLayout root.
     */
    private UserListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's parameter order.
        super(bindingComponent, root, 0
                , (android.widget.LinearLayout) bindings[7]
                , (android.widget.TextView) bindings[6]
                , (android.widget.TextView) bindings[3]
                , (androidx.recyclerview.widget.RecyclerView) bindings[5]
                , (android.widget.RelativeLayout) bindings[0]
                , (android.widget.ProgressBar) bindings[4]
                , (androidx.appcompat.widget.Toolbar) bindings[1]
                , (android.widget.TextView) bindings[2]
        );
        // Clears the tag on the layout root before setRootTag tags the root view with this
        // binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Sets the flag and requests a rebind, so a pending binding exists as soon as the binding
        // is built.
        invalidateAll();
    }
    /**
     * Non-zero means a binding is pending; executeBindings resets it to 0.
     */
    private long mDirtyFlags = -1L;
    /**
     * With nothing bound, clearing the flag is the whole binding pass; the flag is only touched
     * under this instance's lock.
     */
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
