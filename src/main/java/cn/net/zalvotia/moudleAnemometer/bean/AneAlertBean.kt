/*
 * Holds an alert entry's title, checked flag, and max and min values, each with top and bottom
 * defaults that enclose it.
 */
package cn.net.zalvotia.moudleAnemometer.bean

data class AneAlertBean(
    var title: String = "",
    var isChecked: Boolean = false,
    // 这里表示最小值，最大值
    var maxTop: Int = 60,
    var maxBottom: Int = 30,
    var max: Int = 45,
    var minTop: Int = 20,
    var minBottom: Int = 0,
    var min: Int = 10
)
