/*
 * Binds the premium purchase and restore screen's layout to the typed fields of its parent
 * binding. The public constructor has mapBindings fill a 15-slot array, with slot 0 as the root
 * and slots 1 to 14 placed by the ID table. The views are then handed to the parent in its
 * parameter order, and the root is kept in a local field. The dirty flag is raised by
 * invalidateAll and cleared by executeBindings, with no variables to bind.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.seltavik.cg.macedonia.R;

public class PremiumRestoreBinding extends PremiumBinding {

    /**
     * Fourteen layout IDs mapped to slots 1 to 14; the slots must stay below the array size passed
     * to mapBindings.
     */
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        VIEW_IDS.put(R.id.custom_toolbar, 1);
        VIEW_IDS.put(R.id.toolbar_title, 2);
        VIEW_IDS.put(R.id.restore_layout, 3);
        VIEW_IDS.put(R.id.restore_text, 4);
        VIEW_IDS.put(R.id.restore_icon, 5);
        VIEW_IDS.put(R.id.cardLayout, 6);
        VIEW_IDS.put(R.id.entity_name, 7);
        VIEW_IDS.put(R.id.fullPremium_layout, 8);
        VIEW_IDS.put(R.id.entity_icon_premium, 9);
        VIEW_IDS.put(R.id.entity_description, 10);
        VIEW_IDS.put(R.id.price, 11);
        VIEW_IDS.put(R.id.iv_purchase, 12);
        VIEW_IDS.put(R.id.iv_transparent, 13);
        VIEW_IDS.put(R.id.progressBar, 14);
    }

    // views
    private final android.widget.RelativeLayout rootLayout;

    public PremiumRestoreBinding(DataBindingComponent bindingComponent, View root) {
        // 15 slots: slot 0 for the root and 14 from the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, null, VIEW_IDS));
    }

    private PremiumRestoreBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order follows the parent's parameters, not the slots, so a card, a toolbar and then
        // the description text come first; every cast must match the layout's view type.
        super(bindingComponent, root, 0
                , (androidx.cardview.widget.CardView) bindings[6]
                , (androidx.appcompat.widget.Toolbar) bindings[1]
                , (android.widget.TextView) bindings[10]
                , (android.widget.ImageView) bindings[9]
                , (android.widget.TextView) bindings[7]
                , (android.widget.LinearLayout) bindings[8]
                , (android.widget.ImageView) bindings[12]
                , (android.widget.ImageView) bindings[13]
                , (android.widget.TextView) bindings[11]
                , (android.widget.ProgressBar) bindings[14]
                , (android.widget.ImageView) bindings[5]
                , (android.widget.RelativeLayout) bindings[3]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[2]
        );
        // The root comes from slot 0; its plain tag is cleared, and setRootTag then attaches this
        // binding to it.
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    /**
     * Starts at -1, is set to 1 by the constructor's invalidateAll, and is cleared to 0 by
     * executeBindings.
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
