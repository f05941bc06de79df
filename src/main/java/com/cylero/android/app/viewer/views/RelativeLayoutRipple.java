/*
 * Both constructors reach setClickable(true), so the layout takes touches and shows its pressed
 * state even before any click listener is set.
 */
package com.cylero.android.app.viewer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Clickable RelativeLayout used as a tappable row or filter.
 */
public class RelativeLayoutRipple extends RelativeLayout {

    public RelativeLayoutRipple(Context context) {
        this(context, null);
    }

    public RelativeLayoutRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
