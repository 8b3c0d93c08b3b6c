/*
 * Holds a chart entry's type and unit, plus max and min values with their times.
 */
package cn.net.zalvotia.moudleAnemometer.bean

data class AneHistoryChartBean(
    var type: String = "",
    var unit: String = "",
    var max: Float = 0f,
    var maxTime: Long = 0,
    var min: Float = 0f,
    var minTime: Long = 0
)
