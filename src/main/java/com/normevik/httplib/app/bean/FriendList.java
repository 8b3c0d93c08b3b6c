package com.normevik.httplib.app.bean;

public class FriendList {
    private long id;
    private long appUserId;
    private long subUserId;
    private int userFlag;
    private String remarkName;
    private String subUserPhoto;
    private int subUserSex;
    private String subUserBirthday;

    public long getId() {
        return id;
    }

    public long getAppUserId() {
        return appUserId;
    }

    public long getSubUserId() {
        return subUserId;
    }

    public int getUserFlag() {
        return userFlag;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public String getSubUserPhoto() {
        return subUserPhoto;
    }

    public int getSubUserSex() {
        return subUserSex;
    }

    public String getSubUserBirthday() {
        return subUserBirthday;
    }
}
