package cn.net.zalvotia.modulebodyfatscale.Util;

/**
 * The scale's units: weight 0 kg, 1 lb, 2 jin, 3 st; height 0 cm, 1 inch.
 */
public class UnitUtil {
    private static final String[] WEIGHT = {"kg", "lb", "斤", "st"};

    private static final float[] PER_KG = {1f, 2.2046226f, 2f, 0.157473f};
    private static final String[] HEIGHT = {"cm", "inch"};

    public static String weightUnitToString(int unit) {
        return WEIGHT[unit];
    }

    /** Height units: "0" cm, "1" inch. */
    public static String heightUnittoString(String unit) {
        return HEIGHT["1".equals(unit) ? 1 : 0];
    }

    public static int heightUnittoInt(String unit) {
        return "inch".equals(unit) ? 1 : 0;
    }

    /** kg in the unit, with point decimals. */
    public static String KgtoOther(float kg, int unit, int point) {
        return new java.math.BigDecimal(kg * PER_KG[unit]).setScale(point, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    public static float KgtoOther_float(float kg, int unit) {
        return kg * PER_KG[unit];
    }

    /** A weight in the unit as kg. */
    public static float getKg(String weight, int unit) {
        return Float.parseFloat(weight) / PER_KG[unit];
    }
}
