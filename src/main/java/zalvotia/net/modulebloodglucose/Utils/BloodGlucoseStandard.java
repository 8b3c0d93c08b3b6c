package zalvotia.net.modulebloodglucose.Utils;

import android.graphics.Color;

/**
 * Where a blood glucose reading stands: 0 low, 1 normal, 2 high. Below 3.9 mmol/L is low; the upper bound is 6.1
 * mmol/L fasting and before a meal (the even time types of R.array.bloodglucose_test_time), 7.8 mmol/L after a meal
 * and at bedtime (the odd ones). For a person with diabetes (who): 7.0 and 10.0.
 */
public class BloodGlucoseStandard {
    private static final float LOW = 3.9f;

    /** who: 0 a person without diabetes, 1 with. */
    public static int getStandardText(int who, int timeType, Float value, int unit) {
        float mmol = BloodUnit.unitConvert(unit, 1, value);
        boolean beforeMeal = timeType % 2 == 0;
        float high = who == 1 ? (beforeMeal ? 7.0f : 10.0f) : (beforeMeal ? 6.1f : 7.8f);
        return mmol < LOW ? 0 : mmol > high ? 2 : 1;
    }

    /** The colour of the reading's standing: low blue, normal green, high red. */
    public static int getColor(int unit, int timeType, int who, float value) {
        int[] colors = {Color.rgb(0x1E, 0x88, 0xE5), Color.rgb(0x43, 0xA0, 0x47), Color.rgb(0xE5, 0x39, 0x35)};
        return colors[getStandardText(who, timeType, value, unit)];
    }
}
