/*
 * Converts anemometer readings between AneConfig unit codes. Wind uses m/s as a pivot and looks up
 * both units by their code as an array index. Temperature, pressure and altitude each handle two
 * units: equal codes return the input, the named target converts forward, and any other target is
 * treated as the reverse conversion.
 */
package cn.net.zalvotia.moudleAnemometer.util

import cn.net.zalvotia.moudleAnemometer.config.AneConfig

/**
 * Converts readings between the units of AneConfig, and names the units.
 */
object AneUnitUtil {
    /** m/s per unit: m/s, km/h, ft/min, knots, mph (AneConfig.UNIT_MS..UNIT_MPH). */
    private val WIND_PER_MS = floatArrayOf(1f, 3.6f, 196.8504f, 1.943844f, 2.236936f)
    /**
     * Kept in the same order as WIND_PER_MS. A code outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException, here and in getWind.
     */
    private val WIND_NAMES = arrayOf("m/s", "km/h", "ft/min", "knots", "mph")
    private const val HPA_PER_INHG = 33.8639f
    private const val FT_PER_M = 3.28084f

    /**
     * When the codes differ and the target is not Fahrenheit, the input is taken as Fahrenheit;
     * for example, 212 gives 100.
     */
    fun getTemp(value: Float, from: Int, to: Int): Float = when {
        from == to -> value
        to == AneConfig.UNIT_F -> c2f(value)
        else -> (value - 32f) * 5f / 9f
    }

    /**
     * The value is divided into m/s and then multiplied out, so 10 km/h to mph is 10 / 3.6 *
     * 2.236936, about 6.21. There is no same-unit shortcut, so float rounding can move the result
     * slightly.
     */
    fun getWind(value: Float, from: Int, to: Int): Float = value / WIND_PER_MS[from] * WIND_PER_MS[to]

    fun getPressure(value: Float, from: Int, to: Int): Float = when {
        from == to -> value
        // Any other target means the input is hPa and becomes inHg; for example, 1013.25 hPa gives
        // about 29.92.
        to == AneConfig.UNIT_HPAMBA -> value * HPA_PER_INHG
        else -> value / HPA_PER_INHG
    }

    fun getAltitude(value: Float, from: Int, to: Int): Float = when {
        from == to -> value
        to == AneConfig.UNIT_FT -> value * FT_PER_M
        else -> value / FT_PER_M
    }

    fun getWindUnitToString(unit: Int): String = WIND_NAMES[unit]

    /**
     * Any code other than UNIT_F gives the Celsius sign.
     */
    fun getTempUnitToString(unit: Int): String = if (unit == AneConfig.UNIT_F) "\u2109" else "\u2103"

    fun ms2kmh(value: Float): Float = getWind(value, AneConfig.UNIT_MS, AneConfig.UNIT_KMH)

    fun ms2ftmin(value: Float): Float = getWind(value, AneConfig.UNIT_MS, AneConfig.UNIT_FTMIN)

    fun ms2knots(value: Float): Float = getWind(value, AneConfig.UNIT_MS, AneConfig.UNIT_KNOTS)

    fun ms2mph(value: Float): Float = getWind(value, AneConfig.UNIT_MS, AneConfig.UNIT_MPH)

    fun c2f(value: Float): Float = value * 9f / 5f + 32f
}
