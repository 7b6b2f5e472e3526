/*
 * Binds a list of Ingredient objects to rows that show the name, quantity and unit, each with a
 * delete button. A tap on that button passes the row's position to the hosting
 * ContributionActivity through setRecipeFilter, so the Context must be that activity and the list
 * must hold only Ingredient objects.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.seltavik.cg.activity.ContributionActivity;
import com.seltavik.cg.macedonia.R;

import java.util.List;

import model.Ingredient;

public class IngredientAdapter extends BaseAdapter {

    private Context context;
    private ViewHolder holder;
    /**
     * Kept by reference, so changes the activity makes to this list appear on the next bind.
     */
    private List items;

    public IngredientAdapter(Context c, List list)
    {
        context = c;
        items = list;
    }

    @Override
    public Ingredient getItem(int position) {
        return (Ingredient) items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A holder is created on each call. When the row is reused it is replaced by the one tagged on
     * the view, so child views are looked up only once per inflated row.
     */
    @Override
    public View getView(final int position, View contanier, ViewGroup parent) {
        holder = new ViewHolder();
        if(contanier == null)
        {
            contanier = LayoutInflater.from(context).inflate(R.layout.one_item_ingredient_contribute, null);
            holder.nameView = (TextView) contanier.findViewById(R.id.ingredient_name);
            holder.quantityView = (TextView) contanier.findViewById(R.id.ingredient_quantity);
            holder.unitView = (TextView) contanier.findViewById(R.id.ingredient_unit);
            holder.deleteButton = (Button) contanier.findViewById(R.id.delete_button);
            contanier.setTag(holder);

           }
        else
        {
            holder = (ViewHolder) contanier.getTag();
        }
        // All three texts are set on every bind, because a reused row still shows the previous
        // item's values.
        holder.nameView.setText(((Ingredient) items.get(position)).getName());
        holder.quantityView.setText(((Ingredient) items.get(position)).getQuantity());
        holder.unitView.setText(((Ingredient) items.get(position)).getUnit());

        /*
        * on a click of the delete button the position is passed to the activity,
        * which handles the ingredient item at that position
        * */
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            // The listener is replaced on each bind, so a reused row reports the position it shows
            // now, not the position it was first inflated for.
            @Override
            public void onClick(View view) {
                ((ContributionActivity)context).setRecipeFilter(position);
            }
        });

        return contanier;
    }
    /**
     * Caches a row's child views as the row's tag, so reuse skips findViewById.
     */
    class ViewHolder
    {
        TextView nameView,quantityView,unitView;
        Button deleteButton;
    }
}
