/*
 * Shows nutrient values for either one ingredient of a recipe or the whole recipe, chosen by the
 * "isRecipeImageClick" intent extra. onCreate reads the recipe id, name, image and selected
 * position from the extras, loads the recipe's ingredients through DatabaseHelper and shows a
 * loading dialog that can't be cancelled. In the single-ingredient path the nutrients are fetched
 * if the ingredient has none, sorted and bound to the list on the main thread. In the whole-recipe
 * path IngredientLoadTask fetches and merges every ingredient's nutrients on a worker thread and
 * binds them in onPostExecute. Both paths end by cancelling the dialog.
 */
package com.seltavik.cg.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.cg.macedonia.R;

import adapters.NutrientAdapter;

import app.content.AppConfig;
import app.content.AppUtils;
import app.content.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import model.Ingredient;
import model.Nutrient;
import model.RecipeDetail;

public class NutrientValues extends NavigationDrawerActivity {

    private ImageView ingredientImage;
    private TextView ingredientText;
    private ListView ingredientListView;
    private NutrientAdapter ingredientAdapter;
    Bundle extras;
    private String pageName;
    private TextView quantityTitle;
    private List nutrientValues;
    private List ingredientIds;
    private ArrayList ingredientQuantities;
    private ProgressDialog loadingDialog;
    private int baseIngredientId;
    private RecipeDetail recipe ;
    private float gramEquivalentQuantity;
    private int selectedIngredientPos;
    private boolean fromRecipeImage;
    private TextView driText;
    private int recipeId;
    private String imageName;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is shown before setContentView and before any database read, and each branch
        // below must cancel it; because it can't be cancelled, the user cannot dismiss it in the
        // meantime.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.loading_data));
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        pageName = "Nutrition";
        extras = getIntent().getExtras();
        recipe = new RecipeDetail();
        // The launching intent must carry extras, since getExtras is used without a check; an
        // absent int key reads as 0.
        recipeId = extras.getInt("recipeId");
        recipe.setIngredients(DatabaseHelper.getInstance(this).getRecipeIngredients(recipeId));
        recipe.setName(extras.getString("recipeName"));
        recipe.setImageName(extras.getString("recipeImage"));
        // Used as an index into the ingredient list loaded above, so in the single-ingredient path
        // it must lie within that list's bounds.
        selectedIngredientPos = extras.getInt("selected_ingredient_pos");

        setContentView(R.layout.nutrition_footer_layout);
        drawerToggleEnabled = false;

        toolbar = findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        setToolbarTitle("Nutritional Value");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setupBannerAd();

        ingredientImage = (ImageView) findViewById(R.id.ingredient_image_textview);
        ingredientText = (TextView) findViewById(R.id.ingredient_textview);
        driText = (TextView) findViewById(R.id.textview_dri);
        ingredientListView = (ListView) findViewById(android.R.id.list);

