/*
 * Drives the blood-oxygen home screen: it wires up clicks, listens for device-refresh broadcasts
 * and offers public update methods that write readings, battery level and connection state into
 * its views. Every update looks its views up by id through requireView(), which throws when no
 * view exists. These updates must run on the UI thread between onViewCreated and onDestroyView.
 * The only state the fragment keeps is mDevice, which is reloaded from DBHelper with the device id
 * stored in SPBleBloodOxygen each time refreshDevice runs. Clicks on the avatar and on the device
 * card are handled only when the host is BleBloodOxygenMainActivity.
 */
package com.callatro.moduleblebloodoxygen.fragment

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.callatro.moduleblebloodoxygen.R
import com.callatro.moduleblebloodoxygen.activity.BleBloodOxygenMainActivity
import com.callatro.moduleblebloodoxygen.util.SPBleBloodOxygen
import com.callatro.moduleblebloodoxygen.util.ScreenUtil
import com.callatro.moduleblebloodoxygen.view.BleBloodOxygenEcgView
import com.normevik.greendaolib.bean.Device
import com.normevik.greendaolib.db.DBHelper
import com.normevik.modulebase.config.BroadcastConfig
import com.normevik.modulebase.utils.AvatarUtils
import com.normevik.modulebase.utils.TimeUtils
import com.normevik.modulebase.widget.RoundBgTextView
import java.math.BigDecimal
import kotlin.math.roundToInt

class BleBloodOxygenHomeFragment : BaseFragment(), View.OnClickListener {
    /**
     * Device last loaded by refreshDevice. It is null when the stored id matches no row, and then
     * the name view is given null text.
     */
    private var mDevice: Device? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_ble_bloodoxygen_home
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ScreenUtil.setViewTopMargin(requireView().findViewById<ConstraintLayout>(R.id.cons_top), mContext)

        requireView().findViewById<View>(R.id.iv_back).setOnClickListener(this)
        requireView().findViewById<View>(R.id.head_pic).setOnClickListener(this)
        requireView().findViewById<View>(R.id.cons_device).setOnClickListener(this)
        requireView().findViewById<View>(R.id.cons_oxygen).setOnClickListener(this)

        val intent = IntentFilter()
        intent.addAction(BroadcastConfig.REFRESH_DEVICE_DATA)
        val localBroadcastManager = LocalBroadcastManager.getInstance(mContext)
        // Only REFRESH_DEVICE_DATA is listened for. The receiver is unregistered in
        // onDestroyView.
        localBroadcastManager.registerReceiver(mBleBloodOxygenBroadcastReceiver, intent)

        // Builds the bar column in its empty state, with all 14 images off, before any waveform
        // sample arrives.
        setOxygenPower(0)

