package com.normevik.greendaolib.bean;

/**
 * A theme of a TPMS device's screen: its picture (a file, imgUrl, or a drawable, imgId), for the device and its kind
 * (cid).
 */
public class TpmsThemeData {
    private Long id;
    private int imgId;
    private String imgUrl;
    private long deviceId;
    private int cid;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getImgId() {
        return imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }
}
