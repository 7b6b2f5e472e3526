/*
 * Binds a list of CategoryItem2 results into the platform's two-line rows, with the name on top
 * and the category, title-cased by AppUtils, below it. A tap is passed to the given
 * EntityCardAdapter2 listener along with the row's current adapter position, which the caller maps
 * back into the same list it passed in.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.content.AppUtils;
import model.CategoryItem2;

import java.util.ArrayList;

/**
 * Rows of the search screen: each result's name over its category. A row without a category (the
 * suggestion heading or the no-result line) shows its name alone.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ResultViewHolder> {
    /**
     * Held by reference, so changes the caller makes to the list show only after it notifies this
     * adapter.
     */
    private final ArrayList<CategoryItem2> items;
    private final LayoutInflater inflater;
    private final EntityCardAdapter2.OnItemClickListener listener;

    static class ResultViewHolder extends RecyclerView.ViewHolder {
        final TextView name, category;

        ResultViewHolder(View v) {
            super(v);
            // text1 and text2 are the two text views of simple_list_item_2, which
            // onCreateViewHolder inflates.
            name = v.findViewById(android.R.id.text1);
            category = v.findViewById(android.R.id.text2);
        }
    }

    public SearchResultAdapter(Context context, ArrayList<CategoryItem2> items, EntityCardAdapter2.OnItemClickListener listener) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResultViewHolder(inflater.inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        CategoryItem2 item = items.get(position);
        holder.name.setText(item.getName());
        // A null category gives an empty second line and is never passed to toTitleCase.
        holder.category.setText(item.getCategory() == null ? "" : AppUtils.toTitleCase(item.getCategory()));
        // The position is read when the tap happens, not when the row is bound, so it stays
        // correct after rows above it are inserted or removed. It is RecyclerView.NO_POSITION (-1)
        // while the row is being removed.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(v, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
