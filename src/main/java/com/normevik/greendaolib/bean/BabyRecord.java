package com.normevik.greendaolib.bean;

/**
 * A baby scale measurement: the baby's weight (in weightUnit, 0 kg, 1 lb) and height (cm), with the server's id
 * (dataId).
 */
public class BabyRecord {
    private long dataId;
    private long subUserId;
    private long deviceId;
    private long createTime;
    private String weight;
    private int weightUnit;
    private String height;

    public long getDataId() {
        return dataId;
    }

    public long getSubUserId() {
        return subUserId;
    }

    public long getDeviceId() {
        return deviceId;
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

    public String getHeight() {
        return height;
    }
}
