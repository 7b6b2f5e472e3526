/*
 * Shows a list of Fact items in a RecyclerView, one inflated row per item. onCreateViewHolder
 * builds a FactViewHolder that looks up the row's three views once. onBindViewHolder then passes
 * that holder to bindFact, which fills the views from the Fact at the given position.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import model.Fact;

import com.seltavik.cg.macedonia.R;

import java.util.ArrayList;

public class FactsAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, not copied. Every element must be a Fact, since bindFact casts each one
     * without checking.
     */
    private ArrayList facts;

    public class FactViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mainLayout;
        TextView factText;
        LinearLayout colorStrip;


        public FactViewHolder(View view) {
            super(view);
            mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
            factText = (TextView) view.findViewById(R.id.tv_facts);
            colorStrip = (LinearLayout) view.findViewById(R.id.color_strip);
        }
    }

    public FactsAdapter(ArrayList data) {
        this.facts = data;
    }

    public void bindFact(FactViewHolder holder, int position) {
        holder.mainLayout.setBackgroundResource(R.color.white_Grey);
        // getColor goes to setBackgroundColor, so it must be a packed ARGB color value rather than
        // a color resource id.
        holder.colorStrip.setBackgroundColor(((Fact) facts.get(position)).getColor());
        holder.factText.setText(((Fact) facts.get(position)).getFactText());
    }

    @Override
    public FactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.facts_row_layout, parent, false);
        FactViewHolder vh = new FactViewHolder(v);
        return vh;
    }

    @Override
    public int getItemCount() {
        return facts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FactViewHolder vh = (FactViewHolder) holder;
        bindFact(vh, position);
    }
}
