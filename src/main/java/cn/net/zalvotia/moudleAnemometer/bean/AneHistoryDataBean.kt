/*
 * Holds one timestamped sample of wind, temp, pressure, humidity, dewTemp, chill and altitude,
 * each zero by default.
 */
package cn.net.zalvotia.moudleAnemometer.bean

data class AneHistoryDataBean(
    var stamp: Long = 0,
    var wind: Float = 0f,
    var temp: Float = 0f,
    var pressure: Float = 0f,
    var humidity: Float = 0f,
    var dewTemp: Float = 0f,
    var chill: Float = 0f,
    var altitude: Float = 0f
)
