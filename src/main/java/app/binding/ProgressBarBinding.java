package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.seltavik.cg.macedonia.R;

/**
 * Binds layout/splash_screen. Only the progress bar is mapped, and no data is written to it.
 */
public class ProgressBarBinding extends ProgressBarBase {

    /**
     * Slot 0 is the root of layout/splash_screen; slots 1 to 1 follow this table.
     */
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        VIEW_IDS.put(R.id.progressBar, 1);
    }

    // views
    private final android.widget.RelativeLayout rootLayout;

    public ProgressBarBinding(DataBindingComponent bindingComponent, View root) {
        // 2 slots: the root plus the 1 mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, VIEW_IDS));
    }

    /**
     * bindings[1] holds the view with R.id.progressBar. Any other view type there makes this cast
     * throw ClassCastException.
     */
    private ProgressBarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's parameter order.
        super(bindingComponent, root, 0
                , (android.widget.ProgressBar) bindings[1]
        );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Replaces the initial -1 with 1 and requests a rebind. Either value makes
        // hasPendingBindings report true until the first pass.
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
