/*
 * Concrete binding for the login layout. The public constructor has mapBindings walk the root view
 * once and fill a 14-slot array, placing each view with an id at the slot that VIEW_IDS gives for
 * it. The private constructor then passes slots 1 to 13 to LoginBase in its parameter order and
 * keeps slot 0 as the root. A single dirty flag tracks pending work: invalidateAll sets it and
 * requests a rebind, and executeBindings, having nothing to bind, only clears it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.seltavik.cg.macedonia.R;

public class LoginBinding extends LoginBase {

    /**
     * Slot 0 is the root of layout/login_activity; slots 1 to 13 follow this table.
     */
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        // Keys are view ids and values are slot indices; each index must be unique and below the
        // array size passed to mapBindings, or two views would share a slot or overflow the array.
        VIEW_IDS.put(R.id.title_text, 1);
        VIEW_IDS.put(R.id.places_count_text, 2);
        VIEW_IDS.put(R.id.login_options_layout, 3);
        VIEW_IDS.put(R.id.email_login_button, 4);
        VIEW_IDS.put(R.id.sign_in_button, 5);
        VIEW_IDS.put(R.id.guest_login_button, 6);
        VIEW_IDS.put(R.id.skip_button, 7);
        VIEW_IDS.put(R.id.login_progress, 8);
        VIEW_IDS.put(R.id.sync_layout, 9);
        VIEW_IDS.put(R.id.sync_progress, 10);
        VIEW_IDS.put(R.id.sync_done_icon, 11);
        VIEW_IDS.put(R.id.sync_text, 12);
        VIEW_IDS.put(R.id.publisher_text, 13);
    }

    // views
    private final android.widget.RelativeLayout rootLayout;

    public LoginBinding(DataBindingComponent bindingComponent, View root) {
        // 14 slots: the root plus the 13 mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, null, VIEW_IDS));
    }

    private LoginBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's parameter order.
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[6]
                , (android.widget.LinearLayout) bindings[3]
                , (android.widget.ProgressBar) bindings[8]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[13]
                , (android.widget.TextView) bindings[5]
                , (android.widget.TextView) bindings[7]
                , (android.widget.ImageView) bindings[11]
                , (android.widget.LinearLayout) bindings[9]
                , (android.widget.ProgressBar) bindings[10]
                , (android.widget.TextView) bindings[12]
                , (android.widget.TextView) bindings[1]
        );
        // Slot 0 holds the root RelativeLayout, which has no entry in VIEW_IDS.
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Tags the root with this binding so that a later lookup of the binding from the root view
        // finds this object.
        setRootTag(root);
        // Sets the dirty flag, so hasPendingBindings reports true until the first executeBindings
        // runs.
        invalidateAll();
    }
    /**
     * Non-zero means a binding is pending; executeBindings resets it to 0.
     */
    private long mDirtyFlags = -1L;
    @Override
    protected void executeBindings() {
        // Every read and write of the flag takes the lock on this object, as do hasPendingBindings
        // and invalidateAll, so a concurrent set and clear cannot both be lost.
        synchronized(this) {
            // The layout has no variables to apply, so executing consists only of clearing the
            // flag.
            mDirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any non-zero value, including the initial -1, counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Sets the flag to 1 before the rebind request, so a check made before executeBindings
            // runs still sees pending work.
            mDirtyFlags = 1L;
        }
        // requestRebind asks ViewDataBinding to schedule executeBindings, which then clears the
        // flag.
        requestRebind();
    }

}
