/*
 * Describes one photo and where it sits on the map. fastjson maps each private field to a
 * three-letter JSON key through the JSONField annotations and moves values through the getters and
 * setters. Changing a key name changes the JSON that is written and what can be read back from
 * JSON already stored.
 */
package com.privilia.android.myglocations.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A camera photo: its MediaStore id, orientation, file path and time taken, and the position
 * given to it. Serialized by fastjson under short keys inside a shared route ("phl").
 */
public class PhotoBean {
    /**
     * The JSON keys differ from the field names: id is stored as pid, orientation as ort and
     * takeTime as tkt.
     */
    @JSONField(name = "pid")
    private long id;
    @JSONField(name = "ort")
    private int orientation;
    @JSONField(name = "lat")
    private double latitude;
    @JSONField(name = "lng")
    private double longitude;
    @JSONField(name = "pth")
    private String path;
    @JSONField(name = "tkt")
    private long takeTime;

    /**
     * fastjson needs this constructor when parsing. It creates the bean here and then fills it
     * through the setters, so a key missing from the JSON leaves path null and the numbers at 0.
     */
    public PhotoBean() {
        super();
    }

    /**
     * Sets all six fields at once, for photos built in code rather than parsed from JSON.
     */
    public PhotoBean(long id, int orientation, double latitude, double longitude, String path, long takeTime) {
        super();
        this.id = id;
        this.orientation = orientation;
        this.latitude = latitude;
        this.longitude = longitude;
        this.path = path;
        this.takeTime = takeTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTakeTime() {
        return takeTime;
    }

    public void setTakeTime(long takeTime) {
        this.takeTime = takeTime;
    }
}
