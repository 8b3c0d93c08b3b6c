/*
 * Displays live anemometer readings on a line chart and raises threshold alarms as they arrive.
 * onViewCreated registers four local broadcast actions, and aneBroadcastReceiver dispatches each
 * one. A data-refresh action loads the latest valid record for the stored device, checks it
 * against the thresholds and appends it to ane_line_view. Reset and start clear the chart and
 * re-arm the alarms, while the alarm-modify action reloads the thresholds from SPAne. updataAlarm
 * and alarmEvent share the threshold fields, and the isShow…H/L flags let each limit fire at most
 * once until reset() runs.
 */
package cn.net.zalvotia.moudleAnemometer.fragment

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.net.zalvotia.moudleAnemometer.R
import cn.net.zalvotia.moudleAnemometer.config.AneBroadcastConfig
import cn.net.zalvotia.moudleAnemometer.config.AneConfig
import cn.net.zalvotia.moudleAnemometer.util.AneDataUtil
import cn.net.zalvotia.moudleAnemometer.util.SPAne

import com.normevik.greendaolib.bean.AnemometerRecord
import com.normevik.greendaolib.db.DBHelper
import com.normevik.modulebase.dialog.HintDataDialogFragment
import com.normevik.modulebase.utils.WarmSoundUnit

import kotlinx.android.synthetic.main.fragment_ane_measure_line.*

class AneMeasureLineFragment : BaseFragment(){

    // Read once in onViewCreated and used for every database lookup in refreshData, so a device
    // change made later is not picked up by this instance.
    var deviceId:Long = 0//设备ID

    /**
     * 以下是阈值告警
     */
    //风速
    var isWindAlarm: Boolean = false
    // Each min/max pair is reloaded only when its enable flag is true, so a disabled quantity
    // keeps its old limits; alarmEvent never reads them while the flag is false.
    var windMax:kotlin.Int = 0
    var windMin:kotlin.Int = 0
    //温度
    var isTempAlarm: Boolean = false
    var tempMax:kotlin.Int = 0
    var tempMin:kotlin.Int = 0
    //气压
    var isBarAlarm: Boolean = false
    var barMax:kotlin.Int = 0
    var barMin:kotlin.Int = 0
    //湿度
    var isHumidityAlarm: Boolean = false
    var humidityMax:kotlin.Int = 0
    var humidityMin:kotlin.Int = 0
    //露点温度
    var isDewTempAlarm: Boolean = false
    var dewTempMax:kotlin.Int = 0
    var dewTempMin:kotlin.Int = 0
    //风寒
    var isChillAlarm: Boolean = false
    var chillMax:kotlin.Int = 0
    var chillMin:kotlin.Int = 0
    //海拔
    var isAltitudeAlarm: Boolean = false
    var altitudeMax:kotlin.Int = 0
    var altitudeMin:kotlin.Int = 0


    // Created on the first alarm and then reused, so later alarms only replace its content and
    // show it again.
    var mHintDataDialogFragment: HintDataDialogFragment? = null

    // One-shot latches per limit: true means the limit may still alert, and alarmEvent sets it to
    // false on the first breach, so a value that stays out of range reports once; only resetAlarm
    // sets them back to true, and updataAlarm does not.
    var isShowWindAlarmH = true//风速上限
    var isShowWindAlarmL = true//风速下限
    var isShowTempAlarmH = true
    var isShowTempAlarmL = true
    var isShowBarAlarmH = true//气压
    var isShowBarAlarmL = true//气压
    var isShowHumidityAlarmH = true//湿度
    var isShowHumidityAlarmL = true//湿度
    var isShowDewTempAlarmH = true
    var isShowDewTempAlarmL = true
    var isShowChillAlarmH = true//风寒
    var isShowChillAlarmL = true//风寒
    var isShowAltitudeAlarmH = true//海拔
    var isShowAltitudeAlarmL = true//海拔

    // Master switch; when false, updataAlarm loads no other setting and alarmEvent returns
    // immediately.
    var isAlarm = false//告警开关
    var isSoundAlarm = false//告警声效

    override fun getLayoutId(): Int = R.layout.fragment_ane_measure_line

