/*
 * The parent constructor has already applied the normal style, so applyFont runs a second time
 * here with BOLD, and this later call decides the typeface.
 */
package com.cylero.android.app.viewer.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * CustomFontTextView in bold.
 */
public class CustomFontBoldTextView extends CustomFontTextView {

    public CustomFontBoldTextView(Context context) {
        this(context, null);
    }

    public CustomFontBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(Typeface.BOLD);
    }
}
