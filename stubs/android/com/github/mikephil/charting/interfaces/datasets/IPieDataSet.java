// Plain stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.datasets.IPieDataSet (the library isn't served here).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public interface IPieDataSet {
    int getEntryCount();

    PieEntry getEntryForIndex(int index);

    /** The slice colours, used in turn. */
    List<Integer> getColors();

    String getLabel();
}
