package com.seltavik.cg.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.seltavik.cg.macedonia.R;

/** Round image button of the map and list screens: an icon on a filled circle in the accent colour. */
public class CircleButton extends AppCompatImageView {
    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A background set in the layout is kept; only without one the accent circle is drawn.
        if (getBackground() == null) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(context.getResources().getColor(R.color.colorAccent));
            setBackground(circle);
        }
        // The icon is shrunk to fit but never enlarged.
        setScaleType(ScaleType.CENTER_INSIDE);
        // Takes touches even before a click listener is set.
        setClickable(true);
    }
}
