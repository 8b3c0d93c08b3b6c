package com.normevik.greendaolib.bean;

/**
 * An eight-electrode scale measurement: a body fat scale's, with the fat and muscle mass (in the weight's unit) of
 * each arm and leg and of the trunk.
 */
public class EightBodyFatRecord extends BodyFatRecord {
    private String fatMassRightTop, fatMassLeftTop, fatMassRightBottom, fatMassLeftBottom, fatMassBody;
    private String musleMassRightTop, musleMassLeftTop, musleMassRightBottom, musleMassLeftBottom, musleMassBody;

    public String getFatMassRightTop() {
        return fatMassRightTop;
    }

    public String getFatMassLeftTop() {
        return fatMassLeftTop;
    }

    public String getFatMassRightBottom() {
        return fatMassRightBottom;
    }

    public String getFatMassLeftBottom() {
        return fatMassLeftBottom;
    }

    public String getFatMassBody() {
        return fatMassBody;
    }

    public String getMusleMassRightTop() {
        return musleMassRightTop;
    }

    public String getMusleMassLeftTop() {
        return musleMassLeftTop;
    }

    public String getMusleMassRightBottom() {
        return musleMassRightBottom;
    }

    public String getMusleMassLeftBottom() {
        return musleMassLeftBottom;
    }

    public String getMusleMassBody() {
        return musleMassBody;
    }
}
