/*
 * One family member as parsed from the server: account and member ids, profile fields and body
 * measures. The class has getters and no setters.
 */
package com.normevik.httplib.app.bean;

/**
 * A family member as the server sends it.
 */
public class HttpUser {
    private long subUserId;
    private long appUserId;
    private String nickname;
    /**
     * Boxed, so it stays null when never set, unlike the primitive fields, which default to 0.
     */
    private Integer sex;
    private String birthday;
    private String photo;
    /**
     * Height and weight are text, and their units sit in heightUnit and weightUnit, so each value
     * is read together with its unit.
     */
    private String height;
    private String weight;
    private String heightUnit;
    private String weightUnit;
    private String createTime;
    private String relation;
    private int userFlag;
    /**
     * The weight goal likewise pairs with its own unit field.
     */
    private String weightGoalUnit;
    private String weightGoal;

    public long getSubUserId() {
        return subUserId;
    }

    public long getAppUserId() {
        return appUserId;
    }

    public String getNickname() {
        return nickname;
    }

    public Integer getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getPhoto() {
        return photo;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getHeightUnit() {
        return heightUnit;
    }

    public String getWeightUnit() {
        return weightUnit;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getRelation() {
        return relation;
    }

    public int getUserFlag() {
        return userFlag;
    }

    public String getWeightGoalUnit() {
        return weightGoalUnit;
    }

    public String getWeightGoal() {
        return weightGoal;
    }
}
