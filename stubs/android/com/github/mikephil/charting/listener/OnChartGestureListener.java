// Plain stand-in for MPAndroidChart's com.github.mikephil.charting.listener.OnChartGestureListener (the library isn't served here).
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;

/** The four gesture callbacks the app implements. */
public interface OnChartGestureListener {
    /**
     * MPAndroidChart's listener also declares double-tap, fling, scale and translate callbacks.
     */
    void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

    void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

    void onChartLongPressed(MotionEvent me);

    void onChartSingleTapped(MotionEvent me);
}
