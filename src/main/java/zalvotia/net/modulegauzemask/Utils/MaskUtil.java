package zalvotia.net.modulegauzemask.Utils;

import android.graphics.Color;

import zalvotia.net.modulegauzemask.R;

/**
 * What the mask's readings mean: the air quality (PM2.5, µg/m³) by level, 0 good up to 35, 1 moderate up to 75, 2
 * poor up to 150, 3 bad; the filter's life; the weather's condition codes (100 sunny, up to 299 cloudy, else rain);
 * the fan's levels (0 off to 3 high); the battery.
 */
public class MaskUtil {
    /** The extra naming the filter's life left (%). */
    public static final String RESIDUE_LIFE = "residue_life";
    private static final int RED = Color.rgb(0xE5, 0x39, 0x35), GREEN = Color.rgb(0x26, 0xA6, 0x9A), ORANGE = Color.rgb(0xFB, 0x8C, 0x00);

    public static int getQualityLevel(int quality) {
        return quality <= 35 ? 0 : quality <= 75 ? 1 : quality <= 150 ? 2 : 3;
    }

    public static int getQualityStr(int quality) {
        return new int[]{R.string.gauze_mask_quality_good, R.string.gauze_mask_quality_moderate, R.string.gauze_mask_quality_poor,
                R.string.gauze_mask_quality_bad}[getQualityLevel(quality)];
    }

    public static int getLifePercentage(int life) {
        return Math.max(0, Math.min(100, life));
    }

    public static int getLifeColor(int life) {
        return life < 20 ? RED : GREEN;
    }

    public static int getWeatherIcon(int condCode) {
        return condCode <= 100 ? R.drawable.gauze_mask_weather_sunny : condCode < 300 ? R.drawable.gauze_mask_weather_cloudy
                : R.drawable.gauze_mask_weather_rain;
    }

    public static String getTempUnit(int unit) {
        return unit == 2 ? "℉" : "℃";
    }

    public static int getFanGears(int gears) {
        return new int[]{R.string.gauze_mask_fan_off, R.string.gauze_mask_fan_low, R.string.gauze_mask_fan_mid,
                R.string.gauze_mask_fan_high}[Math.max(0, Math.min(3, gears))];
    }

    public static int getBatteryIcon(int charge, int battery) {
        return charge == 1 ? R.drawable.gauze_mask_battery_charging : battery < 20 ? R.drawable.gauze_mask_battery_low
                : R.drawable.gauze_mask_battery;
    }

    public static int getBatteryColor(int battery) {
        return battery < 20 ? RED : battery < 50 ? ORANGE : GREEN;
    }
}
