/*
 * Reports whether the system's active network exists and is connected, using ConnectivityManager's
 * active network info.
 */
package com.normevik.sphygmometer.net

import android.content.Context
import android.net.ConnectivityManager

object CheckNetwork {
    /**
     * Whether the phone has a connected network.
     */
    fun isConnect(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network gives null, and null == true is false, so it counts as not connected.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
