/*
 * Reassembles 32-byte frames from BLE notifications, decodes them into readings and unit codes,
 * and passes them to one registered listener. The companion keeps a single shared object.
 * getInstance builds it from the first BleDevice given and returns that object until
 * releaseInstance clears it. The constructor registers the object as the device's other-data
 * listener, so raw packets reach onNotifyOtherData. A packet with the header fills the start of
 * the buffer, and a second packet must exactly fill the rest before anything is decoded.
 */
package cn.net.zalvotia.moudleAnemometer.ble

import android.util.Log
import cn.net.zalvotia.moudleAnemometer.config.AneConfig
import com.normevik.bluetoothlib.config.BleConfig
import com.normevik.bluetoothlib.device.BaseBleDeviceData
import com.normevik.bluetoothlib.device.BleDevice
import com.normevik.bluetoothlib.device.SendDataBean
import com.normevik.bluetoothlib.listener.OnBleOtherDataListener
import com.normevik.bluetoothlib.utils.BleStrUtils
import java.math.BigInteger

class AneDevice private constructor( bleDevice: BleDevice?) : BaseBleDeviceData(bleDevice), OnBleOtherDataListener  {
    companion object{
        var instance:AneDevice? = null
        /**
         * When an instance already exists it is returned as is, and the bleDevice passed on later
         * calls is not used.
         */
        fun getInstance(bleDevice:BleDevice): AneDevice {
            if (instance ==null){
                instance = AneDevice(bleDevice)
            }
            return instance!!
        }
    }
    private val CID = ByteArray(2)
    private val mType = 0x14
    private var mListener: AneDeviceListener? = null
    /**
     * Holds one whole frame across two packets and is reused for each frame, so the header check
     * on a second packet reads whatever the last first packet wrote.
     */
    private var mData:ByteArray = ByteArray(32)
    /**
     * Length of the last first packet; the second packet must be exactly 32 minus this, e.g. a
     * 20-byte first packet needs a 12-byte second.
     */
    var lastByteSize: Int = 0
    init {
        // Splits mType big-endian: 0x14 gives CID[0] = 0x00 and CID[1] = 0x14.
        CID[0] = (mType shr 8 and 0xff).toByte()
        CID[1] = mType.toByte()
        bleDevice?.setOnBleOtherDataListener(this)
    }

