/*
 * Binds the global search screen's layout, including its toolbar, category and subcategory
 * spinners, search view, results list and progress bars, to the typed fields of its parent
 * binding. The public constructor has mapBindings fill a 15-slot array, with slot 0 as the root
 * and slots 1 to 14 set by the ID table. The private constructor forwards those views in the
 * parent's parameter order and keeps the root itself. A single dirty flag, raised by invalidateAll
 * and cleared by executeBindings, reports pending rebinds.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.seltavik.cg.macedonia.R;

public class SearchToolbarBinding extends GlobalSearchBinding {

    /**
     * Fourteen layout IDs mapped to slots 1 to 14, each slot unique.
     */
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        VIEW_IDS.put(R.id.custom_toolbar, 1);
        VIEW_IDS.put(R.id.toolbar_title, 2);
        VIEW_IDS.put(R.id.searchLayout, 3);
        VIEW_IDS.put(R.id.ll_cat_subcat, 4);
        VIEW_IDS.put(R.id.selectCat, 5);
        VIEW_IDS.put(R.id.llSubcat, 6);
        VIEW_IDS.put(R.id.selectSubCat, 7);
        VIEW_IDS.put(R.id.searchView, 8);
        VIEW_IDS.put(R.id.pb_start, 9);
        VIEW_IDS.put(R.id.txtEmptyData, 10);
        VIEW_IDS.put(R.id.recycler_view, 11);
        VIEW_IDS.put(R.id.progress_bar, 12);
        VIEW_IDS.put(R.id.fastscroller, 13);
        VIEW_IDS.put(R.id.adViewLayout, 14);
    }

    // views
    private final android.widget.RelativeLayout rootLayout;

    public SearchToolbarBinding(DataBindingComponent bindingComponent, View root) {
        // 15 slots: slot 0 for the root and 14 from the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, null, VIEW_IDS));
    }

    private SearchToolbarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are two ProgressBars, in slots 9 and 12, and two Spinners, in slots 5 and 7. Their
        // order here must match the parent's parameters, because swapping same-typed views would
        // compile but bind the wrong widget.
        super(bindingComponent, root, 0
                , (android.widget.LinearLayout) bindings[14]
                , (androidx.appcompat.widget.Toolbar) bindings[1]
                , (com.seltavik.cg.utils.FastScroller) bindings[13]
                , (android.widget.LinearLayout) bindings[4]
                , (android.widget.LinearLayout) bindings[6]
                , (android.widget.ProgressBar) bindings[9]
                , (android.widget.ProgressBar) bindings[12]
                , (androidx.recyclerview.widget.RecyclerView) bindings[11]
                , (android.widget.LinearLayout) bindings[3]
                , (androidx.appcompat.widget.SearchView) bindings[8]
                , (android.widget.Spinner) bindings[5]
                , (android.widget.Spinner) bindings[7]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[10]
        );
        // Slot 0 is the root; its plain tag is cleared before setRootTag attaches this binding.
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    /**
     * Begins at -1 and is set to 1 by invalidateAll in the constructor; only executeBindings
     * resets it to 0.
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
