package com.normevik.httplib.app.bean;

/**
 * A family member as the server sends it.
 */
public class HttpUser {
    private long subUserId;
    private long appUserId;
    private String nickname;
    private Integer sex;
    private String birthday;

    public long getSubUserId() {
        return subUserId;
    }

    public long getAppUserId() {
        return appUserId;
    }

    public String getNickname() {
        return nickname;
    }

    public Integer getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }
}
