package cn.net.zalvotia.moudleAnemometer.util

import cn.net.zalvotia.moudleAnemometer.config.AneConfig

import com.normevik.greendaolib.bean.AnemometerRecord

/**
 * Raw readings are stored as scaled integers. Scaling is chosen by the unit stored in the record,
 * so read each value with its own record's unit.
 */
object AneDataUtil {

    /**
     * 获取温度 转换单位
     *
     * @param data 数据
     * @param unit 需要转换的单位
     * @return
     */
    fun getTemp(data: AnemometerRecord, unit: Int): Float {
        // Scales with the record's unit, then passes that unit as the source unit for conversion
        // to the requested one.
        return AneUnitUtil.getTemp(getTemp(data), data.unitTemp, unit)
    }

    /**
     * 获取温度 无单位转换
     *
     * @param data 数据
     * @return
     */
    fun getTemp(data: AnemometerRecord): Float {
        return getTemp(data.temp, data.unitTemp)
    }

    private fun getTemp(temp: Int, unit: Int): Float {
        // Celsius is stored in hundredths and any other unit in tenths. For example, 2345 in
        // Celsius gives 23.45, while 734 in another unit gives 73.4.
        return if (unit == AneConfig.UNIT_C) {
            temp / 100.0f
        } else {
            temp / 10.0f
        }
    }

    /**
     * 获取风速 转换单位
     *
     * @param data 数据
     * @param unit 需要转换的单位
     * @return
     */
    fun getWind(data: AnemometerRecord, unit: Int): Float {
        return AneUnitUtil.getWind(getWind(data), data.unitWind, unit)
    }

    /**
     * 获取风速 无单位转换
     *
     * @param data 数据
     * @return
     */
    fun getWind(data: AnemometerRecord): Float {
        return getWind(data.wind, data.unitWind)
    }

    private fun getWind(wind: Int, unit: Int): Float {
        return when (unit) {
            // m/s is stored in hundredths and every other unit in tenths. For example, 1250 m/s
            // gives 12.50.
            AneConfig.UNIT_MS -> wind / 100.0f
            AneConfig.UNIT_KMH, AneConfig.UNIT_FTMIN, AneConfig.UNIT_KNOTS, AneConfig.UNIT_MPH -> wind / 10.0f
            else -> wind / 10.0f
        }
    }

    /**
     * 获取气压 转换单位
     *
     * @param data 数据
     * @param unit 需要转换的单位
     * @return
     */
    fun getPressure(data: AnemometerRecord, unit: Int): Float {
        return AneUnitUtil.getPressure(getPressure(data), data.unitPressure, unit)
    }

    /**
     * 获取气压 无单位转换
     *
     * @param data 数据
     * @return
     */
    fun getPressure(data: AnemometerRecord): Float {
        return getPressure(data.pressure, data.unitPressure)
    }

    private fun getPressure(pressure: Int, unit: Int): Float {
        // inHg is stored in hundredths (2992 gives 29.92). Any other pressure unit is stored
        // unscaled.
        return if (unit == AneConfig.UNIT_INHG) {
            pressure / 100.0f
        } else {
            pressure.toFloat()
        }
    }

    /**
     * 获取体感温度 转换单位
     *
     * @param data 数据
     * @param unit 需要转换的单位
     * @return
     */
    fun getChill(data: AnemometerRecord, unit: Int): Float {
        return AneUnitUtil.getTemp(getChill(data), data.unitTemp, unit)
    }

    /**
     * 获取体感温度 无单位转换
     *
     * @param data 数据
     * @return
     */
    fun getChill(data: AnemometerRecord): Float {
        return getChill(data.chill, data.unitTemp)
    }

    /**
     * Uses the same scaling as getTemp, since chill shares the record's temperature unit.
     */
    private fun getChill(chill: Int, unit: Int): Float {
        return if (unit == AneConfig.UNIT_C) {
            chill / 100.0f
        } else {
            chill / 10.0f
        }
    }

    /**
     * 获取露点温度 转换单位
     *
     * @param data 数据
     * @param unit 需要转换的单位
     * @return
     */
    fun getDewTemp(data: AnemometerRecord, unit: Int): Float {
        return AneUnitUtil.getTemp(getDewTemp(data), data.unitTemp, unit)
    }

    /**
     * 获取露点温度 无单位转换
     *
     * @param data 数据
     * @return
     */
    fun getDewTemp(data: AnemometerRecord): Float {
        return getDewTemp(data.dewTemp, data.unitTemp)
    }

    private fun getDewTemp(dewTemp: Int, unit: Int): Float {//露点温度无论哪个单位都是/10
        return dewTemp / 10.0f
    }

    /**
     * 获取海拔 转换单位
     *
     * @param data 数据
     * @param unit 需要转换的单位
     * @return
     */
    fun getAltitude(data: AnemometerRecord, unit: Int): Float {
        return AneUnitUtil.getAltitude(getAltitude(data), data.unitAltitude, unit)
    }

    /**
     * 获取海拔 无单位转换
     *
     * @param data 数据
     * @return
     */
    fun getAltitude(data: AnemometerRecord): Float {
        return getAltitude(data.altitude, data.unitAltitude)
    }

    /**
     * Humidity is stored in tenths (655 gives 65.5) and carries no unit.
     */
    fun getHumidity(data: AnemometerRecord): Float {
        return data.humidity / 10.0f
    }

    /**
     * Altitude is stored unscaled in every unit.
     */
    private fun getAltitude(altitude: Int, unit: Int): Float {
        return altitude.toFloat()
    }

}
