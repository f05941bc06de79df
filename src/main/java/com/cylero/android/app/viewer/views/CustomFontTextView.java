/*
 * Sets the asset font from the constructor through applyFont, which subclasses call again with
 * another style.
 */
package com.cylero.android.app.viewer.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView drawn in the app's font (assets/fonts/NotoSans-Regular.ttf).
 */
public class CustomFontTextView extends AppCompatTextView {

    public CustomFontTextView(Context context) {
        this(context, null);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(Typeface.NORMAL);
    }

    protected void applyFont(int style) {
        try {
            // setTypeface(face, style) derives the requested style from the loaded face and fakes
            // bold when the font has no bold variant.
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/NotoSans-Regular.ttf"), style);
        } catch (RuntimeException e) {
            // A missing font keeps the default typeface.
        }
    }
}
