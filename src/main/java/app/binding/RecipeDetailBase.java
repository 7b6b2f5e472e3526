/*
 * Holds typed references to the twenty-eight views with ids in activity_recipe_detail.
 * RecipeDetailBinding finds them, casts each slot and passes them to the constructor, which stores
 * each one in a public final field. The layout declares no variables and observes no fields, so
 * setVariable rejects every id and onFieldChange never requests a rebind.
 */
package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** Base binding of layout/activity_recipe_detail: one field per view with an id; the subclass maps the ids. */
public abstract class RecipeDetailBase extends ViewDataBinding {
    /**
     * Filled from slot 28, the adViewLayout id. It comes first because the parameters follow field
     * order rather than slot order.
     */
    public final android.widget.LinearLayout adViewLayout;
    public final android.widget.TextView descriptionText;
    public final android.widget.ImageView favouriteButton;
    /**
     * The binding only keeps this reference; executeBindings sets nothing on it.
     */
    public final androidx.recyclerview.widget.RecyclerView ingredientList;
    public final android.widget.TextView loginButton;
    public final android.widget.LinearLayout loginLayout;
    public final android.widget.TextView nutrientButton;
    /**
     * Typed as LinearLayout to match the cast of slot 7 in RecipeDetailBinding. Changing one
     * without the other fails with ClassCastException when the binding is built.
     */
    public final android.widget.LinearLayout rateButton;
    public final android.widget.RatingBar ratingBar;
    public final android.widget.ImageView recipeImage;
    public final android.widget.TextView recipeNameText;
    public final android.widget.LinearLayout reviewCallout;
    public final android.widget.LinearLayout reviewCommentLayout;
    public final android.widget.TextView reviewCommentText;
    public final android.widget.TextView reviewCountText;
    public final android.widget.TextView reviewDateText;
    /**
     * reviewRatingBar (slot 18) and ratingBar (slot 8) have the same type, so swapping their
     * constructor arguments would compile and bind the wrong bar.
     */
    public final android.widget.RatingBar reviewRatingBar;
    public final android.widget.LinearLayout reviewRatingLayout;
    public final android.widget.LinearLayout reviewUserLayout;
    public final android.widget.ImageView reviewerImage;
    public final android.widget.TextView reviewerNameText;
    public final android.widget.ImageView shareButton;
    /**
     * A plain View, so any view type that carries the snackbar_anchor id casts into it.
     */
    public final android.view.View snackbarAnchor;
    public final android.widget.TextView titleText;
    /**
     * Filled from the custom_toolbar id at slot 1, not from an id named toolbar.
     */
    public final androidx.appcompat.widget.Toolbar toolbar;
    public final android.widget.TextView toolbarTitle;
    public final android.widget.TextView writeReviewButton;
    public final android.widget.LinearLayout writeReviewLayout;

    /**
     * Each argument is stored unchanged in the field of the same name. None is checked for null,
     * so a null argument becomes a null field.
     */
    protected RecipeDetailBase(DataBindingComponent bindingComponent, View root, int localFieldCount
            , android.widget.LinearLayout adViewLayout
            , android.widget.TextView descriptionText
            , android.widget.ImageView favouriteButton
            , androidx.recyclerview.widget.RecyclerView ingredientList
            , android.widget.TextView loginButton
            , android.widget.LinearLayout loginLayout
            , android.widget.TextView nutrientButton
            , android.widget.LinearLayout rateButton
            , android.widget.RatingBar ratingBar
            , android.widget.ImageView recipeImage
            , android.widget.TextView recipeNameText
            , android.widget.LinearLayout reviewCallout
            , android.widget.LinearLayout reviewCommentLayout
            , android.widget.TextView reviewCommentText
            , android.widget.TextView reviewCountText
            , android.widget.TextView reviewDateText
            , android.widget.RatingBar reviewRatingBar
            , android.widget.LinearLayout reviewRatingLayout
            , android.widget.LinearLayout reviewUserLayout
            , android.widget.ImageView reviewerImage
            , android.widget.TextView reviewerNameText
            , android.widget.ImageView shareButton
            , android.view.View snackbarAnchor
            , android.widget.TextView titleText
            , androidx.appcompat.widget.Toolbar toolbar
            , android.widget.TextView toolbarTitle
            , android.widget.TextView writeReviewButton
            , android.widget.LinearLayout writeReviewLayout
    ) {
        // localFieldCount sizes the superclass's tracking of observable fields;
        // RecipeDetailBinding passes 0.
        super(bindingComponent, root, localFieldCount);
        this.adViewLayout = adViewLayout;
        this.descriptionText = descriptionText;
        this.favouriteButton = favouriteButton;
        this.ingredientList = ingredientList;
        this.loginButton = loginButton;
        this.loginLayout = loginLayout;
        this.nutrientButton = nutrientButton;
        this.rateButton = rateButton;
        this.ratingBar = ratingBar;
        this.recipeImage = recipeImage;
        this.recipeNameText = recipeNameText;
        this.reviewCallout = reviewCallout;
        this.reviewCommentLayout = reviewCommentLayout;
        this.reviewCommentText = reviewCommentText;
        this.reviewCountText = reviewCountText;
        this.reviewDateText = reviewDateText;
        this.reviewRatingBar = reviewRatingBar;
        this.reviewRatingLayout = reviewRatingLayout;
        this.reviewUserLayout = reviewUserLayout;
        this.reviewerImage = reviewerImage;
        this.reviewerNameText = reviewerNameText;
        this.shareButton = shareButton;
        this.snackbarAnchor = snackbarAnchor;
        this.titleText = titleText;
        this.toolbar = toolbar;
        this.toolbarTitle = toolbarTitle;
        this.writeReviewButton = writeReviewButton;
        this.writeReviewLayout = writeReviewLayout;
    }

    // The layout declares no variables and observes no fields.
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // False signals that this binding has no variable with the given id.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
