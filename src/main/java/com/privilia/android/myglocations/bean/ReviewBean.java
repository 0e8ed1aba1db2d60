/*
 * Holds one review's text together with its author name, aid, creation time and the id of the
 * shared route it belongs to, mapped to JSON by the @JSONField keys.
 */
package com.privilia.android.myglocations.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class ReviewBean {
    /**
     * The shared-route id is written under "sid" here, whereas SharedRouteBean uses "srid" for its
     * id field.
     */
    @JSONField(name = "sid")
    private long srid; // record id of shared route
    @JSONField(name = "aid")
    private String aid;
    @JSONField(name = "mnm")
    private String myName;
    /**
     * Here "rvw" holds the review text as a String, while SharedRouteBean and StarsReviewsBean use
     * the same key for an int count.
     */
    @JSONField(name = "rvw")
    private String review;
    @JSONField(name = "mkt")
    private long makeTime;

    public ReviewBean() {
    }

    public ReviewBean(long srid, String aid, String myName, String review, long makeTime) {
        this.srid = srid;
        this.review = review;
        this.myName = myName;
        this.aid = aid;
        this.makeTime = makeTime;
    }

    public String getAid() {
        return aid;
    }

    public long getMakeTime() {
        return makeTime;
    }

    public String getMyName() {
        return myName;
    }

    public String getReview() {
        return review;
    }

    public long getSrid() {
        return srid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setMakeTime(long makeTime) {
        this.makeTime = makeTime;
    }

    public void setMyName(String myName) {
        this.myName = myName;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public void setSrid(long srid) {
        this.srid = srid;
    }
}
