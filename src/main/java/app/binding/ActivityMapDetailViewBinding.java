/*
 * Holds typed references to the views of the map detail layout as public final fields, all set
 * once by the protected constructor. A subclass locates each view and passes it in; this class
 * hands only the component, the root and the field count up to ViewDataBinding. setVariable
 * accepts no id and onFieldChange never reports a change, so the binding carries views only and
 * never rebinds data.
 */
package app.binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** Base binding of layout/activity_map_detail_view: one field per view with an id; the subclass maps the ids. */
public abstract class ActivityMapDetailViewBinding extends ViewDataBinding {
    /**
     * Typed as plain View, so only View methods are available on it without a cast.
     */
    public final android.view.View snackbarAnchor;
    public final android.widget.LinearLayout adViewLayout;
    /**
     * nearbyButton is a platform Button while directionsButton is the app's CircleButton; the
     * subclass's casts must match these exact types.
     */
    public final android.widget.Button nearbyButton;
    public final androidx.cardview.widget.CardView cardEntityNameImage;
    public final android.widget.ImageView filterButton;
    public final androidx.appcompat.widget.Toolbar toolbar;
    public final android.widget.RelativeLayout detailsLayout;
    public final android.widget.ImageView factImage;
    public final android.widget.RelativeLayout overlayLayout;
    /**
     * A widget class from the app's own package; the subclass must pass it already cast to that
     * class.
     */
    public final com.seltavik.cg.widgets.CircleButton directionsButton;
    public final android.widget.ImageView favouriteButton;
    public final android.widget.ImageView headerImage;
    public final android.widget.RelativeLayout rootLayout;
    public final android.widget.RelativeLayout mapLayout;
    public final android.widget.RelativeLayout rrCardEntityNameImage;
    public final android.widget.RelativeLayout rrEntityName;
    public final android.widget.RelativeLayout rrEntityNameImage;
    public final android.widget.RelativeLayout rrShareEdubank;
    public final android.widget.ImageView shareImageView;
    /**
     * shareButton is a LinearLayout, not a Button, so click handling goes through View's listener
     * methods on the whole layout.
     */
    public final android.widget.LinearLayout shareButton;
    public final android.widget.TextView shareText;
    /**
     * An ExpandableListView, so the caller supplies an expandable adapter to fill it, not a plain
     * list adapter.
     */
    public final android.widget.ExpandableListView detailsList;
    public final android.widget.TextView toolbarTitle;
    public final android.widget.TextView titleText;
    public final android.widget.ImageView reviewButton;

    /**
     * The parameters after localFieldCount follow the field order one for one. A subclass must
     * keep that order: eight parameters are RelativeLayout and six are ImageView, so two
     * same-typed views passed in swapped positions would compile and then land in the wrong
     * fields.
     */
    protected ActivityMapDetailViewBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
            , android.view.View snackbarAnchor
            , android.widget.LinearLayout adViewLayout
            , android.widget.Button nearbyButton
            , androidx.cardview.widget.CardView cardEntityNameImage
            , android.widget.ImageView filterButton
            , androidx.appcompat.widget.Toolbar toolbar
            , android.widget.RelativeLayout detailsLayout
            , android.widget.ImageView factImage
            , android.widget.RelativeLayout overlayLayout
            , com.seltavik.cg.widgets.CircleButton directionsButton
            , android.widget.ImageView favouriteButton
            , android.widget.ImageView headerImage
            , android.widget.RelativeLayout rootLayout
            , android.widget.RelativeLayout mapLayout
            , android.widget.RelativeLayout rrCardEntityNameImage
            , android.widget.RelativeLayout rrEntityName
            , android.widget.RelativeLayout rrEntityNameImage
            , android.widget.RelativeLayout rrShareEdubank
            , android.widget.ImageView shareImageView
            , android.widget.LinearLayout shareButton
            , android.widget.TextView shareText
            , android.widget.ExpandableListView detailsList
            , android.widget.TextView toolbarTitle
            , android.widget.TextView titleText
            , android.widget.ImageView reviewButton
    ) {
        // The count goes to ViewDataBinding as the number of observable fields the base tracks.
        super(bindingComponent, root, localFieldCount);
        this.snackbarAnchor = snackbarAnchor;
        this.adViewLayout = adViewLayout;
        this.nearbyButton = nearbyButton;
        this.cardEntityNameImage = cardEntityNameImage;
        this.filterButton = filterButton;
        this.toolbar = toolbar;
        this.detailsLayout = detailsLayout;
        this.factImage = factImage;
        this.overlayLayout = overlayLayout;
        this.directionsButton = directionsButton;
        this.favouriteButton = favouriteButton;
        this.headerImage = headerImage;
        this.rootLayout = rootLayout;
        this.mapLayout = mapLayout;
        this.rrCardEntityNameImage = rrCardEntityNameImage;
        this.rrEntityName = rrEntityName;
        this.rrEntityNameImage = rrEntityNameImage;
        this.rrShareEdubank = rrShareEdubank;
        this.shareImageView = shareImageView;
        this.shareButton = shareButton;
        this.shareText = shareText;
        this.detailsList = detailsList;
        this.toolbarTitle = toolbarTitle;
        this.titleText = titleText;
        this.reviewButton = reviewButton;
    }

    // The layout declares no variables and observes no fields.
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false means the id was not used, so setting any variable on this binding
        // changes nothing.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false reports no change, so the base class never schedules a rebind from field
        // events.
        return false;
    }
}
