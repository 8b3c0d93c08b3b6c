/*
 * Converts blood pressure between mmHg and kPa, rounding half-up to the given number of decimals.
 * A unit other than 1 counts as mmHg, and its value is returned unrounded.
 */
package com.normevik.sphygmometer.ble

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Blood-pressure units: 0 mmHg, 1 kPa (1 kPa = 7.50062 mmHg). Results keep point decimals.
 */
object SphyUnitUtil {
    private const val MMHG_PER_KPA = 7.50062f

    fun getBloodPressureUnitStr(unit: Int): String = if (unit == 1) "kPa" else "mmHg"

    fun getToMmhg(value: Float, point: Int, unit: Int): Float =
        if (unit == 1) round(value * MMHG_PER_KPA, point) else value

    fun getToMmhg(value: String, point: Int, unit: Int): Float = getToMmhg(value.toFloat(), point, unit)

    /**
     * For example, 120 mmHg at point 1: 120 / 7.50062 is about 15.9987, which rounds to 16.0.
     */
    fun getToKpa(mmHg: Float, point: Int): Float = round(mmHg / MMHG_PER_KPA, point)

    fun getToKpa(mmHg: Int, point: Int): Float = getToKpa(mmHg.toFloat(), point)

    private fun round(value: Float, point: Int): Float =
        BigDecimal(value.toDouble()).setScale(point, RoundingMode.HALF_UP).toFloat()
}
