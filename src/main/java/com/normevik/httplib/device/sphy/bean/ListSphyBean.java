package com.normevik.httplib.device.sphy.bean;

import java.util.List;

/**
 * The account's records newer than the id asked with.
 */
public class ListSphyBean {
    private int code;
    private List<SphyDataBean> data;

    public int getCode() {
        return code;
    }

    public List<SphyDataBean> getData() {
        return data;
    }
}
