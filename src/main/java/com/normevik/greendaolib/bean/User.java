/*
 * Holds one member's profile as a mutable bean made of plain getters and setters with no logic.
 * Height, weight and the weight goal are text, each beside its own unit string, so callers parse
 * and convert them. The ids, userFlag and modeType are primitives and read 0 until set, while sex
 * and every String can be null.
 */
package com.normevik.greendaolib.bean;

/**
 * A family member of the signed-in account; userFlag 1 is the account's main user.
 */
public class User {
    /**
     * The member's own id. appUserId is the account the member belongs to.
     */
    private long subUserId;
    private long appUserId;
    /**
     * A new object holds 0 here until setUserFlag is called, so it does not read as the main user
     * by default.
     */
    private int userFlag;
    private String nickname;
    private String photo;
    /**
     * Boxed, so null when no sex is recorded. Unboxing a null value throws.
     */
    private Integer sex;
    private String birthday;
    /**
     * The height number as text. Its unit is the separate heightUnit string, and changing one does
     * not change the other.
     */
    private String height;
    private String weight;
    private String heightUnit;
    private String weightUnit;
    private String relation;
    private int modeType;
    /**
     * The goal weight as text. Its unit string is weightGoalUnit, which is stored apart from
     * weightUnit and can differ from it.
     */
    private String wieghtGoal;
    private String weightGoalUnit;
    private String createTime;

    public long getSubUserId() {
        return subUserId;
    }

    public void setSubUserId(long subUserId) {
        this.subUserId = subUserId;
    }

    public long getAppUserId() {
        return appUserId;
    }

    public void setAppUserId(long appUserId) {
        this.appUserId = appUserId;
    }

    /**
     * Boxes the int field, so the result is never null.
     */
    public Integer getUserFlag() {
        return userFlag;
    }

    public void setUserFlag(int userFlag) {
        this.userFlag = userFlag;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getHeightUnit() {
        return heightUnit;
    }

    public String getWeightUnit() {
        return weightUnit;
    }

    public String getRelation() {
        return relation;
    }

    public int getModeType() {
        return modeType;
    }

    public String getWieghtGoal() {
        return wieghtGoal;
    }

    public String getWeightGoalUnit() {
        return weightGoalUnit;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setHeightUnit(String heightUnit) {
        this.heightUnit = heightUnit;
    }

    public void setModeType(int modeType) {
        this.modeType = modeType;
    }

    public void setWeightUnit(String weightUnit) {
        this.weightUnit = weightUnit;
    }

    public void setWieghtGoal(String wieghtGoal) {
        this.wieghtGoal = wieghtGoal;
    }

    public void setWeightGoalUnit(String weightGoalUnit) {
        this.weightGoalUnit = weightGoalUnit;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
