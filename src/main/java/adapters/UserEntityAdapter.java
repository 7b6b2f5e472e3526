/*
 * Shows a user's reviews as cards with the reviewed term's name, the star rating, the feedback
 * text, a timestamp and an image. Clicks go to the context as a UserActivity and images load
 * through it as a NavigationDrawerActivity, so the context must be both. The list is used as
 * given, and its size is the item count.
 */
package adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.content.AppConfig;
import app.content.AppUtils;
import com.seltavik.cg.activity.NavigationDrawerActivity;
import com.seltavik.cg.activity.UserActivity;
import com.seltavik.cg.macedonia.R;
import model.Review;

import java.util.ArrayList;

/**
 * Adapter for a list of entities in the user activity, focusing on reviews.
 */
public class UserEntityAdapter extends RecyclerView.Adapter {

    private final ArrayList items;
    private Context context;
    private LayoutInflater inflater;
    private EntityCardAdapter2.OnItemClickListener listener;
    private SharedPreferences preferences;

    public class UserEntityViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView descriptionText;
        TextView timeText;
        RatingBar ratingBar;
        ImageView imageView;
        LinearLayout detailsLayout;
        CardView cardView;

        public UserEntityViewHolder(View v) {
            super(v);
            nameText = (TextView)v.findViewById(R.id.entity_name);
            descriptionText = (TextView)v.findViewById(R.id.entity_description);
            timeText = (TextView)v.findViewById(R.id.entity_time);
            ratingBar = (RatingBar)v.findViewById(R.id.rateBar);
            imageView = (ImageView)v.findViewById(R.id.entity_image);
            detailsLayout = (LinearLayout)v.findViewById(R.id.ll_entity_details);
            cardView = (CardView)v.findViewById(R.id.card_view);
        }
    }

    public UserEntityAdapter(Context context, ArrayList items,
                             EntityCardAdapter2.OnItemClickListener listener) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.preferences = context.getSharedPreferences("myPref", context.MODE_PRIVATE);
    }

    public void bindItem(final UserEntityViewHolder holder, final int position) {
        // The click passes back the bound position, not the review, so the activity must look it
        // up in the same list.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((UserActivity)context).onReviewClicked(position);
            }
        });
        // The background colour is set on every bind, so recycled cards always get the same
        // colour.
        holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.lightGrey_grey));
        // The rating is stored as text and parsed here; text that is not a number throws
        // NumberFormatException.
        holder.ratingBar.setRating(Float.parseFloat(((Review) items.get(position)).getRating()));
        holder.nameText.setText(AppUtils.toTitleCase(((Review) items.get(position)).getTermName()));
        // Doubled single quotes become one, for example "it''s" turns into "it's".
        holder.descriptionText.setText(((Review)items.get(position)).getFeedback().replaceAll("''", "'"));
        holder.timeText.setText(((Review) items.get(position)).getTimestamp());
        String imageName = ((Review)items.get(position)).getImageName();
        // The URL is the base address, then the path from the imageSaveLocationPart string
        // resource, then the image name.
        String imageURl = AppConfig.baseUrl
                + context.getResources().getString(R.string.imageSaveLocationPart)
                + imageName;
        ((NavigationDrawerActivity) context).loadContributionImage(context, holder.imageView, imageName, imageURl,
                false);
    }

    @Override
    public UserEntityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserEntityViewHolder(
                inflater.inflate(R.layout.user_entity_item, parent, false));
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list size, so the list must not be null.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((UserEntityViewHolder)viewHolder, position);
    }

}
