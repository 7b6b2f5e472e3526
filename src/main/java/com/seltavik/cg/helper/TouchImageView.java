/*
 * Keeps its own zoom-and-pan matrix. A pinch multiplies the zoom factor and scales the matrix
 * around the fingers' focus point, and a one-finger drag moves it while zoomed. Every change goes
 * through apply, which switches between fit-centre and matrix display and turns the shared pager's
 * swiping on or off.
 */
package com.seltavik.cg.helper;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A full-screen image that zooms with two fingers (1x to 4x, around the fingers). While it is
 * zoomed in, the pager holding it stops swiping, so a drag moves the image instead.
 */
public class TouchImageView extends AppCompatImageView {
    /** The pager of the page shown last (set by ImagePagerAdapter). */
    public static CustomViewPager viewPager;

    private final Matrix matrix = new Matrix();
    /**
     * scale is the current zoom factor; lastX and lastY hold the last one-finger position, used
     * for drag deltas.
     */
    private float scale = 1f, lastX, lastY;
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped to the range 1 to 4: at scale 3.5 a factor of 1.5 gives 5.25, so next
                // becomes 4 and the matrix is scaled by 4 / 3.5.
                float next = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
                if (scale == 1f) {
                    // The first step of a zoom starts from the fit-centre matrix, so the image
                    // does not jump.
                    matrix.set(getImageMatrix());
                }
                matrix.postScale(next / scale, next / scale, detector.getFocusX(), detector.getFocusY());
                scale = next;
                if (scale == 1f) {
                    // Back at 1x the matrix is cleared, so the next zoom starts fresh.
                    matrix.reset();
                }
                apply();
                return true;
            }
        });
    }

    private void apply() {
        setScaleType(scale == 1f ? ScaleType.FIT_CENTER : ScaleType.MATRIX);
        setImageMatrix(matrix);
        // The static pager may still be unset.
        if (viewPager != null) {
            viewPager.setPagingEnabled(scale == 1f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() == 2) {
            // When one of two fingers lifts, dragging continues from the finger that stays down,
            // which avoids a jump.
            int keep = event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(keep);
            lastY = event.getY(keep);
        }
        if (scale > 1f && event.getPointerCount() == 1) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                apply();
            }
            // Updated on every one-finger event while zoomed, including the first touch, so the
            // first move has a base.
            lastX = event.getX();
            lastY = event.getY();
        }
        // Every event is consumed, so this view keeps receiving the rest of the gesture.
        return true;
    }
}
