/*
 * Stores anemometer settings in a private SharedPreferences file named "ANEMOMETER" through a
 * singleton with paired getters and setters. init must run before anything else, because it binds
 * the preferences and one shared Editor that every setter writes through and commits at once.
 * Every key except the device ID itself starts with the stored device ID as decimal text, so each
 * device keeps its own auto-shutdown, sampling, alert switches and alert limits. Changing the
 * device ID therefore changes which group of settings all other calls read and write. Getters
 * return fixed defaults when a key is absent.
 */
package cn.net.zalvotia.moudleAnemometer.util

import android.content.Context
import android.content.SharedPreferences

object SPAne {
    /**
     * The only key used without a device prefix, because every other key is built from the value
     * stored under it.
     */
    private const val DEVICE_ID = "DEVICE_ID"
    private const val AUTO_SHUTDOWN = "AUTO_SHUTDOWN"

    private const val SAMPLING = "SAMPLING"

    private const val ALERT_ENABLE = "ALERT_ENABLE"

    private const val ALERT_SOUND_ENABLE = "ALERT_SOUND_ENABLE"

    private const val ALERT_WIND_ENABLE = "ALERT_WIND_ENABLE"

    private const val ALERT_TEMP_ENABLE = "ALERT_TEMP_ENABLE"

    private const val ALERT_PRESSURE_ENABLE = "ALERT_PRESSURE_ENABLE"

    private const val ALERT_HUMIDITY_ENABLE = "ALERT_HUMIDITY_ENABLE"

    private const val ALERT_DEW_TEMP_ENABLE = "ALERT_DEW_TEMP_ENABLE"

    private const val ALERT_CHILL_ENABLE = "ALERT_CHILL_ENABLE"

    private const val ALERT_ALTITUDE_ENABLE = "ALERT_ALTITUDE_ENABLE"

    private const val ALERT_WIND_MAX = "ALERT_WIND_MAX"

    private const val ALERT_TEMP_MAX = "ALERT_TEMP_MAX"

    private const val ALERT_PRESSURE_MAX = "ALERT_PRESSURE_MAX"

    private const val ALERT_HUMIDITY_MAX = "ALERT_HUMIDITY_MAX"

    private const val ALERT_DEW_TEMP_MAX = "ALERT_DEW_TEMP_MAX"

    private const val ALERT_CHILL_MAX = "ALERT_CHILL_MAX"

    private const val ALERT_ALTITUDE_MAX = "ALERT_ALTITUDE_MAX"

    private const val ALERT_WIND_MIN = "ALERT_WIND_MIN"

    private const val ALERT_TEMP_MIN = "ALERT_TEMP_MIN"

    private const val ALERT_PRESSURE_MIN = "ALERT_PRESSURE_MIN"

    private const val ALERT_HUMIDITY_MIN = "ALERT_HUMIDITY_MIN"

    private const val ALERT_DEW_TEMP_MIN = "ALERT_DEW_TEMP_MIN"

    private const val ALERT_CHILL_MIN = "ALERT_CHILL_MIN"

    private const val ALERT_ALTITUDE_MIN = "ALERT_ALTITUDE_MIN"

    /**
     * 声明一个SharedPreferences变量，用来存储数据
     */
    private lateinit var mSP: SharedPreferences

    /**
     * 定义一个Editor，用来编辑SharedPreferences中的内容
     */
    private lateinit var mEditor: SharedPreferences.Editor

    /**
     * 定义上下文
     */
    private lateinit var mContext: Context

    /**
     * Must be called before any other method: the lateinit fields are unset until then, and Kotlin
     * throws UninitializedPropertyAccessException if one is read first. A second call rebinds all
     * three fields to the new context's preferences.
     */
    fun init(context: Context) {
        this.mContext = context
        mSP = context.getSharedPreferences(
            "ANEMOMETER",
            Context.MODE_PRIVATE
        )
        // One Editor is kept for the object's lifetime rather than created per write, and each
        // setter commits right after its put, so a value does not wait in the editor for a later
        // call.
        mEditor = mSP.edit()
    }

    fun setDeviceId(deviceID: Long) {
        mEditor.putLong(DEVICE_ID, deviceID)
        // commit writes to disk synchronously and returns whether it succeeded; the result is
        // dropped here and in every setter below.
        mEditor.commit()
    }

    fun getDeviceId(): Long {
        // Returns 0 until setDeviceId has run, so per-device keys written before then land under
        // the "0" prefix and are not seen after a real ID is set.
        return mSP.getLong(DEVICE_ID, 0)
    }

    fun setAutoShutdown(minute: Int) {
        // The key joins the current device ID and the constant, e.g. ID 12 gives
        // "12AUTO_SHUTDOWN", and ID 0 gives "0AUTO_SHUTDOWN". Because of this, setDeviceId must be
        // called first for the value to belong to the right device.
        mEditor.putInt(getDeviceId().toString() + AUTO_SHUTDOWN, minute)
        mEditor.commit()
    }

