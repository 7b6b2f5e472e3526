/*
 * Fills a ListView with one card per nutrient, showing its name, formatted value with unit, and
 * DRI. getView reuses convertView when one is given and otherwise inflates the row. On every bind
 * it sets the card and text colors from color resources, then formats the value by trimming or
 * padding it to two decimals. A null or "-" value is shown as it is, with no unit, and a blank DRI
 * is shown as "-".
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.seltavik.cg.activity.NutrientValues;
import com.seltavik.cg.macedonia.R;

import java.util.List;
import java.util.Locale;

import app.content.AppUtils;
import model.Nutrient;

public class NutrientAdapter extends BaseAdapter {
    private NutrientValues activity;
    /**
     * Elements are cast to Nutrient in getView, so the list must hold only Nutrient objects.
     */
    List nutrients;
    private Context context;

    public NutrientAdapter(Context context, NutrientValues activity, List allnutrition) {
        this.activity = activity;
        this.nutrients = allnutrition;
        this.context = context;
    }

    @Override
    public int getCount() {
        return nutrients.size();
    }

    @Override
    public Object getItem(int position) {
        return nutrients.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // Inflated with the application context and no parent, and only when there is no view
            // to recycle.
            LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
            v = inflater.inflate(R.layout.one_nutrient_layout, null);

        }
        TextView name = (TextView) v.findViewById(R.id.nutrition_name);
        TextView value = (TextView) v.findViewById(R.id.nutrition_value);
        TextView dri = (TextView) v.findViewById(R.id.nutrition_dri);
        CardView nutrientCardView = (CardView) v.findViewById(R.id.card_layout);
        LinearLayout nutrientLL = (LinearLayout) v.findViewById(R.id.ll_main);

        // Colors are applied on every bind, so recycled rows get them too.
        nutrientCardView.setCardBackgroundColor(context.getResources().getColor(R.color.bg_color_white_darkGrey));
        name.setTextColor(context.getResources().getColor(R.color.text_color_black_white));
        value.setTextColor(context.getResources().getColor(R.color.text_color_darkGrey_lightGrey));
        dri.setTextColor(context.getResources().getColor(R.color.text_color_darkGrey_lightGrey));

        name.setText(AppUtils.toTitleCase(((Nutrient) nutrients.get(position)).getName()));
        System.out.println("Nutrient Name : " + ((Nutrient) nutrients.get(position)).getName());

        String valStr;
        // values other than "-" are shown with two decimals and their unit
        if(((Nutrient) nutrients.get(position)).getValue()!=null && !((Nutrient) nutrients.get(position)).getValue().equalsIgnoreCase("-")){
            valStr = ((Nutrient) nutrients.get(position)).getValue();
            // Extra decimals are cut, not rounded: "3.14159" becomes "3.14". One decimal is
            // padded: "2.5" becomes "2.50". Values with two decimals or no dot, such as "7", stay
            // as they are. The unit is then added in parentheses, for example "2.50 (mg)".
            if (valStr != null && valStr.indexOf(".") != -1) {
                String decimalStr = valStr.substring(valStr.indexOf(".") + 1);
                if (decimalStr.length() > 2) {
                    valStr = valStr.substring(0, valStr.indexOf(".") + 3);
                } else if (decimalStr.length() == 1) {
                    // Locale.ENGLISH keeps the dot as the decimal separator on every device
                    // locale, so the result matches the trimmed values.
                    valStr = String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(valStr));
                }
            }
            valStr = valStr + " (" + ((Nutrient) nutrients.get(position)).getUnit() + ")";
        }else{
            // A null or "-" value is shown unchanged, with no unit.
            valStr = ((Nutrient) nutrients.get(position)).getValue();
        }

        value.setText(valStr);

        // A DRI that is null or blank after trimming is shown as "-".
        if(((Nutrient) nutrients.get(position)).getDri()!=null && !((Nutrient) nutrients.get(position)).getDri().trim().equalsIgnoreCase("")){
            dri.setText(((Nutrient) nutrients.get(position)).getDri());
        }else{
            dri.setText("-");
        }

        return v;
    }

}
