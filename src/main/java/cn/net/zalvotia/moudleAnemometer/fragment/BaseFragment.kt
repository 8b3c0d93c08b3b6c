/*
 * Base class for this module's fragments. onCreateView stores the context and activity before
 * inflating the layout from getLayoutId, so subclasses can use mContext and mActivity from
 * onViewCreated onward. onDestroyView unregisters mAneBroadcastReceiver from the
 * LocalBroadcastManager of the stored context, and that receiver forwards each broadcast to the
 * overridable aneBroadcastReceiver hook. The remaining methods are unit and screen size helpers.
 */
package cn.net.zalvotia.moudleAnemometer.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.math.BigDecimal

abstract class BaseFragment : Fragment() {

    protected lateinit var mContext: Context
    protected lateinit var mActivity: Activity
    protected val mAneBroadcastReceiver = AneBroadcastReceiver()

    protected abstract fun getLayoutId(): Int

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Throws if the fragment is not attached, so later code can treat both fields as set.
        mContext = context?:throw NullPointerException()
        mActivity = activity?:throw NullPointerException()

        return inflater.inflate(getLayoutId(),container,false)
    }

    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mAneBroadcastReceiver)
        super.onDestroyView()
    }

    /**
     * dp转px方法
     */
    protected open fun dp2px(dpValue: Float): Int {
        val scale = this.resources.displayMetrics.density
        // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28.
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * 获取状态栏高度
     * 用于适配
     */
    protected open fun getStatusHeight(context: Context): Int {
        var statusHeight = -1
        try {
            // Reads the resource id of status_bar_height by reflection on the internal dimen
            // class, then converts it to pixels. Any exception leaves the result at -1.
            val clazz = Class.forName("com.android.internal.R\$dimen")
            val `object` = clazz.newInstance()
            val height = clazz.getField("status_bar_height")[`object`].toString().toInt()
            statusHeight = context.resources.getDimensionPixelSize(height)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return statusHeight
    }

    /**
     * 获取屏幕的宽度（px）
     *
     * @param context 上下文
     * @return 屏幕宽px
     */
    protected open fun getScreenWidth(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(outMetrics)
        return outMetrics.widthPixels
    }

    /**
     * 获取屏幕的高度（px）
     *
     * @param context 上下文
     * @return 屏幕高px
     */
    protected open fun getScreenHeight(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(outMetrics)
        return outMetrics.heightPixels
    }

    /**
     * 保留一位小数
     */
    protected open fun getPreFloat(num: Float): Float {
        // Rounds the float's exact binary value, e.g. 1.25 becomes 1.3, but a value stored just
        // below a half mark rounds down.
        val bigDecimal = BigDecimal(num.toDouble())
            .setScale(1, BigDecimal.ROUND_HALF_UP)
        return bigDecimal.toFloat()
    }

    /**
     * Empty by default; subclasses override it to handle broadcasts received by
     * mAneBroadcastReceiver.
     */
    open fun aneBroadcastReceiver(context: Context, intent: Intent?) {
    }

    /**
     * An inner class, so each receiver belongs to one fragment instance and calls that instance's
     * hook.
     */
    inner class AneBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            aneBroadcastReceiver(context, intent)
        }
    }
}
