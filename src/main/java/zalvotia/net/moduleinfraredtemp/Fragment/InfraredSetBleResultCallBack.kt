package zalvotia.net.moduleinfraredtemp.Fragment

import android.util.Log

/**
 * What the thermometer answers to a setting sent from the settings tab (0x83 emissivity, 0x84 auto shutdown):
 * result 0 when it took it.
 */
class InfraredSetBleResultCallBack {
    fun onResult(cmd: Int, result: Int) {
        Log.i("InfraredSet", "setting 0x" + Integer.toHexString(cmd) + if (result == 0) " set" else " failed")
    }
}
