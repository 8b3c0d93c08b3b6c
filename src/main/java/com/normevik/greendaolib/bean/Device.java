package com.normevik.greendaolib.bean;

/**
 * A device bound to the account.
 */
public class Device {
    private long deviceId;
    private int type;
    private String deviceName;
    private String attach;
    private String mac;
    private String version;
    private Long roomId;
    private int vid;
    private int pid;
    /** The unit the device measures in (blood pressure: 0 mmHg, 1 kPa), as it last said. */
    private Integer unit1;
    private String iconUrl;
    private String imei;
    private String bindUrl;
    private long shareId;
    private Integer unit2;
    private String supportUnit;

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Long getRoomId() {
        return roomId;
    }

    public int getVid() {
        return vid;
    }

    public int getPid() {
        return pid;
    }

    public Integer getUnit1() {
        return unit1;
    }

    public void setUnit1(Integer unit1) {
        this.unit1 = unit1;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /** The device's serial number, as its code carries it. */
    public String getImei() {
        return imei;
    }

    /** The picture of the device as bound. */
    public String getBindUrl() {
        return bindUrl;
    }

    /** The share the device came with (0: the account's own). */
    public long getShareId() {
        return shareId;
    }

    /** The device's second unit (a height meter's weight unit). */
    public Integer getUnit2() {
        return unit2;
    }

    /** The units the device supports, by kind: "kind:unit,unit;..." (kind 2 heights). */
    public String getSupportUnit() {
        return supportUnit;
    }
}