    fun getAutoShutdown(): Int {
        // The default of 0 is returned both when nothing is stored and when the caller has stored
        // 0, so the two cases cannot be told apart.
        return mSP.getInt(getDeviceId().toString() + AUTO_SHUTDOWN, 0)
    }

    fun setSampling(sampling: Int) {
        mEditor.putInt(getDeviceId().toString() + SAMPLING, sampling)
        mEditor.commit()
    }

    fun getSampling(): Int {
        // When no sampling value is stored for this device, 30 is returned, unlike the 0 default
        // of the auto-shutdown value above.
        return mSP.getInt(getDeviceId().toString() + SAMPLING, 30)
    }

    fun setAlertEnable(isEnable: Boolean) {
        mEditor.putBoolean(getDeviceId().toString() + ALERT_ENABLE, isEnable)
        mEditor.commit()
    }

    fun isAlertEnable(): Boolean {
        // The alert switches here and below default to false, so a device with no saved settings
        // has all alerts off until a setter writes true.
        return mSP.getBoolean(getDeviceId().toString() + ALERT_ENABLE, false)
    }

    fun setAlertSoundEnable(isEnable: Boolean) {
        mEditor.putBoolean(getDeviceId().toString() + ALERT_SOUND_ENABLE, isEnable)
        mEditor.commit()
    }

    fun isAlertSoundEnable(): Boolean {
        return mSP.getBoolean(getDeviceId().toString() + ALERT_SOUND_ENABLE, false)
    }

    fun setAlertWindEnable(isEnable: Boolean) {
        mEditor.putBoolean(getDeviceId().toString() + ALERT_WIND_ENABLE, isEnable)
        mEditor.commit()
    }

    fun isAlertWindEnable(): Boolean {
        return mSP.getBoolean(getDeviceId().toString() + ALERT_WIND_ENABLE, false)
    }

    fun setAlertTempEnable(isEnable: Boolean) {
        mEditor.putBoolean(getDeviceId().toString() + ALERT_TEMP_ENABLE, isEnable)
        mEditor.commit()
    }

    fun isAlertTempEnable(): Boolean {
        return mSP.getBoolean(getDeviceId().toString() + ALERT_TEMP_ENABLE, false)
    }

    fun setAlertPressureEnable(isEnable: Boolean) {
        mEditor.putBoolean(getDeviceId().toString() + ALERT_PRESSURE_ENABLE, isEnable)
        mEditor.commit()
    }

    fun isAlertPressureEnable(): Boolean {
        return mSP.getBoolean(getDeviceId().toString() + ALERT_PRESSURE_ENABLE, false)
    }

    fun setAlertHumidityEnable(isEnable: Boolean) {
        mEditor.putBoolean(getDeviceId().toString() + ALERT_HUMIDITY_ENABLE, isEnable)
        mEditor.commit()
    }

    fun isAlertHumidityEnable(): Boolean {
        return mSP.getBoolean(getDeviceId().toString() + ALERT_HUMIDITY_ENABLE, false)
    }

    fun setAlertDewTempEnable(isEnable: Boolean) {
        mEditor.putBoolean(getDeviceId().toString() + ALERT_DEW_TEMP_ENABLE, isEnable)
        mEditor.commit()
    }

    fun isAlertDewTempEnable(): Boolean {
        return mSP.getBoolean(getDeviceId().toString() + ALERT_DEW_TEMP_ENABLE, false)
    }

    fun setAlertChillEnable(isEnable: Boolean) {
        mEditor.putBoolean(getDeviceId().toString() + ALERT_CHILL_ENABLE, isEnable)
        mEditor.commit()
    }

    fun isAlertChillEnable(): Boolean {
        return mSP.getBoolean(getDeviceId().toString() + ALERT_CHILL_ENABLE, false)
    }

    fun setAlertAltitudeEnable(isEnable: Boolean) {
        mEditor.putBoolean(getDeviceId().toString() + ALERT_ALTITUDE_ENABLE, isEnable)
        mEditor.commit()
    }

    fun isAlertAltitudeEnable(): Boolean {
        return mSP.getBoolean(getDeviceId().toString() + ALERT_ALTITUDE_ENABLE, false)
    }

    /**
     * The setters for maxima and minima store any Int as given, so nothing in this object keeps a
     * minimum below its maximum; callers have to check that themselves.
     */
    fun setAlertWindMax(value: Int) {
        mEditor.putInt(getDeviceId().toString() + ALERT_WIND_MAX, value)
        mEditor.commit()
    }

    fun getAlertWindMax(): Int {
        // Every maximum getter here and below falls back to 45 for each metric, whatever unit that
        // metric uses.
        return mSP.getInt(getDeviceId().toString() + ALERT_WIND_MAX, 45)
    }

