/*
 * Stand-in for the chart library (MPAndroidChart), which no registry here serves: only the members
 * the app calls, written from its callers.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