        refreshHeadPic()
        refreshDevice()
        Thread {
            Thread.sleep(300)
            mActivity.runOnUiThread {
            }
        }.start()
    }

    /**
     * Pairs with the registration in onViewCreated, so each view lifetime registers the receiver
     * once.
     */
    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBleBloodOxygenBroadcastReceiver)
        super.onDestroyView()
    }

    /**
     * cons_oxygen gets this listener but has no branch here, so its clicks fall through the when.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> mActivity.finish()
            // When the host is another activity, avatar and device-card taps do nothing.
            R.id.head_pic -> if (mActivity is BleBloodOxygenMainActivity) {
                val drawerLayout = (mActivity as BleBloodOxygenMainActivity).getDrawerLayout()
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawers()
                } else {
                    drawerLayout.openDrawer(GravityCompat.START)
                }
            }
            // A tap on the device card asks the host activity to run bleReconnect.
            R.id.cons_device -> if (mActivity is BleBloodOxygenMainActivity) {
                (mActivity as BleBloodOxygenMainActivity).bleReconnect()
            }
        }
    }

    /**
     * Only REFRESH_DEVICE_DATA reloads the device name; any other action, or a null intent,
     * matches no branch.
     */
    override fun bleBloodOxygenBroadcastReceiver(context: Context, intent: Intent?) {
        when (intent?.action) {
            BroadcastConfig.REFRESH_DEVICE_DATA -> refreshDevice()
        }
    }

    /**
     * Redraws the whole column on each call: it clamps power to 0..14, clears the container, then
     * adds 14 images where the first 14 - power are off and the rest are on. For example, power 5
     * gives indices 0..8 off and 9..13 on, and power 20 is clamped to 14, so all of them are on.
     */
    private fun setOxygenPower(power: Int) {
        var power = power
        val max = 14
        if (power < 0) {
            power = 0
        } else if (power > max) {
            power = max
        }
        requireView().findViewById<LinearLayout>(R.id.linear_oxygen)?.removeAllViews()
        for (i in 0 until max) {
            val imageView = ImageView(mContext)
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // This margin is a raw pixel value and is not converted through dp2px.
            layoutParams.topMargin = 6
            imageView.layoutParams = layoutParams
            if (i < max - power) {
                imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ble_bloodoxygen_drawable_oxygen_off))
            } else {
                imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ble_bloodoxygen_drawable_oxygen_on))
            }
            requireView().findViewById<LinearLayout>(R.id.linear_oxygen)?.addView(imageView)
        }
    }

    /**
     * Finds the user for the sub-user id kept in SPBleBloodOxygen; when there is no match, the
     * avatar is left as it is. Exceptions thrown while working out the age or drawing the avatar
     * are printed and swallowed, so they do not reach the caller.
     */
    fun refreshHeadPic() {
        val subUserId = SPBleBloodOxygen.getSubUserId()
        val user = DBHelper.getInstance().findUserId(subUserId)
        if (user != null) {
            try {
                AvatarUtils.showAvatar(mContext, requireView().findViewById<RoundBgTextView>(R.id.head_pic),
                        0,
                        user.photo,
                        user.sex,
                        TimeUtils.getAge(user.birthday))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun refreshDevice() {
        val spo2DeviceId = SPBleBloodOxygen.getDeviceId()
        mDevice = DBHelper.getInstance().findDevice(spo2DeviceId)
        requireView().findViewById<TextView>(R.id.tv_device_name).text = mDevice?.deviceName
    }

    /**
     * Chooses a band by thresholds checked in descending order, and the first match wins. At 95
     * and above the label is normal with black text and a green background; 90 to 94 is mild with
     * orange; 80 to 89 is moderate with red; anything lower is severe with red. For example, 92
     * fails the 95 check and takes the mild branch.
     */
    private fun refreshSpo2(spo2: Int) {
        if (spo2 >= 95) {
            requireView().findViewById<TextView>(R.id.tv_oxygen_num).setTextColor(ContextCompat.getColor(mContext, R.color.bleBloodOxygenColorBlack))
            requireView().findViewById<TextView>(R.id.tv_oxygen_eva).text = getString(R.string.oximeter_normal)
            requireView().findViewById<TextView>(R.id.tv_oxygen_eva).background = ContextCompat.getDrawable(mContext, R.drawable.ble_bloodoxygen_bg_rect_green)
        } else if (spo2 >= 90) {
            requireView().findViewById<TextView>(R.id.tv_oxygen_num).setTextColor(ContextCompat.getColor(mContext, R.color.bleBloodOxygenColorOrange))
            requireView().findViewById<TextView>(R.id.tv_oxygen_eva).text = getString(R.string.oximeter_mild_hypoxia)
            requireView().findViewById<TextView>(R.id.tv_oxygen_eva).background = ContextCompat.getDrawable(mContext, R.drawable.ble_bloodoxygen_bg_rect_orange)
            getString(R.string.oximeter_mild_hypoxia)
        } else if (spo2 >= 80) {
            requireView().findViewById<TextView>(R.id.tv_oxygen_num).setTextColor(ContextCompat.getColor(mContext, R.color.bleBloodOxygenColorRed))
            requireView().findViewById<TextView>(R.id.tv_oxygen_eva).text = getString(R.string.oximeter_moderate_hypoxia)
            requireView().findViewById<TextView>(R.id.tv_oxygen_eva).background = ContextCompat.getDrawable(mContext, R.drawable.ble_bloodoxygen_bg_rect_red)
            getString(R.string.oximeter_moderate_hypoxia)
        } else {
            requireView().findViewById<TextView>(R.id.tv_oxygen_num).setTextColor(ContextCompat.getColor(mContext, R.color.bleBloodOxygenColorRed))
            requireView().findViewById<TextView>(R.id.tv_oxygen_eva).text = getString(R.string.oximeter_severe_hypoxia)
            requireView().findViewById<TextView>(R.id.tv_oxygen_eva).background = ContextCompat.getDrawable(mContext, R.drawable.ble_bloodoxygen_bg_rect_red)
            getString(R.string.oximeter_severe_hypoxia)
        }
        // Shows the label again after clearData has hidden it.
        requireView().findViewById<TextView>(R.id.tv_oxygen_eva).visibility = View.VISIBLE
    }


    /**
     * Returns early once the host activity is destroyed. Otherwise it writes the four numbers as
     * plain text and recolours the SpO2 value through refreshSpo2. pi and rr use Float's default
     * toString, so 2.5f shows as 2.5 and 3f as 3.0.
     */
    fun addData(spo2: Int, pi: Float, pr: Int, rr: Float) {
        if (mActivity.isDestroyed) {
            return
        }
        requireView().findViewById<TextView>(R.id.tv_oxygen_num)?.let {
            it.text = "$spo2"
        }
        refreshSpo2(spo2)
        requireView().findViewById<TextView>(R.id.tv_perfusion_num)?.let {
            it.text = "$pi"
        }
        requireView().findViewById<TextView>(R.id.tv_heart_num)?.let {
            it.text = "$pr"
        }
        requireView().findViewById<TextView>(R.id.tv_breathe_num)?.let {
            it.text = "$rr"
        }
    }

    /**
     * Scales a waveform sample to 0..14 bars with 1000 as full scale: py 536 gives 0.536 * 14 =
     * 7.504, which rounds to 8. Samples above 1000 or below 0 are clamped by setOxygenPower. The
     * raw sample is also passed to the waveform view's addHeart.
     */
    fun addLineData(py: Int) {
        setOxygenPower(((1.0f * py / 1000.0f) * 14f).roundToInt())
        requireView().findViewById<BleBloodOxygenEcgView>(R.id.ecg_view).addHeart(py)
    }

    /**
     * Chooses one of five icons in steps of 20 with inclusive upper bounds. 20 gives icon1, 21
     * gives icon2, and 81 or more, including values over 100, gives icon5; negative values also
     * give icon1. Both battery views are then made visible, which undoes hideBattery.
     */
    fun setBattery(battery: Int) {

        requireView().findViewById<TextView>(R.id.tv_battery)?.let {
            it.text = "$battery%"
        }
        val drawable = if (battery <= 20) {
            ContextCompat.getDrawable(mContext, R.drawable.oximeter_power_icon1)
        } else if (battery <= 40) {
            ContextCompat.getDrawable(mContext, R.drawable.oximeter_power_icon2)
        } else if (battery <= 60) {
            ContextCompat.getDrawable(mContext, R.drawable.oximeter_power_icon3)
        } else if (battery <= 80) {
            ContextCompat.getDrawable(mContext, R.drawable.oximeter_power_icon4)
        } else {
            ContextCompat.getDrawable(mContext, R.drawable.oximeter_power_icon5)
        }
        requireView().findViewById<ImageView>(R.id.iv_battery)?.let {
            it.setImageDrawable(drawable)
        }
        requireView().findViewById<TextView>(R.id.tv_battery)?.let {
            it.visibility = View.VISIBLE
        }
        requireView().findViewById<ImageView>(R.id.iv_battery)?.let {
            it.visibility = View.VISIBLE
        }
    }

    /**
     * Uses GONE, so the battery views take no space until setBattery shows them again.
     */
    fun hideBattery() {
        requireView().findViewById<TextView>(R.id.tv_battery)?.let {
            it.visibility = View.GONE
        }
        requireView().findViewById<ImageView>(R.id.iv_battery)?.let {
            it.visibility = View.GONE
        }
    }

    /**
     * Puts the "--" placeholder in every reading and restores the black colour that refreshSpo2
     * may have changed. It also hides the evaluation label, turns every bar off and calls reTest
     * on the waveform view.
     */
    fun clearData() {

        requireView().findViewById<TextView>(R.id.tv_oxygen_num)?.let {
            it.setTextColor(ContextCompat.getColor(mContext, R.color.bleBloodOxygenColorBlack))
        }
        requireView().findViewById<TextView>(R.id.tv_oxygen_num)?.let {
            it.text = "--"
        }
        requireView().findViewById<TextView>(R.id.tv_oxygen_eva)?.let {
            it.visibility = View.GONE
        }
        setOxygenPower(0)
        requireView().findViewById<TextView>(R.id.tv_perfusion_num)?.let {
            it.text = "--"
        }
        requireView().findViewById<TextView>(R.id.tv_heart_num)?.let {
            it.text = "--"
        }
        requireView().findViewById<TextView>(R.id.tv_breathe_num)?.let {
            it.text = "--"
        }
        requireView().findViewById<BleBloodOxygenEcgView>(R.id.ecg_view)?.let {
            it.reTest()
        }

    }

    private fun getPreFloat(f: Float): Float {
        val b = BigDecimal(f.toDouble())
        return b.setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
    }

    private fun startVoice(path: String) {
        try {
            val assetManager = mActivity.assets //获得assets资源管理器（assets中的文件无法直接访问，可以使用AssetManager访问）
            val openFd = assetManager.openFd(path) //使用AssetManager打开声音文件，获得一个AssetFileDescriptor对象
            val player = MediaPlayer()
            //set player' Data source
            player.setDataSource(openFd.fileDescriptor, openFd.startOffset, openFd.length)
            //播放准备
            player.prepare()
            //播放
            player.start()
        } catch (e: Exception) {
            return
        }
    }

    /**
     * Shows the caller's string unchanged as the connection-state text.
     */
    fun setBleState(state: String) {
        requireView().findViewById<TextView>(R.id.tv_ble_state)?.let {
            it.text = state
        }
    }


}
