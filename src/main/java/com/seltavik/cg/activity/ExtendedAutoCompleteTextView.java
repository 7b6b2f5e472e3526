package com.seltavik.cg.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/** The contribution forms' suggestion box: made in code (one per form row) or from a layout. */
public class ExtendedAutoCompleteTextView extends AutoCompleteTextView {

    /**
     * Used when a form makes a row in code.
     */
    public ExtendedAutoCompleteTextView(Context context) {
        super(context);
    }

    /**
     * Inflating from a layout needs this (Context, AttributeSet) constructor.
     */
    public ExtendedAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
