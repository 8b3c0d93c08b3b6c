/*
 * Collects one oximeter measurement through setters only: spo2, pi and pr, the time as stamp, and
 * the account, member and device ids. Each field is a primitive and reads 0 until its setter is
 * called.
 */
package com.normevik.greendaolib.bean;

/**
 * An oximeter measurement as the member's data on the server keeps it.
 */
public class UserDataBloodOxygen {
    private long appUserId;
    private long subUserId;
    private long deviceId;
    private long stamp;
    private int spo2;
    private float pi;
    private int pr;

    public void setAppUserId(long appUserId) {
        this.appUserId = appUserId;
    }

    public void setSubUserId(long subUserId) {
        this.subUserId = subUserId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }

    public void setSpo2(int spo2) {
        this.spo2 = spo2;
    }

    public void setPi(float pi) {
        this.pi = pi;
    }

    public void setPr(int pr) {
        this.pr = pr;
    }
}
