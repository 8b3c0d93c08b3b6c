/*
 * Defines string action names for anemometer broadcasts about connection state, Bluetooth on and
 * off, start and reset commands, data refreshes and alarm changes.
 */
package cn.net.zalvotia.moudleAnemometer.config

/**
 * Most values equal their constant names, but ANE_REQUEST_OPEN_BLE and ANE_REFRESH_DATA_LINE end
 * in mixed case, so match through the constants.
 */
object AneBroadcastConfig {
    /**
     * 连接中
     */
    val ANE_CONNECTING : String = "ANE_CONNECTING"
    /**
     * 断开连接
     */
    val ANE_DISCONNECT : String = "ANE_DISCONNECT"
    /**
     * 连接成功
     */
    val ANE_CONNECTED : String = "ANE_CONNECTED"
    /**
     * 连接超时
     */
    val ANE_CONNECT_TIME_OUT : String = "ANE_CONNECT_TIME_OUT"
    /**
     * 重新连接
     */
    val  ANE_CONNECT_RECONNECT : String = "ANE_CONNECT_RECONNECT"
    /**
     * 请求打开蓝牙
     */
    val  ANE_REQUEST_OPEN_BLE : String = "ANE_REQUEST_OPEN_Ble"
    /**
     * 蓝牙打开
     */
    val  ANE_BLE_OPEN : String = "ANE_BLE_OPEN"
    /**
     * 蓝牙关闭
     */
    val  ANE_BLE_CLOSE : String = "ANE_BLE_CLOSE"
    /**
     * 开始测量
     */
    val  ANE_START : String = "ANE_START"
    /**
     * 清零
     */
    val  ANE_RESET : String = "ANE_RESET"

    /**
     * 数据传送中
     */
    val  ANE_REFRESH_DATA: String = "ANE_REFRESH_DATA"
    /**
     * 变化曲线数据传送
     */
    val  ANE_REFRESH_DATA_LINE: String = "ANE_REFRESH_DATA_Line"
    /**
     * 修改报警值后通知页面更新
     */
    val  ANE_MODIFY_ALARM: String = "ANE_MODIFY_ALARM"
}
