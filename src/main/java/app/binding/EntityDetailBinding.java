/*
 * Binds the detail screen's layout to the typed view fields declared by its parent binding class.
 * The public constructor has mapBindings fill a 25-slot array, with slot 0 as the root and slots 1
 * to 24 placed by the ID table. It then passes those slots to the parent in the parent's parameter
 * order. No variables are bound, so the dirty flag only records whether a rebind is pending:
 * invalidateAll raises it and executeBindings clears it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.seltavik.cg.macedonia.R;

public class EntityDetailBinding extends ActivityMapDetailViewBinding {

    /**
     * Maps each layout view ID to its slot in the bindings array; the slots must stay unique and
     * below the array size given to mapBindings.
     */
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        VIEW_IDS.put(R.id.custom_toolbar, 1);
        VIEW_IDS.put(R.id.toolbar_title, 2);
        VIEW_IDS.put(R.id.share_layout, 3);
        VIEW_IDS.put(R.id.share_image_view, 4);
        VIEW_IDS.put(R.id.share_text, 5);
        VIEW_IDS.put(R.id.mapLayout, 6);
        VIEW_IDS.put(R.id.goto_google_map, 7);
        VIEW_IDS.put(R.id.createEt, 8);
        VIEW_IDS.put(R.id.btn_goto_map, 9);
        VIEW_IDS.put(R.id.detailLayout, 10);
        VIEW_IDS.put(R.id.rr_card_entity_name_image, 11);
        VIEW_IDS.put(R.id.card_entity_name_image, 12);
        VIEW_IDS.put(R.id.rr_entity_name_image, 13);
        VIEW_IDS.put(R.id.iv_entity_image, 14);
        VIEW_IDS.put(R.id.rr_entity_name, 15);
        VIEW_IDS.put(R.id.tv_entity_name, 16);
        VIEW_IDS.put(R.id.rr_share_edubank, 17);
        VIEW_IDS.put(R.id.write_review, 18);
        VIEW_IDS.put(R.id.iv_eduBank, 19);
        VIEW_IDS.put(R.id.termDetaillist, 20);
        VIEW_IDS.put(R.id.fact_layout, 21);
        VIEW_IDS.put(R.id.fact_image, 22);
        VIEW_IDS.put(R.id.ad_separator, 23);
        VIEW_IDS.put(R.id.adViewLayout, 24);
    }

    public EntityDetailBinding(DataBindingComponent bindingComponent, View root) {
        // 25 is one more than the highest slot in VIEW_IDS, which leaves slot 0 for the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, null, VIEW_IDS));
    }

    private EntityDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observable fields the binding watches; each cast must match the
        // view's type in the layout, or construction fails with a ClassCastException.
        super(bindingComponent, root, 0
                , (android.view.View) bindings[23]
                , (android.widget.LinearLayout) bindings[24]
                , (android.widget.Button) bindings[9]
                , (androidx.cardview.widget.CardView) bindings[12]
                , (android.widget.ImageView) bindings[8]
                , (androidx.appcompat.widget.Toolbar) bindings[1]
                , (android.widget.RelativeLayout) bindings[10]
                , (android.widget.ImageView) bindings[22]
                , (android.widget.RelativeLayout) bindings[21]
                , (com.seltavik.cg.widgets.CircleButton) bindings[7]
                , (android.widget.ImageView) bindings[19]
                , (android.widget.ImageView) bindings[14]
                , (android.widget.RelativeLayout) bindings[0]
                , (android.widget.RelativeLayout) bindings[6]
                , (android.widget.RelativeLayout) bindings[11]
                , (android.widget.RelativeLayout) bindings[15]
                , (android.widget.RelativeLayout) bindings[13]
                , (android.widget.RelativeLayout) bindings[17]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.LinearLayout) bindings[3]
                , (android.widget.TextView) bindings[5]
                , (android.widget.ExpandableListView) bindings[20]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[16]
                , (android.widget.ImageView) bindings[18]
        );
        // the root layout is held by the parent binding
        this.rootLayout.setTag(null);
        // Attaches this binding to the root view so it can later be found from that view.
        setRootTag(root);
        invalidateAll();
    }
    /**
     * Starts at -1, but the constructor's invalidateAll sets it to 1 before the first bind.
     */
    private long mDirtyFlags = -1L;
    @Override
    protected void executeBindings() {
        // With nothing to bind, executing only clears the flag; the lock matches the ones in
        // hasPendingBindings and invalidateAll.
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
        // Asks the data binding framework to schedule executeBindings.
        requestRebind();
    }

}
