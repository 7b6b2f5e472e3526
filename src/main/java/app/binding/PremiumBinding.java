/*
 * Holds typed references to fourteen views of the activity_premium_new layout, which a subclass
 * finds, casts and passes in the parameter order declared here. The constructor stores each one in
 * a public final field. No variables are declared and no fields are observed, so setVariable
 * rejects every id and onFieldChange never asks for a rebind.
 */
package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** Base binding of layout/activity_premium_new: one field per view with an id; the subclass maps the ids. */
public abstract class PremiumBinding extends ViewDataBinding {
    public final androidx.cardview.widget.CardView cardLayout;
    public final androidx.appcompat.widget.Toolbar toolbar;
    public final android.widget.TextView entityDescription;
    public final android.widget.ImageView entityIconPremium;
    public final android.widget.TextView entityName;
    public final android.widget.LinearLayout priceContainer;
    public final android.widget.ImageView tvSwipeToBuy;
    public final android.widget.ImageView tvBuyNow;
    public final android.widget.TextView tvProductPrice;
    public final android.widget.ProgressBar lblPriceLoading;
    public final android.widget.ImageView btnRestoreTap;
    public final android.widget.RelativeLayout btnRestore;
    public final android.widget.TextView restoreLink;
    public final android.widget.TextView toolbarTitle;

    /**
     * Parameters are matched to fields by position. Passing views in a different order stores the
     * wrong view without any error when the types agree; tvSwipeToBuy, tvBuyNow and btnRestoreTap,
     * for example, are all ImageViews.
     */
    protected PremiumBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
            , androidx.cardview.widget.CardView cardLayout
            , androidx.appcompat.widget.Toolbar toolbar
            , android.widget.TextView entityDescription
            , android.widget.ImageView entityIconPremium
            , android.widget.TextView entityName
            , android.widget.LinearLayout priceContainer
            , android.widget.ImageView tvSwipeToBuy
            , android.widget.ImageView tvBuyNow
            , android.widget.TextView tvProductPrice
            , android.widget.ProgressBar lblPriceLoading
            , android.widget.ImageView btnRestoreTap
            , android.widget.RelativeLayout btnRestore
            , android.widget.TextView restoreLink
            , android.widget.TextView toolbarTitle
    ) {
        // localFieldCount is the number of observable fields the superclass tracks, which is 0 for
        // a layout that observes nothing.
        super(bindingComponent, root, localFieldCount);
        this.cardLayout = cardLayout;
        this.toolbar = toolbar;
        this.entityDescription = entityDescription;
        this.entityIconPremium = entityIconPremium;
        this.entityName = entityName;
        this.priceContainer = priceContainer;
        this.tvSwipeToBuy = tvSwipeToBuy;
        this.tvBuyNow = tvBuyNow;
        this.tvProductPrice = tvProductPrice;
        this.lblPriceLoading = lblPriceLoading;
        this.btnRestoreTap = btnRestoreTap;
        this.btnRestore = btnRestore;
        this.restoreLink = restoreLink;
        this.toolbarTitle = toolbarTitle;
    }

    // The layout declares no variables and observes no fields.
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false tells the caller the variable id was not applied.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // False means no field change ever marks this binding for a rebind.
        return false;
    }
}
