/*
 * Holds one infrared thermometer reading as a mutable bean, with a getter and a setter for each
 * field and no logic of its own. Every field is a boxed type or a String, so any value stays null
 * until its setter is called. Unboxing an unset getter result, such as getTemp() into a float,
 * throws NullPointerException.
 */
package com.normevik.greendaolib.bean;

/**
 * An infrared thermometer reading: temp in tempUnit (0 °C, 1 °F) with the mode as tempStatus, and the dew point,
 * ambient temperature and humidity where the device gave them. A recording session's readings share its starTime
 * (and timeAllDate, its day); a one-off reading has starTime -1.
 */
public class HpInfraredTemp {
    private Long createTime;
    private Long appUserId;
    private Long deviceId;
    /**
     * Readings of one session share this value. Both sides are Long objects, so compare two
     * readings' starTime with equals or by unboxing, not with ==, which compares references.
     */
    private Long starTime;
    private Long endTime;
    /**
     * Kept as text beside the numeric times, so it is set separately and is not derived from
     * starTime here.
     */
    private String timeAllDate;
    private Float temp;
    /**
     * Kept apart from the float temp, so setting temp does not change it; each reading carries its
     * own value.
     */
    private Integer tempDecimal;
    /**
     * A String rather than a number, so the mode is stored and compared as text.
     */
    private String tempStatus;
    private Integer tempUnit;
    /**
     * This value and the environment temperature below each have their own decimal field, which is
     * null whenever its value is.
     */
    private Float dewTemp;
    private Integer dewTempDecimal;
    private Float envTemp;
    private Integer envTempDecimal;
    /**
     * A whole number, and null when the device gave no humidity.
     */
    private Integer humidity;

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getAppUserId() {
        return appUserId;
    }

    public void setAppUserId(Long appUserId) {
        this.appUserId = appUserId;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public Long getStarTime() {
        return starTime;
    }

    public void setStarTime(Long starTime) {
        this.starTime = starTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public String getTimeAllDate() {
        return timeAllDate;
    }

    public void setTimeAllDate(String timeAllDate) {
        this.timeAllDate = timeAllDate;
    }

    public Float getTemp() {
        return temp;
    }

    public void setTemp(Float temp) {
        this.temp = temp;
    }

    public Integer getTempDecimal() {
        return tempDecimal;
    }

    public void setTempDecimal(Integer tempDecimal) {
        this.tempDecimal = tempDecimal;
    }

    public String getTempStatus() {
        return tempStatus;
    }

    public void setTempStatus(String tempStatus) {
        this.tempStatus = tempStatus;
    }

    public Integer getTempUnit() {
        return tempUnit;
    }

    public void setTempUnit(Integer tempUnit) {
        this.tempUnit = tempUnit;
    }

    public Float getDewTemp() {
        return dewTemp;
    }

    public void setDewTemp(Float dewTemp) {
        this.dewTemp = dewTemp;
    }

    public Integer getDewTempDecimal() {
        return dewTempDecimal;
    }

    public void setDewTempDecimal(Integer dewTempDecimal) {
        this.dewTempDecimal = dewTempDecimal;
    }

    public Float getEnvTemp() {
        return envTemp;
    }

    public void setEnvTemp(Float envTemp) {
        this.envTemp = envTemp;
    }

    public Integer getEnvTempDecimal() {
        return envTempDecimal;
    }

    public void setEnvTempDecimal(Integer envTempDecimal) {
        this.envTempDecimal = envTempDecimal;
    }

    public Integer getHumidity() {
        return humidity;
    }

    public void setHumidity(Integer humidity) {
        this.humidity = humidity;
    }
}
