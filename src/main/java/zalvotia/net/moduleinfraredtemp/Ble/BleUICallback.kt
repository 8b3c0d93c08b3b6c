package zalvotia.net.moduleinfraredtemp.Ble

/**
 * The thermometer's decoded frames. Flags are 0 or 1; a value with its decimal flag set is in tenths.
 */
interface BleUICallback {
    fun onDeviceStatus(
        scanOrHold: Int, tempUnit: Int, laser: Int, backlamp: Int, lowbattery: Int, alarmH: Int, alarmL: Int,
        flashlight: Int, mode: Int, mainTag: Int, mainSign: Int, mainDecimal: Int, subTag: Int, subSign: Int,
        subDecimal: Int, mainValue: Int, subValue: Int, ems: Int, shutdown: Int
    )

    /**
     * Dew point and ambient temperature are 65535 and humidity 255 where the device has none.
     */
    fun onDeviceStatus1(
        scanOrHold: Int, dewTempSigin: Int, dewTempDecimal: Int, dewTemp: Int, humidity: Int, envTempSigin: Int,
        envTempDecimal: Int, envTemp: Int
    )

    fun onDeviceParameter(
        emissivity: Int, shutdown: Int, alarmHSigin: Int, alarmHUnit: Int, alarmLSigin: Int, alarmLUnit: Int,
        alarmH: Int, alarmL: Int
    )
}
