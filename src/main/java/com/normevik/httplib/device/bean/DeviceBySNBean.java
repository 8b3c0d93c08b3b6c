/*
 * The answer to a lookup by chip id: a code and the list of matching devices.
 */
package com.normevik.httplib.device.bean;

import com.normevik.httplib.app.bean.HttpDevice;

import java.util.List;

public class DeviceBySNBean {
    private int code;
    private List<HttpDevice> data;

    public int getCode() {
        return code;
    }

    public List<HttpDevice> getData() {
        return data;
    }
}
