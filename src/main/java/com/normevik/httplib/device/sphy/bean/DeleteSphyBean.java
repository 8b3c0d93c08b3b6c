/*
 * The answer to either kind of delete: only a code.
 */
package com.normevik.httplib.device.sphy.bean;

public class DeleteSphyBean {
    private int code;

    public int getCode() {
        return code;
    }
}
