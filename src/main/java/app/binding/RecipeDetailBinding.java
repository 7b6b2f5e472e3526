/*
 * Builds the activity_recipe_detail binding in two steps. The public constructor has mapBindings
 * walk the root and fill a 29-slot array, with the root at slot 0 and each VIEW_IDS entry at its
 * slot. The private constructor then casts the slots into the base constructor's order, keeps the
 * root, tags it and invalidates. A dirty flag tracks pending work: invalidateAll sets it and
 * schedules a rebind, and executeBindings clears it without touching any view.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.seltavik.cg.macedonia.R;

public class RecipeDetailBinding extends RecipeDetailBase {

    /**
     * Slot 0 is the root of layout/activity_recipe_detail; slots 1 to 28 follow this table.
     */
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        // custom_toolbar maps to slot 1, which the private constructor casts to Toolbar and passes
        // as the base's toolbar field.
        VIEW_IDS.put(R.id.custom_toolbar, 1);
        VIEW_IDS.put(R.id.toolbar_title, 2);
        VIEW_IDS.put(R.id.share_button, 3);
        VIEW_IDS.put(R.id.favourite_button, 4);
        VIEW_IDS.put(R.id.recipe_image, 5);
        VIEW_IDS.put(R.id.title_text, 6);
        VIEW_IDS.put(R.id.rate_button, 7);
        VIEW_IDS.put(R.id.rating_bar, 8);
        VIEW_IDS.put(R.id.review_count_text, 9);
        VIEW_IDS.put(R.id.recipe_name_text, 10);
        VIEW_IDS.put(R.id.description_text, 11);
        VIEW_IDS.put(R.id.nutrient_button, 12);
        VIEW_IDS.put(R.id.ingredient_list, 13);
        VIEW_IDS.put(R.id.review_user_layout, 14);
        VIEW_IDS.put(R.id.reviewer_image, 15);
        VIEW_IDS.put(R.id.reviewer_name_text, 16);
        VIEW_IDS.put(R.id.review_rating_layout, 17);
        VIEW_IDS.put(R.id.review_rating_bar, 18);
        VIEW_IDS.put(R.id.review_date_text, 19);
        VIEW_IDS.put(R.id.review_comment_layout, 20);
        VIEW_IDS.put(R.id.review_callout, 21);
        VIEW_IDS.put(R.id.review_comment_text, 22);
        VIEW_IDS.put(R.id.write_review_layout, 23);
        VIEW_IDS.put(R.id.write_review_button, 24);
        VIEW_IDS.put(R.id.login_layout, 25);
        VIEW_IDS.put(R.id.login_button, 26);
        VIEW_IDS.put(R.id.snackbar_anchor, 27);
        // Slot 28 is the highest, so the array size given to mapBindings in the public constructor
        // has to stay one above it.
        VIEW_IDS.put(R.id.adViewLayout, 28);
    }

    // views
    private final android.widget.RelativeLayout rootLayout;

    public RecipeDetailBinding(DataBindingComponent bindingComponent, View root) {
        // 29 slots: the root plus the 28 mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 29, null, VIEW_IDS));
    }

    /**
     * Worked case: bindings[28] is cast to LinearLayout and passed first, as adViewLayout, while
     * bindings[1] is passed 25th, as toolbar.
     */
    private RecipeDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's parameter order.
        super(bindingComponent, root, 0
                , (android.widget.LinearLayout) bindings[28]
                , (android.widget.TextView) bindings[11]
                , (android.widget.ImageView) bindings[4]
                , (androidx.recyclerview.widget.RecyclerView) bindings[13]
                , (android.widget.TextView) bindings[26]
                , (android.widget.LinearLayout) bindings[25]
                , (android.widget.TextView) bindings[12]
                , (android.widget.LinearLayout) bindings[7]
                , (android.widget.RatingBar) bindings[8]
                , (android.widget.ImageView) bindings[5]
                , (android.widget.TextView) bindings[10]
                , (android.widget.LinearLayout) bindings[21]
                , (android.widget.LinearLayout) bindings[20]
                , (android.widget.TextView) bindings[22]
                , (android.widget.TextView) bindings[9]
                , (android.widget.TextView) bindings[19]
                , (android.widget.RatingBar) bindings[18]
                , (android.widget.LinearLayout) bindings[17]
                , (android.widget.LinearLayout) bindings[14]
                , (android.widget.ImageView) bindings[15]
                , (android.widget.TextView) bindings[16]
                , (android.widget.ImageView) bindings[3]
                , (android.view.View) bindings[27]
                , (android.widget.TextView) bindings[6]
                , (androidx.appcompat.widget.Toolbar) bindings[1]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[24]
                , (android.widget.LinearLayout) bindings[23]
        );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // Clearing the root's tag before setRootTag replaces it with this binding, so the binding
        // can later be looked up from the root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Runs last, after every field is set, and schedules the first executeBindings.
        invalidateAll();
    }
    /**
     * Non-zero means a binding is pending; executeBindings resets it to 0.
     */
    private long mDirtyFlags = -1L;
    @Override
    protected void executeBindings() {
        // The lock keeps reads and writes of mDirtyFlags consistent between a thread calling
        // invalidateAll and the one running executeBindings.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any non-zero value counts as pending, whether it is the -1 from the initializer or
            // the 1 from invalidateAll.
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
