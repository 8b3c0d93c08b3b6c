/*
 * Holds one reminder's device id, hour, minute and on/off state, set only through the constructor
 * and read through getters.
 */
package com.normevik.greendaolib.bean;

/**
 * A weigh-in reminder of a device: every day at hour:minute while enabled.
 */
public class AlarmBean {
    private long deviceId;
    /**
     * Neither hour nor minute is range-checked here.
     */
    private int hour;
    private int minute;
    private boolean enabled;

    public AlarmBean(long deviceId, int hour, int minute, boolean enabled) {
        this.deviceId = deviceId;
        this.hour = hour;
        this.minute = minute;
        this.enabled = enabled;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
