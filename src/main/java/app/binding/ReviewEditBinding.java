/*
 * Builds the user_activity_feedback_edit binding. mapBindings fills a seven-slot array from the
 * root and the six ids in VIEW_IDS, and the private constructor passes the slots to the base in
 * its parameter order. A dirty flag, set by invalidateAll and cleared by executeBindings, reports
 * pending work.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.seltavik.cg.macedonia.R;

public class ReviewEditBinding extends ReviewEditBase {

    /**
     * Slot 0 is the root of layout/user_activity_feedback_edit; slots 1 to 6 follow this table.
     */
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        VIEW_IDS.put(R.id.back_button, 1);
        VIEW_IDS.put(R.id.entity_name_text, 2);
        VIEW_IDS.put(R.id.submit_button, 3);
        VIEW_IDS.put(R.id.rating_bar, 4);
        VIEW_IDS.put(R.id.review_container, 5);
        VIEW_IDS.put(R.id.review_input, 6);
    }

    public ReviewEditBinding(DataBindingComponent bindingComponent, View root) {
        // 7 slots: the root plus the 6 mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, VIEW_IDS));
    }

    /**
     * Slot 0, the root, is passed as the base's rootLayout, sixth of the seven arguments, rather
     * than kept in a field of this class.
     */
    private ReviewEditBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's parameter order.
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[1]
                , (android.widget.TextView) bindings[2]
                , (android.widget.RatingBar) bindings[4]
                , (android.widget.LinearLayout) bindings[5]
                , (android.widget.EditText) bindings[6]
                , (android.widget.LinearLayout) bindings[0]
                , (android.widget.TextView) bindings[3]
        );
        // This uses the base's rootLayout, which the super call has already assigned, so it has to
        // come after that call. Clearing the tag lets setRootTag store this binding on the root.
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
