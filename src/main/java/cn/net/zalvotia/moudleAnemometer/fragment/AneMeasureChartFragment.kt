/*
 * Shows the latest valid reading for the current device as a three-column grid of five rows:
 * pressure, humidity, chill, dew point and altitude. Each row holds a value, a unit label and an
 * alarm state. ANE_MODIFY_ALARM reloads alarm switches and thresholds from SPAne into the fields.
 * ANE_REFRESH_DATA_LINE rebuilds the rows, and each get…Eva method compares the reading against
 * those fields. Values are shown in the record's own units, but alarm checks use fixed units, so
 * stored thresholds must be in those fixed units.
 */
package cn.net.zalvotia.moudleAnemometer.fragment

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.net.zalvotia.moudleAnemometer.R
import cn.net.zalvotia.moudleAnemometer.adapter.AneMeasureTableAdapter
import cn.net.zalvotia.moudleAnemometer.bean.AneMeasureTableBean
import cn.net.zalvotia.moudleAnemometer.config.AneBroadcastConfig
import cn.net.zalvotia.moudleAnemometer.config.AneConfig
import cn.net.zalvotia.moudleAnemometer.util.AneDataUtil
import cn.net.zalvotia.moudleAnemometer.util.SPAne
import cn.net.zalvotia.moudleAnemometer.view.AneGridItemDecoration

import com.normevik.greendaolib.bean.AnemometerRecord
import com.normevik.greendaolib.db.DBHelper

/**
 * 测量参数表格
 */
class AneMeasureChartFragment : BaseFragment() {
    /**
     * Shared with AneMeasureTableAdapter and refilled in place by refreshData().
     */
    private val mList: MutableList<AneMeasureTableBean> = ArrayList()
    private lateinit var mAdapter: AneMeasureTableAdapter
    var deviceId: Long = 0
    /**
     * This is the master switch loaded from SPAne. While it is false, every get…Eva method returns
     * 0 without reading the per-item flags, which may still hold values from an earlier load.
     */
    var isAlarm = false
    var isWindAlarm = false
    var isTempAlarm = false
    var isBarAlarm = false
    var isHumidityAlarm = false
    var isDewTempAlarm = false
    var isChillAlarm = false
    var isAltitudeAlarm = false

    /**
     * Thresholds are whole numbers and stay 0 until updataAlarm loads an enabled item. Each pair
     * is compared against readings in the unit that its get…Eva method fixes.
     */
    var windMax = 0
    var windMin = 0
    var tempMax = 0
    var tempMin = 0

    var barMax = 0
    var barMin = 0

    var humidityMax = 0
    var humidityMin = 0

    var dewTempMax = 0
    var dewTempMin = 0

    var chillMax = 0
    var chillMin = 0

    var altitudeMax = 0
    var altitudeMin = 0


    override fun getLayoutId(): Int {
        return R.layout.fragment_ane_measure_chart
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        deviceId = (SPAne.getDeviceId())
        mAdapter = AneMeasureTableAdapter(mContext, mList)
        requireView().findViewById<RecyclerView>(R.id.rv_chart).layoutManager =
            GridLayoutManager(mContext, 3)
        requireView().findViewById<RecyclerView>(R.id.rv_chart).addItemDecoration(
            AneGridItemDecoration(mContext, 3))
        requireView().findViewById<RecyclerView>(R.id.rv_chart).adapter = mAdapter
        val filter = IntentFilter()
        filter.addAction(AneBroadcastConfig.ANE_REFRESH_DATA_LINE)
        filter.addAction(AneBroadcastConfig.ANE_MODIFY_ALARM) //修改告警阈值
        LocalBroadcastManager.getInstance(mContext)
            .registerReceiver(mAneBroadcastReceiver, filter)
        // Only the alarm settings are loaded here, so the grid stays empty until the first
        // ANE_REFRESH_DATA_LINE arrives.
        updataAlarm()
    }

    /**
     * A threshold change through ANE_MODIFY_ALARM does not rebuild the rows, so new alarm states
     * appear only on the next ANE_REFRESH_DATA_LINE.
     */
    override fun aneBroadcastReceiver(context: Context, intent: Intent?) {
        intent?.apply {
            when (action) {
                AneBroadcastConfig.ANE_REFRESH_DATA_LINE -> {//刷新数据
                    refreshData()
                }
                AneBroadcastConfig.ANE_MODIFY_ALARM -> {
                    updataAlarm()
                }
            }
        }
    }

