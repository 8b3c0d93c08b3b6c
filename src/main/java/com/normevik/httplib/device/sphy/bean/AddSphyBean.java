package com.normevik.httplib.device.sphy.bean;

/**
 * The answer to an uploaded record: the record as stored, with its bpId.
 */
public class AddSphyBean {
    private int code;
    private SphyDataBean data;

    public int getCode() {
        return code;
    }

    public SphyDataBean getData() {
        return data;
    }
}
