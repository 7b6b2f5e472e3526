/*
 * Holds typed references to the seven views of user_activity_feedback_edit, which the constructor
 * stores in public final fields after a subclass has found and cast them. setVariable and
 * onFieldChange both return false because nothing is declared or observed.
 */
package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** Base binding of layout/user_activity_feedback_edit: one field per view with an id; the subclass maps the ids. */
public abstract class ReviewEditBase extends ViewDataBinding {
    public final android.widget.TextView backButton;
    public final android.widget.TextView entityNameText;
    public final android.widget.RatingBar ratingBar;
    public final android.widget.LinearLayout reviewContainer;
    public final android.widget.EditText reviewInput;
    /**
     * The layout's root LinearLayout is held here and filled from slot 0, so ReviewEditBinding
     * keeps no root field of its own.
     */
    public final android.widget.LinearLayout rootLayout;
    public final android.widget.TextView submitButton;

    /**
     * Arguments are stored by position. backButton, entityNameText and submitButton share a type,
     * so a mistake in their order still compiles.
     */
    protected ReviewEditBase(DataBindingComponent bindingComponent, View root, int localFieldCount
            , android.widget.TextView backButton
            , android.widget.TextView entityNameText
            , android.widget.RatingBar ratingBar
            , android.widget.LinearLayout reviewContainer
            , android.widget.EditText reviewInput
            , android.widget.LinearLayout rootLayout
            , android.widget.TextView submitButton
    ) {
        super(bindingComponent, root, localFieldCount);
        this.backButton = backButton;
        this.entityNameText = entityNameText;
        this.ratingBar = ratingBar;
        this.reviewContainer = reviewContainer;
        this.reviewInput = reviewInput;
        this.rootLayout = rootLayout;
        this.submitButton = submitButton;
    }

    // The layout declares no variables and observes no fields.
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
