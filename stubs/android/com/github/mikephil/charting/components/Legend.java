// Plain stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (the library isn't served here).
package com.github.mikephil.charting.components;

/** The chart's legend component; only its on/off flag is kept. */
public class Legend extends ComponentBase {
}
