package app.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a view's height from one value to another (the map pane growing or shrinking). The two
 * offsets move it vertically along the way; changesBounds says whether the parent relayouts.
 */
public class MapSlideAnimation extends Animation {
    private final View view;
    private final float fromOffset, fromHeight, toOffset, toHeight;
    private final boolean changesBounds;

    public MapSlideAnimation(View view, float fromOffset, float fromHeight, float toOffset, float toHeight, boolean changesBounds) {
        this.view = view;
        this.fromOffset = fromOffset;
        this.fromHeight = fromHeight;
        this.toOffset = toOffset;
        this.toHeight = toHeight;
        this.changesBounds = changesBounds;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The height moves linearly, e.g. from 200 to 600 at 0.25 gives 300; the cast truncates
        // any fraction.
        view.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        // The translation is interpolated on its own, so the view can move while its height
        // changes.
        view.setTranslationY(fromOffset + (toOffset - fromOffset) * interpolatedTime);
        // A new layout is requested every frame, since changing the layout params alone doesn't
        // apply the height.
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return changesBounds;
    }
}