    fun setAlertTempMax(value: Int) {
        mEditor.putInt(getDeviceId().toString() + ALERT_TEMP_MAX, value)
        mEditor.commit()
    }

    fun getAlertTempMax(): Int {
        return mSP.getInt(getDeviceId().toString() + ALERT_TEMP_MAX, 45)
    }

    fun setAlertPressureMax(value: Int) {
        mEditor.putInt(getDeviceId().toString() + ALERT_PRESSURE_MAX, value)
        mEditor.commit()
    }

    fun getAlertPressureMax(): Int {
        return mSP.getInt(getDeviceId().toString() + ALERT_PRESSURE_MAX, 45)
    }

    fun setAlertHumidityMax(value: Int) {
        mEditor.putInt(getDeviceId().toString() + ALERT_HUMIDITY_MAX, value)
        mEditor.commit()
    }

    fun getAlertHumidityMax(): Int {
        return mSP.getInt(getDeviceId().toString() + ALERT_HUMIDITY_MAX, 45)
    }

    fun setAlertDewTempMax(value: Int) {
        mEditor.putInt(getDeviceId().toString() + ALERT_DEW_TEMP_MAX, value)
        mEditor.commit()
    }

    fun getAlertDewTempMax(): Int {
        return mSP.getInt(getDeviceId().toString() + ALERT_DEW_TEMP_MAX, 45)
    }

    fun setAlertChillMax(value: Int) {
        mEditor.putInt(getDeviceId().toString() + ALERT_CHILL_MAX, value)
        mEditor.commit()
    }

    fun getAlertChillMax(): Int {
        return mSP.getInt(getDeviceId().toString() + ALERT_CHILL_MAX, 45)
    }

    fun setAlertAltitudeMax(value: Int) {
        mEditor.putInt(getDeviceId().toString() + ALERT_ALTITUDE_MAX, value)
        mEditor.commit()
    }

    fun getAlertAltitudeMax(): Int {
        return mSP.getInt(getDeviceId().toString() + ALERT_ALTITUDE_MAX, 45)
    }

    fun setAlertWindMin(value: Int) {
        mEditor.putInt(getDeviceId().toString() + ALERT_WIND_MIN, value)
        mEditor.commit()
    }

    fun getAlertWindMin(): Int {
        // Every minimum getter here and below falls back to 10. Together with the maximum default
        // of 45, a fresh device gets a 10 to 45 range for each metric.
        return mSP.getInt(getDeviceId().toString() + ALERT_WIND_MIN, 10)
    }

    fun setAlertTempMin(value: Int) {
        mEditor.putInt(getDeviceId().toString() + ALERT_TEMP_MIN, value)
        mEditor.commit()
    }

    fun getAlertTempMin(): Int {
        return mSP.getInt(getDeviceId().toString() + ALERT_TEMP_MIN, 10)
    }

    fun setAlertPressureMin(value: Int) {
        mEditor.putInt(getDeviceId().toString() + ALERT_PRESSURE_MIN, value)
        mEditor.commit()
    }

    fun getAlertPressureMin(): Int {
        return mSP.getInt(getDeviceId().toString() + ALERT_PRESSURE_MIN, 10)
    }

    fun setAlertHumidityMin(value: Int) {
        mEditor.putInt(getDeviceId().toString() + ALERT_HUMIDITY_MIN, value)
        mEditor.commit()
    }

    fun getAlertHumidityMin(): Int {
        return mSP.getInt(getDeviceId().toString() + ALERT_HUMIDITY_MIN, 10)
    }

    fun setAlertDewTempMin(value: Int) {
        mEditor.putInt(getDeviceId().toString() + ALERT_DEW_TEMP_MIN, value)
        mEditor.commit()
    }

    fun getAlertDewTempMin(): Int {
        return mSP.getInt(getDeviceId().toString() + ALERT_DEW_TEMP_MIN, 10)
    }

    fun setAlertChillMin(value: Int) {
        mEditor.putInt(getDeviceId().toString() + ALERT_CHILL_MIN, value)
        mEditor.commit()
    }

    fun getAlertChillMin(): Int {
        return mSP.getInt(getDeviceId().toString() + ALERT_CHILL_MIN, 10)
    }

    fun setAlertAltitudeMin(value: Int) {
        // Like the other setters, this writes under the device ID read at the moment of the call.
        // If the ID changes between a set and a later get, the get reads a different key and may
        // return the default.
        mEditor.putInt(getDeviceId().toString() + ALERT_ALTITUDE_MIN, value)
        mEditor.commit()
    }

    fun getAlertAltitudeMin(): Int {
        // Ends the set of per-device limits. A new setting would need its own constant, a prefixed
        // key built the same way, and a default chosen in its getter.
        return mSP.getInt(getDeviceId().toString() + ALERT_ALTITUDE_MIN, 10)
    }
}
