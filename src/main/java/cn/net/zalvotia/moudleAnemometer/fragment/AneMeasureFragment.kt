/*
 * Drives the anemometer measurement screen. Header icons call unit-toggle methods on AneDevice,
 * and a two-page pager hosts the chart and line child fragments. Local broadcasts set mBleState,
 * and refreshBleState turns that code into status text and enables or disables the Start and Reset
 * buttons. Refresh broadcasts make refreshData read the newest stored record for deviceId and push
 * its values and unit flags into the dial view. Taps on Start, Reset and the status text are not
 * handled here; they are sent back out as local broadcasts.
 */
package cn.net.zalvotia.moudleAnemometer.fragment

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.net.zalvotia.moudleAnemometer.R
import cn.net.zalvotia.moudleAnemometer.adapter.BaseViewPagerAdapter
import cn.net.zalvotia.moudleAnemometer.ble.AneDevice
import cn.net.zalvotia.moudleAnemometer.config.AneBroadcastConfig
import cn.net.zalvotia.moudleAnemometer.config.AneConfig
import cn.net.zalvotia.moudleAnemometer.util.AneDataUtil
import cn.net.zalvotia.moudleAnemometer.util.SPAne
import cn.net.zalvotia.moudleAnemometer.view.AneDialView

import com.normevik.greendaolib.db.DBHelper

import kotlinx.android.synthetic.main.fragment_ane_measure.*

class AneMeasureFragment : BaseFragment(), View.OnClickListener {

    // Child pages for the pager, in tab order: chart first, line second.
    private val mFragmentList = ArrayList<Fragment>()

    private lateinit var mViewPagerAdapter : BaseViewPagerAdapter

    // Set from SPAne in onViewCreated and used as the key for the database lookup in refreshData;
    // it stays 0 until the view is created.
    var deviceId : Long = 0


