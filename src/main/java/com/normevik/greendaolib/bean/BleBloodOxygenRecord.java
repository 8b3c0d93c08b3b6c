/*
 * Holds one measurement as primitive fields with getters and setters and no logic, so every field
 * starts at 0 until set. SpO2 and PR are whole numbers; PI and RR are floats.
 */
package com.normevik.greendaolib.bean;

/**
 * An oximeter measurement: SpO2 (%), perfusion index PI (%), pulse rate PR (bpm) and respiration rate RR (per
 * minute), taken at stamp (ms).
 */
public class BleBloodOxygenRecord {
    private long id;
    private long appUserId;
    private long subUserId;
    private long stamp;
    /**
     * A primitive, so 0 rather than null marks a value never set.
     */
    private int spo2;
    private float pi;
    private int pr;
    private float rr;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAppUserId() {
        return appUserId;
    }

    public void setAppUserId(long appUserId) {
        this.appUserId = appUserId;
    }

    public long getSubUserId() {
        return subUserId;
    }

    public void setSubUserId(long subUserId) {
        this.subUserId = subUserId;
    }

    public long getStamp() {
        return stamp;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }

    public int getSpo2() {
        return spo2;
    }

    public void setSpo2(int spo2) {
        this.spo2 = spo2;
    }

    public float getPi() {
        return pi;
    }

    public void setPi(float pi) {
        this.pi = pi;
    }

    public int getPr() {
        return pr;
    }

    public void setPr(int pr) {
        this.pr = pr;
    }

    public float getRr() {
        return rr;
    }

    public void setRr(float rr) {
        this.rr = rr;
    }
}
