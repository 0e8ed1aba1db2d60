/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: the
 * members the app calls, drawing each data set as a line over its axes.
 */
package com.github.mikephil.charting.components;

public class Description {
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
