/*
 * Holds a route as shared with a group: its summary figures, who shared it and when, counts of
 * stars, reviews and shares, display settings, and the route's points, photos and markers.
 * fastjson reads and writes each field under the short key in its @JSONField annotation. The
 * nested lists travel as JSON arrays of PhotoBean and MarkerBean objects. Summary keys mostly
 * match MyRouteBean's, with the start time under "bgt" instead of "stt".
 */
package com.privilia.android.myglocations.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class SharedRouteBean {
    @JSONField(name = "rnm")
    private String routeName;
    @JSONField(name = "dsc")
    private String routeDesc;
    @JSONField(name = "rtp")
    private int routeType;
    @JSONField(name = "srid")
    private long srid;
    /**
     * Uses the same "sgid" key and long type as GroupBean.
     */
    @JSONField(name = "sgid")
    private long sgid; //share group id.
    /**
     * The keys "aid" and "mnm" are the same as in GroupBean and ReviewBean.
     */
    @JSONField(name = "aid")
    private String aid;
    @JSONField(name = "mnm")
    private String myName;
    @JSONField(name = "bgt")
    private long beginTime; // duration begin time
    @JSONField(name = "edt")
    private long endTime; // duration end time
    @JSONField(name = "dur")
    private long duration;
    @JSONField(name = "dis")
    private float distance;
    @JSONField(name = "avg")
    private float averageSpeed;
    @JSONField(name = "max")
    private float maxSpeed;
    /**
     * Nothing here keeps this count equal to the size of photoList; each is set separately.
     */
    @JSONField(name = "pto")
    private int photos;
    /**
     * Stars use the key "sta" here but "str" in StarsReviewsBean, so JSON from one class does not
     * fill this field in the other.
     */
    @JSONField(name = "sta")
    private int stars;
    @JSONField(name = "rvw")
    private int reviews;// 评论数
    @JSONField(name = "shr")
    private int shares;
    @JSONField(name = "sht")
    private long shareTime;//备注：共享记录的时间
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
    @JSONField(name = "slt")
    private boolean selected;
    /**
     * The points travel as a single String, and zipped is an int written beside it; nothing in
     * this class reads or changes either value.
     */
    @JSONField(name = "pts")
    private String points;
    @JSONField(name = "zpd")
    private int zipped;
    /**
     * Both lists stay null until set or deserialized. Their getters return the stored list itself,
     * so changes made through a returned list show up in this object.
     */
    @JSONField(name = "phl")
    private List<PhotoBean> photoList;
    @JSONField(name = "mkl")
    private List<MarkerBean> markerList;

    /**
     * Starts srid at -1 rather than 0, so an instance that never receives "srid" can be told apart
     * from one whose id is 0.
     */
    public SharedRouteBean() {
        super();
        srid = -1;
    }

    /**
     * Takes 22 of the 28 fields; city, province, points, zipped, photoList and markerList are not
     * parameters and keep their defaults (null, or 0 for zipped) until set. The parameter order
     * ends with country, selected, color, width, which differs from the field order.
     */
    public SharedRouteBean(long sgid, long srid, String aid, String myName, String routeName, String routeDesc, int routeType, long beginTime, long endTime, long duration, float distance, float averageSpeed, float maxSpeed, int photos, int stars, int reviews, int shares, long shareTime, String country, boolean selected, int color, int width) {
        super();
        this.sgid = sgid;
        this.srid = srid;
        this.aid = aid;
        this.myName = myName;
        this.routeName = routeName;
        this.routeDesc = routeDesc;
        this.routeType = routeType;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.duration = duration;
        this.distance = distance;
        this.averageSpeed = averageSpeed;
        this.maxSpeed = maxSpeed;
        this.photos = photos;
        this.stars = stars;
        this.reviews = reviews;
        this.shares = shares;
        this.shareTime = shareTime;
        this.country = country;
        this.selected = selected;
        this.color = color;
        this.width = width;
    }

    public String getAid() {
        return aid;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public long getBeginTime() {
        return beginTime;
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

    public List<MarkerBean> getMarkerList() {
        return markerList;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public String getMyName() {
        return myName;
    }

    public List<PhotoBean> getPhotoList() {
        return photoList;
    }

    public int getPhotos() {
        return photos;
    }

    public String getPoints() {
        return points;
    }

    public String getProvince() {
        return province;
    }

    public int getReviews() {
        return reviews;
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

    public long getSgid() {
        return sgid;
    }

    public long getShareTime() {
        return shareTime;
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

    public int getWidth() {
        return width;
    }

    public int getZipped() {
        return zipped;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setAverageSpeed(float averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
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

    public void setMarkerList(List<MarkerBean> markerList) {
        this.markerList = markerList;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setMyName(String myName) {
        this.myName = myName;
    }

    public void setPhotoList(List<PhotoBean> photoList) {
        this.photoList = photoList;
    }

    public void setPhotos(int photos) {
        this.photos = photos;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setReviews(int reviews) {
        this.reviews = reviews;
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

    public void setSgid(long sgid) {
        this.sgid = sgid;
    }

    public void setShareTime(long shareTime) {
        this.shareTime = shareTime;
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

    public void setWidth(int width) {
        this.width = width;
    }

    public void setZipped(int zipped) {
        this.zipped = zipped;
    }
}
