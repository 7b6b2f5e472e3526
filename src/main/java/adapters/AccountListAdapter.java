/*
 * Feeds a list of account name strings into row views, each with a radio icon that is filled only
 * on the row whose index equals selectedPosition. The caller changes the choice through
 * setSelectedPosition, which redraws the visible rows. Rows are inflated once and then reused by
 * getView.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.cg.macedonia.R;

import java.util.ArrayList;

/** The device's accounts on the account choice screen, the chosen one marked (-1: none). */
public class AccountListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList accountNames;
    /**
     * Starts at 0, so the first account shows as chosen until the caller sets another index; an
     * index outside 0..count-1 leaves every row unmarked.
     */
    private int selectedPosition = 0;

    public AccountListAdapter(Context context, ArrayList accountNames) {
        this.context = context;
        this.accountNames = accountNames;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds the visible rows so the old choice loses its filled icon and the new one gains
        // it.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return accountNames.size();
    }

    @Override
    public Object getItem(int position) {
        return accountNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Only a new row is inflated; the text and the icon are set on every call, so a reused row
        // keeps nothing of the account it showed before.
        if (view == null) view = LayoutInflater.from(context).inflate(R.layout.account_list_item, parent, false);
        ((TextView) view.findViewById(R.id.account_name)).setText((String) accountNames.get(position));
        ((ImageView) view.findViewById(R.id.account_check)).setImageResource(position == selectedPosition
                ? R.drawable.ic_radio_btn_selected : R.drawable.ic_radio_btn_unselected);
        return view;
    }
}
