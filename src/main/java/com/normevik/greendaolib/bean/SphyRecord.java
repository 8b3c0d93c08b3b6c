package com.normevik.greendaolib.bean;

/**
 * A blood-pressure measurement. sys and dia are as the device gave them, in its unit (0 mmHg, 1 kPa) with point
 * decimals; bpId is the server's id, -1 until the record is uploaded. medicine (0 not taken, 1 taken) and feel
 * (0 good, 1 so-so, 2 bad) are -1 while not recorded.
 */
public class SphyRecord {
    private long createTime;
    private long bpId;
    private long appUserId;
    private long deviceId;
    private long subUserId;
    private Integer pul;
    private String sys;
    private String dia;
    private int unit;
    private int point;
    private Integer medicine;
    private Integer feel;

    public SphyRecord(long createTime, long bpId, long appUserId, long deviceId, long subUserId, Integer pul, String sys,
                      String dia, int unit, int point, Integer medicine, Integer feel) {
        this.createTime = createTime;
        this.bpId = bpId;
        this.appUserId = appUserId;
        this.deviceId = deviceId;
        this.subUserId = subUserId;
        this.pul = pul;
        this.sys = sys;
        this.dia = dia;
        this.unit = unit;
        this.point = point;
        this.medicine = medicine;
        this.feel = feel;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getBpId() {
        return bpId;
    }

    public long getAppUserId() {
        return appUserId;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public long getSubUserId() {
        return subUserId;
    }

    public Integer getPul() {
        return pul;
    }

    public String getSys() {
        return sys;
    }

    public String getDia() {
        return dia;
    }

    public int getUnit() {
        return unit;
    }

    public int getPoint() {
        return point;
    }

    public Integer getMedicine() {
        return medicine;
    }

    public void setMedicine(Integer medicine) {
        this.medicine = medicine;
    }

    public Integer getFeel() {
        return feel;
    }

    public void setFeel(Integer feel) {
        this.feel = feel;
    }
}
