/*
 * Base class for this module's fragments. onCreateView inflates the layout id a subclass supplies
 * and stores the context and activity in mContext and mActivity, which dp2px and onDestroy rely
 * on. Each fragment owns one inner receiver that forwards every broadcast it gets to the
 * overridable bleBloodOxygenBroadcastReceiver. Subclasses register that receiver themselves, and
 * onDestroy unregisters it.
 */
package com.callatro.moduleblebloodoxygen.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

abstract class BaseFragment : Fragment(){
    protected val mBleBloodOxygenBroadcastReceiver: BleBloodOxygenBroadcastReceiver = BleBloodOxygenBroadcastReceiver()
    protected lateinit var mContext: Context
    protected lateinit var mActivity: Activity
    protected abstract fun getLayoutId(): Int
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The lateinit fields are set only here, so touching mContext or mActivity before the view
        // is created throws.
        mContext = context!!
        mActivity = activity!!
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBleBloodOxygenBroadcastReceiver)
        super.onDestroy()
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: at density 2.75, 10dp gives
     * 27.5 + 0.5 = 28.0, which becomes 28.
     */
    protected fun dp2px(dpValue: Float): Int {
        val scale = mContext.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    open fun bleBloodOxygenBroadcastReceiver(context: Context, intent: Intent?) {}

    inner class BleBloodOxygenBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            bleBloodOxygenBroadcastReceiver(context, intent)
        }
    }
}
