/*
 * Shows each item in the list as one text row, using the platform's one-line layout; a row for a
 * CategoryItem2 shows that item's name.
 */
package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import model.CategoryItem2;

import java.util.ArrayList;

// List adapter of the place names under one map marker, one text row each.
public class MarkerTitleListAdapter extends ArrayAdapter<Object> {

    public MarkerTitleListAdapter(Activity activity, ArrayList items) {
        super(activity, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base ArrayAdapter fills the row with the item's toString text. For a CategoryItem2
        // that text is then replaced by its name; any other item keeps its toString text.
        TextView row = (TextView) super.getView(position, convertView, parent);
        Object item = getItem(position);
        if (item instanceof CategoryItem2) {
            row.setText(((CategoryItem2) item).getName());
        }
        return row;
    }
}
