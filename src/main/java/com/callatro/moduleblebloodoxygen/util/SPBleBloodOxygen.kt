/*
 * Persists a device id, a sub-user id and two on/off settings in one private SharedPreferences
 * file. init must run before any getter or setter, since the lateinit fields otherwise throw
 * UninitializedPropertyAccessException. All setters share one editor and commit synchronously.
 */
package com.callatro.moduleblebloodoxygen.util

import android.content.Context
import android.content.SharedPreferences

object SPBleBloodOxygen {
    private val SUB_USER_ID = "SUB_USER_ID"
    private val DEVICE_ID = "DEVICE_ID"
    private val ALERT = "ALERT"
    private val AUTO_SHUTDOWN = "AUTO_SHUTDOWN"

    private lateinit var mContext: Context
    private lateinit var mSP: SharedPreferences
    /**
     * A single editor is reused for every write, so all setters depend on the same init call.
     */
    private lateinit var mEditor: SharedPreferences.Editor

    /**
     * 初始化
     */
    fun init(context: Context) {
        mContext = context
        mSP = context.getSharedPreferences("ANEMOMETER", Context.MODE_PRIVATE)
        mEditor = mSP.edit()

    }

    /**
     * 设备ID
     */
    fun setDeviceId(value: Long) {
            mEditor.putLong(DEVICE_ID, value)
            // commit writes to disk on the calling thread; its success result is not checked.
            mEditor.commit()
        }
    /**
     * Returns -1 when no device id has been stored yet.
     */
    fun getDeviceId() = mSP.getLong(DEVICE_ID, -1)

    /**
     * 子用户ID
     */
    fun setSubUserId(value: Long) {
            mEditor.putLong(SUB_USER_ID, value)
            mEditor.commit()
        }
    fun getSubUserId() = mSP.getLong(SUB_USER_ID, -1)

    /**
     * 是否开启报警
     */
    fun setAlert(value: Boolean) {
            mEditor.putBoolean(ALERT, value)
            mEditor.commit()
        }
    /**
     * Both settings read false until they are first saved.
     */
    fun getAlert() = mSP.getBoolean(ALERT, false)

    /**
     * 是否开启自动关机
     */
    fun setAutoShutdown(value: Boolean) {
            mEditor.putBoolean(AUTO_SHUTDOWN, value)
            mEditor.commit()
        }
    fun getAutoShutdown() = mSP.getBoolean(AUTO_SHUTDOWN, false)

}
