/*
 * Builds a pop-up of square icon views, one per added FilterItem, and highlights at most one of
 * them. Each view's tap handler remembers its own index, so the positions follow the order of
 * addItem calls. A tap updates the highlight, reports the index and the item's id, and then closes
 * the window, which in turn fires any dismiss listener.
 */
package popup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.seltavik.cg.macedonia.R;

import java.util.ArrayList;

/**
 * A pop-up row of icon items of which one is selected. A tap selects the item, tells the select
 * listener its position and id, and closes the pop-up; closing tells the dismiss listener.
 */
public class SelectorPopup {

    public interface ItemSelectListener {
        void onItemSelected(SelectorPopup popup, int index, int item);
    }

    public interface DismissListener {
        void onDismiss();
    }

    private final Context context;
    private final LinearLayout list;
    private final PopupWindow window;
    private final ArrayList<FilterItem> items = new ArrayList<>();
    private final ArrayList<ImageView> itemViews = new ArrayList<>();
    /**
     * -1 means no item is selected; any index outside the items has the same effect.
     */
    private int selectedIndex = -1;
    private ItemSelectListener selectListener;

    /** orientation: LinearLayout.HORIZONTAL (0) or VERTICAL (1). */
    public SelectorPopup(Context context, int orientation) {
        this.context = context;
        list = new LinearLayout(context);
        list.setOrientation(orientation);
        list.setBackgroundResource(R.color.white);
        // A focusable window with outside touch on, so a tap outside closes it.
        window = new PopupWindow(list, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        window.setOutsideTouchable(true);
    }

    public void addItem(FilterItem item) {
        // The position is fixed when the item is added and later captured by the tap handler.
        final int index = items.size();
        ImageView view = new ImageView(context);
        // A 48 dp square, converted to pixels. For example, a density of 2.0 gives 96 px, and size
        // / 8 gives 12 px of padding on each side.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        view.setPadding(size / 8, size / 8, size / 8, size / 8);
        view.setImageDrawable(item.getIcon());
        view.setOnClickListener(v -> {
            // The highlight is set before the listener runs, so the listener sees the new
            // selection; the dismiss comes last.
            setSelectedIndex(index);
            if (selectListener != null) {
                selectListener.onItemSelected(this, index, item.getId());
            }
            window.dismiss();
        });
        items.add(item);
        itemViews.add(view);
        list.addView(view);
        // Redraws every background so the new view gets the highlight if its index is already the
        // selected one.
        setSelectedIndex(selectedIndex);
    }

    /** Marks the item at the index as selected; an index outside the items selects none. */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < itemViews.size(); i++) {
            // A resource id of 0 clears the background of every view that is not selected.
            itemViews.get(i).setBackgroundResource(i == index ? R.color.selector_selected_bg : 0);
        }
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        selectListener = listener;
    }

    public void setDismissListener(DismissListener listener) {
        // Passing null removes the window's dismiss listener.
        window.setOnDismissListener(listener == null ? null : listener::onDismiss);
    }

    public void show(View anchor) {
        window.showAsDropDown(anchor);
    }
}
