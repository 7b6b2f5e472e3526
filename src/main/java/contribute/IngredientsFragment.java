/*
 * Lists the ingredients of one recipe, identified by the "recipeId" argument, which are loaded
 * once from DatabaseHelper when the activity is created. The list is shown through an inner
 * BaseAdapter that uses a view holder. A "no result" label is shown when the list is empty. Each
 * row has two icons. The tips icon queries the database for that ingredient's tips and shows them
 * in a dialog. The nutrition icon opens NutrientValues if nutrition rows exist for the ingredient.
 * Row images are loaded through the host activity, which must be a NavigationDrawerActivity.
 */
package contribute;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.seltavik.cg.activity.NavigationDrawerActivity;
import com.seltavik.cg.activity.NutrientValues;
import com.seltavik.cg.macedonia.R;

import app.content.DatabaseHelper;
import app.content.AppConfig;
import app.content.AppUtils;

import java.util.ArrayList;
import java.util.List;

import model.Ingredient;

public class IngredientsFragment extends Fragment {

	/**
	 * A raw List of Ingredient objects; every read casts to Ingredient. The adapter holds this
	 * same list object, so the click handlers and the adapter see the same entries.
	 */
	private List ingredients;
	private ListView ingredientList;
	private IngredientAdapter adapter;
	private int recipeId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle saveInstanceState) {
		return inflater.inflate(R.layout.recipe_ingredient_fragment, container,false);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A missing "recipeId" argument becomes 0, and that value is passed to the database query
		// as it is.
		recipeId = getArguments().getInt("recipeId",0);
		ingredients=DatabaseHelper.getInstance(getActivity())
				.getRecipeIngredients(recipeId);
		adapter = new IngredientAdapter(ingredients);
		ingredientList=(ListView)getView().findViewById(R.id.list_ingredients);
		// FOCUS_BEFORE_DESCENDANTS lets the list take focus before the clickable icons inside its
		// rows.
		ingredientList.setDescendantFocusability(ListView.FOCUS_BEFORE_DESCENDANTS);
		ingredientList.setAdapter(adapter);
		TextView txt=(TextView) getView().findViewById(R.id.tv_no_result_found);
		// The label is shown when the query returns no rows and hidden otherwise, so only one of
		// it and the list carries content.
		if(ingredients.size()==0){
			txt.setVisibility(View.VISIBLE);
		}
		else{
			txt.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each time the fragment resumes, the list scrolls back to the first row.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				ingredientList.smoothScrollToPosition(0);
			}
			
		});
	}
	/**
	 * Adapts the ingredient list to rows. getItemId returns the position itself, so ids are not
	 * stable across changes to the list.
	 */
	private class IngredientAdapter extends BaseAdapter{

		/** The ingredients. */
		private List ingredients;
		
		/** The inflater. */
		private LayoutInflater inflater;
		
		/**
		 * Instantiates a new ingredient adapter.
		 *
		 * @param ingredients the ingredients
		 */
		public IngredientAdapter(List ingredients) {
			super();
			this.ingredients = ingredients;
			inflater = getActivity().getLayoutInflater();
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Ingredient getItem(int position) {
			return (Ingredient) ingredients.get(position);
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			return ingredients.size();
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int arg0) {
			
			return arg0;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final IngredientViewHolder holder;
			// A new row is inflated only when there is no recycled view; its child views are
			// cached in a holder stored as the view's tag, so recycled rows skip the findViewById
			// lookups.
			if(convertView==null){
				
				holder=new IngredientViewHolder();
				convertView = inflater.inflate(R.layout.one_item_ingredient_recipe_detail, parent, false);
				holder.nameText=(TextView)convertView.findViewById(R.id.tv_ingredient_name);
				holder.quantityText=(TextView)convertView.findViewById(R.id.tv_ingredient_quant);
				holder.unitText=(TextView)convertView.findViewById(R.id.tv_ingredient_unit);
				holder.ingredientImage=(ImageView)convertView.findViewById(R.id.ingredient_image);
				holder.nutriImage=(ImageView)convertView.findViewById(R.id.nutri_image);
				holder.tipsImage=(ImageView)convertView.findViewById(R.id.tips_image);
				convertView.setTag(holder);
				
				
			} else {
                holder = (IngredientViewHolder) convertView.getTag();
            }
			// The name is capitalized token by token, splitting on single spaces.
			holder.nameText.setText(AppUtils.capitalizeTokens(((Ingredient)ingredients.get(position)).getName()," "));
			
			// The check ignores case, so "As Required" also matches. In that case the unit text
			// goes into the quantity slot, and the unit view becomes INVISIBLE, which keeps its
			// space in the row so the layout does not shift.
			if(((Ingredient)ingredients.get(position)).getUnit().equalsIgnoreCase("as required")){
				holder.quantityText.setText("Qty:  "+((Ingredient)ingredients.get(position)).getUnit());
				holder.unitText.setVisibility(View.INVISIBLE);
			}
			else{
				// All whitespace is stripped from the quantity, so "1 / 2" is shown as "Qty:
				// 1/2".
				holder.quantityText.setText("Qty:  "+((Ingredient)ingredients.get(position)).getQuantity().replaceAll("\\s",""));
				holder.unitText.setText("Unit:  "+((Ingredient)ingredients.get(position)).getUnit());
				holder.unitText.setVisibility(View.VISIBLE);
			}
			
			// Listeners are reassigned on every bind, so a recycled row always acts on the
			// position it currently shows.
			holder.tipsImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					String tip = DatabaseHelper.getInstance(getActivity()).getTips(((Ingredient)IngredientsFragment.this.ingredients.get(position)).getId());
					// A null or empty tip leads to the toast. Otherwise each "~~" becomes a blank
					// line plus "*", so "Wash~~Dry" is shown as "Wash\n\n*Dry".
					if(tip!=null && !tip.equalsIgnoreCase("")){
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setCancelable(true)
						.setMessage(tip.replaceAll("~~","\n\n*"));Dialog dialog=builder.show();
						// The message TextView only exists once the dialog has been shown, which
						// is why the lookup and the left alignment come after builder.show().
						TextView textView = (TextView) dialog.findViewById(android.R.id.message);
						textView.setGravity(Gravity.LEFT);
						dialog.show();
					}else{
						AppUtils.showToast(getActivity().getApplicationContext(), "No Tips Found", Toast.LENGTH_SHORT);
					}
				}
			});
			
			holder.nutriImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					List nutritionValues=new ArrayList<>();
					
					// Nutrition rows are requested by the ingredient id and its measure, with the
					// flag false. A null or empty result shows a toast instead of opening the
					// screen.
					nutritionValues = DatabaseHelper.getInstance(getActivity()).getNutritionList(((Ingredient)IngredientsFragment.this.ingredients.get(position)).getId(),((Ingredient)IngredientsFragment.this.ingredients.get(position)).getMeasure(),false);
					if(nutritionValues == null || nutritionValues.size() == 0){
						
						AppUtils.showToast(getActivity().getApplicationContext(), getActivity().getString(R.string.no_nutrition_information_available_for_ingredient_msg), Toast.LENGTH_SHORT);
					}
					
					else{
						Intent i = new Intent(getActivity(), NutrientValues.class);
						Bundle b = new Bundle();
						b.putInt("recipeId", recipeId);
						// The keys carry "recipe" names, but the values are the ingredient's name,
						// image and id; isRecipeImageClick is false to mark the ingredient case.
						b.putString("recipeName", ((Ingredient)IngredientsFragment.this.ingredients.get(position)).getName());
						b.putString("recipeImage", ((Ingredient)IngredientsFragment.this.ingredients.get(position)).getImageName());
						b.putBoolean("isRecipeImageClick", false);
						b.putInt("baseingredientid", ((Ingredient)IngredientsFragment.this.ingredients.get(position)).getId());
						
						i.putExtras(b);
						startActivity(i);
					}
					
				}
			});
			
			
			// The image name is lowercased before it is used both as the key and at the end of the
			// file path.
			String imageName = ((Ingredient)ingredients.get(position)).getImageName().toLowerCase();
			String path = AppConfig.basePath + getString(R.string.imageSaveLocationPart) + imageName;
			((NavigationDrawerActivity)getActivity()).loadContributionImage(getActivity(), holder.ingredientImage,imageName,path,true);
			return convertView;
		}
		
		/**
		 * The Class IngredientViewHolder.
		 */
		private class IngredientViewHolder{
			
			/** The name text. */
			TextView nameText;
			
			/** The quantity text. */
			TextView quantityText;
			
			/** The unit text. */
			TextView unitText;
			
			/** The nutrition image. */
			ImageView nutriImage;
			
			/** The ingredient image. */
			ImageView ingredientImage;
			
			/** The tips image. */
			ImageView tipsImage;
		}

	}
}
