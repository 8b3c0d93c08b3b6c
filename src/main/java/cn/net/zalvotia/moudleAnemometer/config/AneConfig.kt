/*
 * Integer unit codes for temperature, wind speed, pressure and altitude.
 */
package cn.net.zalvotia.moudleAnemometer.config

/**
 * Codes overlap across categories (UNIT_C, UNIT_MS, UNIT_INHG and UNIT_M are all 0), so a code has
 * meaning only alongside its category.
 */
object AneConfig {
    /**
     * 温度单位：℃
     */
    val UNIT_C:Int = 0
    /**
     * 温度单位：℉
     */
    val UNIT_F:Int = 1
    /**
     * 风速单位：m/s
     */
    val UNIT_MS:Int = 0
    /**
     * 风速单位：km/h
     */
    val UNIT_KMH:Int = 1
    /**
     * 风速单位：ft/min
     */
    val UNIT_FTMIN:Int = 2
    /**
     * 风速单位：knots
     */
    val UNIT_KNOTS:Int = 3
    /**
     * 风速单位：mph
     */
    val UNIT_MPH:Int = 4
    /**
     * 气压单位：inhg
     */
    val UNIT_INHG:Int = 0
    /**
     * 气压单位：hPa/mbar
     */
    val UNIT_HPAMBA:Int = 1
    /**
     * 海拔单位：m
     */
    val UNIT_M:Int = 0
    /**
     * 海拔单位：ft
     */
    val UNIT_FT:Int = 1
}
