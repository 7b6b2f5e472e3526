package popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seltavik.cg.macedonia.R;

import java.util.ArrayList;

/**
 * A pop-up list of filter rows, each with an icon, a title and a check mark (R.id.chk_icon) that
 * the caller sets. A tap on a row tells the toggle listener the row's position and the bit mask of
 * the rows checked after it.
 */
public class CheckListPopup {

    public interface ItemToggleListener {
        void onItemToggled(CheckListPopup checkListPopup, int position, int bitMask);
    }

    private final Context context;
    private final LinearLayout list;
    private final PopupWindow window;
    private final ArrayList<FilterItem> items = new ArrayList<>();
    private final ArrayList<View> itemViews = new ArrayList<>();
    private ItemToggleListener toggleListener;
    private boolean dismissOnToggle;

    /** orientation: LinearLayout.HORIZONTAL (0) or VERTICAL (1). */
    public CheckListPopup(Context context, int orientation) {
        this.context = context;
        list = new LinearLayout(context);
        list.setOrientation(orientation);
        list.setBackgroundResource(R.color.white);
        // Focusable with outside touches enabled, so a tap outside the rows closes the pop-up.
        window = new PopupWindow(list, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        window.setOutsideTouchable(true);
    }

    public void addItem(FilterItem item) {
        // The position is fixed when the row is added and is also the row's bit in the mask.
        final int position = items.size();
        View row = LayoutInflater.from(context).inflate(R.layout.check_list_item, list, false);
        ((ImageView) row.findViewById(R.id.item_icon)).setImageDrawable(item.getIcon());
        ((TextView) row.findViewById(R.id.item_title)).setText(item.getTitle());
        row.setOnClickListener(v -> {
            if (toggleListener != null) {
                // Reports the mask as it would be after the tap but changes no item; the listener
                // must call toggleItem to keep the change. Example: rows 0 and 2 checked give 5,
                // and a tap on row 1 reports 7.
                toggleListener.onItemToggled(this, position, getCheckedMask() ^ (1 << position));
            }
            if (dismissOnToggle) {
                window.dismiss();
            }
        });
        items.add(item);
        itemViews.add(row);
        list.addView(row);
    }

    /**
     * Callers use the returned row to set its check mark; nothing in this class draws it.
     */
    public View getItemView(int position) {
        return itemViews.get(position);
    }

    public void toggleItem(int position) {
        // Flips the stored state only. The row's check mark view is not updated here.
        items.get(position).setChecked(!items.get(position).isChecked());
    }

    public int getCheckedMask() {
        int mask = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isChecked()) {
                // Bit i stands for row i. An int gives distinct bits only to the first 32 rows,
                // and row 32 would share bit 0.
                mask |= 1 << i;
            }
        }
        return mask;
    }

    /** dismissOnToggle: the pop-up closes after each tap on a row. */
    public void setItemToggleListener(ItemToggleListener listener, boolean dismissOnToggle) {
        toggleListener = listener;
        this.dismissOnToggle = dismissOnToggle;
    }

    public void show(View anchor) {
        window.showAsDropDown(anchor);
    }
}
