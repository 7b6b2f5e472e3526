/*
 * Shows user reviews in a RecyclerView, each row holding the reviewer's name, rating, time,
 * feedback text and a round avatar. onCreateViewHolder inflates a row with the inflater built from
 * the constructor's context. ReviewViewHolder caches the row's views and sets text colors for a
 * forced night mode. bindReview fills a holder from the Review at a position. Picasso loads the
 * avatar asynchronously into a Target kept on the holder, and circleCrop makes the loaded bitmap
 * round before it is shown.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import model.Review;

import com.seltavik.cg.macedonia.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class ReviewsAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference. Every element must be a Review, as bindReview casts on each access.
     */
    private final ArrayList reviews;
    private LayoutInflater inflater;
    private Context context;
    private Activity activity;

    public class ReviewViewHolder extends RecyclerView.ViewHolder {
        TextView userName;
        TextView reviewTime;
        TextView reviewDescription;
        RatingBar ratingBar;
        ImageView userImage;
        Target imageTarget;

        public ReviewViewHolder(View itemView) {
            super(itemView);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            reviewTime = (TextView) itemView.findViewById(R.id.review_time);
            reviewDescription = (TextView) itemView.findViewById(R.id.review_description);
            ratingBar = (RatingBar) itemView.findViewById(R.id.review_rateBar);
            userImage = (ImageView) itemView.findViewById(R.id.user_image);
            // Colors are set only when night mode is forced on or off; for any other default mode,
            // such as following the system, the row layout's colors stay. This reads the outer
            // adapter's context, so holders can only be created through an adapter instance.
            if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                userName.setTextColor(context.getResources().getColor(R.color.white));
                reviewTime.setTextColor(context.getResources().getColor(R.color.white));
                reviewDescription.setTextColor(context.getResources().getColor(R.color.white));
            } else if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
                userName.setTextColor(context.getResources().getColor(R.color.black));
                reviewTime.setTextColor(context.getResources().getColor(R.color.black));
                reviewDescription.setTextColor(context.getResources().getColor(R.color.black));
            }
        }
    }

    public ReviewsAdapter(Context context, ArrayList reviews, Activity activity) {
        this.reviews = reviews;
        this.context = context;
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Draws the bitmap into a new ARGB_8888 bitmap through a circular clip path centred on the
     * output, with a radius of half its smaller side. For example, a 100-pixel-wide image gives a
     * centre of 49.5 and a radius of 50. Pixels outside the circle stay transparent.
     */
    public Bitmap circleCrop(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getWidth();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Path path = new Path();
        path.addCircle(((float) width - 1) / 2, ((float) height - 1) / 2, (Math.min(((float) width), ((float) height)) / 2), Path.Direction.CCW);

        canvas.clipPath(path);
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(0, 0, width, height), null);
        return output;

    }

    /**
     * A missing or empty user name is shown as Guest. Any reviewer named Guest, in any letter
     * case, has non-empty feedback replaced by an ellipsis, while empty feedback stays empty. The
     * rating text must parse as a float, or parseFloat throws NumberFormatException.
     */
    public void bindReview(final ReviewViewHolder holder, int position) {
        String userName = ((Review) reviews.get(position)).getUserName();
        if(userName== null || userName.isEmpty())
            userName = "Guest";

        holder.userName.setText(userName);
        holder.ratingBar.setRating(Float.parseFloat(((Review) reviews.get(position)).getRating()));
        holder.reviewTime.setText(((Review) reviews.get(position)).getTimestamp());
        if(userName.equalsIgnoreCase("Guest")) {
            if("".equals(((Review) reviews.get(position)).getFeedback())){
                holder.reviewDescription.setText("");
            } else {
                holder.reviewDescription.setText("...");
            }
        } else {
            holder.reviewDescription.setText(((Review) reviews.get(position)).getFeedback());
        }
        // Picasso keeps only weak references to targets, so the holder keeps its current Target,
        // and any earlier load for this holder is cancelled before a new one starts.
        if (holder.imageTarget != null) {
            Picasso.get().cancelRequest(holder.imageTarget);
        }
        holder.imageTarget = new Target() {
            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // The placeholder and failure callbacks both show the default avatar and disable
                // the image view, so a row whose load fails keeps the default image.
                holder.userImage.setImageResource(R.drawable.user_default);
                holder.userImage.setEnabled(false);

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                holder.userImage.setImageResource(R.drawable.user_default);
                holder.userImage.setEnabled(false);

            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                holder.userImage.setImageBitmap(circleCrop(bitmap));

            }
        };
        Picasso.get().load(((Review) reviews.get(position)).getUserImage()).into(holder.imageTarget);
    }

    @Override
    public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.users_entity_reviews, parent, false);
        return new ReviewViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReviewViewHolder vh = (ReviewViewHolder) holder;
        bindReview(vh, position);
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }
}
