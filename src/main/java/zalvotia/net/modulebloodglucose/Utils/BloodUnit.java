package zalvotia.net.modulebloodglucose.Utils;

/**
 * Blood glucose units: 0 mg/dL, 1 mmol/L (1 mmol/L is 18 mg/dL).
 */
public class BloodUnit {
    private static final String[] NAMES = {"mg/dL", "mmol/L"};

    /** The value, in unit from, in unit to. */
    public static float unitConvert(int from, int to, Float value) {
        if (from == to) return value;
        return to == 1 ? value / 18f : value * 18f;
    }

    public static String unitToString(int unit) {
        return NAMES[unit];
    }
}
