/*
 * Holds a server reply's error code, message, record count and latest time, read and written by
 * fastjson under the keys "err", "msg", "rno" and "ltm".
 */
package com.privilia.android.myglocations.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class ResponseBean {
    @JSONField(name = "err")
    private int errorCode;
    @JSONField(name = "msg")
    private String message;
    @JSONField(name = "rno")
    private int recordsNumber;
    @JSONField(name = "ltm")
    private long latestTime;

    /**
     * Leaves every field at its Java default, so a key missing from a reply reads as 0 or null.
     */
    public ResponseBean() {
    }

    public ResponseBean(int errorCode, String message, int recordsNumber, long latestTime) {
        super();
        this.errorCode = errorCode;
        this.message = message;
        this.recordsNumber = recordsNumber;
        this.latestTime = latestTime;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getLatestTime() {
        return latestTime;
    }

    public String getMessage() {
        return message;
    }

    public int getRecordsNumber() {
        return recordsNumber;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setLatestTime(long latestTime) {
        this.latestTime = latestTime;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRecordsNumber(int recordsNumber) {
        this.recordsNumber = recordsNumber;
    }
}
