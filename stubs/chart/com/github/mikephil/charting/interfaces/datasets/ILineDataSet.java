/*
 * Stand-in for the chart library (MPAndroidChart), which no registry here serves: only the members
 * the app calls, written from its callers.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {

    List<Entry> getEntries();

    float getYMin();

    float getYMax();

    void setAxisDependency(YAxis.AxisDependency axisDependency);

    YAxis.AxisDependency getAxisDependency();

    int getColor();

    float getLineWidth();
}
