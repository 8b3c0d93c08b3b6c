package com.normevik.sphygmometer.db

import android.content.Context
import android.content.SharedPreferences

/**
 * The blood-pressure module's settings ("SPHYGMOMETER" preferences): the member chosen in its drawer and the
 * device open in it. Each is -1 while unset.
 */
class SPSphy private constructor(private val sp: SharedPreferences) {

    val sphyId: Long
        get() = sp.getLong(SPHY_ID, -1)

    val sphyDeviceId: Long
        get() = sp.getLong(SPHY_DEVICE_ID, -1)

    fun putSphyId(subUserId: Long) {
        sp.edit().putLong(SPHY_ID, subUserId).apply()
    }

    fun putSphyDeviceId(deviceId: Long) {
        sp.edit().putLong(SPHY_DEVICE_ID, deviceId).apply()
    }

    companion object {
        private const val SPHY_ID = "SPHY_ID"
        private const val SPHY_DEVICE_ID = "SPHY_DEVICE_ID"
        private var instance: SPSphy? = null

        fun init(context: Context) {
            instance = SPSphy(context.applicationContext.getSharedPreferences("SPHYGMOMETER", Context.MODE_PRIVATE))
        }

        fun getInstance(): SPSphy = instance!!
    }
}
