/*
 * Holds one watch sports record read-only, with getters and no setters or constructor, so its
 * fields can be set only by reflection and otherwise keep their defaults. The time, length and
 * calories are text that callers parse and scale by the matching unit code.
 */
package com.normevik.greendaolib.bean;

/**
 * One sports record of the watch. Numbers come as text with their unit codes: runTimeUnit 0 seconds,
 * runLengthUnit 3 metres, runCaloriesUnit 0 calories.
 */
public class WatchRecord {
    private long id;
    private long appUserId;
    private long subUserId;
    private int runType;
    /**
     * Text, unlike the long millisecond times of other records.
     */
    private String uploadTime;
    private String runTime;
    private String runTimeUnit;
    private String runLength;
    private String runLengthUnit;
    private String runCalories;
    private String runCaloriesUnit;
    /**
     * Boxed like heartRate, so null when the record has no step count. Unboxing it then throws.
     */
    private Integer stepNumber;
    private Integer heartRate;

    public long getId() {
        return id;
    }

    public long getAppUserId() {
        return appUserId;
    }

    public long getSubUserId() {
        return subUserId;
    }

    public int getRunType() {
        return runType;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public String getRunTime() {
        return runTime;
    }

    public String getRunTimeUnit() {
        return runTimeUnit;
    }

    public String getRunLength() {
        return runLength;
    }

    public String getRunLengthUnit() {
        return runLengthUnit;
    }

    public String getRunCalories() {
        return runCalories;
    }

    public String getRunCaloriesUnit() {
        return runCaloriesUnit;
    }

    public Integer getStepNumber() {
        return stepNumber;
    }

    public Integer getHeartRate() {
        return heartRate;
    }
}