        // keep the parent from taking over the list's scroll gestures
        ingredientListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch ( action ) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent()
                         .requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent()
                         .requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // The event still reaches the list's own onTouchEvent before true is returned, so
                // the list keeps scrolling and clicking even though this listener consumes every
                // event.
                v.onTouchEvent(event);
                return true;
            }
        });
        quantityTitle = (TextView) findViewById(R.id.quantity_title);
        ingredientIds = new ArrayList();
        ingredientQuantities = new ArrayList();
        nutrientValues = new ArrayList();
        // These extras describe the selected ingredient and are read only by the single-ingredient
        // branch; missing values read as 0 and 0.0f.
        baseIngredientId = extras.getInt("baseingredientid");
        gramEquivalentQuantity = extras.getFloat("GramEquavalentQuantity");
        fromRecipeImage = extras.getBoolean("isRecipeImageClick");

        if ( fromRecipeImage ) {
            ((TextView) findViewById(R.id.quantity_title)).setText(R.string.qty);
            ((TextView) findViewById(R.id.tv_dri)).setText(R.string.dri_title_forRecipe_Nutiriton);
            // THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks instead of
            // queueing behind them on the default serial executor.
            new IngredientLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            // The id and the gram quantity sit at index 0 of parallel lists, and the getNutrients
            // call below reads them back from there.
            ingredientIds.add(baseIngredientId);
            ingredientQuantities.add(gramEquivalentQuantity);
            // Nutrients are looked up only when the selected ingredient holds a null or empty
            // list, so an ingredient that already has values keeps them.
            if ( recipe.getIngredients()
                       .get(selectedIngredientPos)
                       .getNutrients() == null ||
                    recipe.getIngredients()
                          .get(selectedIngredientPos)
                          .getNutrients()
                          .size() == 0 ) {
                recipe.getIngredients()
                      .get(selectedIngredientPos)
                      .setNutrients(
                              DatabaseHelper.getInstance(getApplicationContext())
                                            .getNutrients(( Integer ) ingredientIds.get(0), ( Float ) ingredientQuantities.get(0), false));
            }
            // Sorting by name while ignoring case and then reversing gives descending alphabetical
            // order, for example Zinc, Protein, Iron, Calcium.
            Collections.sort(recipe.getIngredients()
                                   .get(selectedIngredientPos)
                                   .getNutrients(), new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    Nutrient _nutrient1 = ( Nutrient ) o1;
                    Nutrient _nutrient2 = ( Nutrient ) o2;
                    return _nutrient1.getName()
                                     .compareToIgnoreCase(_nutrient2.getName());
                }
            });
            Collections.reverse(recipe.getIngredients()
                                      .get(selectedIngredientPos)
                                      .getNutrients());
            if ( recipe.getIngredients()
                       .get(selectedIngredientPos)
                       .getNutrients() == null || recipe.getIngredients()
                                             .get(selectedIngredientPos)
                                             .getNutrients()
                                             .size() == 0 ) {

            } else {
                recipe.getIngredients()
                      .get(selectedIngredientPos)
                      .getNutrients()
                      .size();
            }
            // The adapter receives the ingredient's own list, so the order set above is the order
            // the screen shows.
            ingredientAdapter = new NutrientAdapter(this, this, recipe.getIngredients()
                                                                      .get(selectedIngredientPos)
                                                                      .getNutrients());
            ingredientListView.setAdapter(ingredientAdapter);
            // In this branch all the work runs on the main thread, so the dialog can be closed
            // right away.
            loadingDialog.cancel();
        }
        // Runs for both branches; in the whole-recipe branch it runs right after the task is
        // started, before the task's results arrive.
        ingredientText.setText(AppUtils.capitalizeTokens(recipe.getName(), " "));
        imageName = recipe.getImageName();
        // The "recipeImage" extra must be present, because toLowerCase is called on it; the
        // lowercased name is appended to the base path and save-location string to form the image
        // URL.
        imageName = imageName.toLowerCase();
        String url = AppConfig.basePath + getString(R.string.imageSaveLocationPart) + imageName;
        NutrientValues.this.loadContributionImage(this, ingredientImage, imageName, url, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        boolean bool = true;
        switch ( item.getItemId() ) {
            case android.R.id.home:
                finish();
                break;
            default:
                bool = false;
        }
        return bool;
    }

    @Override
    protected void onStart() {
        // Exceptions from AppUtils are printed and swallowed; here the session calls happen before
        // super.onStart.
        try {
            AppUtils.getInstance(NutrientValues.this)
                    .startSession(this);
            AppUtils.getInstance(NutrientValues.this)
                    .logEvent(pageName + " page");
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            AppUtils.getInstance(NutrientValues.this)
                    .logAction(pageName + " page");
            AppUtils.getInstance(NutrientValues.this)
                    .endSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * doInBackground hands off to loadIngredients on a worker thread, and onPostExecute hands off
     * to displayResult on the main thread; results pass between them through fields, not through
     * the return value.
     */
    class IngredientLoadTask extends AsyncTask {
        /**
         * Ingredients that have a zero gram quantity or no nutrient rows; filled on the worker
         * thread and read in displayResult.
         */
        private List unusedIngredients = new ArrayList();
        private List ingredientList = new ArrayList();
        private String unusedNames = new String();

        protected String loadIngredients(Void... arg0) {
            for (int i = 0; i < recipe.getIngredients()
                                      .size(); i++) {
                ingredientList = DatabaseHelper.getInstance(NutrientValues.this)
                                               .getNutrients(recipe.getIngredients()
                                                        .get(i)
                                                        .getId(), recipe.getIngredients()
                                                                    .get(i)
                                                                    .getGramQuantity(), true);

                // An ingredient counts as unused when its gram quantity is 0 or its lookup
                // returned null or an empty list; its result is still merged below.
                if ( recipe.getIngredients()
                           .get(i)
                           .getGramQuantity() == 0 || ingredientList == null || ingredientList.size() == 0 ) {
                    unusedIngredients.add(recipe.getIngredients()
                                                .get(i));
                }

                // The first ingredient's list becomes nutrientValues unchanged, and each later
                // list is folded in with Nutrient.mergeLists, so ingredients A, B and C give
                // merge(merge(A, B), C).
                nutrientValues = i == 0 ? ingredientList : Nutrient.mergeLists(nutrientValues, ingredientList);
            }

            return null;
        }

        protected void displayResult(String nsString) {
            for (int i = 0; i < unusedIngredients.size(); i++) {
                // No separator goes before the first name, " and " goes before the last and ", "
                // goes before the others, so three names give "Salt, Oil and Flour" and two give
                // "Salt and Flour".
                unusedNames = i == 0 ? unusedNames : i == unusedIngredients.size() - 1 ? unusedNames + " and " : unusedNames + ", ";
                unusedNames += AppUtils.capitalizeTokens(((Ingredient) unusedIngredients.get(i)).getName(), " ");
            }
            // One unused ingredient takes the msg2 wording and several take msg3; with none, the
            // DRI text view is collapsed to height 0.
            if ( unusedIngredients.size() == 1 ) {
                driText.setText(getString(R.string.nutrition_not_used_msg1) + " " + unusedNames + " " + getString(R.string.nutrition_not_used_msg2));
            } else if ( unusedIngredients.size() > 1 ) {
                driText.setText(getString(R.string.nutrition_not_used_msg1) + " " + unusedNames + " " + getString(R.string.nutrition_not_used_msg3));
            } else {
                driText.setHeight(0);
            }
            quantityTitle.setText(R.string.qty);
            // Names compare case-insensitively, a named nutrient sorts before one with a null
            // name, and a pair with a null Nutrient or two null names compares equal; after the
            // reverse, [b, nameless, A] becomes nameless, b, A.
            Collections.sort(nutrientValues, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    Nutrient _nutrient1 = ( Nutrient ) o1;
                    Nutrient _nutrient2 = ( Nutrient ) o2;
                    return ( _nutrient1 != null && _nutrient2 != null &&
                             _nutrient1.getName() != null &&
                             _nutrient2.getName() != null ) ?
                            _nutrient1.getName()
                                      .compareToIgnoreCase(_nutrient2.getName()) : ( _nutrient1 != null &&
                                                                               _nutrient2 != null &&
                                                                               _nutrient1.getName() != null &&
                                                                               _nutrient2.getName() == null ) ? -1 : ( _nutrient1 != null &&
                                                                                                                 _nutrient2 != null &&
                                                                                                                 _nutrient1.getName() == null &&
                                                                                                                 _nutrient2.getName() != null ) ? 1 : 0;
                }
            });
            Collections.reverse(nutrientValues);
            ingredientAdapter = new NutrientAdapter(NutrientValues.this, NutrientValues.this, nutrientValues);
            ingredientListView.setAdapter(ingredientAdapter);
            loadingDialog.cancel();
            super.onPostExecute(nsString);
        }

        public IngredientLoadTask() {}

        @Override
        protected Object doInBackground( Object[] p1) {
            return loadIngredients((Void[]) p1);
        }

        @Override
        protected void onPostExecute(Object p1) {
            displayResult((String) p1);
        }
    }
}
