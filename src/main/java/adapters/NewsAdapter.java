/*
 * Shows news items as cards in a RecyclerView and opens an item's URL in a Custom Tab when the
 * card is tapped. onCreateViewHolder inflates the card layout. onBindViewHolder passes each holder
 * to bindNews, which fills the title, date and detail and alternates the card background by row.
 */
package adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.macedonia.R;

import java.util.List;

import model.NewsItem;

public class NewsAdapter extends RecyclerView.Adapter {
    /**
     * Elements are cast to NewsItem when bound, so the list must hold only NewsItem objects.
     */
    private List items;
    private String sourceName;

    public NewsAdapter(List items, String sourceName) {
        this.items = items;
        this.sourceName = sourceName;
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder {
        private TextView title, date, detail;
        private CardView card;
        NewsViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.event_title);
            date = (TextView) view.findViewById(R.id.event_date);
            detail = (TextView) view.findViewById(R.id.event_detailtext);
            card = (CardView) view.findViewById(R.id.card_view);
        }
    }

    @NonNull
    @Override
    public NewsAdapter.NewsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_cardlayout, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindNews(NewsAdapter.NewsViewHolder holder, final int position) {
        final NewsItem news = (NewsItem) items.get(position);
        holder.title.setText(news.getTitle());
        holder.date.setText(news.getDate());
        holder.detail.setText(news.getDetail());
        // The listener is set again on every bind, so a recycled card opens the URL of its current
        // item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                // The toolbar and the secondary toolbar both use title_bg, and the page title is
                // shown.
                builder.setToolbarColor(ContextCompat.getColor(v.getContext(), R.color.title_bg))
                        .setSecondaryToolbarColor(ContextCompat.getColor(v.getContext(), R.color.title_bg))
                        .setShowTitle(true);
                CustomTabsIntent openUrl = builder.build();
                // The URL is read from the list when the card is clicked, using the position
                // captured when it was bound.
                openUrl.launchUrl(v.getContext(), Uri.parse(((NewsItem) items.get(position)).getUrl()));
            }
        });

        // Odd positions get event_listcolor2 and even ones event_listcolor1, so row 0 uses the
        // first color and row 1 the second.
        holder.card.setBackgroundResource(
                position % 2 == 1 ? R.color.event_listcolor2 : R.color.event_listcolor1);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindNews((NewsViewHolder) holder, position);
    }
}
