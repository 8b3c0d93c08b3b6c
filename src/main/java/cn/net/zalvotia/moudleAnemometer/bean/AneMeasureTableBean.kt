/*
 * Holds one measurement table row: title, number text, unit and eva.
 */
package cn.net.zalvotia.moudleAnemometer.bean

data class AneMeasureTableBean(
    var title: String = "",
    var num: String = "",
    var unit: String = "",
    var eva: Int = 0
) {
}
