/*
 * Shows a recipe's ingredients in a RecyclerView, with an image, a capitalized name and a quantity
 * line for each row. Each row's tips icon looks up tips by ingredient id through DatabaseHelper
 * and shows them in an alert dialog, or shows a toast if there are none. The nutrition icon asks
 * DatabaseHelper for a nutrition list by id and measure, and opens NutrientValues only when that
 * list is non-empty. Binding casts the Context to both RecipeDetailViewActivity and
 * NavigationDrawerActivity, so the adapter works only inside an activity that is both.
 */
package adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.activity.NavigationDrawerActivity;
import com.seltavik.cg.activity.NutrientValues;
import com.seltavik.cg.activity.RecipeDetailViewActivity;
import com.seltavik.cg.macedonia.R;

import app.content.AppConfig;
import app.content.AppUtils;
import app.content.DatabaseHelper;
import model.Ingredient;

import java.util.List;

public class IngredientAdapter2 extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private int recipeId;
    /**
     * Elements are cast to Ingredient on every access.
     */
    private List items;
    private Context context;

    public IngredientAdapter2(Context context, int recipeId, List items) {
        this.items = items;
        this.recipeId = recipeId;
        this.context = context;
        this.inflater=(LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * A null or empty tips string falls through to a "No Tips Found" toast.
     */
    private void showTips(int position,View view) {
        String tips = DatabaseHelper.getInstance(context).getTips(((Ingredient)items.get(position)).getId());
        if (tips != null && !tips.equalsIgnoreCase("")) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            // Each "~~" separator becomes a blank line followed by "*", so "a~~b" displays as "a",
            // an empty line, then "*b".
            alertDialogBuilder.setCancelable(true).setMessage(tips.replaceAll("~~", "\n\n*"));
            Dialog dialog = alertDialogBuilder.show();
            // The message TextView exists only after the dialog is shown, which is why the gravity
            // is set after builder.show().
            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            textView.setGravity(Gravity.LEFT);
            dialog.show();
        } else {
            AppUtils.showToast(context.getApplicationContext(),"No Tips Found", Toast.LENGTH_SHORT);
        }

    }

    /**
     * The ingredient id and measure are both passed to the lookup, so the same ingredient can give
     * different lists for different measures.
     */
    private void showNutrition(int position,View view) {
        List<Object> nutrients = DatabaseHelper.getInstance(context)
                .getNutritionList(((Ingredient)items.get(position)).getId(), ((Ingredient)items.get(position)).getMeasure(), false);
        if (nutrients != null && (nutrients.size() != 0)) {
            Intent ingredientIntent = new Intent(context,
                    NutrientValues.class);

            Bundle nutritionbundle = new Bundle();
            // Besides the recipe id, the bundle carries the ingredient's name, image and id under
            // keys named for recipes, with isRecipeImageClick set to false.
            nutritionbundle.putInt("recipeId", recipeId);
            nutritionbundle.putString("recipeName",
                    ((Ingredient)items.get(position)).getName());
            nutritionbundle.putString("recipeImage",
                    ((Ingredient)items.get(position)).getImageName());
            nutritionbundle.putBoolean("isRecipeImageClick", false);
            nutritionbundle.putInt("baseingredientid",
                    ((Ingredient)items.get(position)).getId());
            ingredientIntent.putExtras(nutritionbundle);
            context.startActivity(ingredientIntent);
        } else {
            AppUtils.showToast(context.getApplicationContext(),context.getString(R.string.no_nutrition_information_available_for_ingredient_msg), Toast.LENGTH_SHORT);
        }
    }

    public void bindIngredient(final IngredientViewHolder holder, final int position) {

        // The image name is lowercased before it is used both as the name and as the file path
        // suffix.
        final String imageName=((Ingredient)items.get(position)).getImageName().toLowerCase();
        String filePath= AppConfig.basePath +context.getResources().getString(R.string.imageSaveLocationPart) +imageName;
        // Load the image now and once more after a short delay
        ((RecipeDetailViewActivity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((NavigationDrawerActivity)context).loadContributionImage(context, holder.ingredientImage,imageName, filePath,true);
            }
        });

        // Reloads the same image after 700 ms; the Handler is created on the binding thread and
        // runs the reload there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((NavigationDrawerActivity)context).loadContributionImage(context, holder.ingredientImage,imageName, filePath,true);
            }
        },700);

        holder.name.setText(AppUtils.capitalizeTokens((((Ingredient)items.get(position)).getName()), " "));
        // An "as required" unit, in any case, is shown alone with no quantity.
        if(((Ingredient)items.get(position)).getUnit().equalsIgnoreCase("as required")){
            holder.quantity.setText(((Ingredient)items.get(position)).getUnit());
        }else{
            // Whitespace inside the quantity is removed before the unit is added, e.g. "250 " and
            // "g" give "250 g".
            holder.quantity.setText((((Ingredient)items.get(position)).getQuantity()).replaceAll("\\s","")+" "+ (((Ingredient)items.get(position)).getUnit()));
        }


        // Both listeners capture the position at bind time, so they act on that index of items
        // when clicked.
        holder.tipsImage.setOnClickListener(v -> showTips(position,v));
        holder.nutritionImage.setOnClickListener(v -> showNutrition(position,v));

    }

    @Override
    public IngredientViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {

        // viewType is ignored; every row uses the same layout.
        return new IngredientViewHolder(inflater.inflate(R.layout.ingredient_item_adapter,parent,false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates IngredientViewHolder
        // instances.
        bindIngredient((IngredientViewHolder) holder, position);
    }


    /**
     * Looks up each row's five child views once, so binding does not repeat findViewById calls.
     */
    public class IngredientViewHolder extends RecyclerView.ViewHolder {

        ImageView ingredientImage,nutritionImage,tipsImage;
        TextView name, quantity;
        public IngredientViewHolder(View view) {
            super(view);

            name = (TextView) view.findViewById(R.id.ingredient_name);
            quantity = (TextView) view.findViewById(R.id.ingredient_quantity);
            ingredientImage = (ImageView) view.findViewById(R.id.ingredient_image);
            nutritionImage = (ImageView) view.findViewById(R.id.nutrition_image);
            tipsImage = (ImageView) view.findViewById(R.id.tips_image);
        }
    }
}
