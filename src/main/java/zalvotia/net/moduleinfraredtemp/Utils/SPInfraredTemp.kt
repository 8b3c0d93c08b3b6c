/*
 * Stores the current device id and that device's settings in a private SharedPreferences file
 * named InfraredTemp, through one shared instance. initSPInfraredTemp must run with a Context
 * before any getter, because getters use sp!!. Setters called before that do nothing, because
 * editor is still null. Every key except device_id starts with the current device id, so
 * saveDeviceId changes which settings are read. When no device is saved, the prefix is "-1".
 */
package zalvotia.net.moduleinfraredtemp.Utils

import android.content.Context
import android.content.SharedPreferences
import kotlin.LazyThreadSafetyMode

class SPInfraredTemp private constructor() {

    private var sp: SharedPreferences? = null

    private var editor: SharedPreferences.Editor? = null

    private val FILE_NAME = "InfraredTemp"

    companion object {
        /**
         * The lazy block is synchronized, so the instance is built once even when first reached
         * from several threads.
         */
        val instance:SPInfraredTemp by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED){
            SPInfraredTemp()
        }
    }


    fun initSPInfraredTemp(context: Context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        // One Editor is kept and reused for every later write.
        editor = sp!!.edit()
    }

    /**
     * 存入当前设备ID
     *
     * @param deviceid 设备ID
     */
    fun saveDeviceId(deviceid: Long) {
        // device_id is the only key without a device prefix, since the other keys are built from
        // it. apply writes to disk asynchronously.
        editor?.putLong("device_id", deviceid)
        editor?.apply()
    }

    fun getDeviceId(): Long {
        return sp!!.getLong("device_id", -1)
    }

    fun saveWarmStatus(isOpen: Boolean) {
        // Keys are built by joining the id and the name: device 42 gives "42warmStatus".
        editor?.putBoolean(getDeviceId().toString() + "warmStatus", isOpen)
        editor?.apply()
    }

    fun isOpenWarmStatus(): Boolean {
        return sp!!.getBoolean(getDeviceId().toString() + "warmStatus", true)
    }

    fun saveWarmSoundStatus(isOpen: Boolean) {
        editor?.putBoolean(getDeviceId().toString() + "warmSoundStatus", isOpen)
        editor?.apply()
    }

    fun isOpenWarmSoundStatus(): Boolean {
        return sp!!.getBoolean(getDeviceId().toString() + "warmSoundStatus", true)
    }

    fun saveWarmH(warmH: Int) {
        editor?.putInt(getDeviceId().toString() + "WarmH", warmH)
        editor?.apply()
    }

    fun getWarmH(): Int {
        // Defaults when nothing is saved for this device: warm flags true, WarmH 900 and WarmL -900
        // (no reading reaches them), sampling 30, EMS 0.5, units and ShutDown 0.
        return sp!!.getInt(getDeviceId().toString() + "WarmH", 900)
    }
    fun getTempUnit(): Int {
        return sp!!.getInt(getDeviceId().toString() + "TempUnit", 0)
    }
    fun saveTempUnit(tempUnit: Int) {
        // The reading unit kept here is separate from the alarm unit kept under WarmTempUnit.
        editor?.putInt(getDeviceId().toString() + "TempUnit", tempUnit)
        editor?.apply()
    }
    fun getWarmTempUnit(): Int {
        return sp!!.getInt(getDeviceId().toString() + "WarmTempUnit", 0)
    }
    fun saveWarmTempUnit(tempUnit: Int) {
        editor?.putInt(getDeviceId().toString() + "WarmTempUnit", tempUnit)
        editor?.apply()
    }

    fun saveWarmL(warmL: Int) {
        editor?.putInt(getDeviceId().toString() + "WarmL", warmL)
        editor?.apply()
    }

    fun getWarmL(): Int {
        return sp!!.getInt(getDeviceId().toString() + "WarmL", -900)
    }

    fun saveSampling(sampling: Int) {
        editor?.putInt(getDeviceId().toString() + "sampling", sampling)
        editor?.apply()
    }

    fun getSampling(): Int {
        return sp!!.getInt(getDeviceId().toString() + "sampling", 30)
    }

    fun saveEMS(ems: Float) {
        // Stored as a Float, so getEMS must read it with getFloat to get the value back.
        editor?.putFloat(getDeviceId().toString() + "EMS", ems)
        editor?.apply()
    }

    fun getEMS(): Float {
        return sp!!.getFloat(getDeviceId().toString() + "EMS", 0.5f)
    }


    fun saveShutDown(time: Int) {
        editor?.putInt(getDeviceId().toString() + "ShutDown", time)
        editor?.apply()
    }

    fun getShutDown(): Int {
        return sp!!.getInt(getDeviceId().toString() + "ShutDown", 0)
    }

}
