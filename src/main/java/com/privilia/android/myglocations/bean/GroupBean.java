/*
 * Holds one group's data for JSON exchange; fastjson reads and writes each field under the short
 * key in its @JSONField annotation. The no-argument constructor serves deserialization, and the
 * other constructor fills every field at once.
 */
package com.privilia.android.myglocations.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class GroupBean {
    @JSONField(name = "gno")
    private String groupNo;
    @JSONField(name = "gnm")
    private String groupName;
    @JSONField(name = "pwd")
    private String password;
    @JSONField(name = "mnm")
    private String myName;
    /**
     * The keys "sgid", "aid" and "mnm" match those in SharedRouteBean, and "aid" and "mnm" also
     * appear in ReviewBean.
     */
    @JSONField(name = "sgid")
    private long sgid;
    @JSONField(name = "aid")
    private String aid;
    @JSONField(name = "mkt")
    private long makeTime;

    public GroupBean() {
    }

    /**
     * The arguments start with groupName and then groupNo, the reverse of the field order, and
     * sgid comes last after makeTime, so positional callers must follow this signature.
     */
    public GroupBean(String groupName, String groupNo, String password, String myName, String aid, long makeTime, long sgid) {
        this.groupName = groupName;
        this.groupNo = groupNo;
        this.password = password;
        this.myName = myName;
        this.aid = aid;
        this.makeTime = makeTime;
        this.sgid = sgid;
    }

    public String getAid() {
        return aid;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupNo() {
        return groupNo;
    }

    public long getMakeTime() {
        return makeTime;
    }

    public String getMyName() {
        return myName;
    }

    public String getPassword() {
        return password;
    }

    public long getSgid() {
        return sgid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupNo(String groupNo) {
        this.groupNo = groupNo;
    }

    public void setMakeTime(long makeTime) {
        this.makeTime = makeTime;
    }

    public void setMyName(String myName) {
        this.myName = myName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSgid(long sgid) {
        this.sgid = sgid;
    }
}
