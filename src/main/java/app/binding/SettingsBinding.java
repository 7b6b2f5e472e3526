/*
 * Builds the contactus_layout binding. The public constructor lets mapBindings fill a 21-slot
 * array, with the root at slot 0 and the twenty VIEW_IDS entries at their slots. The private
 * constructor casts those slots into the base's parameter order, keeps the root, stores the
 * binding on it and invalidates. One dirty flag reports pending work: invalidateAll sets it and
 * schedules a rebind, and executeBindings only clears it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.seltavik.cg.macedonia.R;

public class SettingsBinding extends SettingsBase {

    /**
     * Slot 0 is the root of layout/contactus_layout; slots 1 to 20 follow this table.
     */
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        VIEW_IDS.put(R.id.custom_toolbar, 1);
        VIEW_IDS.put(R.id.toolbar_title, 2);
        VIEW_IDS.put(R.id.notification_row, 3);
        VIEW_IDS.put(R.id.notification_switch, 4);
        VIEW_IDS.put(R.id.notification_time, 5);
        VIEW_IDS.put(R.id.flyer_layout, 6);
        VIEW_IDS.put(R.id.flyer_row, 7);
        VIEW_IDS.put(R.id.flyer_switch, 8);
        VIEW_IDS.put(R.id.flyer_divider, 9);
        VIEW_IDS.put(R.id.premium_button, 10);
        VIEW_IDS.put(R.id.premium_divider, 11);
        VIEW_IDS.put(R.id.faq_button, 12);
        VIEW_IDS.put(R.id.faq_divider, 13);
        VIEW_IDS.put(R.id.privacy_button, 14);
        VIEW_IDS.put(R.id.terms_button, 15);
        VIEW_IDS.put(R.id.disclaimer_button, 16);
        VIEW_IDS.put(R.id.logout_button, 17);
        VIEW_IDS.put(R.id.account_layout, 18);
        VIEW_IDS.put(R.id.delete_account_button, 19);
        // adViewLayout takes the last slot, 20, so the array size of 21 in the public constructor
        // has to stay one above the highest slot.
        VIEW_IDS.put(R.id.adViewLayout, 20);
    }

    // views
    private final android.widget.RelativeLayout rootLayout;

    public SettingsBinding(DataBindingComponent bindingComponent, View root) {
        // 21 slots: the root plus the 20 mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, null, VIEW_IDS));
    }

    /**
     * Worked case: the second argument is bindings[20], the adViewLayout id, and the last two are
     * slots 1 and 2, the toolbar and its title.
     */
    private SettingsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's parameter order.
        super(bindingComponent, root, 0
                , (android.widget.LinearLayout) bindings[18]
                , (android.widget.LinearLayout) bindings[20]
                , (android.widget.TextView) bindings[19]
                , (android.widget.TextView) bindings[16]
                , (android.widget.TextView) bindings[12]
                , (android.view.View) bindings[13]
                , (android.view.View) bindings[9]
                , (android.widget.LinearLayout) bindings[6]
                , (android.widget.TextView) bindings[7]
                , (androidx.appcompat.widget.SwitchCompat) bindings[8]
                , (android.widget.TextView) bindings[17]
                , (android.widget.TextView) bindings[3]
                , (androidx.appcompat.widget.SwitchCompat) bindings[4]
                , (android.widget.TextView) bindings[5]
                , (android.widget.TextView) bindings[10]
                , (android.view.View) bindings[11]
                , (android.widget.TextView) bindings[14]
                , (android.widget.TextView) bindings[15]
                , (androidx.appcompat.widget.Toolbar) bindings[1]
                , (android.widget.TextView) bindings[2]
        );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // Clearing the tag on the root and then calling setRootTag leaves this binding attached to
        // the root view.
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
            // Nothing is applied to any view, so clearing the flag is all a rebind does.
            mDirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Non-zero, whether the initial -1 or the 1 set by invalidateAll, means a binding is
            // pending.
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
        // Called outside the lock; the rebind it schedules ends in executeBindings clearing the
        // flag.
        requestRebind();
    }

}
