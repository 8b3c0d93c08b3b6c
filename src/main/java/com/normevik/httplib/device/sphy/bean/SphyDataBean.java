package com.normevik.httplib.device.sphy.bean;

/**
 * A blood-pressure record as the server keeps it.
 */
public class SphyDataBean {
    public long bpId;
    public long appUserId;
    public long deviceId;
    public long subUserId;
    public String sys;
    public String dia;
    public Integer pul;
    public int unit;
    public int point;
    public Integer medicine;
    public Integer feel;
    public long createTime;
}
