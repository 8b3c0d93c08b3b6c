package com.normevik.modulelock.ble;

import java.io.Serializable;

/**
 * A key of the lock: its kind (1 a fingerprint) and the user the lock keeps it under.
 */
public class LockKeyBean implements Serializable {
    private final int keyType;
    private int userId;

    public LockKeyBean(int keyType) {
        this.keyType = keyType;
    }

    public int getKeyType() {
        return keyType;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
