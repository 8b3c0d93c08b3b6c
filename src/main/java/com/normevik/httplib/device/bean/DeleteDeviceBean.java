/*
 * The answer to unbinding a device; its code is boxed, so it is null when never set.
 */
package com.normevik.httplib.device.bean;

public class DeleteDeviceBean {
    private Integer code;

    public Integer getCode() {
        return code;
    }
}
