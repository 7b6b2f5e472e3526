/*
 * Collects a recipe contribution (name, servings, cooking time, ingredient rows, preparation steps
 * and an optional photo) into a ContributionData record and hands it to
 * SaveContributionToFirebaseService for saving. onActivityCreated binds the views, seeds the
 * record from the "tableName" argument and wires every listener. The contribute button calls
 * submitContribution directly when a user is signed in; otherwise it goes through a login dialog,
 * and both email sign-in (result code 990) and anonymous sign-in end by calling
 * submitContribution. A photo arrives from the camera (224) or the picker (532) through
 * onActivityResult, which sets mediaPath and mediaUri; submitContribution and uploadMedia read
 * those fields later. The ingredients and steps lists are shared with their list adapters, and
 * contributionRecord is filled in step by step by the text watcher, collectFormValues and the
 * upload callbacks.
 */
package contribute;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.seltavik.cg.activity.ContributionActivity;
import com.seltavik.cg.activity.ExtendedAutoCompleteTextView;
import com.seltavik.cg.activity.NavigationDrawerActivity;
import com.seltavik.cg.application.GlobalApplication;
import com.seltavik.cg.macedonia.R;
import com.seltavik.cg.service.SaveContributionToFirebaseService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import adapters.IngredientAdapter;
import adapters.PreparationStepAdapter;

import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.AuthUI;

import callback.ByteArrayCallback;
import callback.ContributionCallback;
import callback.UploadCallback;

import app.content.AppUtils;
import app.content.DatabaseHelper;

import app.config.BundleConfig;

import callback.ContributionListener;
import callback.ContributionListenerImpl;

import model.AppInfo;
import model.ContributionData;
import model.Ingredient;
import model.MeasurementUnit;
import model.PreparationStep;
import model.UserProfile;

import app.util.AppHelper;
import app.util.BitmapUtils;
import app.util.UriPathUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * All form state lives in instance fields and is set up in onActivityCreated, so none of it
 * survives the fragment being recreated.
 */
public class ContributeRecipeFragment extends Fragment {

    // UI Controls
    private ImageView contributeImage;
    /**
     * Shown when the save service reports onStart, and hidden again on failure or completion.
     */
    private ProgressBar progressBar;

    private EditText recipeNameInput;
    /**
     * Offers a dropdown of 2, 4, 6 and 8. Free text is still accepted, and collectFormValues drops
     * any value that does not parse as an int.
     */
    private ExtendedAutoCompleteTextView servingsInput;
    private EditText cookingTimeInput;
    /**
     * Holds the text of the next preparation step to add, not a recipe-level description.
     */
    private TextView descriptionInput;

    /**
     * Tab buttons: each one shows its own layout, hides the other and moves the underline to
     * match.
     */
    private Button ingredientButton;
    private Button preparationButton;
    private Button addIngredientButton;
    private Button addPreparationStepButton;
    private Button contributeButton;

    private RelativeLayout underlineIngredient;
    private RelativeLayout underlinePreparation;
    private LinearLayout ingredientsLayout;
    private LinearLayout methodLayout;
    private ListView ingredientsList;
    private ListView methodList;

    /**
     * Entry fields for one ingredient row. All three must be non-blank before the add button
     * accepts a row.
     */
    private ExtendedAutoCompleteTextView ingredientNameInput;
    private ExtendedAutoCompleteTextView ingredientQuantityInput;
    private ExtendedAutoCompleteTextView ingredientUnitInput;

    // Data & State
    public List ingredients;
    /**
     * Written on a background thread by IngredientLoadTask.doInBackground and read in
     * onPostExecute on the main thread, which AsyncTask runs after the background work has
     * finished.
     */
    private List ingredientNames;
    /**
     * Raw List of PreparationStep, backed by PreparationStepAdapter in the same way that
     * ingredients is backed by IngredientAdapter.
     */
    public List steps;
    /**
     * Camera thumbnail taken from the "data" extra. The picker path sets it to null, and
     * saveBitmapToFile recycles whichever bitmap it writes.
     */
    private Bitmap capturedBitmap;

    /**
     * Set only by the picker. When it is non-null, uploadMedia reads the image through the content
     * resolver instead of from mediaPath.
     */
    private Uri mediaUri;
    /**
     * Stays empty until a photo is chosen. An empty path gives a File that does not exist, so
     * submitContribution and uploadMedia then skip the image.
     */
    private String mediaPath = "";
    /**
     * Each added step is appended with "|" between steps; for example, "Boil" followed by "Drain"
     * gives "Boil|Drain".
     */
    public String stepsText = "";
    /**
     * Taken from the fragment arguments. It is used as both the table name and the category of the
     * record, and is passed to showDetailFragment.
     */
    private String tableName;
    /**
     * Null until a user is signed in. It is refreshed through getUserId after each sign-in and
     * each time a file name is built.
     */
    private String userId;
    /**
     * Root Firestore collection under which the sign-in handler writes a user's app entry and
     * profile documents.
     */
    private String userDetailPath;
    private String contributionPath;
    /**
     * Set once in onActivityCreated. It is passed to the save service and is part of the media
     * file name, so the name stays the same for the whole life of the form.
     */
    private long startTime;

    /**
     * Request code for the storage permission prompt, matched in onRequestPermissionsResult.
     */
    private final int STORAGE_PERMISSION_CODE = 101;
    /**
     * Target width in pixels for picked images before they are written out; the height follows the
     * aspect ratio.
     */
    private final int SCALE_MAX_WIDTH = 320;
    private final int UNSET_VALUE = -1;

    /**
     * Stays 0 throughout this class, so in the file name it only fills the middle slot.
     */
    private int fileIndex = 0;

    /**
     * When true, a successful email sign-in reopens the photo options dialog and then clears this
     * flag.
     */
    private boolean showPhotoDialogOnLogin = false;
    /**
     * Set by the save callbacks and consumed once in onResume, which then shows the detail view
     * again.
     */
    private boolean pendingRefresh = false;

    /**
     * The record sent to the save service. The name watcher, collectFormValues, submitContribution
     * and the upload callbacks all write into it.
     */
    ContributionData contributionRecord;
    ArrayList<String> categories = new ArrayList<>();
    final ArrayList<Ingredient> tempIngredients = new ArrayList<Ingredient>();
    final ArrayList<PreparationStep> tempSteps = new ArrayList<PreparationStep>();

    // Adapters
    public IngredientAdapter ingredientAdapter;
    public PreparationStepAdapter preparationAdapter;

    // Firebase
    FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
    FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
    public ContributionListener recipeRepository = null;

