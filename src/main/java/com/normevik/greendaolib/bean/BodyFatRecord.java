package com.normevik.greendaolib.bean;

/**
 * A body fat scale measurement: weight (in weightUnit with weightPoint decimals), BMI, body fat, muscle and water
 * rates (%), bone mass (bm, in the weight's unit), BMR (kcal), protein rate, body age, visceral fat index and
 * subcutaneous fat rate. dataId is the server's id, -1 until the record is uploaded.
 */
public class BodyFatRecord {
    private long appUserId;
    private long subUserId;
    private long deviceId;
    private long dataId;
    private long createTime;
    private String weight;
    private int weightUnit;
    private int weightPoint;
    private float bmi;
    private float bfr;
    private float rom;
    private float vwc;
    private String bm;
    private Integer bmr;
    private float pp;
    private int bodyAge;
    private float uvi;
    private float sfr;

    public long getAppUserId() {
        return appUserId;
    }

    public Long getSubUserId() {
        return subUserId;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public long getDataId() {
        return dataId;
    }

    public void setDataId(long dataId) {
        this.dataId = dataId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getWeight() {
        return weight;
    }

    public int getWeightUnit() {
        return weightUnit;
    }

    public int getWeightPoint() {
        return weightPoint;
    }

    public float getBmi() {
        return bmi;
    }

    public float getBfr() {
        return bfr;
    }

    public float getRom() {
        return rom;
    }

    public float getVwc() {
        return vwc;
    }

    public String getBm() {
        return bm;
    }

    public Integer getBmr() {
        return bmr;
    }

    public float getPp() {
        return pp;
    }

    public int getBodyAge() {
        return bodyAge;
    }

    public float getUvi() {
        return uvi;
    }

    public float getSfr() {
        return sfr;
    }
}
