/*
 * Holds typed references to twenty views of the contactus_layout layout. SettingsBinding finds and
 * casts them, and the constructor stores each one in a public final field. setVariable and
 * onFieldChange return false for every input because nothing is declared or observed.
 */
package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** Base binding of layout/contactus_layout: one field per view with an id; the subclass maps the ids. */
public abstract class SettingsBase extends ViewDataBinding {
    public final android.widget.LinearLayout accountLayout;
    public final android.widget.LinearLayout adViewLayout;
    public final android.widget.TextView deleteAccountButton;
    public final android.widget.TextView disclaimerButton;
    public final android.widget.TextView faqButton;
    /**
     * faqDivider, flyerDivider and premiumDivider are plain Views filled from slots 13, 9 and 11.
     * Passing them in another order would compile and bind the wrong divider.
     */
    public final android.view.View faqDivider;
    public final android.view.View flyerDivider;
    public final android.widget.LinearLayout flyerLayout;
    public final android.widget.TextView flyerRow;
    /**
     * flyerSwitch (slot 8) and notificationSwitch (slot 4) are both SwitchCompat. The binding only
     * stores them and sets no checked state or listener.
     */
    public final androidx.appcompat.widget.SwitchCompat flyerSwitch;
    public final android.widget.TextView logoutButton;
    public final android.widget.TextView notificationRow;
    public final androidx.appcompat.widget.SwitchCompat notificationSwitch;
    public final android.widget.TextView notificationTime;
    public final android.widget.TextView premiumButton;
    public final android.view.View premiumDivider;
    public final android.widget.TextView privacyButton;
    public final android.widget.TextView termsButton;
    /**
     * Filled from the custom_toolbar id at slot 1, the same id and slot that RecipeDetailBinding
     * uses for its toolbar.
     */
    public final androidx.appcompat.widget.Toolbar toolbar;
    public final android.widget.TextView toolbarTitle;

    /**
     * Arguments are matched to fields by position, not by name or slot; SettingsBinding passes
     * accountLayout first, from slot 18.
     */
    protected SettingsBase(DataBindingComponent bindingComponent, View root, int localFieldCount
            , android.widget.LinearLayout accountLayout
            , android.widget.LinearLayout adViewLayout
            , android.widget.TextView deleteAccountButton
            , android.widget.TextView disclaimerButton
            , android.widget.TextView faqButton
            , android.view.View faqDivider
            , android.view.View flyerDivider
            , android.widget.LinearLayout flyerLayout
            , android.widget.TextView flyerRow
            , androidx.appcompat.widget.SwitchCompat flyerSwitch
            , android.widget.TextView logoutButton
            , android.widget.TextView notificationRow
            , androidx.appcompat.widget.SwitchCompat notificationSwitch
            , android.widget.TextView notificationTime
            , android.widget.TextView premiumButton
            , android.view.View premiumDivider
            , android.widget.TextView privacyButton
            , android.widget.TextView termsButton
            , androidx.appcompat.widget.Toolbar toolbar
            , android.widget.TextView toolbarTitle
    ) {
        // localFieldCount is the superclass's count of observed fields. SettingsBinding passes 0,
        // which matches onFieldChange handling none.
        super(bindingComponent, root, localFieldCount);
        this.accountLayout = accountLayout;
        this.adViewLayout = adViewLayout;
        this.deleteAccountButton = deleteAccountButton;
        this.disclaimerButton = disclaimerButton;
        this.faqButton = faqButton;
        this.faqDivider = faqDivider;
        this.flyerDivider = flyerDivider;
        this.flyerLayout = flyerLayout;
        this.flyerRow = flyerRow;
        this.flyerSwitch = flyerSwitch;
        this.logoutButton = logoutButton;
        this.notificationRow = notificationRow;
        this.notificationSwitch = notificationSwitch;
        this.notificationTime = notificationTime;
        this.premiumButton = premiumButton;
        this.premiumDivider = premiumDivider;
        this.privacyButton = privacyButton;
        this.termsButton = termsButton;
        this.toolbar = toolbar;
        this.toolbarTitle = toolbarTitle;
    }

    // The layout declares no variables and observes no fields.
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // False reports that no variable with the given id was set.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false means a field change never marks this binding dirty.
        return false;
    }
}
