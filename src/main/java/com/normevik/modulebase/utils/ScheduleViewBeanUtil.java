package com.normevik.modulebase.utils;

import android.content.Context;

import com.normevik.greendaolib.bean.User;
import com.normevik.modulebase.R;
import com.normevik.modulebase.bodyfatView.ScheduleViewBean;

import java.util.List;

/**
 * The grades of the body fat scales' measures, from low to high, with the member's sex, age, height and weight where
 * they matter. Each takes the grades' names; section, when given, are the bounds between the grades instead of the
 * standard ones.
 */
public class ScheduleViewBeanUtil {
    private static final ScheduleViewBeanUtil sInstance = new ScheduleViewBeanUtil();
    private static final int[] COLORS = {R.color.user_data_weight_one, R.color.user_data_weight_two,
            R.color.user_data_weight_three, R.color.user_data_weight_four};

    public static ScheduleViewBeanUtil getInstance() {
        return sInstance;
    }

    private static boolean male(User user) {
        return user.getSex() != null && user.getSex() == 1;
    }

    /** The grades: names[i] from bounds[i - 1] to bounds[i], the last one open. */
    private static List<ScheduleViewBean> grades(Context context, List<ScheduleViewBean> list, float[] section, String[] names,
                                                 float... bounds) {
        float[] b = section != null ? section : bounds;
        for (int i = 0; i < names.length && i <= b.length; i++) {
            float min = i == 0 ? 0 : b[i - 1], max = i < b.length ? b[i] : Math.max(min * 2, min + 1);
            list.add(new ScheduleViewBean(context.getResources().getColor(COLORS[Math.min(i, COLORS.length - 1)]), names[i],
                    String.valueOf(min), min, String.valueOf(max), max));
        }
        return list;
    }

    /** The member's standard weight (kg): (cm - 80) x 0.7 for men, (cm - 70) x 0.6 for women. */
    public static float standardWeight(User user) {
        float cm = Float.parseFloat(user.getHeight());
        if ("1".equals(user.getHeightUnit())) cm *= 2.54f;
        return male(user) ? (cm - 80) * 0.7f : (cm - 70) * 0.6f;
    }

    public List<ScheduleViewBean> getweight(Context c, List<ScheduleViewBean> list, float[] section, User user, int unit, String[] names) {
        float s = standardWeight(user);
        return grades(c, list, section, names, s * 0.9f, s * 1.1f, s * 1.2f);
    }

    public List<ScheduleViewBean> getBmi(Context c, List<ScheduleViewBean> list, float[] section, String[] names) {
        return grades(c, list, section, names, 18.5f, 24f, 28f);
    }

    public List<ScheduleViewBean> getBfrlist(Context c, List<ScheduleViewBean> list, float[] section, User user, String[] names) {
        return male(user) ? grades(c, list, section, names, 11, 21, 26) : grades(c, list, section, names, 21, 31, 36);
    }

    public List<ScheduleViewBean> getMR(Context c, List<ScheduleViewBean> list, float[] section, User user, String[] names) {
        return male(user) ? grades(c, list, section, names, 40, 60) : grades(c, list, section, names, 30, 50);
    }

    public List<ScheduleViewBean> getWater(Context c, List<ScheduleViewBean> list, float[] section, User user, String[] names) {
        return male(user) ? grades(c, list, section, names, 55, 65) : grades(c, list, section, names, 45, 60);
    }

    /** Bone mass (kg) against the standard for the weight, give or take 0.1 kg. */
    public List<ScheduleViewBean> getBm(Context c, List<ScheduleViewBean> list, float[] section, User user, float kg, int unit, String[] names) {
        float s = male(user) ? (kg < 60 ? 2.5f : kg <= 75 ? 2.9f : 3.2f) : (kg < 45 ? 1.8f : kg <= 60 ? 2.2f : 2.5f);
        return grades(c, list, section, names, s - 0.1f, s + 0.1f);
    }

    /** BMR (kcal) against the standard for the weight: 24 (men) or 23 (women) kcal per kg. */
    public List<ScheduleViewBean> getBmr(Context c, List<ScheduleViewBean> list, float[] section, User user, float kg, String[] names) {
        float s = kg * (male(user) ? 24 : 23);
        return grades(c, list, section, names, s * 0.9f, s * 1.1f, s * 1.3f);
    }

    public List<ScheduleViewBean> getproteinrate(Context c, List<ScheduleViewBean> list, float[] section, User user, String[] names) {
        return grades(c, list, section, names, 16, 20);
    }

    /** Body age against the member's age: younger or older. */
    public List<ScheduleViewBean> getBodyAge(Context c, List<ScheduleViewBean> list, float[] section, User user, String[] names) {
        int age;
        try {
            age = TimeUtils.getAge(user.getBirthday());
        } catch (Exception e) {
            age = 0;
        }
        return grades(c, list, section, names, age + 1);
    }

    public List<ScheduleViewBean> getVisceralfatindex(Context c, List<ScheduleViewBean> list, float[] section, String[] names) {
        return grades(c, list, section, names, 10, 15);
    }

    public List<ScheduleViewBean> getSubcutaneousfat(Context c, List<ScheduleViewBean> list, float[] section, User user, String[] names) {
        return male(user) ? grades(c, list, section, names, 8.6f, 16.7f) : grades(c, list, section, names, 18.5f, 26.7f);
    }

    private static ScheduleViewBean gradeOf(float value, List<ScheduleViewBean> list) {
        for (ScheduleViewBean grade : list) if (value < grade.getMax()) return grade;
        return list.get(list.size() - 1);
    }

    /** The colour of the value's grade. */
    public int getColor(Context context, float value, List<ScheduleViewBean> list) {
        return gradeOf(value, list).getColor();
    }

    /** The name of the value's grade. */
    public String getValue(float value, List<ScheduleViewBean> list) {
        return gradeOf(value, list).getName();
    }
}
