/* Stand-in for the Google Maps SDK's Polyline (see MapsInitializer): a line shown on a GoogleMap. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private static int nextId;

    private final String id = "pl" + (nextId++);
    private final Runnable onRemove;
    private final Runnable onChange;
    private List<LatLng> points;
    private int color;
    private float width;
    private boolean visible;
    private boolean clickable;
    private List<PatternItem> pattern;
    private Object tag;

    /**
     * The options' geodesic setting is dropped here, and setClickable and setPattern only store
     * their value without calling onChange, while the SDK's polyline applies every setting on the
     * map.
     */
    public Polyline(PolylineOptions options, Runnable onRemove, Runnable onChange) {
        this.onRemove = onRemove;
        this.onChange = onChange;
        this.points = new ArrayList<>(options.points);
        this.color = options.color;
        this.width = options.width;
        this.visible = options.visible;
        this.clickable = options.clickable;
        this.pattern = options.pattern;
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        onChange.run();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        onChange.run();
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
        onChange.run();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public List<PatternItem> getPattern() {
        return pattern;
    }

    public void setPattern(List<PatternItem> pattern) {
        this.pattern = pattern;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        onRemove.run();
    }
}
