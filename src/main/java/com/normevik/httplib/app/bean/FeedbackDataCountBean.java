package com.normevik.httplib.app.bean;

public class FeedbackDataCountBean {
    private int code;
    private int data;

    public int getCode() {
        return code;
    }

    public int getData() {
        return data;
    }
}
