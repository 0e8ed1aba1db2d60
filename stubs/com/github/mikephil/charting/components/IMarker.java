/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: the
 * members the app calls, drawing each data set as a line over its axes.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface IMarker {
    void refreshContent(Entry entry, Highlight highlight);
}
