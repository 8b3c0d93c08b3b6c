package com.normevik.greendaolib.bean;

/**
 * An entry of a lock's log: what happened (recordType, 0 an unlock, unlocked with unlockType's key), with which key
 * (keyName), by whom (appUserId) and when.
 */
public class LockRecord {
    private long deviceId;
    private long appUserId;
    private int recordType;
    private Integer unlockType;
    private String keyName;
    private Long createTime;

    public long getDeviceId() {
        return deviceId;
    }

    public long getAppUserId() {
        return appUserId;
    }

    public int getRecordType() {
        return recordType;
    }

    public Integer getUnlockType() {
        return unlockType;
    }

    public String getKeyName() {
        return keyName;
    }

    public Long getCreateTime() {
        return createTime;
    }
}
