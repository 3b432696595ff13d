/*
 * Stand-in for the chart library (MPAndroidChart), which no registry here serves: only the members
 * the app calls, written from its callers.
 */
package com.github.mikephil.charting.components;

public class Description {

    boolean enabled = true;
    String text = "";

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setText(String text) {
        this.text = text;
    }
}
