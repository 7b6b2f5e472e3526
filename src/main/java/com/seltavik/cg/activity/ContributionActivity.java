package com.seltavik.cg.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.seltavik.cg.macedonia.R;

import java.util.ArrayList;

import app.content.GuideDatabase;
import contribute.ContributeCelebFragment;
import contribute.ContributeLanguageFragment;
import contribute.ContributePlaceFragment;
import contribute.ContributeRecipeFragment;
import model.CategoryItem;

/**
 * Hosts the contribution form named by the extras "table_name" and "detail_view_type" (map_view: a
 * place, list_view: a person, plant or animal, language_view/ld_word: a phrase, food_view: a
 * recipe). Without them the user first chooses the category. Results of what the forms start
 * through this activity (the location picker, permission requests) are handed to the form showing.
 */
public class ContributionActivity extends NavigationDrawerActivity {

    /** Set by a form while it holds input, so leaving asks first. */
    public static boolean exitPromptEnabled = false;
    public static boolean isUploading = false;
    public static boolean isSubmitting = false;
    /** The phrase form's audio recorder, kept here while it records. */
    public static boolean isRecording = false;
    public static MediaRecorder mediaRecorder;

    /** The form that asked for a permission: 1 place, 2 person, 3 phrase, 4 recipe. */
    private int permissionType = 0;
    private Fragment currentForm;
    private ArrayList categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contribution);
        Toolbar toolbar = findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        setToolbarTitle(getString(R.string.contribute_title));
        // These flags are static and outlive the screen, so each new form screen starts them
        // cleared.
        exitPromptEnabled = false;
        isUploading = false;
        isSubmitting = false;
        findViewById(R.id.pending_contributions).setOnClickListener(
                v -> startActivity(new Intent(this, ContributionPendingActivity.class)));
        // Missing extras fall through to the category chooser.
        showDetailFragment(getIntent().getStringExtra("table_name"), getIntent().getStringExtra("detail_view_type"));
    }

    /** Lists the categories that take contributions; a tap opens that category's form. */
    private void showCategoryChooser() {
        categories = GuideDatabase.getInstance().getDetailViewCategories();
        ArrayList<String> names = new ArrayList<>();
        for (Object item : categories) names.add(((CategoryItem) item).getName());
        ListView list = findViewById(R.id.contribution_category_list);
        list.setAdapter(new ArrayAdapter<>(this, R.layout.one_item_ingredient_add, R.id.text1, names));
        list.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            // The position matches the names because both lists were built in the same order.
            CategoryItem item = (CategoryItem) categories.get(position);
            showDetailFragment(item.getTableName(), item.getDetailView());
        });
        findViewById(R.id.contribution_chooser).setVisibility(View.VISIBLE);
    }

    /** Shows the form of the view type for the table in place of what shows now. */
    public void showDetailFragment(String tableName, String viewType) {
        Fragment form;
        // A null type becomes "null" and falls to the default. The lower-casing makes "MAP_VIEW"
        // and "map_view" the same form.
        switch (String.valueOf(viewType).toLowerCase()) {
            case "map_view": form = new ContributePlaceFragment(); break;
            case "list_view": form = new ContributeCelebFragment(); break;
            case "language_view":
            case "ld_word": form = new ContributeLanguageFragment(); break;
            case "food_view": form = new ContributeRecipeFragment(); break;
            default: showCategoryChooser(); return; // none given, or one no form takes: the user chooses
        }
        Bundle arguments = new Bundle();
        arguments.putString("tableName", tableName);
        form.setArguments(arguments);
        // A new form holds no input yet, so leaving it does not ask.
        exitPromptEnabled = false;
        findViewById(R.id.contribution_chooser).setVisibility(View.GONE);
        // This commit is allowed even after the state was saved, but then the new form may be lost
        // if the screen is recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.contribution_container, form).commitAllowingStateLoss();
        // Activity results, permission results and the recipe row calls below go to this form.
        currentForm = form;
        String title = GuideDatabase.getInstance().getCategoryNameToShow(tableName);
        // Without a category name the title is "Contribute" alone, with no colon.
        setToolbarTitle(getString(R.string.contribute_title) + (title == null || title.isEmpty() ? "" : ": " + title));
    }

    /**
     * Nonzero marks that a form asked for a permission, so its result is handed on. Zero keeps it
     * here.
     */
    public void setPermissionType(int permissionType) {
        this.permissionType = permissionType;
    }

    /** The recipe form's ingredient row asks to remove the ingredient at position. */
    public void setRecipeFilter(int position) {
        ((ContributeRecipeFragment) currentForm).removeIngredient(position);
    }

    /** The recipe form's step row asks to remove the step at position. */
    public void setRecipeSort(int position) {
        ((ContributeRecipeFragment) currentForm).removeStep(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of what a form started itself already went to it; the rest (e.g. 505, the map
        // location) were started through this activity.
        if ((requestCode >> 16) == 0 && currentForm != null) {
            currentForm.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results reach the form only after it set a permission type.
        if ((requestCode >> 16) == 0 && currentForm != null && permissionType != 0) {
            currentForm.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // With no input held, back behaves as in the base screen, closing an open drawer first.
        if (!exitPromptEnabled) {
            super.onBackPressed();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.contribution_exit_prompt)
                .setPositiveButton(R.string.contribution_exit_yes, (dialog, which) -> {
                    // Cleared because the flag is static and would otherwise make the next form
                    // screen ask at once.
                    exitPromptEnabled = false;
                    finish();
                })
                .setNegativeButton(R.string.contribution_exit_no, (dialog, which) -> dialog.dismiss())
                .show();
    }

    @Override
    protected void onDestroy() {
        // A recording still running when the screen closes is released here. The static field is
        // emptied so the recorder is not reached again.
        if (isRecording && mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
            isRecording = false;
        }
        super.onDestroy();
    }
}
