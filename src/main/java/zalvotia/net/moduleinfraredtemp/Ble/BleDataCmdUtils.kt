package zalvotia.net.moduleinfraredtemp.Ble

import com.normevik.bluetoothlib.config.BleConfig
import com.normevik.bluetoothlib.device.SendDataBean

/**
 * The thermometer's commands, frames 0xAB, command, value: 0x81 a key (1 wake, 2 measure, 3 stop, 4 reset, 5 laser,
 * 6 backlight, 7 flashlight, 8 mode, 9 emissivity, 10 up, 11 down, 12 °C, 13 °F), 0x82 the parameters asked, 0x83
 * emissivity (hundredths), 0x84 auto shutdown (minutes, 0 never). Units: 0 °C, 1 °F.
 */
object BleDataCmdUtils {

    fun setCmd(key: Int): SendDataBean = frame(0x81, key)

    fun getDeviceParameter(): SendDataBean = frame(0x82)

    fun setEmissivity(ems: Int): SendDataBean = frame(0x83, ems)

    fun setShutDown(minutes: Int): SendDataBean = frame(0x84, minutes)

    private fun frame(vararg data: Int) = SendDataBean(
        byteArrayOf(0xAB.toByte()) + ByteArray(data.size) { data[it].toByte() },
        BleConfig.UUID_WRITE_AILINK, 2, BleConfig.UUID_SERVER_AILINK
    )

    fun UnitConversion(value: Int, fromUnit: Int, toUnit: Int): Number = when {
        fromUnit == toUnit -> value
        toUnit == 1 -> value * 9f / 5 + 32
        else -> (value - 32) * 5f / 9
    }

    fun ModeStr(mode: Int): String = when (mode) {
        1 -> "MAX"
        2 -> "MIN"
        3 -> "AVG"
        4 -> "DIF"
        else -> ""
    }

    fun UnitStr(unit: Int): String = if (unit == 1) "℉" else "℃"

    /** The temperature in °C. */
    fun getC(temp: Float, unit: Int): Float = if (unit == 1) (temp - 32) * 5 / 9 else temp
}
