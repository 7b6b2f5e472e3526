/*
 * Animates a view's size by writing interpolated width and height into its layout params on every
 * frame, then requesting a new layout.
 */
package com.seltavik.cg.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/** Resizes a view from one width and height to another over the animation's run. */
public class ResizeAnimation extends Animation {
    private final View view;
    private final int fromWidth, fromHeight, toWidth, toHeight;

    public ResizeAnimation(View view, int fromWidth, int fromHeight, int toWidth, int toHeight) {
        this.view = view;
        this.fromWidth = fromWidth;
        this.fromHeight = fromHeight;
        this.toWidth = toWidth;
        this.toHeight = toHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Straight-line interpolation: from 100 to 300 at interpolatedTime 0.25 gives 100 + 200 *
        // 0.25 = 150; the int cast truncates any fraction.
        view.getLayoutParams().width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);
        view.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the animation framework that the view's bounds change while this runs.
        return true;
    }
}
