/*
 * The answer to adding a family member: a code and the member as stored.
 */
package com.normevik.httplib.app.bean;

public class SubUserDataBean {
    private int code;
    private HttpUser data;

    public int getCode() {
        return code;
    }

    public HttpUser getData() {
        return data;
    }
}
