package com.callatro.moduleblebloodoxygen.ble

import com.normevik.bluetoothlib.config.BleConfig
import com.normevik.bluetoothlib.device.BaseBleDeviceData
import com.normevik.bluetoothlib.device.BleDevice
import com.normevik.bluetoothlib.device.SendDataBean
import com.normevik.bluetoothlib.listener.OnBleOtherDataListener

/**
 * The oximeter's protocol: A7 frames 0xA7, command, data. With the device's A7 encryption on, each data byte
 * is XOR 0xA7. Values are big-endian; PI and RR in tenths.
 * - 0x01 reading: status, SpO2, PR, PI (2 bytes), battery (%), RR (2 bytes), pleth point (2 bytes, 0 to 1000),
 *   pleth trough (2 bytes), wear status (0 no finger)
 * - 0x02 a setting's result (0 set)
 * - 0x03 error code: 0 SpO2 unstable, 1 PR unstable, 2 test error, 3 low battery
 * - 0x04 firmware version, ASCII
 * The app writes 0x84 to ask the version.
 */
class BleBloodOxygenDeviceData private constructor(private val device: BleDevice) : BaseBleDeviceData(device),
    OnBleOtherDataListener {

    interface DataCallback {
        fun onResult(status: Int, spo2: Int, pr: Int, pi: Float, battery: Int, rr: Float, py: Int, pyTrough: Int, wearStatus: Int)

        fun onSetResult(result: Int)

        fun onErrorCode(code: Int)

        fun onBmVersion(bmVersion: String?)
    }

    private var callback: DataCallback? = null

    init {
        device.setOnBleOtherDataListener(this)
    }

    fun setDataCallback(callback: DataCallback?) {
        this.callback = callback
    }

    fun getBmVersion() {
        send(0x84)
    }

    /**
     * Turns the device's notifications on again.
     */
    fun reNotify() {
        device.enableNotify()
    }

    fun disconnect() {
        device.disconnect()
    }

    private fun send(cmd: Int) {
        sendData(SendDataBean(byteArrayOf(HEAD, cmd.toByte()), BleConfig.UUID_WRITE_AILINK, 2, BleConfig.UUID_SERVER_AILINK))
    }

    override fun onNotifyOtherData(bytes: ByteArray) {
        if (bytes.size < 3 || bytes[0] != HEAD) return
        val data = ByteArray(bytes.size - 2) { (bytes[it + 2].toInt() xor if (device.isA7Encryption) 0xA7 else 0).toByte() }
        fun u8(i: Int) = data[i].toInt() and 0xff
        fun u16(i: Int) = (u8(i) shl 8) or u8(i + 1)
        when (bytes[1].toInt()) {
            1 -> if (data.size >= 13) callback?.onResult(u8(0), u8(1), u8(2), u16(3) / 10f, u8(5), u16(6) / 10f, u16(8), u16(10), u8(12))
            2 -> callback?.onSetResult(u8(0))
            3 -> callback?.onErrorCode(u8(0))
            4 -> callback?.onBmVersion(String(data, Charsets.US_ASCII))
        }
    }

    override fun onNotifyData(hex: ByteArray, type: Int) {
        onNotifyOtherData(hex)
    }

    companion object {
        private const val HEAD = 0xA7.toByte()
        private var instance: BleBloodOxygenDeviceData? = null

        /**
         * The protocol of the connected device; a new connection gets a new one.
         */
        fun getInstance(bleDevice: BleDevice): BleBloodOxygenDeviceData {
            if (instance?.device !== bleDevice) {
                instance = BleBloodOxygenDeviceData(bleDevice)
            }
            return instance!!
        }
    }
}
