package com.normevik.modulebase.bodyfatView;

/**
 * A grade of a measure: its colour and name, and the range it covers (min to max, with their texts).
 */
public class ScheduleViewBean {
    private final int color;
    private final String name;
    private final String minText;
    private final float min;
    private final String maxText;
    private final float max;

    public ScheduleViewBean(int color, String name, String minText, float min, String maxText, float max) {
        this.color = color;
        this.name = name;
        this.minText = minText;
        this.min = min;
        this.maxText = maxText;
        this.max = max;
    }

    public int getColor() {
        return color;
    }

    public String getName() {
        return name;
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }
}