    /**
     * 刷新数据
     */
    private fun refreshData() {
        // The list is cleared first, so if getLastValid returns null the grid is left empty after
        // the notify below.
        mList.clear()
        val anemometerRecord =
            DBHelper.getAnemometer().getLastValid(deviceId)
        anemometerRecord?.apply {
            // Display values are computed with the units stored on the record itself.
            val air = getPreFloat(
                AneDataUtil.getPressure(
                    this,
                    this.getUnitPressure()
                )
            )
            val humidity =
                getPreFloat(AneDataUtil.getHumidity(this))
            val dewTemp = getPreFloat(
                AneDataUtil.getDewTemp(this, this.getUnitTemp())
            )
            val chill = getPreFloat(
                AneDataUtil.getChill(this, this.getUnitTemp())
            )
            val altitude = getPreFloat(
                AneDataUtil.getAltitude(this, this.getUnitAltitude())
            )

            // The alarm states come from the same record as the values, so each row's value and
            // state describe one reading.
            val barEva = getBarEva(this)//气压评估
            val humidityEva = getHumidityEva(this)//湿度评估
            val dewTempEva = getDewTempEva(this)//露点温度评估
            val chillEva = getChillEva(this)//风寒值评估
            val altitudeEva = getAltitudeEva(this)//海拔高度评估

            // Any pressure unit other than UNIT_INHG is labelled hpa/mba. Temperature and altitude
            // use the same two-way choice, falling back to ℉ and ft.
            val baeUnit =
                if (this.getUnitPressure() == AneConfig.UNIT_INHG) "inHg" else "hpa/mba"
            val temUnit =
                if (this.getUnitTemp() == AneConfig.UNIT_C) "\u2103" else "℉"
            val altitudeUnit =
                if (this.getUnitAltitude() == AneConfig.UNIT_M) "m" else "ft"

            // Rows are added in a fixed order, so the grid always runs from pressure to altitude.
            mList.add(AneMeasureTableBean("气压", "${air}", baeUnit, barEva))
            mList.add(AneMeasureTableBean("湿度", "${humidity}", "%", humidityEva))
            mList.add(AneMeasureTableBean("风寒值", "${chill}", temUnit, chillEva))
            mList.add(AneMeasureTableBean("露点温度", "${dewTemp}", temUnit, dewTempEva))
            mList.add(AneMeasureTableBean("海拔高度", "${altitude}", altitudeUnit, altitudeEva))
        }
        mAdapter.notifyDataSetChanged()
    }

    /**
     * @param data 传入数据,不能为空
     * @return 返回对应的状态值
     */
    private fun getBarEva(data: AnemometerRecord): Int {
        // Returns 0 when alarms are off, when this item is off, or when the value lies within
        // [barMin, barMax], bounds included. It returns 1 below the minimum and 2 above the
        // maximum. The minimum is checked first, so if min exceeds max, a low reading gives 1.
        var eva = 0
        if (!isAlarm) {
            return eva
        }
        if (!isBarAlarm) {//没有开启
            return eva
        }
        // The check is done in inHg whatever the display unit. With barMin 29 and barMax 31, a
        // reading of 31.5 gives 2, while 31.0 gives 0.
        val bar = AneDataUtil.getPressure(data, AneConfig.UNIT_INHG)
        if (bar < barMin) {
            eva = 1//低
        } else {
            if (bar > barMax) {
                eva = 2//高
            }
        }
        return eva
    }

    /**
     * @param data 传入数据,不能为空
     * @return 返回对应的状态值
     */
    private fun getHumidityEva(data: AnemometerRecord): Int {
        var eva = 0
        if (!isAlarm) {
            return eva
        }
        if (!isHumidityAlarm) {//没有开启
            return eva
        }
        // No unit argument is passed, so humidityMin and humidityMax are compared with the raw
        // value that AneDataUtil.getHumidity returns.
        val humidity = AneDataUtil.getHumidity(data)
        if (humidity < humidityMin) {
            eva = 1//低
        } else {
            if (humidity > humidityMax) {
                eva = 2//高
            }
        }
        return eva
    }

