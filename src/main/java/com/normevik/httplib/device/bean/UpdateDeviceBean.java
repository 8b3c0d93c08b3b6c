/*
 * The answer to a device update; its code is boxed, so it is null when never set.
 */
package com.normevik.httplib.device.bean;

public class UpdateDeviceBean {
    private Integer code;

    public Integer getCode() {
        return code;
    }
}
