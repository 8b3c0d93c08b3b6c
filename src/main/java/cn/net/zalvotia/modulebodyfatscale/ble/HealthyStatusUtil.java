package cn.net.zalvotia.modulebodyfatscale.ble;

/**
 * A member's standard weight.
 */
public class HealthyStatusUtil {

    /** (cm - 80) x 0.7 for men (sex 1), (cm - 70) x 0.6 for women; height in cm (unit "0") or inches ("1"). */
    public static float getStandardsWeight_kg(Integer sex, String height, String heightUnit) {
        float cm = Float.parseFloat(height) * ("1".equals(heightUnit) ? 2.54f : 1f);
        return sex != null && sex == 1 ? (cm - 80) * 0.7f : (cm - 70) * 0.6f;
    }
}
