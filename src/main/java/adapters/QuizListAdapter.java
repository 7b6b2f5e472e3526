/*
 * Lists language names in a ListView. Each row shows a name in title case next to its translation,
 * and the translations are fetched from GuideDatabase when the adapter is created. Translations
 * are looked up by the same index as the labels, so both lists must be in the same order and there
 * must be at least as many translations as labels. The row whose label matches selectedLabel,
 * ignoring case, is highlighted in light grey with black text.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.content.AppUtils;
import app.content.GuideDatabase;
import com.seltavik.cg.macedonia.R;

import java.util.ArrayList;

/**
 * Adapter for a list of languages with their localized names.
 */
public class QuizListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList labels, localizedLabels;
    private String selectedLabel;

    public QuizListAdapter(Activity activity, ArrayList labels, String selectedLabel) {
        super();
        this.labels = labels;
        this.inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.selectedLabel = selectedLabel;
       // The translations are loaded once, so later database changes are not shown by this
       // adapter.
       localizedLabels = GuideDatabase.getInstance().getLanguageTranslations();
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int i) {
        return labels.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A new row is inflated on every call and the recycled view is ignored, so nothing from an
        // earlier row can carry over.
        View rowView = inflater.inflate(R.layout.quiz_list_item, viewGroup, false);

        TextView title = (TextView)rowView.findViewById(R.id.label);
        ImageView imageView = (ImageView)rowView.findViewById(R.id.labelImage);
        TextView separator = (TextView)rowView.findViewById(R.id.separator);
        TextView localizedTitle = (TextView)rowView.findViewById(R.id.lable_localized);

        // Punjabi gets one bundled font, while Gujarati, Telugu, Malayalam and Tamil get another;
        // all other languages keep the layout's typeface. The font file is read from assets on
        // each call.
        if (((String) labels.get(i)).equalsIgnoreCase("punjabi")){
            localizedTitle.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/bulara_5.ttf"));
        } else {
            if (((String) labels.get(i)).equalsIgnoreCase("gujarati") || ((String) labels.get(i)).equalsIgnoreCase("telugu")
                    || ((String) labels.get(i)).equalsIgnoreCase("malayalam") || ((String) labels.get(i)).equalsIgnoreCase("tamil")){
                localizedTitle.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/shruti.ttf"));
            }
        }
        separator.setVisibility(TextView.VISIBLE);
        localizedTitle.setVisibility(TextView.VISIBLE);
        imageView.setVisibility(ImageView.GONE);

        title.setText(AppUtils.toTitleCase((String) labels.get(i)));
        title.setTextColor(activity.getResources().getColor(R.color.text_color_black_white));

        // The translation comes from the same index as the label, for example label 3 pairs with
        // translation 3.
        localizedTitle.setText(AppUtils.toTitleCase((String) localizedLabels.get(i)));
        localizedTitle.setTextColor(activity.getResources().getColor(R.color.text_color_black_white));

        // Only the selected row changes its colours away from the defaults set above. Because each
        // row is newly inflated, rows that are not selected need no reset.
        if (((String) labels.get(i)).equalsIgnoreCase(selectedLabel)){
            title.setBackgroundColor(Color.LTGRAY);
            localizedTitle.setBackgroundColor(Color.LTGRAY);
            separator.setBackgroundColor(Color.LTGRAY);
            title.setTextColor(activity.getResources().getColor(R.color.black));
            localizedTitle.setTextColor(activity.getResources().getColor(R.color.black));
            separator.setTextColor(activity.getResources().getColor(R.color.black));
        }
        // Selection tag
        title.setSelected(true);

        return rowView;
    }
}
