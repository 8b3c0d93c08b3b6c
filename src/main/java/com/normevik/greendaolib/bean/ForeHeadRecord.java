package com.normevik.greendaolib.bean;

/**
 * A forehead thermometer reading: temp in tempUnit (0 °C, 1 °F) with tempPoint decimals, and the server's id.
 */
public class ForeHeadRecord {
    private long dataId;
    private long deviceId;
    private long subUserId;
    private float temp;
    private Integer tempUnit;
    private Integer tempPoint;
    private long createTime;

    public long getDataId() {
        return dataId;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public long getSubUserId() {
        return subUserId;
    }

    public float getTemp() {
        return temp;
    }

    public Integer getTempUnit() {
        return tempUnit;
    }

    public Integer getTempPoint() {
        return tempPoint;
    }

    public long getCreateTime() {
        return createTime;
    }
}
