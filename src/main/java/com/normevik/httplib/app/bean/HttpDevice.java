package com.normevik.httplib.app.bean;

/**
 * A device as the server knows it: appUserId and roomId are null while nobody has bound it.
 */
public class HttpDevice {
    private Long appUserId;
    private Long roomId;
    private long deviceId;
    private int type;
    private int vid;
    private int pid;
    private String deviceName;
    private String iconUrl;
    private String bingIconUrl;
    private String productName;

    public Long getAppUserId() {
        return appUserId;
    }

    public Long getRoomId() {
        return roomId;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public int getType() {
        return type;
    }

    public int getVid() {
        return vid;
    }

    public int getPid() {
        return pid;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setBingIconUrl(String bingIconUrl) {
        this.bingIconUrl = bingIconUrl;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
