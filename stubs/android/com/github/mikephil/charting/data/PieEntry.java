// Plain stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieEntry (the library isn't served here).
package com.github.mikephil.charting.data;

/** One slice value. */
public class PieEntry {
    private final float value;

    public PieEntry(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "PieEntry, y: " + value;
    }
}
