/*
 * Carries one stored position fix. Position and time are fixed when the object is built, and the
 * other readings are set afterwards one at a time. CsvExporter reads every field into one CSV row.
 */
package com.privilia.android.myglocations.bean;

/**
 * One recorded fix of tLocation: position, time, and the altitude, speed, bearing and accuracy
 * that came with it.
 */
public class LocationBean {
    private double latitude;
    private double longitude;
    /**
     * Milliseconds since the epoch, since CsvExporter passes it straight to new Date.
     */
    private long locationTime;
    /**
     * Altitude, speed, bearing and accuracy stay 0 until their setters run, so a 0 can be a real
     * zero or a reading that was never set.
     */
    private double altitude;
    private float speed;
    private float bearing;
    private float accuracy;

    /**
     * These three values have no setters, so they cannot change after construction.
     */
    public LocationBean(double latitude, double longitude, long locationTime) {
        super();
        this.latitude = latitude;
        this.longitude = longitude;
        this.locationTime = locationTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getLocationTime() {
        return locationTime;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }
}
