/*
 * Holds one history record's date, start and end stamps, and max wind and temperature as text.
 */
package cn.net.zalvotia.moudleAnemometer.bean

data class AneHistoryBean(
    var dateStamp: Long = 0,
    var startStamp: Long = 0,
    var endStamp: Long = 0,
    var maxWind: String = "",
    var maxTemp: String = ""
)
