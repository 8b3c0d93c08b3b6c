/*
 * Carries one reading between the device and the DB as plain fields with getters and setters and
 * no logic. The measurement and unit fields are boxed Integers, so each is null until set. valid
 * is a primitive and starts false.
 */
package com.normevik.greendaolib.bean;

/**
 * One anemometer reading as the device sent it (raw numbers and the device's unit codes), in the session
 * started at startTime; valid marks a point of the curve.
 */
public class AnemometerRecord {
    /**
     * Boxed like the other ids and numbers, so a record can exist before its device or times are
     * known.
     */
    private Long deviceId;
    private Long startTime;
    private Long endTime;
    private boolean valid;
    /**
     * A caller unboxing a getter below into an int throws NullPointerException for a field never
     * set.
     */
    private Integer humidity;
    private Integer dewTemp;
    private Integer chill;
    private Integer altitude;
    private Integer temp;
    private Integer wind;
    private Integer windLv;
    private Integer pressure;
    /**
     * The four unit fields hold codes, not converted values; the numbers above are stored as the
     * device sent them.
     */
    private Integer unitTemp;
    private Integer unitPressure;
    private Integer unitAltitude;
    private Integer unitWind;

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public Integer getHumidity() {
        return humidity;
    }

    public void setHumidity(Integer humidity) {
        this.humidity = humidity;
    }

    public Integer getDewTemp() {
        return dewTemp;
    }

    public void setDewTemp(Integer dewTemp) {
        this.dewTemp = dewTemp;
    }

    public Integer getChill() {
        return chill;
    }

    public void setChill(Integer chill) {
        this.chill = chill;
    }

    public Integer getAltitude() {
        return altitude;
    }

    public void setAltitude(Integer altitude) {
        this.altitude = altitude;
    }

    public Integer getTemp() {
        return temp;
    }

    public void setTemp(Integer temp) {
        this.temp = temp;
    }

    public Integer getWind() {
        return wind;
    }

    public void setWind(Integer wind) {
        this.wind = wind;
    }

    public Integer getWindLv() {
        return windLv;
    }

    public void setWindLv(Integer windLv) {
        this.windLv = windLv;
    }

    public Integer getPressure() {
        return pressure;
    }

    public void setPressure(Integer pressure) {
        this.pressure = pressure;
    }

    public Integer getUnitTemp() {
        return unitTemp;
    }

    public void setUnitTemp(Integer unitTemp) {
        this.unitTemp = unitTemp;
    }

    public Integer getUnitPressure() {
        return unitPressure;
    }

    public void setUnitPressure(Integer unitPressure) {
        this.unitPressure = unitPressure;
    }

    public Integer getUnitAltitude() {
        return unitAltitude;
    }

    public void setUnitAltitude(Integer unitAltitude) {
        this.unitAltitude = unitAltitude;
    }

    public Integer getUnitWind() {
        return unitWind;
    }

    public void setUnitWind(Integer unitWind) {
        this.unitWind = unitWind;
    }
}
