// Plain stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (the library isn't served here).
package com.github.mikephil.charting.components;

/** The chart's description text component; only its on/off flag is kept. */
public class Description extends ComponentBase {
}
