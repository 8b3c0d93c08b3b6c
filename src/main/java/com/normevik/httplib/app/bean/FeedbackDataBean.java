package com.normevik.httplib.app.bean;

public class FeedbackDataBean {
    private int code;

    public int getCode() {
        return code;
    }
}
