package com.normevik.greendaolib.bean;

/**
 * A glucometer reading: bsValue in bsUnit (0 mg/dL, 1 mmol/L) with bsPoint decimals, taken at a time of day (timeType,
 * an index into the test times) and uploaded at uploadTime.
 */
public class BloodSugarRecord {
    private long appUserId;
    private long subUserId;
    private long deviceId;
    private int timeType;
    private Float bsValue;
    private int bsUnit;
    private Integer bsPoint;
    private long uploadTime;

    public long getAppUserId() {
        return appUserId;
    }

    public long getSubUserId() {
        return subUserId;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public int getTimeType() {
        return timeType;
    }

    public Float getBsValue() {
        return bsValue;
    }

    public int getBsUnit() {
        return bsUnit;
    }

    public Integer getBsPoint() {
        return bsPoint;
    }

    public void setBsPoint(int bsPoint) {
        this.bsPoint = bsPoint;
    }

    public long getUploadTime() {
        return uploadTime;
    }
}
