package com.privilia.android.myglocations.bean;

/**
 * A numbered marker along a route: a stop (number = its length) or a distance mark (number = the
 * distance units covered), with the snippet text shown under it.
 */
public class NumberMarkerBean {
    private double latitude;
    private double longitude;
    private long makeTime;
    private int number;
    private String snippet;

    public NumberMarkerBean(double latitude, double longitude, long makeTime, int number, String snippet) {
        super();
        this.latitude = latitude;
        this.longitude = longitude;
        this.makeTime = makeTime;
        this.number = number;
        this.snippet = snippet;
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

    public int getNumber() {
        return number;
    }

    /** The marker's title is its number. */
    public String getTitle() {
        return String.valueOf(number);
    }

    public String getSnippet() {
        return snippet;
    }
}
