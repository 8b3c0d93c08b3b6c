package cn.net.zalvotia.modulebodyfatscale.Util;

/**
 * The scale's units: weight 0 kg, 1 lb, 2 jin, 3 st.
 */
public class UnitUtil {
    private static final String[] WEIGHT = {"kg", "lb", "斤", "st"};

    public static String weightUnitToString(int unit) {
        return WEIGHT[unit];
    }
}
