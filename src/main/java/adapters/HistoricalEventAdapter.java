/*
 * Shows a list of EventItem entries as cards with a title and detail text, using two background
 * colours that alternate by row. The list given to the constructor is used as it is. RecyclerView
 * creates the cards through onCreateViewHolder and fills them through onBindViewHolder, which
 * hands off to bindItem.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.macedonia.R;
import com.seltavik.cg.widgets.CircleButton;
import model.EventItem;

import java.util.List;

/**
 * Adapter for historical event lists.
 */
public class HistoricalEventAdapter extends RecyclerView.Adapter {
    private List items;

    public class HistoricalViewHolder extends RecyclerView.ViewHolder{
        private TextView titleText;
        private CircleButton dotButton;
        private TextView detailText;
        private CardView cardView;
        HistoricalViewHolder(View v){
            super(v);
            titleText = (TextView)v.findViewById(R.id.event_title);
            cardView = (CardView)v.findViewById(R.id.card_view);
            dotButton =(CircleButton)v.findViewById(R.id.circle_dot);
            detailText = (TextView)v.findViewById(R.id.event_detailtext);
        }
    }

    public HistoricalEventAdapter(List items){
        this.items = items;
    }

    public void bindItem(HistoricalViewHolder holder, final int position){
        // Each list element must be an EventItem, or this cast throws.
        EventItem cat = ((EventItem)items.get(position));
        holder.titleText.setText(cat.getTitle());
        holder.detailText.setText(cat.getDetail());

        // Alternate the card colour row by row
        int cardColor;
        // Positions 0 and 2 get event_listcolor1 and positions 1 and 3 get event_listcolor2.
        if (position % 2 == 1) {
            cardColor = R.color.event_listcolor2;
        } else {
            cardColor = R.color.event_listcolor1;
        }

        // The background is set on every bind, so a recycled card always takes the colour for its
        // new position.
        holder.cardView.setBackgroundResource(cardColor);
    }

    @Override
    public HistoricalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.historical_cardlayout, parent, false);
        HistoricalViewHolder pvh = new HistoricalViewHolder(v);
        return pvh;
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list size, so the list must not be null.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((HistoricalViewHolder)viewHolder, position);
    }
}