    /**
     * The "myPref" private preferences hold the signed-in email, the user id, the
     * "is_firebase_login" flag and the "permission_deny_count" counter.
     */
    private SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Used only for the timestamp in camera temp-file names, for example the prefix "IMG_"
     * followed by the pattern yyyyMMdd_HHmmss and "_".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    /**
     * Inflates with attachToRoot false, because the fragment manager adds the returned view to the
     * container itself.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contribute_recipe, container, false);
    }

    /**
     * All binding happens here rather than in onCreateView because getView() must already return
     * the inflated layout.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Initialize UI and State
        recipeRepository = new ContributionListenerImpl();
        pendingRefresh = false;

        categories.add("places");
        categories.add("food");
        categories.add("movie");
        categories.add("animal");
        categories.add("flora");
        categories.add("language");
        categories.add("people");
        categories.add("route");

        contributionPath = "user_contribution";
        userDetailPath = "user_detail";

        // Both the preferences and the editor are kept as fields, so that the permission and
        // sign-in handlers can write through prefsEditor later.
        prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Captured before any upload so that every file name built for this form shares the same
        // suffix.
        startTime = System.currentTimeMillis();
        userId = getUserId();

        contributionRecord = new ContributionData();

        // Bind UI controls
        progressBar = getView().findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        contributeImage = getView().findViewById(R.id.contribute_image);
        ingredientsLayout = (LinearLayout) getView().findViewById(R.id.ingredients_layout);
        methodLayout = (LinearLayout) getView().findViewById(R.id.method_layout);

        recipeNameInput = (EditText) getView().findViewById(R.id.recipe_name);
        servingsInput = (ExtendedAutoCompleteTextView) getView().findViewById(R.id.servings);
        cookingTimeInput = (EditText) getView().findViewById(R.id.cooking_time);
        descriptionInput = (TextView) getView().findViewById(R.id.description);

        ingredientButton = (Button) getView().findViewById(R.id.ingredient);
        preparationButton = (Button) getView().findViewById(R.id.preparation);

        addIngredientButton = (Button) getView().findViewById(R.id.add_ingredient_button);
        addPreparationStepButton = (Button) getView().findViewById(R.id.add_preparation_step_button);
        contributeButton = (Button) getView().findViewById(R.id.contribute);

        // Seed initial fields from arguments
        tableName = getArguments().getString("tableName");
        // The record date uses the pattern "yyyy-MM-dd HH:mm:ss" with a 24-hour clock, in the
        // device's default time zone.
        String contributionDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        contributionRecord.setTableName(tableName);
        contributionRecord.setDate(contributionDate);
        contributionRecord.setAppName("Macedonia");
        contributionRecord.setAppId("992");
        contributionRecord.setCategory(tableName);

        // The build flag decides whether the place name goes into the record's city field or its
        // country field; only one of the two is set.
        if (BundleConfig.DEFAULT_FLAG) {
            contributionRecord.setCity("Macedonia");
        } else {
            contributionRecord.setCountry("Macedonia");
        }

        // Contribute button state
        contributeButton.setEnabled(false);
        contributeButton.setTextColor(getContext().getResources().getColor(R.color.color_contribute_disable));

        // Recipe name text watcher
        recipeNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The name is trimmed, so a name made only of spaces counts as empty. The record's
                // name is updated only while the field is non-empty, so clearing the field keeps
                // the last non-blank name in the record.
                if (recipeNameInput.getText().toString().trim().length() > 0) {
                    contributeButton.setEnabled(true);
                    contributeButton.setTextColor(getContext().getResources().getColor(R.color.text_color_black_white));
                    // The static activity flag is toggled together with the button, so the
                    // activity's exit prompt applies only while there is a name worth keeping.
                    ContributionActivity.exitPromptEnabled = true;
                    contributionRecord.setName(recipeNameInput.getText().toString().trim());
                } else {
                    contributeButton.setEnabled(false);
                    contributeButton.setTextColor(getContext().getResources().getColor(R.color.color_contribute_disable));
                    ContributionActivity.exitPromptEnabled = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        contributeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabling first blocks double submission. Each path that does not lead on to a
                // submit turns the button back on: no network, Later, a cancelled sign-in or a
                // failed anonymous sign-in.
                contributeButton.setEnabled(false);
                prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);

                // A signed-in user submits straight away. Otherwise the login dialog is shown only
                // if the network check passes; if it fails, the button is simply re-enabled.
                if (firebaseAuth.getCurrentUser() != null) {
                    submitContribution();
                } else if (AppUtils.checkNetworkAndToast(getContext(), true, null)) {
                    showLoginDialog();
                } else {
                    contributeButton.setEnabled(true);
                }
            }
        });

        // Read database for ingredient names
        ingredientNameInput = (ExtendedAutoCompleteTextView) getView().findViewById(R.id.ingredient_name);

        // Runs on the thread-pool executor, so the database read does not wait behind other
        // AsyncTasks queued on the default serial executor.
        IngredientLoadTask task = new IngredientLoadTask(getActivity());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        ingredientQuantityInput = (ExtendedAutoCompleteTextView) getView().findViewById(R.id.ingredient_quantity);
        ingredientUnitInput = (ExtendedAutoCompleteTextView) getView().findViewById(R.id.ingredient_unit);

        //region servings input auto complete
        //Setup servings Auto Completion options
        List<String> servingsList = new ArrayList<String>();
        // Fixed suggestions only; the user can still type any other value.
        servingsList.add("2");
        servingsList.add("4");
        servingsList.add("6");
        servingsList.add("8");

        ArrayAdapter<?> adapterServingsList = new ArrayAdapter<Object>(getActivity(),
                R.layout.one_item_unit, servingsList.toArray());

        servingsInput.setAdapter(adapterServingsList);
        // The dropdown is shown or hidden from a posted runnable 50 ms after the focus change. The
        // runnable uses the hasFocus value captured at the moment of that change.
        servingsInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (hasFocus)
                            servingsInput.showDropDown();
                        else
                            servingsInput.dismissDropDown();
                    }
                }, 50);
            }
        });
        //endregion

        //region Units input auto complete
        List<String> units = new ArrayList<String>();
        // Unit suggestions come from the MeasurementUnit singleton's list, using each unit's name.
        MeasurementUnit mu = MeasurementUnit.getInstance(getActivity());
        for (MeasurementUnit unit : mu.getUnits()) {
            units.add(unit.getName());
        }
        ArrayAdapter<?> adapterUnits = new ArrayAdapter<Object>(getActivity(),
                R.layout.one_item_unit, units.toArray());
        ingredientUnitInput.setAdapter(adapterUnits);
        //endregion

        addIngredientButton.setOnClickListener(new View.OnClickListener() {
            // Rejects a row when any field is blank after trimming, or when the name duplicates
            // one already in the list. Otherwise it adds the row and clears the inputs, ready for
            // the next one.
            @Override
            public void onClick(View view) {

                // Each field is trimmed before the check, so a field holding only spaces counts as
                // empty.
                if (ingredientNameInput.getText().toString().trim().equalsIgnoreCase("") ||
                        ingredientQuantityInput.getText().toString().trim().equalsIgnoreCase("") ||
                        ingredientUnitInput.getText().toString().trim().equalsIgnoreCase("")) {

                    //Show alert
                    AppUtils.showToast(getActivity(), getActivity().getString(R.string.enter_all_ingredient_values), Toast.LENGTH_LONG);

                } else if (containsIngredient(ingredients,
                        ingredientNameInput.getText().toString().trim())) {
                    //Show alert
                    AppUtils.showToast(getActivity(), getActivity().getString(R.string.can_t_add_duplicate_ingredients), Toast.LENGTH_LONG);
                } else {

                    // Only the name, quantity and unit come from the form; the id and the other
                    // numeric fields are zero and the remaining fields are empty or null.
                    Ingredient ingredient = new Ingredient(0, ingredientNameInput.getText().toString().trim(), "",
                            ingredientQuantityInput.getText().toString().trim(), ingredientUnitInput.getText().toString().trim(),
                            null, 0, 0);

                    ingredients.add(ingredient);
                    // The first row creates the adapter and attaches it to the list view. Later
                    // rows only notify, since the adapter already wraps the same list.
                    if (ingredients.size() == 1) {
                        ingredientAdapter = new IngredientAdapter(getActivity(),
                                ingredients);
                        ingredientsList.setAdapter(ingredientAdapter);
                    } else {
                        ingredientAdapter.notifyDataSetChanged();
                    }

                    // Clearing the fields and moving focus back to the name field lets the user
                    // type the next ingredient straight away.
                    ingredientNameInput.setText("");
                    ingredientQuantityInput.setText("");
                    ingredientUnitInput.setText("");
                    ingredientNameInput.requestFocus();
                }
            }

            /**
             * Check if a text is stored in the current ingredients list
             * @param list: Ingredients list
             * @param name: Text to be checked
             * @return Boolean value. True or False according the condition
             */
            private boolean containsIngredient(List list, String name) {
                Boolean isAdded = false;
                for (Ingredient ingredient : (List<Ingredient>) list) {
                    // The comparison trims the stored name and ignores case, so "Salt" blocks a
                    // new entry typed as " salt ".
                    if (ingredient.getName().trim().equalsIgnoreCase(name)) {
                        isAdded = true;
                        break;
                    }
                }
                return isAdded;
            }
        });

        // Adds the trimmed step text as a new PreparationStep and appends it to stepsText. Blank
        // text only shows a toast.
        addPreparationStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!descriptionInput.getText().toString().trim().equalsIgnoreCase("")) {

                    PreparationStep step = new PreparationStep(descriptionInput.getText().toString().
                            trim(), "");

                    // For the first step stepsText is empty, so it becomes just that step's text;
                    // for later steps the text is appended after a "|".
                    stepsText = stepsText.equalsIgnoreCase("") ? step.getDescription() : stepsText + "|" + step.getDescription();

                    steps.add(step);
                    // Same lazy adapter creation as for ingredients: the adapter is created on the
                    // first step and only notified after that.
                    if (steps.size() == 1) {
                        preparationAdapter = new PreparationStepAdapter(getActivity(),
                                steps);
                        methodList.setAdapter(preparationAdapter);
                    } else {
                        preparationAdapter.notifyDataSetChanged();
                    }
                    descriptionInput.setText("");

                } else {
                    //Show alert
                    AppUtils.showToast(getActivity(), getActivity().getString(R.string.
                            enter_all_preparation_step_values), Toast.LENGTH_LONG);
                }
            }
        });

        // Variables for "toggle" button pairs
        underlineIngredient = (RelativeLayout) getView().findViewById(R.id.underline_ingredient);
        // The underline views mark which tab is active; the hidden one is set INVISIBLE rather
        // than GONE, so the tab row keeps its layout.
        underlinePreparation = (RelativeLayout) getView().findViewById(R.id.underline_preparation);
        ingredientsList = (ListView) getView().findViewById(R.id.list_ingredients);

        methodList = (ListView) getView().findViewById(R.id.list_method);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The header is added before any adapter is set on methodList. Because of the header,
        // ListView positions in this list are one higher than indexes into steps.
        View header = inflater.inflate(R.layout.header_preparation_steps_contribution_listview, null);
        methodList.addHeaderView(header);

        // Shows the ingredient entry area and moves focus to the ingredient name field.
        ingredientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ingredientNameInput.requestFocus();
                ingredientsLayout.setVisibility(View.VISIBLE);
                methodLayout.setVisibility(View.GONE);

                underlineIngredient.setVisibility(View.VISIBLE);
                underlinePreparation.setVisibility(View.INVISIBLE);
            }
        });

        // Shows the preparation area and moves focus to the step text field.
        preparationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                descriptionInput.requestFocus();
                ingredientsLayout.setVisibility(View.GONE);
                methodLayout.setVisibility(View.VISIBLE);

                underlineIngredient.setVisibility(View.INVISIBLE);
                underlinePreparation.setVisibility(View.VISIBLE);
            }
        });

        // Tapping the image always opens the photo variant of the options dialog.
        contributeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoOptions(true);
            }
        });

        // The lists are created here, before this method returns. Every listener that uses them
        // runs later, on user action, so the lists are never null when those listeners read them.
        ingredients = new ArrayList();
        steps = new ArrayList();

        // The unit dropdown opens on focus with the same 50 ms deferral as the servings field.
        ingredientUnitInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (hasFocus)
                            ingredientUnitInput.showDropDown();
                        else
                            ingredientUnitInput.dismissDropDown();
                    }
                }, 50);
            }
        });

        // The ingredient name field waits 200 ms before opening its dropdown, longer than the
        // other fields.
        ingredientNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (hasFocus)
                            ingredientNameInput.showDropDown();
                        else
                            ingredientNameInput.dismissDropDown();
                    }
                }, 200);
            }
        });
    }

    /**
     * Submit the contribution form
     */
    private void submitContribution() {
        // Copies the form into the record first, so that the servings, cooking time, ingredients
        // and steps are present before the record is handed to the service.
        collectFormValues();
        System.out.println("Contribute FireStore : contribute to fireStore");

        // If no user is signed in, the contributor name falls back to the guest label string.
        if (firebaseAuth.getCurrentUser() != null)
            contributionRecord.setContributorName(AppUtils.getUserDisplayNameOrFallback(getActivity()));
        else
            contributionRecord.setContributorName(getContext().getResources().getString(R.string.sign_in_guest_text));

        // An empty mediaPath gives a File that does not exist, so the image name and media path
        // are added to the record only after a photo was actually saved or picked.
        File file = null;
        try {
            if (mediaPath != null)
                file = new File(mediaPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (file != null && file.exists()) {
            contributionRecord.setImageName(getContributionFileName(true, false));
            contributionRecord.setMediaPath(mediaPath);
        }

        try {
            System.out.println("EduBank check : Home Activity : syncFavouriteCall");
            // The intent targets the save service and is passed to enqueue together with the
            // record and the callback.
            Intent intentEduBank = new Intent(getContext(), SaveContributionToFirebaseService.class);

            // The service reports progress through this callback. Each method switches to the UI
            // thread through runOnUiThread before touching any view.
            ContributionCallback isContributionHandled = new ContributionCallback() {
                @Override
                public void onStart() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            System.out.println("Progress check : syncFavouriteCall clicked : Start : " +
                                    "Visibility : visible");
                        }
                    });
                }

                // On failure the user still sees the submitted toast, and after a 200 ms delay the
                // activity switches to the detail view. Setting pendingRefresh makes onResume show
                // that view again the next time the fragment resumes.
                @Override
                public void onFailure() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showSubmittedToast();
                                    ((ContributionActivity) getContext()).showDetailFragment(tableName, "food_view");
                                    System.out.println("Progress check : syncFavouriteCall clicked : Failed : " +
                                            "Visibility : Gone");
                                }
                            }, 200);
                            pendingRefresh = true;
                        }
                    });
                }

                // On completion the photo upload starts only if the network check passes. The
                // progress bar is then hidden, and 200 ms later the toast is shown and the
                // activity is finished.
                @Override
                public void onComplete() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (AppUtils.checkNetworkAndToast(getContext(), false, "")) {
                                uploadMedia();
                            }

                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showSubmittedToast();
                                    ((ContributionActivity) getContext()).finish();
                                    System.out.println("Progress check : syncFavouriteCall clicked : Complete : " +
                                            "Visibility : Gone");
                                }
                            }, 200);
                            pendingRefresh = true;
                        }
                    });
                }
            };

            // Passes startTime, the title-cased label from toTitleCase("food"), the service
            // intent, the callback and the record that was just filled in.
            SaveContributionToFirebaseService.enqueue(getActivity(), startTime, AppUtils.toTitleCase("food"),
                    intentEduBank, isContributionHandled, contributionRecord);
        } catch (Exception e) {
            // Any exception while building or enqueuing the job leads to the same toast and detail
            // view as a failure, but without setting pendingRefresh.
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            showSubmittedToast();
            ((ContributionActivity) getContext()).showDetailFragment(tableName, "food_view");
            System.out.println("Progress check : syncFavouriteCall clicked : Catch : Visibility : Gone");
        }
    }


    /**
     * Collect form values like servings, ingredients, preparation steps and append them to the contribution data
     */
    private void collectFormValues() {
        // The local stepsText hides the field of the same name, so the steps text sent to the
        // service is rebuilt from the steps list on each call.
        String servings = null, cookingTime = null;
        String stepsText = null;

        // Each ingredient is sent as "name|quantity|unit" with every part trimmed; for example,
        // Flour, 200 and g become "Flour|200|g".
        List<String> ingredientsList = new ArrayList<>();
        try {
            // Servings must parse as an int. A non-numeric value throws NumberFormatException,
            // which leaves servings unset while the later fields are still copied.
            servings = String.valueOf(servingsInput.getText());
            cookingTime = String.valueOf(cookingTimeInput.getText());

            // Empty servings or cooking time leave the record's existing values untouched rather
            // than clearing them.
            if (!servings.equalsIgnoreCase("")) {
                try {
                    contributionRecord.setServings(Integer.parseInt(servings));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            if (!cookingTime.equalsIgnoreCase("")) {
                contributionRecord.setCookingTime(String.valueOf(cookingTimeInput.getText()));
            }

            // The loop reads each Ingredient three times through casts; it relies on the list
            // holding only Ingredient objects, which is all the add button ever puts in it.
            if (ingredients.size() > 0) {
                for (int i = 0; i < ingredients.size(); i++)
                    ingredientsList.add(((Ingredient) ingredients.get(i)).getName().toString().trim() + "|"
                            + ((Ingredient) ingredients.get(i)).getQuantity().toString().trim() + "|"
                            + ((Ingredient) ingredients.get(i)).getUnit().toString().trim());
            }
            // With no rows the ingredients field is left as it was, instead of being set to an
            // empty list.
            if (ingredientsList.size() > 0) {
                contributionRecord.setIngredients(ingredientsList);
            }

            // Steps are joined with "|" in list order. Three steps A, B and C give "A|B|C".
            if (steps.size() > 0) {
                for (int i = 0; i < steps.size(); i++) {
                    if (stepsText == null || stepsText.equalsIgnoreCase("")) {
                        stepsText = ((PreparationStep) steps.get(i)).getDescription();
                    } else {
                        stepsText = stepsText + "|" + ((PreparationStep) steps.get(i)).getDescription();
                    }
                }
            }
            // The record's preparation steps are set only when at least one step produced text.
            if (stepsText != null) {
                if (!stepsText.equalsIgnoreCase("")) {
                    contributionRecord.setPreparationSteps(stepsText);
                }
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the ingredient from the contribution form by index
     *
     * @param position: Index of the ingredient
     */
    public void removeIngredient(int position) {
        // An empty list is ignored. An index outside the list makes List.remove throw
        // IndexOutOfBoundsException. The adapter is non-null whenever the list has rows, because
        // the first add creates it.
        if (ingredients.size() > 0) {
            ingredients.remove(position);
            ingredientAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the preparation step from the contribution form by index
     *
     * @param position: Index of the step
     */
    public void removeStep(int position) {
        // Same rules as removeIngredient. The index is into steps itself, which is one lower than
        // the ListView position because of the header view.
        if (steps.size() > 0) {
            steps.remove(position);
            preparationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Trigger the Firebase login process
     */
    public void startFirebaseLogin() {

        // Email is the only sign-in provider offered on the sign-in screen.
        List<AuthUI.IdpConfig> emailProvider = Arrays.asList(
                new AuthUI.IdpConfig.EmailBuilder()
                        .build()
        );

        try {

            // The result comes back to onActivityResult with request code 990. A launch exception
            // is only logged.
            startActivityForResult(
                    AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setAvailableProviders(emailProvider)
                            .setTosAndPrivacyPolicyUrls("http://www.vendor.example/terms.php", "http://www.vendor.example/privacy.php")
                            .setLogo(R.drawable.logo)
                            .setTheme(R.style.AppTheme)
                            .build(),
                    990);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return Contributor id when available
     */
    public String getUserId() {
        // Caches the current user the first time one is present. Returns null while nobody is
        // signed in.
        if (firebaseUser == null) {
            if (firebaseAuth.getCurrentUser() != null) {
                firebaseUser = firebaseAuth.getCurrentUser();
                return firebaseUser.getUid();
            } else
                return null;
        } else {
            return firebaseUser.getUid();
        }
    }

    /**
     * Scale the passed bitmap with given dimensions
     *
     * @param bitmap:    Actual bitmap
     * @param newHeight: Target height
     * @param newWidth:  Target width
     * @return Scaled bitmap
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int newHeight, int newWidth) {

        // The scale factors are set separately, so the aspect ratio is not kept. For example,
        // 640x480 scaled to 100x100 gives x 0.15625 and y about 0.2083.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // Returns a new bitmap; the source bitmap is not recycled here.
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    /**
     * Launch the camera activity for photo capture
     *
     * @param reqCode: Request code for triggering activity
     */
    private void launchCamera(int reqCode) {
        // Without an output Uri, ACTION_IMAGE_CAPTURE returns only a small thumbnail in the "data"
        // extra, and that thumbnail is what case 224 saves.
        Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(takeIntent, reqCode);
    }

    /**
     * Handle the results of the camera, the media picker and the sign-in screen
     *
     * @param requestCode: Request code for triggering activity
     * @param resultCode:  Result code returned by the activity
     * @param data:        Data intent returned by the activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 224 is the camera, 532 is the image picker and 990 is the sign-in screen.
        // Any other code falls through with no effect.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The camera result needs RESULT_OK and extras. It creates an empty temp file, writes
            // the thumbnail into it, shows a preview and tells the gallery about the file, in that
            // order.
            case 224: {
                try {
                    if ((resultCode == Activity.RESULT_OK) && (data != null)) {

                        if (data.getExtras() != null) {
                            String timeStamp = "IMG_" + dateFormat.format(new Date()) + "_";
                            File mediaStorageDir = getImageDirectory();
                            try {
                                // createTempFile adds random characters between the prefix and the
                                // ".jpg" suffix, so repeated captures never overwrite each other.
                                // If it fails, mediaPath keeps its earlier value.
                                File visitingCardImage = File.createTempFile(timeStamp, ".jpg", mediaStorageDir);
                                mediaPath = visitingCardImage.getAbsolutePath();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // The thumbnail must be stored before saveBitmapToFile runs, because
                            // that method writes capturedBitmap when it is non-null.
                            capturedBitmap = (Bitmap) data.getExtras().get("data");

                            //Save selected media to file system
                            saveBitmapToFile(mediaPath);
                            //Preview the photo on the UI
                            loadPreviewImage();
                            //Broadcast gallery update about the new photo
                            notifyMediaScanner();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // The picker result sets mediaPath and mediaUri and shows a preview. Unlike the
            // camera, it does not write a file.
            case 532: {
                try {
                    //Read the file path based on intent data and API Level
                    capturedBitmap = null;
                    String selectedImagePath = "";
                    if (data != null) {

                        // A single pick comes back in getData(); a multi-item result uses only the
                        // first clip item.
                        if (data.getClipData() == null) {
                            Uri selectedImageUri = data.getData();
                            selectedImagePath = getPathFromUri(selectedImageUri, getActivity());
                            // A corrupted or unsupported image shows a toast and returns, keeping
                            // the previous mediaPath and mediaUri.
                            if (AppHelper.isImageCorrupted(getContext(), selectedImageUri)) {
                                AppUtils.showToast(getContext(), getResources().getString(R.string.msg_unsupported_media_format), Toast.LENGTH_SHORT);
                                return;
                            } else {
                                mediaPath = selectedImagePath;
                                mediaUri = selectedImageUri;
                            }
                        } else {
                            Uri item = data.getClipData().getItemAt(0).getUri();
                            // If the first clip item gives no path, the path falls back to a
                            // lookup of the data string as a Uri.
                            Uri dataUri = Uri.parse(data.getDataString());
                            selectedImagePath = UriPathUtil.getPath(getContext(), item);
                            if (selectedImagePath == null || selectedImagePath.equalsIgnoreCase("")) {
                                selectedImagePath = getPathFromUri(dataUri, getActivity());
                            }
                            if (AppHelper.isImageCorrupted(getContext(), item)) {
                                AppUtils.showToast(getContext(), getResources().getString(R.string.msg_unsupported_media_format), Toast.LENGTH_SHORT);
                                return;
                            } else {
                                mediaPath = selectedImagePath;
                                mediaUri = data.getData();
                            }
                        }
                        //Preview the photo on the UI
                        loadPreviewImage();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            // On a successful sign-in the user record is stored and submitContribution runs
            // straight away, without waiting for the Firestore writes to finish.
            case 990: {
                // Any other result only re-enables the button, and only if a name was entered.
                if (resultCode == Activity.RESULT_OK) {
                    // Successfully signed in
                    IdpResponse response = IdpResponse.fromResultIntent(data);
                    if (response != null) {
                        response.getError();
                    }

                    // firebaseUser is reloaded only when it was null, and userId is refreshed only
                    // after a user is confirmed.
                    if (firebaseAuth != null) {
                        if (firebaseUser == null)
                            firebaseUser = firebaseAuth.getCurrentUser();
                        if (firebaseUser != null) {
                            userId = getUserId();
                            ((NavigationDrawerActivity) getActivity()).onEduReviewLogin(true, true);
                            // The photo dialog opens only when the flag was set before sign-in,
                            // and the flag is cleared so that it fires once.
                            if (showPhotoDialogOnLogin) {
                                showPhotoOptions(true);
                                showPhotoDialogOnLogin = false;
                            }
                            // The email and the user id are saved to preferences before the
                            // Firestore writes begin.
                            prefsEditor.putString("userEmailId", firebaseUser.getEmail());
                            prefsEditor.apply();

                            prefsEditor.putString("firebase_user_id", firebaseUser.getUid()).apply();
                            // The app id, name and package form the app entry written under this
                            // user.
                            AppInfo appInfo = new AppInfo("992", "Macedonia", "com.seltavik.cg.macedonia", null);
                            FirebaseFirestore firebaseFirestoreInstance = FirebaseFirestore.getInstance();
                            // Both documents, the app entry under app_collection and the profile
                            // under profile/login_info, go into one batch and commit together.
                            WriteBatch writer = firebaseFirestoreInstance.batch();
                            Map values = appInfo.toMap();
                            final DocumentReference userDoc = firebaseFirestoreInstance.collection(userDetailPath).document(firebaseUser.getUid()).collection("app_collection").document("992");
                            writer.set(userDoc, values);

                            // String.valueOf on a null photo Uri stores the text "null" in the
                            // profile.
                            UserProfile userProfile = new UserProfile(firebaseUser.getUid(), firebaseUser.getDisplayName(),
                                    firebaseUser.getEmail(), String.valueOf(firebaseUser.getPhotoUrl()));
                            Map profileValue = userProfile.toMap();
                            DocumentReference profileDoc = firebaseFirestoreInstance.collection(userDetailPath).document(firebaseUser.getUid()).collection("profile").document("login_info");
                            writer.set(profileDoc, profileValue);

                            try {
                                // The commit is asynchronous. Its listener is tied to the activity
                                // and records success or failure in "is_firebase_login".
                                Task<Void> operation = writer.commit();
                                operation.addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            prefsEditor.putBoolean("is_firebase_login", true).apply();
                                            System.out.println("onActivityResult User Detail saved Data saved ");
                                        } else {
                                            prefsEditor.putBoolean("is_firebase_login", false).apply();
                                            System.out.println("onActivityResult Data not saved :" + task.getException());
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            submitContribution();
                        }
                    }
                } else {
                    // A cancelled or failed sign-in does not submit anything.
                    if (ContributeRecipeFragment.this.recipeNameInput.getText().toString().trim().length() > 0)
                        contributeButton.setEnabled(true);
                }
            }
            break;
        }
    }

    /**
     * Check permission result
     *
     * @param requestCode:  Request code for triggering activity
     * @param permissions:  Permissions trying to acquire
     * @param grantResults: Permissions status
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The camera (224) and storage (101) outcomes share one "permission_deny_count" counter in
        // preferences.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 224: {
                // Granting the camera permission goes straight on to the capture that the user
                // chose.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCamera(224);
                } else {
                    // Denials are counted and handled only when AppHelper.isROrLater() is true; in
                    // other cases a denial does nothing.
                    if (AppHelper.isROrLater()) {
                        int denyCount = prefs.getInt("permission_deny_count", 0);
                        denyCount++;
                        prefsEditor.putInt("permission_deny_count", denyCount).apply();
                        System.out.println("Contribute update : fragment : place : denied");
                        // A count below 2 returns quietly. For example, the first denial moves the
                        // count from 0 to 1 and does nothing more; the second reaches 2 and opens
                        // the settings dialog, and so does every later denial, since the counter
                        // is not reset here.
                        if (denyCount < 2) {
                            return;
                        }
                        showPermissionDialog(true);
                    }
                }
                break;
            }
            case STORAGE_PERMISSION_CODE: {
                // Both of the first two requested permissions must be granted before the picker
                // opens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    //Select File code
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // This path always picks images and uses request code 532, whatever the dialog
                    // was opened for.
                    i.setType("image/*");//Only for images
                    startActivityForResult(Intent.createChooser(i, getString(R.string.select_file_msg)), 532);
                } else {

                    if (AppHelper.isROrLater()) {
                        int denyCount = prefs.getInt("permission_deny_count", 0);
                        denyCount++;
                        prefsEditor.putInt("permission_deny_count", denyCount).apply();
                        System.out.println("Contribute update : fragment : place : denied");
                        if (denyCount < 2) {
                            return;
                        }
                        showPermissionDialog(true);
                    }
                }
                break;
            }
        }
    }

    /**
     * Open the contribution view when a submission finished while the fragment was paused
     */
    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first, so the detail view is shown only once for each save callback.
        if (pendingRefresh) {
            pendingRefresh = false;
            ((ContributionActivity) getContext()).showDetailFragment(tableName, "food_view");
        }
    }

    /**
     * Initiate user permission dialog
     *
     * @param isMediaAndCamera: True to ask for media and camera access, false to ask for the microphone
     */
    private void showPermissionDialog(boolean isMediaAndCamera) {
        // Choose message based on the requested permission
        String permissionMessage;
        // The message is HTML, so the bold tags and the ampersand entity are rendered by
        // Html.fromHtml.
        if (isMediaAndCamera) {
            permissionMessage = "Please give permission to access media and camera of your device by allowing <b>Files and media</b> &amp; <b>Camera</b> permissions";
        } else {
            permissionMessage = "Please give permission to record audio on your device by allowing <b>Microphone</b> permission";
        }

        // Create the rationale dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // A custom TextView replaces the default title so that it can be centred and given the
        // title background color.
        TextView tv = new TextView(getContext());
        tv.setText("Permission required");
        tv.setPadding(10, 10, 10, 10);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundColor(getResources().getColor(R.color.title_bg));
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(20);

        // The dialog cannot be cancelled, so the user must choose either Open Settings or Cancel.
        builder.setCancelable(false)
                .setCustomTitle(tv)
                .setMessage(Html.fromHtml(permissionMessage))
                .setPositiveButton("Open Settings", this::openAppSettings)
                .setNegativeButton("Cancel", ContributeRecipeFragment::dismissDialog);

        // The message view is looked up only after show(), because before that the dialog has not
        // created its views.
        AlertDialog dialog = builder.show();

        // Set button transformations to null
        ((Button) dialog.findViewById(android.R.id.button1)).setTransformationMethod(null);
        ((Button) dialog.findViewById(android.R.id.button2)).setTransformationMethod(null);

        // Adjust message gravity
        TextView messageText = dialog.findViewById(android.R.id.message);
        // Button text transformation is turned off first, so the labels are not changed to upper
        // case; then the message is centred.
        messageText.setGravity(Gravity.CENTER);

        dialog.show();
    }

    // Utility: Read Bitmap from URI and pass it on as JPEG bytes
    private void readImageBytes(Uri imageUri, ByteArrayCallback callback) {
        // Opens a read-only descriptor through the content resolver, decodes it and closes it
        // before compressing the result.
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        Bitmap bitmap = null;
        try {
            ParcelFileDescriptor parcelFileDescriptor =
                    getContext().getContentResolver().openFileDescriptor(imageUri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            // An IOException here is only logged; bitmap stays null and the method returns after
            // showing a toast.
            parcelFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The bitmap is recompressed at JPEG quality 50 before upload, whatever format the picked
        // image had. If decoding failed, the upload is skipped.
        if (bitmap == null) {
            AppUtils.showToast(getContext(), getResources().getString(R.string.upload_photo_video_failed_text),
                    Toast.LENGTH_SHORT);
            return;
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
        // The callback runs on the caller's thread, and only when decoding succeeded.
        callback.onBytesReady(bytes.toByteArray());
    }

    /**
     * Save the Bitmap to storage
     *
     * @param path: Destination path
     */
    private void saveBitmapToFile(String path) {
        // The bitmap to write comes either from the camera thumbnail or from decoding the image at
        // path. It is written back over path as JPEG at quality 95 and then recycled.
        try {
            Bitmap bittmap;
            if (capturedBitmap == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 uses 2 bytes per pixel instead of 4, halving the memory needed for a
                // full-size decode.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bitMap = null;
                // An empty path skips the direct decode and goes straight to decodeScaledBitmap.
                if (!path.equalsIgnoreCase("")) {
                    try {
                        if (contributeImage != null)
                            contributeImage.destroyDrawingCache();
                        bitMap = BitmapFactory.decodeFile(path, options);
                    } catch (Exception e) {
                        e.printStackTrace();
                        bitMap = null;
                    }
                }
                if (bitMap == null) {
                    bitMap = BitmapUtils.decodeScaledBitmap(path, SCALE_MAX_WIDTH, SCALE_MAX_WIDTH, BitmapUtils.ScaleType.FIT);
                }

                // Keeps the aspect ratio at width 320 with integer division; for example, 1280x960
                // gives 320*960/1280 = 240, and 1000x333 gives 106.
                int hieght = (SCALE_MAX_WIDTH * bitMap.getHeight()) / bitMap.getWidth();
                bittmap = scaleBitmap(bitMap, hieght, SCALE_MAX_WIDTH);
                // The decoded source is recycled after scaling, since scaleBitmap returns a
                // separate bitmap.
                bitMap.recycle();
            } else {
                // The camera thumbnail is written as it is, without scaling. It gets recycled
                // below, so capturedBitmap then refers to a recycled bitmap.
                bittmap = capturedBitmap;
            }

            if (!bittmap.isRecycled()) {
                File file = new File(path);
                try {
                    FileOutputStream fOut;
                    // Writing to path replaces the empty temp file created for the capture.
                    fOut = new FileOutputStream(file);
                    bittmap.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
                    fOut.flush();
                    fOut.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!bittmap.isRecycled()) {
                    bittmap.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Trigger Anonymous sign in with Firebase account
     */
    private void signInAnonymously() {
        // The button is re-enabled only if the async sign-in fails. The submit happens in the
        // completion callback only if sign-in succeeds.
        if (AppUtils.checkNetworkAndToast(getContext(), true, null)) {
            // The completion listener is bound to the activity.
            FirebaseAuth.getInstance().signInAnonymously()
                    .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                userId = getUserId();
                                System.out.println("AnonymousLogin succeded-- Uid: " + task.getResult().getUser().getUid());
                                // On success the contribution is submitted first, and then the
                                // activity is told about the login.
                                submitContribution();
                                ((NavigationDrawerActivity) getActivity()).onEduReviewLogin(true, true);
                            } else {
                                System.out.println("--AnonymousLogin failed--: " + task.getException());
                                contributeButton.setEnabled(true);
                            }
                        }
                    });
        }
    }

    /**
     * Show Firebase email id or Guest id login dialog
     */
    private void showLoginDialog() {
        // Uses a local FirebaseAuth from getInstance() rather than the field, and does nothing if
        // a user is already signed in.
        String message = getContext().getResources().getString(R.string.contribute_recipe_login_dialog_message);
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

        if (firebaseAuth.getCurrentUser() == null) {
            // The theme wrapper applies the parent-width dialog style to the custom layout.
            final Dialog loginDialog = new Dialog(new ContextThemeWrapper(getContext(), R.style.MyCustomDialogThemeWithParentWidth));

            loginDialog.setContentView(R.layout.dialog_firebase_login);

            TextView loginTitle = ((TextView) loginDialog.findViewById(R.id.login_title));
            loginTitle.setText(R.string.user_login_text);

            TextView loginMsg = ((TextView) loginDialog.findViewById(R.id.login_msg));
            // Falls back to the advantage alert text only when the message resource returns null.
            loginMsg.setText(message == null ? getString(R.string.edubank_login_advantage_alert) : message);

            LinearLayout layoutLoginEmail = ((LinearLayout) loginDialog.findViewById(R.id.ll_login_email));
            TextView loginButton1 = ((TextView) loginDialog.findViewById(R.id.login_email));
            loginButton1.setText(R.string.sign_in);

            LinearLayout layoutLoginGuest = ((LinearLayout) loginDialog.findViewById(R.id.ll_login_guest));
            TextView loginButton2 = ((TextView) loginDialog.findViewById(R.id.login_guest));
            loginButton2.setText(R.string.sign_in_guest_login_text);

            LinearLayout loLater = (LinearLayout) loginDialog.findViewById(R.id.ll_later);
            TextView later = (TextView) loginDialog.findViewById(R.id.login_later);
            later.setText(getString(R.string.later));

            // Each option dismisses the dialog itself. Later, and the paths that fail the network
            // check, re-enable the contribute button.
            layoutLoginEmail.setOnClickListener(v -> onEmailLoginClick(loginDialog, v));

            layoutLoginGuest.setOnClickListener(v -> onAnonymousLoginClick(loginDialog, v));

            loLater.setOnClickListener(v -> onLaterClick(loginDialog, v));
            // Not cancelable, so a back press cannot close the dialog while the contribute button
            // is still disabled.
            loginDialog.setCancelable(false);
            loginDialog.show();
        }
    }

    /**
     * Notify device gallery of the new content
     */
    private void notifyMediaScanner() {
        // Broadcasts a file Uri built from mediaPath, so the gallery can index the saved capture.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mediaPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        getContext().sendBroadcast(mediaScanIntent);
    }

    /**
     * Gets hold of the image directory where the contribution photo is stored
     *
     * @return The external cache directory when storage is mounted, the internal cache directory otherwise
     */
    private File getImageDirectory() {
        File mediaStorageDir = null;

        // If external storage is mounted, the external cache directory is used; otherwise the
        // internal cache directory is used and the fallback is logged.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mediaStorageDir = new File(getContext().getExternalCacheDir().getAbsolutePath());
        } else {
            mediaStorageDir = getContext().getCacheDir();
            Log.v(getString(R.string.app_name), "External storage is not mounted " + "READ/WRITE.");
        }

        // Create the storage directory if it does not exist
        if (mediaStorageDir != null) {
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
        }

        return mediaStorageDir;
    }

    /**
     * Reads the DATA column of the first row returned for the Uri and returns it as a filesystem
     * path.
     */
    private String getPathFromUri(Uri uri, Activity activity) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // managedQuery leaves the cursor's life cycle to the activity, so it is not closed here.
        Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Load the UI by the selected image path
     */
    private void loadPreviewImage() {
        // The preview needs the view's measured size; before layout both sizes are 0, and the
        // sample size stays 1.
        final int THUMBNAIL_WIDTH = contributeImage.getWidth();
        final int THUMBNAIL_HEIGHT = contributeImage.getHeight();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the bounds, giving the photo size without allocating pixels.
        options.inJustDecodeBounds = true;
        Bitmap bm = BitmapFactory.decodeFile(mediaPath, options);
        final int photoWidth = options.outWidth;
        final int photoHeight = options.outHeight;
        // The sample factor is the smaller of the two whole-number ratios; for example, a
        // 4000x3000 photo in an 800x600 view gives min(5, 5) = 5, which BitmapFactory rounds down
        // to 4.
        int scaleFactor = 1;
        if (THUMBNAIL_WIDTH > 0 || THUMBNAIL_HEIGHT > 0) {
            scaleFactor = Math.min(photoWidth / THUMBNAIL_WIDTH, photoHeight / THUMBNAIL_HEIGHT);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = scaleFactor;
        options.inPurgeable = true;
        // The second decode loads the subsampled pixels that are actually shown.
        bm = BitmapFactory.decodeFile(mediaPath, options);
        File imageFile = new File(mediaPath);
        boolean exists = imageFile.exists();
        // The preview is updated only if the file still exists; out-of-memory errors and other
        // errors leave the old image in place.
        if (exists) {
            try {
                contributeImage.destroyDrawingCache();
                contributeImage.setImageResource(0);
                // The displayed bitmap is forced to 100x100 without regard to aspect, and the
                // view's own scale type decides how it is drawn.
                contributeImage.setImageBitmap(scaleBitmap(bm, 100, 100));
            } catch (OutOfMemoryError ome) {
                ome.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The file name is built from the user id, fileIndex and startTime.
     */
    private String getContributionFileName(boolean isRecipe, boolean uniqueName) {
        userId = getUserId();
        // The name is userId, fileIndex and startTime joined by underscores, for example
        // "uid_0_1700000000000". Because startTime is fixed when the form opens, every call on
        // this form yields the same name: the stored media name is the uploaded remote file name
        // without its extension.
        String fileName = userId + "_" + fileIndex + "_" + startTime;
        // When uniqueName is true the extension is added: ".jpg" if isRecipe is true, ".mp4"
        // otherwise.
        if (uniqueName) {
            fileName = fileName.concat(isRecipe ? ".jpg" : ".mp4");
        }
        return fileName;
    }

    /**
     * Gives "user_contribution/user_photo/" for photos and "user_contribution/user_video/" for
     * videos.
     */
    public static String getStoragePrefix(boolean isPhoto) {
        return "user_contribution/" + (isPhoto ? "user_photo" : "user_video") + "/";
    }

    /**
     * Uses the fragment's context, so it needs the fragment to still be attached.
     */
    private void showSubmittedToast() {
        AppUtils.showToast(getContext(), getContext().getResources().getString(R.string.contribution_submitted), Toast.LENGTH_SHORT);
    }

    /**
     * Upload the media file selected by the user to Firebase storage
     */
    private void uploadMedia() {
        // Does nothing unless a file exists at mediaPath, so contributions without a photo skip
        // the upload.
        File file = null;
        try {
            if (mediaPath != null)
                file = new File(mediaPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (file != null && file.exists()) {
            // Remote path example: "user_contribution/user_photo/" followed by "uid_0_" and the
            // start time and ".jpg".
            final String fileName = getContributionFileName(true, true);
            final String remotePath = getStoragePrefix(true) + fileName;

            // A picked image has a content Uri and is uploaded as recompressed JPEG bytes. A
            // camera capture has no Uri and uploads the saved file.
            if (mediaUri != null) {
                readImageBytes(mediaUri, new ByteArrayCallback() {
                    @Override
                    public void onBytesReady(byte[] bytes) {
                        AppUtils.uploadBytes(GlobalApplication.getStorage(), remotePath, bytes, new UploadCallback() {
                            @Override
                            public void onSuccess() {
                                // Success sets the activity's static isSubmitting flag and puts
                                // the extension-less remote name on the record.
                                ContributionActivity.isSubmitting = true;
                                contributionRecord.setImageName(getContributionFileName(true, false));
                            }

                            @Override
                            public void onFailure(Exception error) {
                                AppUtils.showToastResource(GlobalApplication.getInstance(), R.string.upload_photo_video_failed_text);
                            }

                            @Override
                            public void onProgress(int percentage) {

                            }
                        });
                    }
                });
            } else {
                // The boolean argument marks this upload as a photo, the same photo case used for
                // the storage prefix.
                AppUtils.uploadFile(GlobalApplication.getStorage(), true, remotePath, file, new UploadCallback() {
                    @Override
                    public void onSuccess() {
                        ContributionActivity.isSubmitting = true;
                        contributionRecord.setImageName(getContributionFileName(true, false));
                    }

                    @Override
                    public void onFailure(Exception error) {
                        AppUtils.showToastResource(GlobalApplication.getInstance(), R.string.upload_photo_video_failed_text);
                    }

                    @Override
                    public void onProgress(int percentage) {

                    }
                });
            }
        }
    }

    /**
     * Opens this app's details page in system settings so the user can grant the permissions by
     * hand.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // NEW_TASK lets the settings screen start as its own task.
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        settingsIntent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
        startActivity(settingsIntent);
    }

    /**
     * Static because it uses no fragment state; it is passed as a method reference for the Cancel
     * button.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Starts email sign-in only when the network check passes; otherwise the button is re-enabled.
     * The dialog is dismissed in either case.
     */
    private void onEmailLoginClick(Dialog dialog, View view) {
        if (AppUtils.checkNetworkAndToast(getContext(), true, null)) {
            startFirebaseLogin();
        } else {
            contributeButton.setEnabled(true);
        }
        dialog.dismiss();
    }

    /**
     * Same pattern as email sign-in, but signInAnonymously runs its own network check again before
     * signing in.
     */
    private void onAnonymousLoginClick(Dialog dialog, View view) {
        if (AppUtils.checkNetworkAndToast(getContext(), true, null)) {
            signInAnonymously();
        } else {
            contributeButton.setEnabled(true);
        }
        dialog.dismiss();
    }

    /**
     * Choosing Later does not sign in; it only makes the contribute button usable again.
     */
    private void onLaterClick(Dialog dialog, View view) {
        contributeButton.setEnabled(true);
        dialog.dismiss();
    }

    /**
     * isPhoto selects the photo or video labels and picker type; every call in this class passes
     * true.
     */
    private void showPhotoOptions(boolean isPhoto) {
        // Options for the dialog
        CharSequence[] items = new CharSequence[]{
                getString(isPhoto ? R.string.take_photo : R.string.capture_video),
                getString(R.string.choose_from_library),
                getString(R.string.cancel_title_case)
        };

        // Create and configure the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(isPhoto ? R.string.add_photo_msg : R.string.add_video_msg));
        // The choice is matched by comparing the label text, so the order of the items does not
        // matter to the handler.
        builder.setItems(items, (dialog, which) -> onPhotoOptionSelected(items, isPhoto, dialog, which));
        builder.show();
    }

    /**
     * Matches the chosen label against the same strings used to build the items, then either acts
     * or asks for the missing permission.
     */
    private void onPhotoOptionSelected(CharSequence[] items, boolean isPhoto, DialogInterface dialog, int which) {
        if (items[which].equals(getString(isPhoto ? R.string.take_photo : R.string.capture_video))) {
            //Check Camera Permission
            if (AppHelper.hasCameraPermission(getContext())) {
                launchCamera(224);
            } else {
                // Ask for the camera permission
                ((ContributionActivity) getActivity()).setPermissionType(4);
                // The camera permission uses request code 224, the same code as the capture, so
                // the permission result can launch the camera directly.
                AppHelper.requestCameraPermission(getActivity(), 224);
            }

        } else if (items[which].equals(getString(R.string.choose_from_library))) {
            // Photos use request code 532 and videos 533 when picked from the library.
            if (AppHelper.hasStoragePermission(getContext())) {
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                i.setType(isPhoto ? "image/*" : "video/*");
                startActivityForResult(Intent.createChooser(i, getString(R.string.select_file_msg)),
                        isPhoto ? 532 : 533);
            } else {
                ((ContributionActivity) getActivity()).setPermissionType(4);
                // Tells the activity the permission type before asking, then asks for storage with
                // STORAGE_PERMISSION_CODE.
                AppHelper.requestStoragePermission(getActivity(), STORAGE_PERMISSION_CODE);
            }
        } else if (items[which].equals(getString(R.string.cancel_title_case))) {
            dialog.dismiss();
        }
    }

    /**
     * Loads the ingredient names from the database for the name auto completion
     */
    class IngredientLoadTask extends AsyncTask {
        /**
         * Holds the context passed in at construction, which is used for the database lookup.
         */
        private Context context;

        public IngredientLoadTask(Context ctx) {
            context = ctx;
        }

        @Override
        protected Object doInBackground(Object[] voids) {
            new DatabaseHelper();
            // Runs off the main thread; it only stores the names, and the adapter is built in
            // onPostExecute.
            ingredientNames = DatabaseHelper.getInstance(context).getIngredientNames();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            String text = (String) result;
            super.onPostExecute(text);
            // The names are copied into a typed list for the adapter, which uses the item layout's
            // text1 view for each row.
            List<String> ingredientNamesApapter = new ArrayList<String>();
            for (String name : (List<String>) ingredientNames) {
                ingredientNamesApapter.add(name);
            }
            ArrayAdapter<?> adapterIngredientsList = new ArrayAdapter<Object>(getActivity(),
                    R.layout.one_item_ingredient_add, R.id.text1, ingredientNamesApapter.toArray());
            ingredientNameInput.setAdapter(adapterIngredientsList);
        }
    }
}
