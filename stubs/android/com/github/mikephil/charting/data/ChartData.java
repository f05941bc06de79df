// Plain stand-in for MPAndroidChart's com.github.mikephil.charting.data.ChartData (the library isn't served here).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The data sets of a chart and whether values are written on it. */
public abstract class ChartData<T> {
    private final List<T> dataSets = new ArrayList<>();
    private boolean drawValues = true;

    protected ChartData(List<T> dataSets) {
        this.dataSets.addAll(dataSets);
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    /**
     * Here this is only a flag on the data, while MPAndroidChart passes it on to each data set.
     */
    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
