/*
 * Holds one map marker's position, title, snippet, colour, time and selection flag for JSON
 * exchange, with each field stored under its short @JSONField key. SharedRouteBean carries a list
 * of these under the key "mkl".
 */
package com.privilia.android.myglocations.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class MarkerBean {
    @JSONField(name = "mid")
    private long mid;
    /**
     * Latitude and longitude are doubles, serialized under "lat" and "lng", so coordinates keep
     * full double precision through JSON.
     */
    @JSONField(name = "lat")
    private double latitude;
    @JSONField(name = "lng")
    private double longitude;
    @JSONField(name = "ttl")
    private String title;
    @JSONField(name = "snp")
    private String snippet;
    @JSONField(name = "clr")
    private int color;
    @JSONField(name = "mkt")
    private long makeTime;
    @JSONField(name = "slt")
    private boolean selected;

    /**
     * Sets mid to 0 and selected to false explicitly; both are also the Java defaults. A marker
     * built this way that never receives "mid" therefore reads 0.
     */
    public MarkerBean() {
        super();
        mid = 0;
        selected = false;
    }

    /**
     * Fills all eight fields in the same order as their declarations.
     */
    public MarkerBean(long mid, double latitude, double longitude, String title, String snippet, int color, long makeTime, boolean selected) {
        super();
        this.mid = mid;
        this.latitude = latitude;
        this.longitude = longitude;
        this.title = title;
        this.snippet = snippet;
        this.color = color;
        this.makeTime = makeTime;
        this.selected = selected;
    }

    public int getColor() {
        return color;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getMakeTime() {
        return makeTime;
    }

    public long getMid() {
        return mid;
    }

    public boolean getSelected() {
        return selected;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getTitle() {
        return title;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMakeTime(long makeTime) {
        this.makeTime = makeTime;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
