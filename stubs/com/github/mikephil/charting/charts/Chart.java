/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: the
 * members the app calls, drawing each data set as a line over its axes.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart extends ViewGroup {
    LineData data;
    Description description = new Description();
    final Legend legend = new Legend();
    final XAxis xAxis = new XAxis();
    final ViewPortHandler viewPortHandler = new ViewPortHandler();
    IMarker marker;
    boolean drawMarkers;
    Highlight highlight;
    OnChartValueSelectedListener selectionListener;
    OnChartGestureListener gestureListener;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public void setDrawMarkers(boolean enabled) {
        drawMarkers = enabled;
    }

    /**
     * Ignored in this stub, as are setDragDecelerationFrictionCoef and setHighlightPerDragEnabled;
     * in MPAndroidChart this switches the chart's touch gestures on or off.
     */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragDecelerationFrictionCoef(float coefficient) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    /**
     * No animation in this stub, only a redraw; MPAndroidChart animates the values along x over
     * the given milliseconds.
     */
    public void animateX(int durationMillis) {
        invalidate();
    }

    public void highlightValue(Highlight highlight) {
        highlightValue(highlight, true);
    }

    /** Marks a value; with callListener, the selection listener hears of it. */
    public void highlightValue(Highlight highlight, boolean callListener) {
        this.highlight = highlight;
        if (callListener && selectionListener != null) {
            if (highlight == null) {
                selectionListener.onNothingSelected();
            } else {
                selectionListener.onValueSelected(new com.github.mikephil.charting.data.Entry(highlight.getX(), highlight.getY()), highlight);
            }
        }
        invalidate();
    }

    public Highlight getHighlight() {
        return highlight;
    }
}
