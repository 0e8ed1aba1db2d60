/*
 * Holds the star, review and share counts for one shared route, identified by srid, in the JSON
 * form that fastjson reads and writes through @JSONField.
 */
package com.privilia.android.myglocations.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class StarsReviewsBean {
    /**
     * Two keys differ from SharedRouteBean for the same data: the id is "sid" and stars is "str"
     * here. "rvw" and "shr" match in both classes.
     */
    @JSONField(name = "sid")
    private long srid; // record id of shared route
    @JSONField(name = "str")
    private int stars;
    @JSONField(name = "rvw")
    private int reviews;// 评论数
    @JSONField(name = "shr")
    private int shares;

    public StarsReviewsBean() {
    }

    public StarsReviewsBean(long srid, int stars, int reviews, int shares) {
        this.srid = srid;
        this.stars = stars;
        this.reviews = reviews;
        this.shares = shares;
    }

    public int getReviews() {
        return reviews;
    }

    public int getShares() {
        return shares;
    }

    public long getSrid() {
        return srid;
    }

    public int getStars() {
        return stars;
    }

    public void setReviews(int reviews) {
        this.reviews = reviews;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

    public void setSrid(long srid) {
        this.srid = srid;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }
}
