/*
 * Holds typed references to the thirteen views of the login layout as public final fields, set
 * once by the protected constructor. LoginBinding finds the views by id, fills slots 1 to 13 and
 * passes them in this constructor's order. setVariable and onFieldChange both return false, so no
 * data is bound through this class.
 */
package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** Base binding of layout/login_activity: one field per view with an id; the subclass maps the ids. */
public abstract class LoginBase extends ViewDataBinding {
    /**
     * Several of the buttons are typed as TextView, so the subclass must cast them to TextView and
     * not to Button.
     */
    public final android.widget.TextView emailLoginButton;
    public final android.widget.TextView guestLoginButton;
    public final android.widget.LinearLayout loginOptionsLayout;
    /**
     * loginProgress and syncProgress are two separate bars, one in the login options area and one
     * in the sync area.
     */
    public final android.widget.ProgressBar loginProgress;
    public final android.widget.TextView placesCountText;
    public final android.widget.TextView publisherText;
    public final android.widget.TextView signInButton;
    public final android.widget.TextView skipButton;
    public final android.widget.ImageView syncDoneIcon;
    public final android.widget.LinearLayout syncLayout;
    public final android.widget.ProgressBar syncProgress;
    public final android.widget.TextView syncText;
    public final android.widget.TextView titleText;

    /**
     * The parameter order is fixed, and LoginBinding relies on it: it passes slot 4 first, slot 6
     * second, and so on. Eight of the parameters are TextViews, so a reordering here that
     * LoginBinding does not mirror would still compile but bind the wrong views.
     */
    protected LoginBase(DataBindingComponent bindingComponent, View root, int localFieldCount
            , android.widget.TextView emailLoginButton
            , android.widget.TextView guestLoginButton
            , android.widget.LinearLayout loginOptionsLayout
            , android.widget.ProgressBar loginProgress
            , android.widget.TextView placesCountText
            , android.widget.TextView publisherText
            , android.widget.TextView signInButton
            , android.widget.TextView skipButton
            , android.widget.ImageView syncDoneIcon
            , android.widget.LinearLayout syncLayout
            , android.widget.ProgressBar syncProgress
            , android.widget.TextView syncText
            , android.widget.TextView titleText
    ) {
        // The count goes to ViewDataBinding as the number of observable fields; LoginBinding
        // passes 0.
        super(bindingComponent, root, localFieldCount);
        this.emailLoginButton = emailLoginButton;
        this.guestLoginButton = guestLoginButton;
        this.loginOptionsLayout = loginOptionsLayout;
        this.loginProgress = loginProgress;
        this.placesCountText = placesCountText;
        this.publisherText = publisherText;
        this.signInButton = signInButton;
        this.skipButton = skipButton;
        this.syncDoneIcon = syncDoneIcon;
        this.syncLayout = syncLayout;
        this.syncProgress = syncProgress;
        this.syncText = syncText;
        this.titleText = titleText;
    }

    // The layout declares no variables and observes no fields.
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false means every variable id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false reports no change, so no rebind is scheduled from field events.
        return false;
    }
}
