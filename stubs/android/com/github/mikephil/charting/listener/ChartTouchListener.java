// Plain stand-in for MPAndroidChart's com.github.mikephil.charting.listener.ChartTouchListener (the library isn't served here).
package com.github.mikephil.charting.listener;

/** Holds the gesture enum only. */
public abstract class ChartTouchListener {
    public enum ChartGesture {
        /**
         * MPAndroidChart's enum also has DRAG, ROTATE, FLING and other values.
         */
        NONE, SINGLE_TAP, LONG_PRESS
    }
}
