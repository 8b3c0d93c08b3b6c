package com.normevik.httplib.app.bean;

public class DeleteSubUserBean {
    private int code;

    public int getCode() {
        return code;
    }
}