    override fun getLayoutId(): Int {
        return R.layout.fragment_ane_measure
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read before the receiver is registered below, so refreshData never queries with the
        // default id.
        deviceId = SPAne.getDeviceId()

        var params : ConstraintLayout.LayoutParams = (cons_top.layoutParams as ConstraintLayout.LayoutParams)
        // Moves the top bar down by the status bar height so it is not drawn under the status bar.
        params.topMargin = getStatusHeight(mContext)
        cons_top.layoutParams = params

        iv_back.setOnClickListener(this)
        iv_left_top.setOnClickListener(this)
        iv_right_top.setOnClickListener(this)
        iv_left_bottom.setOnClickListener(this)
        iv_right_bottom.setOnClickListener(this)
        view_t.setOnClickListener(this)
        view_rh.setOnClickListener(this)
        tv_start.setOnClickListener(this)
        tv_reset.setOnClickListener(this)
        tv_connect_state.setOnClickListener(this)

        // Emptied first so that a recreated view does not append a second pair of pages to the
        // same list.
        mFragmentList.clear()
        mFragmentList.add(AneMeasureChartFragment())
        mFragmentList.add(AneMeasureLineFragment())
        mViewPagerAdapter = BaseViewPagerAdapter(childFragmentManager, mFragmentList)
        view_pager.adapter = mViewPagerAdapter
        tab_layout.addTab(tab_layout.newTab())
        tab_layout.addTab(tab_layout.newTab())
        // setupWithViewPager rebuilds the tabs from the adapter, so the icons are set only after
        // it, on the tabs that remain.
        tab_layout.setupWithViewPager(view_pager)
        tab_layout.getTabAt(0)?.setIcon(ContextCompat.getDrawable(mContext, R.drawable.bg_measure_tab))
        tab_layout.getTabAt(1)?.setIcon(ContextCompat.getDrawable(mContext, R.drawable.bg_measure_tab))
        view_pager.setCurrentItem(0)


        // Deferred until after layout, because cons_btn.bottom is still 0 before the view has been
        // measured.
        view_background.post(object : Runnable{
            override fun run() {
                var params : ConstraintLayout.LayoutParams = (view_background.layoutParams as ConstraintLayout.LayoutParams)
                // Aligns the top of the background with the bottom of the button row.
                params.topMargin = cons_btn.bottom
            }

        })

        // Lists the six actions that aneBroadcastReceiver handles; any other action is not
        // delivered to this fragment.
        var filter = IntentFilter()
        filter.addAction(AneBroadcastConfig.ANE_REFRESH_DATA)
        filter.addAction(AneBroadcastConfig.ANE_CONNECTING)
        filter.addAction(AneBroadcastConfig.ANE_CONNECTED)
        filter.addAction(AneBroadcastConfig.ANE_BLE_CLOSE)
        filter.addAction(AneBroadcastConfig.ANE_BLE_OPEN)
        filter.addAction(AneBroadcastConfig.ANE_CONNECT_TIME_OUT)
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mAneBroadcastReceiver, filter)
    }

    override fun onClick(view: View) {
        when(view.id){
            R.id.iv_back -> {
                mActivity.finish()
            }
            R.id.iv_left_top -> {
                // The unit toggles use a safe call, so taps do nothing while AneDevice.instance is
                // null.
                AneDevice.instance?.setAltUnit()
            }
            R.id.iv_right_top -> {
                AneDevice.instance?.setWindUnit()
            }
            R.id.iv_left_bottom -> {
                AneDevice.instance?.setPressureUnit()
            }
            R.id.iv_right_bottom -> {
            }
            R.id.view_t -> {
                // The temperature view and the humidity view both call the same humiture unit
                // toggle.
                AneDevice.instance?.sethumitureUnit()
            }
            R.id.view_rh -> {
                AneDevice.instance?.sethumitureUnit()
            }
            R.id.tv_start -> {
                // Start and Reset only send broadcasts; whatever receives them does the actual
                // measuring.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(Intent(AneBroadcastConfig.ANE_START))
            }
            R.id.tv_reset -> {
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(Intent(AneBroadcastConfig.ANE_RESET))
            }
            R.id.tv_connect_state -> {
                // Only the Bluetooth-off state (2) and the timeout state (3) react to a tap: one
                // asks for Bluetooth to be turned on, the other asks for a reconnect. Taps while
                // connecting or connected are ignored.
                if (mBleState==2){
                    //蓝牙开关
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(Intent(AneBroadcastConfig.ANE_REQUEST_OPEN_BLE))
                } else if (mBleState==3){
                    //连接超时
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(Intent(AneBroadcastConfig.ANE_CONNECT_RECONNECT))
                }
            }
            else -> {

            }
        }
    }

    // 0 正在连接, 1 连接成功, 2 蓝牙未开启, 3 连接超时
    private var mBleState = 0
    // Turns each connection broadcast into an mBleState code and then redraws the status. A null
    // intent is ignored.
    override fun aneBroadcastReceiver(context: Context, intent: Intent?) {
        intent?.let {
            when(it.action){
                AneBroadcastConfig.ANE_REFRESH_DATA -> {
                    //刷新数据
                    refreshData()
                }
                AneBroadcastConfig.ANE_CONNECTING -> {
                    //正在连接
                    mBleState = 0
                    refreshBleState()
                }
                AneBroadcastConfig.ANE_CONNECTED -> {
                    //连接成功
                    mBleState = 1
                    refreshBleState()
                    // Only a successful connection switches from the no-data panel to the data
                    // panel; the other states leave both panels as they are.
                    cons_no_data.visibility = View.INVISIBLE
                    cons_has_data.visibility = View.VISIBLE
                }
                AneBroadcastConfig.ANE_BLE_CLOSE -> {
                    //蓝牙未开启
                    mBleState = 2
                    refreshBleState()
                }
                AneBroadcastConfig.ANE_BLE_OPEN -> {
                    //蓝牙开关
                    mBleState = 0
                    refreshBleState()
                }
                AneBroadcastConfig.ANE_CONNECT_TIME_OUT -> {
                    //连接超时
                    mBleState = 3
                    refreshBleState()
                }
                else -> {

                }
            }
        }
    }

    private fun refreshData(){
        // Looks up the newest record for this device. When none exists, the else branch shows the
        // no-data panel instead.
        val anemometerRecord = DBHelper.getAnemometer().getLast(deviceId)
        if (anemometerRecord!=null){
            //风速
            ane_dial_view.mCurNum = getPreFloat(AneDataUtil.getWind(anemometerRecord)).toString()
            //风级
            ane_dial_view.mCurLv = anemometerRecord.windLv.toFloat()
            //温度
            ane_dial_view.mCurTemp = getPreFloat(AneDataUtil.getTemp(anemometerRecord)).toString()
            //显示温度单位
            ane_dial_view.mIsShowC = anemometerRecord.unitTemp!=null && anemometerRecord.unitTemp.toInt()==AneConfig.UNIT_C
            // Each unit flag is true only when its unit field is non-null and equal to that
            // constant. For example, if unitWind equals UNIT_KMH, then mIsShowKMH is the only wind
            // flag set. A null unit field leaves every flag in its group false.
            ane_dial_view.mIsShowF = anemometerRecord.unitTemp!=null && anemometerRecord.unitTemp.toInt()==AneConfig.UNIT_F
            //显示风速单位
            ane_dial_view.mIsShowMS = anemometerRecord.unitWind!=null && anemometerRecord.unitWind.toInt()==AneConfig.UNIT_MS
            ane_dial_view.mIsShowKMH = anemometerRecord.unitWind!=null && anemometerRecord.unitWind.toInt()==AneConfig.UNIT_KMH
            ane_dial_view.mIsShowFTMIN = anemometerRecord.unitWind!=null && anemometerRecord.unitWind.toInt()==AneConfig.UNIT_FTMIN
            ane_dial_view.mIsShowKNOTS = anemometerRecord.unitWind!=null && anemometerRecord.unitWind.toInt()==AneConfig.UNIT_KNOTS
            ane_dial_view.mIsShowMPH = anemometerRecord.unitWind!=null && anemometerRecord.unitWind.toInt()==AneConfig.UNIT_MPH
            //显示海拔单位
            ane_dial_view.mIsShowM = anemometerRecord.unitAltitude!=null && anemometerRecord.unitAltitude.toInt()==AneConfig.UNIT_M
            ane_dial_view.mIsShowFT = anemometerRecord.unitAltitude!=null && anemometerRecord.unitAltitude.toInt()==AneConfig.UNIT_FT
            //显示气压单位
            ane_dial_view.mIsShowINHG = anemometerRecord.unitPressure!=null && anemometerRecord.unitPressure.toInt()==AneConfig.UNIT_INHG
            // hPa and mbar both compare with UNIT_HPAMBA, so they are always shown or hidden
            // together.
            ane_dial_view.mIsShowHPA = anemometerRecord.unitPressure!=null && anemometerRecord.unitPressure.toInt()==AneConfig.UNIT_HPAMBA
            ane_dial_view.mIsShowMBAR = anemometerRecord.unitPressure!=null && anemometerRecord.unitPressure.toInt()==AneConfig.UNIT_HPAMBA

            // Called last, after every value and flag has been assigned.
            ane_dial_view.refresh()
        } else {
            cons_no_data.visibility = View.VISIBLE
            cons_has_data.visibility = View.INVISIBLE
        }
    }

    // State 0 shows the connecting text, closes the dial icons, and greys out and disables Start
    // and Reset. State 1 re-enables both buttons and turns the dial number on. States 2 and 3
    // change only the text, so the buttons keep whatever state they had before.
    private fun refreshBleState(){
        when(mBleState){
            0 -> {
                tv_connect_state.setText(getString(R.string.anemometer_connecting_device))
                ane_dial_view.setAllIconClose()
                tv_start.isEnabled = false
                tv_start.setTextColor(resources.getColor(R.color.colorTheme_50))
                tv_reset.setTextColor(resources.getColor(R.color.colorTheme_50))
                tv_reset.isEnabled = false
            }
            2 -> {
                tv_connect_state.setText(getString(R.string.anemometer_ble_off))
            }
            1 -> {
                tv_connect_state.setText(getString(R.string.anemometer_contion_succeed))
                // This is the only place in this fragment that sets mIsShowNum.
                ane_dial_view.mIsShowNum = true
                tv_start.isEnabled = true
                tv_reset.isEnabled = true
                tv_start.setTextColor(resources.getColor(R.color.colorMain))
                tv_reset.setTextColor(resources.getColor(R.color.colorMain))
            }
            3 -> {
                tv_connect_state.setText(getString(R.string.anemometer_contion_failed))
            }
            else -> {
            }
        }
    }

    // Declares a callback contract with a single reconnect method.
    interface toUpdataActivity{
        fun onReconnect()
    }

}