    // Registration happens before updataAlarm so the thresholds are loaded when the view exists;
    // WarmSoundUnit is initialised here and cleared in onDestroy.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        deviceId = SPAne.getDeviceId()
        val aneBroadcastReceiverintentFilter = IntentFilter()
        aneBroadcastReceiverintentFilter.addAction(AneBroadcastConfig.ANE_REFRESH_DATA_LINE)
        aneBroadcastReceiverintentFilter.addAction(AneBroadcastConfig.ANE_RESET)
        aneBroadcastReceiverintentFilter.addAction(AneBroadcastConfig.ANE_START)
        aneBroadcastReceiverintentFilter.addAction(AneBroadcastConfig.ANE_MODIFY_ALARM)//阈值告警修改广播
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mAneBroadcastReceiver, aneBroadcastReceiverintentFilter)

        updataAlarm()

        WarmSoundUnit.getInstance().init(context)
    }

    // ANE_RESET and ANE_START lead to the same reset(), and any other or null intent is ignored.
    override fun aneBroadcastReceiver(context: Context, intent: Intent?) {
        if (intent != null) {
            when (intent.action) {
                AneBroadcastConfig.ANE_REFRESH_DATA_LINE -> {
                    refreshData()
                }
                AneBroadcastConfig.ANE_RESET -> {
                    reset()
                }
                AneBroadcastConfig.ANE_START -> {
                    reset()
                }
                AneBroadcastConfig.ANE_MODIFY_ALARM -> {
                    updataAlarm()
                }
            }
        }
    }

    // Does nothing when the database has no valid record for deviceId. On the first point after a
    // reset the list is empty, so the chart's start time is set to now before anything is added.
    private fun refreshData() {
        val anemometer = DBHelper.getAnemometer().getLastValid(deviceId)
        if (anemometer != null) {
            if (ane_line_view.mList.size == 0) {
                ane_line_view.setStartStamp(System.currentTimeMillis())
            }
            // Thresholds are checked before the point is drawn, so the alarm dialog can appear
            // while the chart still lacks that reading.
            alarmEvent(anemometer)
            ane_line_view.addData(anemometer)
        }
    }

    // Starts a new run: fresh start time, an empty data list and re-armed alarm latches, so limits
    // breached before can alert again.
    private fun reset() {
        ane_line_view.setStartStamp(System.currentTimeMillis())
        ane_line_view.setDataList(ArrayList())
        resetAlarm()
    }

    // Copies the SPAne settings into fields so alarmEvent makes no preference reads per reading.
    // When the master switch is off, only isAlarm changes and all other fields keep their previous
    // values.
    private fun updataAlarm() {
        isAlarm = SPAne.isAlertEnable()//告警开关
        if (isAlarm) {
            isSoundAlarm = SPAne.isAlertSoundEnable()//告警声效开关
            isWindAlarm = SPAne.isAlertWindEnable()//风速开关
            if (isWindAlarm) {
                windMax = SPAne.getAlertWindMax()
                windMin = SPAne.getAlertWindMin()
            }

            isTempAlarm = SPAne.isAlertTempEnable()
            if (isTempAlarm) {
                tempMax = SPAne.getAlertTempMax()//阈值
                tempMin = SPAne.getAlertTempMin()//阈值
            }

            isBarAlarm = SPAne.isAlertPressureEnable()
            if (isBarAlarm) {
                barMax = SPAne.getAlertPressureMax()//阈值
                barMin = SPAne.getAlertPressureMin()//阈值
            }

            isHumidityAlarm = SPAne.isAlertHumidityEnable()
            if (isHumidityAlarm) {
                humidityMax = SPAne.getAlertHumidityMax()//阈值
                humidityMin = SPAne.getAlertHumidityMin()//阈值
            }

            isDewTempAlarm = SPAne.isAlertDewTempEnable()
            if (isDewTempAlarm) {
                dewTempMax = SPAne.getAlertDewTempMax()//阈值
                dewTempMin = SPAne.getAlertDewTempMin()//阈值
            }

            isChillAlarm = SPAne.isAlertChillEnable()
            if (isChillAlarm) {
                chillMax = SPAne.getAlertChillMax()//阈值
                chillMin = SPAne.getAlertChillMin()//阈值
            }

            isAltitudeAlarm = SPAne.isAlertAltitudeEnable()
            if (isAltitudeAlarm) {
                altitudeMax = SPAne.getAlertAltitudeMax()//阈值
                altitudeMin = SPAne.getAlertAltitudeMin()//阈值
            }
        }

    }

    //重新开始返回所有开关
    private fun resetAlarm() {
        isShowWindAlarmH = true
        isShowWindAlarmL = true
        isShowTempAlarmH = true
        isShowTempAlarmL = true
        isShowBarAlarmH = true
        isShowBarAlarmL = true
        isShowHumidityAlarmH = true
        isShowHumidityAlarmL = true
        isShowDewTempAlarmH = true
        isShowDewTempAlarmL = true
        isShowChillAlarmH = true
        isShowChillAlarmL = true
        isShowAltitudeAlarmH = true
        isShowAltitudeAlarmL = true
    }

    // Collects the messages of one alarmEvent call; cleared at its start, after the master-switch
    // check.
    var showText = ""

    // For each enabled quantity the reading is converted to a fixed unit (wind AneConfig.UNIT_KMH,
    // temperature, dew point and chill AneConfig.UNIT_C, pressure AneConfig.UNIT_INHG, altitude
    // AneConfig.UNIT_M; humidity as returned), so limits are compared in those units. The
    // comparisons are strict, so a value equal to a limit does not alert. Example: windMin 5,
    // windMax 40; a reading of 3 appends the low-wind message and clears isShowWindAlarmL, and a
    // following reading of 2 adds nothing until reset().
    private fun alarmEvent(data: AnemometerRecord) {
        Log.e("huang",isAlarm.toString())
        if (!isAlarm) {
            return
        }

        showText = ""
        if (isWindAlarm) {
            Log.e("huang","风速开关${isWindAlarm.toString()}")
            var windval = AneDataUtil.getWind(data, AneConfig.UNIT_KMH)
            // Each message goes through the ane_alarm_huanhang format string before it is
            // appended, so several breaches in one reading join into a single text.
            if (windval < windMin && isShowWindAlarmL) {
                showText += resources.getString(R.string.ane_alarm_huanhang, resources.getString(R.string.anemometer_alarm_1))
                Log.e("huang","风速低于")
                isShowWindAlarmL = false
            }

            // The low and high checks are independent, and each has its own latch.
            if (windval > windMax && isShowWindAlarmH) {
                showText += resources.getString(R.string.ane_alarm_huanhang, resources.getString(R.string.anemometer_alarm_2))
                isShowWindAlarmH = false
            }
        }

        if (isTempAlarm) {
            var tempval = AneDataUtil.getTemp(data, AneConfig.UNIT_C)
            if (tempval < tempMin && isShowTempAlarmL) {
                showText += resources.getString(R.string.ane_alarm_huanhang, resources.getString(R.string.anemometer_alarm_3))
                isShowTempAlarmL = false
            }

            if (tempval > tempMax && isShowTempAlarmH) {
                showText += resources.getString(R.string.ane_alarm_huanhang, resources.getString(R.string.anemometer_alarm_4))
                isShowTempAlarmH = false
            }
        }

        if (isBarAlarm) {
            var barval = AneDataUtil.getPressure(data, AneConfig.UNIT_INHG)
            if (barval < barMin && isShowBarAlarmL) {
                showText += resources.getString(R.string.ane_alarm_huanhang, resources.getString(R.string.anemometer_alarm_5))
                isShowBarAlarmL = false
            }

            if (barval > barMax && isShowBarAlarmH) {
                showText += resources.getString(R.string.ane_alarm_huanhang, resources.getString(R.string.anemometer_alarm_6))
                isShowBarAlarmH = false
            }
        }

        if (isHumidityAlarm) {
            var humidityval = AneDataUtil.getHumidity(data)
            if (humidityval < humidityMin && isShowHumidityAlarmL) {
                showText += resources.getString(R.string.ane_alarm_huanhang, resources.getString(R.string.anemometer_alarm_7))
                isShowHumidityAlarmL = false
            }

            if (humidityval > humidityMax && isShowHumidityAlarmH) {
                showText += resources.getString(R.string.ane_alarm_huanhang, resources.getString(R.string.anemometer_alarm_8))
                isShowHumidityAlarmH = false
            }
        }

        if (isDewTempAlarm) {
            var dewtempval = AneDataUtil.getDewTemp(data,AneConfig.UNIT_C)
            if (dewtempval < dewTempMin && isShowDewTempAlarmL) {
                showText += resources.getString(R.string.ane_alarm_huanhang, resources.getString(R.string.anemometer_alarm_9))
                isShowDewTempAlarmL = false
            }

            if (dewtempval > dewTempMax && isShowDewTempAlarmH) {
                showText += resources.getString(R.string.ane_alarm_huanhang, resources.getString(R.string.anemometer_alarm_10))
                isShowDewTempAlarmH = false
            }
        }

        if (isChillAlarm) {
            var chillval = AneDataUtil.getChill(data, AneConfig.UNIT_C)
            if (chillval < chillMin && isShowChillAlarmL) {
                showText += resources.getString(R.string.ane_alarm_huanhang, resources.getString(R.string.anemometer_alarm_11))
                isShowChillAlarmL = false
            }

            if (chillval > chillMax && isShowChillAlarmH) {
                showText += resources.getString(R.string.ane_alarm_huanhang, resources.getString(R.string.anemometer_alarm_12))
                isShowChillAlarmH = false
            }
        }

        if (isAltitudeAlarm) {
            var altitudeval = AneDataUtil.getAltitude(data, AneConfig.UNIT_M)
            if (altitudeval < altitudeMin && isShowAltitudeAlarmL) {
                showText += resources.getString(R.string.ane_alarm_huanhang, resources.getString(R.string.anemometer_alarm_13))
                isShowAltitudeAlarmL = false
            }

            if (altitudeval > altitudeMax && isShowAltitudeAlarmH) {
                showText += resources.getString(R.string.ane_alarm_huanhang, resources.getString(R.string.anemometer_alarm_14))
                isShowAltitudeAlarmH = false
            }
        }


        // A dialog or sound appears only if at least one latch fired in this call; readings inside
        // limits, or breaches already reported, stay silent.
        if (showText.isNotEmpty()) {
            //声效告警
            if (isSoundAlarm) {
                WarmSoundUnit.getInstance().speaktext()
            }
            // Builder settings are applied only once; the dialog has an OK button with the warning
            // colour and background and no cancel text.
            if (mHintDataDialogFragment == null) {
                mHintDataDialogFragment = HintDataDialogFragment.newInstance()
                    .setTitle(resources.getString(R.string.anemometer_alert))//设置标题
                    .setTitleHint(resources.getString(R.string.anemometer_alert_show_data))//设置标题提示
                    .setOk(resources.getString(R.string.anemometer_got_it), resources.getColor(R.color.publicWarningRed), resources.getDrawable(R.drawable.ane_bg_cir))
                    .setCancel(null, 0)
                    .setOnDialogListener(object : HintDataDialogFragment.OnDialogListener {
                        // Both callbacks only call the interface's default implementations.
                        override fun tvCancelListener(v: View?) {
                            super.tvCancelListener(v)
                        }

                        override fun tvSucceedListener(v: View?) {
                            super.tvSucceedListener(v)
                        }
                    })

            }
            // The full text of this reading replaces any earlier content before the dialog is
            // shown again.
            mHintDataDialogFragment?.setContent(showText, false, resources.getColor(R.color.blackTextColor))
            val fragmentManager = fragmentManager
            // If the fragment is not attached to a FragmentManager, the dialog is skipped for this
            // reading, but the latches have already been cleared.
            if (fragmentManager != null) {
                mHintDataDialogFragment?.show(fragmentManager)
            }
        }
    }

    // Releases the WarmSoundUnit resources set up in onViewCreated.
    override fun onDestroy() {
        super.onDestroy()
        //销毁
        WarmSoundUnit.getInstance().clear()
    }

}
