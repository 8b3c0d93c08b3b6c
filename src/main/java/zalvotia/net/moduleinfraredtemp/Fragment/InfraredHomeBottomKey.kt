package zalvotia.net.moduleinfraredtemp.Fragment

import android.os.Message
import android.view.View
import zalvotia.net.moduleinfraredtemp.R

/**
 * The home tab's remote control: session keys (measure, stop, reset), wake, and the device's keys; each tap goes to
 * the listener given.
 */
class InfraredHomeBottomKey : InfraredBaseFragment() {
    private var listener: View.OnClickListener? = null
    private val keys = intArrayOf(
        R.id.tv_measure, R.id.tv_stop, R.id.tv_reset, R.id.tv_wakeup, R.id.iv_laser_lamp, R.id.iv_mode,
        R.id.iv_emissivity, R.id.iv_back_lamp, R.id.iv_flashlight, R.id.iv_up, R.id.iv_down, R.id.tv_f, R.id.tv_c
    )

    fun setOnClickListener(listener: View.OnClickListener) {
        this.listener = listener
    }

    override fun getLayoutId(): Int = R.layout.fragment_infrared_temp_key

    override fun initView(view: View?) {
        for (key in keys) requireView().findViewById<View>(key).setOnClickListener(listener)
    }

    override fun initData() {
    }

    override fun initListener() {
    }

    override fun uiHandlerMessage(msg: Message?) {
    }
}
