package com.normevik.moduleforeheadthermometer.bean;

import java.util.Date;

/**
 * A row of the record list: a reading in °C (temp) and as taken (showTemp, in unit with decimal places), its date,
 * and whether it is checked.
 */
public class TempGunRecord {
    private long deviceId, subUserId;
    private float temp, showTemp;
    private int decimal, unit;
    private Date date;
    private boolean drawTemp, isCheck;

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setSubUserId(long subUserId) {
        this.subUserId = subUserId;
    }

    public float getTemp() {
        return temp;
    }

    public void setTemp(float temp) {
        this.temp = temp;
    }

    public void setDecimal(int decimal) {
        this.decimal = decimal;
    }

    public float getShowTemp() {
        return showTemp;
    }

    public void setShowTemp(float showTemp) {
        this.showTemp = showTemp;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDrawTemp(boolean drawTemp) {
        this.drawTemp = drawTemp;
    }

    public boolean getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
