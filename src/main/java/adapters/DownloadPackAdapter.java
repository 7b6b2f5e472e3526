/*
 * Shows a list of downloadable in-app packages, one row per InAppPackage, each with a shortened
 * title, its size in megabytes, its description and a state icon. The constructor reads four
 * premium flags from the "myPref" preferences once. Callers change a row with setItemChecked,
 * which writes the selected flag into the package and redraws the rows through getView.
 */
package adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltavik.cg.macedonia.R;
import model.InAppPackage;

import java.util.ArrayList;

public class DownloadPackAdapter extends BaseAdapter {
	private int checkedIndex = -1;
	private LayoutInflater inflater;
	private Context context;
	private ArrayList items;
	private boolean premiumAll, premiumPlaces, premiumRecipes,
			premiumLanguages;
	private final SharedPreferences preferences;

	public DownloadPackAdapter(Context context, ArrayList items) {
		super();
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.preferences = context.getSharedPreferences("myPref",
				context.MODE_PRIVATE);
		// The flags are read only here, so preference changes made after construction are not seen
		// by this adapter.
		premiumAll = preferences.getBoolean("is_premium_all", false);
		premiumPlaces = preferences.getBoolean("is_premium_place", false);
		premiumRecipes = preferences.getBoolean("is_premium_recipe", false);
		premiumLanguages = preferences.getBoolean("is_premium_language",
				false);
	}

	/**
	 * Writes the selection into the package object held in the list, so the caller's list sees the
	 * change too; notifyDataSetChanged then rebinds every visible row. An index outside the list
	 * throws.
	 */
	public void setItemChecked(int index, boolean isChecked) {
		((InAppPackage)items.get(index)).setSelected(isChecked);
		this.notifyDataSetChanged();
	}

	@Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 1;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
		// A recycled row is reused when one is passed in, so every view below must be set on each
		// call or values from the previous package would stay on screen.
		if (view == null)
			view = inflater.inflate(R.layout.download_pack_list_item,
					null);

        RelativeLayout main_parent_layout = ((RelativeLayout)view.findViewById(R.id.main_parent_layout));
        TextView title = (TextView)view.findViewById(R.id.title);
        TextView size = (TextView)view.findViewById(R.id.size);
        TextView desc = (TextView)view.findViewById(R.id.description);
        ImageView checkImage = (ImageView)view.findViewById(R.id.checkImage);
        ImageView lockImage=(ImageView)view.findViewById(R.id.lockItem);

        String products = ((InAppPackage)items.get(i)).getName();
        // Splits on single whitespace characters, so two spaces in a row produce an empty word.
        String[] titles = products.split("\\s");

		StringBuilder sb = new StringBuilder();

		// Drop the generic words from the package name
		for(int j=0; j<titles.length; j++) {
			// Matching ignores case, so "Get Offline Pack Skopje" keeps only "Skopje"; the next
			// loop appends each remaining word plus a space, giving "Skopje ".
			if(titles[j].equalsIgnoreCase("Pack") || titles[j].equalsIgnoreCase("Offline") || titles[j].equalsIgnoreCase("Get")){
				titles[j] = "";
			}

		}
        for(int j=0; j<titles.length; j++) {
			if(titles[j] != "") {
				sb.append(titles[j] + " ");
			}
        }
        title.setText(sb.toString());
        size.setText(((InAppPackage)items.get(i)).getSize() + " MB");
        desc.setText(((InAppPackage)items.get(i)).getDescription());

		// A downloaded package that is not selected shows the tick, any selected package shows the
		// select icon, and a package that is neither downloaded nor selected shows the deselect
		// icon.
		if (((InAppPackage) items.get(i)).isDownloaded()) {
			if (!((InAppPackage) items.get(i)).isSelected()) {
				checkImage.setImageResource(R.drawable.tick);
			} else {
				checkImage.setImageResource(R.drawable.ic_select_icon);
			}
		} else {
			if (!((InAppPackage) items.get(i)).isSelected()) {

				if (!((InAppPackage) items.get(i)).isSelected()) {
					checkImage.setImageResource(R.drawable.ic_deselect_icon);
				}
			} else {
				checkImage.setImageResource(R.drawable.ic_select_icon);
			}
		}

        // The lock is hidden on every row, so the check that follows always makes the check image
        // visible.
        lockImage.setVisibility(View.GONE);

        if(lockImage.getVisibility() == View.VISIBLE){

            checkImage.setVisibility(View.GONE);
        }else{

            checkImage.setVisibility(View.VISIBLE);
        }

		return view;
	}
}