    override fun onNotifyOtherData(bytes: ByteArray) {
        Log.i("Tag1","Data\uff1a" + BleStrUtils.byte2HexStr(bytes))
        // A frame arrives in two packets: the first starts with 0xA5 0x01, the second completes the 32-byte buffer
        if(bytes.isNotEmpty() && bytes[0] == 0xa5.toByte() && bytes[1].toByte()==1.toByte()){
            lastByteSize = bytes.size
            bytes.copyInto(mData,0,0,bytes.size)
        }else if(bytes.isNotEmpty() && bytes.size ==  mData.size - lastByteSize
            && mData[0] == 0xa5.toByte() && mData[1].toByte()==1.toByte()){
            bytes.copyInto(mData,lastByteSize,0,bytes.size)
            Log.i("Tag1","Data\uff1a" + BleStrUtils.byte2HexStr(mData))
            // Multi-byte values are little-endian
            val humidity2 = byteArrayOf(mData[2+2],mData[2+1],mData[2])
            val humidity = bytes2Int(*humidity2)
            val dewTemperature2 = byteArrayOf(mData[2+5],mData[2+4],mData[2+3])
            val dewTemperature = bytes2Int(*dewTemperature2)
            val windChillTemperature2 = byteArrayOf(mData[2+8],mData[2+7],mData[2+6])
            val windChillTemperature = bytes2Int(*windChillTemperature2)
            val altitude2 = byteArrayOf(mData[2+11],mData[2+10],mData[2+9])
            val altitude = bytes2Int(*altitude2)
            val checksum1 = {}
            // Frame bytes 14 to 17 are not decoded; temperature is the 2-byte field at 18 and 19.
            val temperature2 = byteArrayOf(mData[2+17],mData[2+16])
            val temperature = bytes2Int(*temperature2)
            val wind2 = byteArrayOf( mData[2+20], mData[2+19],mData[2+18])
            val wind = bytes2Int(*wind2)
            val windLevel = bytes2Int(mData[2+21])
            val pressure2 = byteArrayOf( mData[2+23], mData[2+22])
            val pressure = bytes2Int(*pressure2)
            // Flag index 0 gives the temperature unit, 1 the pressure unit, 7 the altitude unit
            // and 2 to 6 the wind unit.
            val unit = BleStrUtils.getBits(mData[2+24])
            // 附加数据
            val attachedData0 = bytes2Int(mData[2+25])
            val attachedData1 = bytes2Int(mData[2+26])
            val attachedData2 = bytes2Int(mData[2+27])
            val checksum2 = {}
            val temperatureUnit = unit[0]
            val pressureUnit = unit[1]
            val altitudeUnit = unit[7]
            // The first set flag from index 2 to 6 wins, e.g. flags 3 and 5 both set give
            // UNIT_KMH; with none set the result is also UNIT_KMH.
            val windUnit = if(unit[2] > 0) AneConfig.UNIT_MS
            else{
                if(unit[3] > 0) AneConfig.UNIT_KMH
                else{
                    if(unit[4] > 0) AneConfig.UNIT_FTMIN
                    else{
                        if(unit[5] > 0) AneConfig.UNIT_KNOTS
                        else{
                            if(unit[6] > 0) AneConfig.UNIT_MPH
                            else AneConfig.UNIT_KMH
                        }
                    }
                }
            }
            // Values go out as raw unsigned integers with no scaling, and only after a frame is
            // complete.
            mListener?.onGetData(humidity,dewTemperature,windChillTemperature,altitude,temperature,wind,windLevel,pressure,temperatureUnit,pressureUnit ,altitudeUnit,windUnit)
        }
    }

    override fun onNotifyData(hex: ByteArray, type: Int) {

    }

    /**
     * Reads the bytes as an unsigned big-endian number, so three bytes give at most 16777215,
     * which fits in Int.
     */
    private fun bytes2Int(vararg bytes:Byte):Int{
        return  BigInteger(1,bytes).toString(10).toInt()
    }


    fun setWindUnit(){
        sendData(getSendDataBean(byteArrayOf()))
    }

    fun setPressureUnit(){
        sendData(getSendDataBean(byteArrayOf()))
    }

    fun sethumitureUnit(){
        sendData(getSendDataBean(byteArrayOf()))
    }

    fun setAltUnit(){
        sendData(getSendDataBean(byteArrayOf()))
    }

    fun abd(){

    }

    /**
     * Wraps a payload with BleConfig's AILink write and service UUIDs and a fixed argument of 2.
     */
    fun getSendDataBean(bytes:ByteArray):SendDataBean{
        return SendDataBean(bytes, BleConfig.UUID_WRITE_AILINK, 2, BleConfig.UUID_SERVER_AILINK)
    }

    /**
     * Only one listener is kept, so a later call replaces the earlier one.
     */
    fun setAneDeviceListener(listener: AneDeviceListener){
        mListener = listener
    }

    /**
     * After this, the next getInstance call builds a new object and registers it with the device
     * passed then.
     */
    fun releaseInstance(){
        instance = null
    }

    /**
     * Every unit argument is an integer code; the wind code matches the AneConfig wind constants.
     */
    interface AneDeviceListener{
        fun onGetData(humidity:Int,dewTemp:Int,chill:Int,altitude:Int,temp:Int,
                      wind:Int,windLv:Int,pressure:Int,unitTemp:Int,unitPressure:Int,unitAltitude:Int,unitWind:Int
        )
    }


}
