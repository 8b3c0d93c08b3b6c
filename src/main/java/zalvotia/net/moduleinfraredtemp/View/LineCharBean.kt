package zalvotia.net.moduleinfraredtemp.View

/**
 * A point of the chart: its time, its value in °C, and the label shown for it.
 */
class LineCharBean(val createTime: Long, val value: Float, val label: String)
