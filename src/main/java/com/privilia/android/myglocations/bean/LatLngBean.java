/*
 * Holds one latitude and longitude pair that fastjson writes and reads under the keys lat and lng,
 * and turns it into a Maps LatLng for drawing.
 */
package com.privilia.android.myglocations.bean;

import com.alibaba.fastjson.annotation.JSONField;

import com.google.android.gms.maps.model.LatLng;

/** One point of a shared route's track, serialized by fastjson under short keys. */
public class LatLngBean {
    @JSONField(name = "lat")
    private double latitude;
    @JSONField(name = "lng")
    private double longitude;

    /**
     * fastjson builds the bean through this no-arg constructor and then fills it through the
     * setters.
     */
    public LatLngBean() {
        super();
    }

    public LatLngBean(double latitude, double longitude) {
        super();
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Makes a new LatLng on each call, and that constructor clamps latitude to -90..90 and wraps
     * longitude, so 190 becomes -170.
     */
    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }
}