    /**
     * @param data 传入数据,不能为空
     * @return 返回对应的状态值
     */
    private fun getDewTempEva(data: AnemometerRecord): Int {
        var eva = 0
        if (!isAlarm) {
            return eva
        }
        if (!isDewTempAlarm) {//没有开启
            return eva
        }
        // The check is done in Celsius even when the record displays Fahrenheit, so dewTempMin and
        // dewTempMax are Celsius numbers. For example, with a min of 0, a reading of -2.5 gives 1.
        val dewTemp = AneDataUtil.getDewTemp(data, AneConfig.UNIT_C)

        if (dewTemp < dewTempMin) {
            eva = 1//低
        } else {
            if (dewTemp > dewTempMax) {
                eva = 2//高
            }
        }
        return eva
    }

    /**
     * @param data 传入数据,不能为空
     * @return 返回对应的状态值
     */
    private fun getChillEva(data: AnemometerRecord): Int {
        var eva = 0
        if (!isAlarm) {
            return eva
        }
        if (!isChillAlarm) {//没有开启
            return eva
        }
        // Chill is also checked in Celsius, and a value equal to either bound counts as normal.
        val chill = AneDataUtil.getChill(data, AneConfig.UNIT_C)

        if (chill < chillMin) {
            eva = 1//低
        } else {
            if (chill > chillMax) {
                eva = 2//高
            }
        }
        return eva
    }

    /**
     * @param data 传入数据,不能为空
     * @return 返回对应的状态值
     */
    private fun getAltitudeEva(data: AnemometerRecord): Int {
        var eva = 0
        if (!isAlarm) {
            return eva
        }
        if (!isAltitudeAlarm) {//没有开启
            return eva
        }
        // Altitude is checked in metres even when the display shows feet.
        val altitude = AneDataUtil.getAltitude(data, AneConfig.UNIT_M)
        if (altitude < altitudeMin) {
            eva = 1//低
        } else {
            if (altitude > altitudeMax) {
                eva = 2//高
            }
        }
        return eva
    }

    /**
     * 修改警报值
     */
    private fun updataAlarm() {
        // Per-item flags and thresholds are re-read only while the master switch is on. Turning
        // the switch off leaves them as they were, and they do not change any state because each
        // get…Eva method checks isAlarm first.
        isAlarm = SPAne.isAlertEnable()
        if (isAlarm) {
            isWindAlarm = SPAne.isAlertWindEnable()
            if (isWindAlarm) {
                windMax = SPAne.getAlertWindMax()
                windMin = SPAne.getAlertWindMin()
            }
            isTempAlarm = SPAne.isAlertTempEnable()
            if (isTempAlarm) {
                tempMax = SPAne.getAlertTempMax()
                tempMin = SPAne.getAlertTempMin()
            }

            // A disabled item keeps its previous thresholds, and getBarEva does not read them
            // while isBarAlarm is false.
            isBarAlarm = SPAne.isAlertPressureEnable()
            if (isBarAlarm) {
                barMax = SPAne.getAlertPressureMax()
                barMin = SPAne.getAlertPressureMin()
            }

            isHumidityAlarm = SPAne.isAlertHumidityEnable()
            if (isHumidityAlarm) {
                humidityMax = SPAne.getAlertHumidityMax()
                humidityMin = SPAne.getAlertHumidityMin()
            }

            isDewTempAlarm = SPAne.isAlertDewTempEnable()
            if (isDewTempAlarm) {
                dewTempMax = SPAne.getAlertDewTempMax()
                dewTempMin = SPAne.getAlertDewTempMin()
            }

            isChillAlarm = SPAne.isAlertChillEnable()
            if (isChillAlarm) {
                chillMax = SPAne.getAlertChillMax()
                chillMin = SPAne.getAlertChillMin()
            }

            isAltitudeAlarm = SPAne.isAlertAltitudeEnable()
            if (isAltitudeAlarm) {
                altitudeMax = SPAne.getAlertAltitudeMax()
                altitudeMin = SPAne.getAlertAltitudeMin()
            }
        }
    }
}
