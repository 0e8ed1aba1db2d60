/*
 * Holds one recorded route's summary for JSON exchange: identifiers, name, description, type,
 * start and end times, duration, distance, speeds, photo and mark counts, place names, and display
 * colour, width and selection. fastjson reads and writes each field under the short key in its
 * @JSONField annotation. Most summary keys are the same as SharedRouteBean's, but the start time
 * is "stt" here and "bgt" there.
 */
package com.privilia.android.myglocations.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class MyRouteBean {
    @JSONField(name = "lid")
    private long lid;
    @JSONField(name = "sid")
    private long sid;
    @JSONField(name = "rnm")
    private String routeName;
    @JSONField(name = "dsc")
    private String routeDesc;
    @JSONField(name = "rtp")
    private int routeType;
    @JSONField(name = "stt")
    private long startTime;//start time
    /**
     * The duration is stored on its own; nothing here keeps it equal to endTime minus startTime,
     * so whoever sets one must update the others.
     */
    @JSONField(name = "edt")
    private long endTime;//end time
    @JSONField(name = "dur")
    private long duration;
    /**
     * Distance and both speeds are floats, so JSON numbers lose any precision beyond float when
     * read into this object.
     */
    @JSONField(name = "dis")
    private float distance;
    @JSONField(name = "avg")
    private float averageSpeed;
    @JSONField(name = "max")
    private float maxSpeed;
    @JSONField(name = "pto")
    private int photos;
    @JSONField(name = "mst")
    private int markStop;
    @JSONField(name = "mdr")
    private int markDuration;
    @JSONField(name = "mds")
    private int markDistance;
    @JSONField(name = "cit")
    private String city;
    @JSONField(name = "prv")
    private String province;
    @JSONField(name = "ctr")
    private String country;
    @JSONField(name = "clr")
    private int color;
    @JSONField(name = "wth")
    private int width;
    /**
     * The field and its accessors are spelled maxAccuray, and the field is serialized under "mac".
     */
    @JSONField(name = "mac")
    private int maxAccuray;
    @JSONField(name = "slt")
    private boolean selected;

    /**
     * Sets lid to 0 and selected to false, the same as the Java defaults, whereas SharedRouteBean
     * starts its srid at -1.
     */
    public MyRouteBean() {
        super();
        lid = 0;
        selected = false;
    }

    /**
     * Takes 19 of the 22 fields; city, province and country are not parameters and stay null until
     * their setters run. After markDistance the order is selected, color, width, maxAccuray, which
     * differs from the field order, so positional arguments must follow this signature.
     */
    public MyRouteBean(long lid, long sid, String routeName, String routeDesc, int routeType, long startTime, long endTime, long duration, float distance, float averageSpeed, float maxSpeed, int photos, int markStop, int markDuration, int markDistance, boolean selected, int color, int width, int maxAccuray) {
        super();
        this.lid = lid;
        this.sid = sid;
        this.routeName = routeName;
        this.routeDesc = routeDesc;
        this.routeType = routeType;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        this.distance = distance;
        this.averageSpeed = averageSpeed;
        this.maxSpeed = maxSpeed;
        this.photos = photos;
        this.markStop = markStop;
        this.markDuration = markDuration;
        this.markDistance = markDistance;
        this.selected = selected;
        this.color = color;
        this.width = width;
        this.maxAccuray = maxAccuray;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public String getCity() {
        return city;
    }

    public int getColor() {
        return color;
    }

    public String getCountry() {
        return country;
    }

    public float getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getLid() {
        return lid;
    }

    public int getMarkDistance() {
        return markDistance;
    }

    public int getMarkDuration() {
        return markDuration;
    }

    public int getMarkStop() {
        return markStop;
    }

    public int getMaxAccuray() {
        return maxAccuray;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public int getPhotos() {
        return photos;
    }

    public String getProvince() {
        return province;
    }

    public String getRouteDesc() {
        return routeDesc;
    }

    public String getRouteName() {
        return routeName;
    }

    public int getRouteType() {
        return routeType;
    }

    public boolean getSelected() {
        return selected;
    }

    public long getSid() {
        return sid;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getWidth() {
        return width;
    }

    public void setAverageSpeed(float averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setLid(long lid) {
        this.lid = lid;
    }

    public void setMarkDistance(int markDistance) {
        this.markDistance = markDistance;
    }

    public void setMarkDuration(int markDuration) {
        this.markDuration = markDuration;
    }

    public void setMarkStop(int markStop) {
        this.markStop = markStop;
    }

    public void setMaxAccuray(int maxAccuray) {
        this.maxAccuray = maxAccuray;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setPhotos(int photos) {
        this.photos = photos;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setRouteDesc(String routeDesc) {
        this.routeDesc = routeDesc;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public void setRouteType(int routeType) {
        this.routeType = routeType;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSid(long sid) {
        this.sid = sid;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
