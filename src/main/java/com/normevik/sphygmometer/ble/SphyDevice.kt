package com.normevik.sphygmometer.ble

import com.normevik.bluetoothlib.config.BleConfig
import com.normevik.bluetoothlib.device.BaseBleDeviceData
import com.normevik.bluetoothlib.device.BleDevice
import com.normevik.bluetoothlib.device.SendDataBean
import com.normevik.bluetoothlib.listener.OnBleOtherDataListener

/**
 * The blood-pressure monitor's protocol. Each notification is a frame 0xA5, kind, data; values are big-endian
 * whole numbers with decimal decimals, in unit (0 mmHg, 1 kPa):
 * - 0x01 cuff pressure while measuring: unit, decimal, pressure (2 bytes), pulse
 * - 0x02 result: unit, decimal, systolic (2 bytes), diastolic (2 bytes), pulse
 * - 0x03 error: its code (0 to 8)
 * - 0x04 command: 1 the measurement was left on the device
 * The app writes 0xA5 0x81 to stop a measurement. The device starts one itself.
 */
class SphyDevice private constructor(private val device: BleDevice) : BaseBleDeviceData(device), OnBleOtherDataListener {

    interface onNotifyData {
        fun getSphyCmd(cmd: Byte)

        fun sphyDataNow(dia: Int, sys: Int, decimal: Int, pul: Int, unit: Int)

        fun sphyData(dia: Int, sys: Int, decimal: Int, pul: Int, unit: Int)

        fun getErr(status: Byte)
    }

    private var listener: onNotifyData? = null

    init {
        device.setOnBleOtherDataListener(this)
    }

    fun setOnNotifyData(listener: onNotifyData?) {
        this.listener = listener
    }

    fun stopMeasuring() {
        sendData(SendDataBean(byteArrayOf(HEAD, STOP), BleConfig.UUID_WRITE_AILINK, 2, BleConfig.UUID_SERVER_AILINK))
    }

    override fun onNotifyOtherData(bytes: ByteArray) {
        if (bytes.size < 3 || bytes[0] != HEAD) return
        fun u16(i: Int) = (bytes[i].toInt() and 0xff shl 8) or (bytes[i + 1].toInt() and 0xff)
        fun u8(i: Int) = bytes[i].toInt() and 0xff
        when (bytes[1].toInt()) {
            1 -> if (bytes.size >= 7) listener?.sphyDataNow(u16(4), 0, u8(3), u8(6), u8(2))
            2 -> if (bytes.size >= 9) listener?.sphyData(u16(6), u16(4), u8(3), u8(8), u8(2))
            3 -> listener?.getErr(bytes[2])
            4 -> listener?.getSphyCmd(bytes[2])
        }
    }

    override fun onNotifyData(hex: ByteArray, type: Int) {
        onNotifyOtherData(hex)
    }

    companion object {
        private const val HEAD = 0xA5.toByte()
        private const val STOP = 0x81.toByte()
        private var instance: SphyDevice? = null

        /**
         * The protocol of the connected device; a new connection gets a new one.
         */
        fun getInstance(bleDevice: BleDevice): SphyDevice {
            if (instance?.device !== bleDevice) {
                instance = SphyDevice(bleDevice)
            }
            return instance!!
        }
    }
}
