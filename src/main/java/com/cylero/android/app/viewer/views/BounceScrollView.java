/*
 * Both constructors end in the two-argument one, so the over-scroll mode is set however the view
 * is built.
 */
package com.cylero.android.app.viewer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that lets its content be pulled past its ends and springs back.
 */
public class BounceScrollView extends ScrollView {

    public BounceScrollView(Context context) {
        this(context, null);
    }

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // OVER_SCROLL_ALWAYS shows the edge effect even when the content is too short to scroll.
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }
}
