/*
 * Shows a summary of the stored anemometer records for the current device from mStartTime onward.
 * It finds the highest and lowest value of seven quantities, each with the endTime of the record
 * where it occurred, and lists them as seven rows in a RecyclerView. It also hands the raw records
 * to the line chart view and shows the measured duration. onViewCreated must set deviceId and
 * attach the adapter before refresh runs, because refresh queries by deviceId and finishes by
 * notifying that adapter.
 */
package cn.net.zalvotia.moudleAnemometer.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.net.zalvotia.moudleAnemometer.R
import cn.net.zalvotia.moudleAnemometer.adapter.AneHistoryChartAdapter
import cn.net.zalvotia.moudleAnemometer.bean.AneHistoryChartBean
import cn.net.zalvotia.moudleAnemometer.config.AneConfig
import cn.net.zalvotia.moudleAnemometer.util.AneDataUtil
import cn.net.zalvotia.moudleAnemometer.util.SPAne
import cn.net.zalvotia.moudleAnemometer.view.AneLineView

import com.normevik.greendaolib.bean.AnemometerRecord
import com.normevik.greendaolib.db.DBHelper
import com.normevik.modulebase.utils.TimeUtils

/**
 * 历史图表
 */
class AneHistoryChartFragment(private val mStartTime: Long) : BaseFragment() {

    private val mList = ArrayList<AneHistoryChartBean>()
    private lateinit var mAdapter: AneHistoryChartAdapter
    /**
     * Formatted measuring duration from the last refresh; it stays empty if no refresh has found
     * any records.
     */
    var testTime: String = ""
    override fun getLayoutId(): Int {
        return R.layout.fragment_ane_history_chart
    }

    /**
     * Stays 0 until onViewCreated reads the stored device id, so a query made before then would
     * use 0.
     */
    var deviceId: Long = 0//设备id

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        deviceId = SPAne.getDeviceId()

        // The adapter holds mList itself, so refresh changes this same list in place and then
        // calls notifyDataSetChanged rather than creating a new adapter.
        mAdapter = AneHistoryChartAdapter(mContext, mList)
        requireView().findViewById<RecyclerView>(R.id.rv_data).layoutManager =
            LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_data).adapter = mAdapter

        refresh()
    }

    private fun refresh() {
        // Clearing first keeps a repeated refresh from adding a second set of seven rows on top of
        // the old ones.
        mList.clear()
        val list: List<AnemometerRecord>? = DBHelper.getAnemometer()
            .getListByStartTimeAsc(mStartTime, deviceId)

        // With a null or empty result the summary rows stay cleared, and the chart and duration
        // text are left as they were. The adapter is still notified at the end, so the list shows
        // empty.
        if (list != null && list.size > 0) {
            // Each max starts at the smallest value and each min at the largest, so an ordinary
            // first record replaces all fourteen. The timestamps start at Long extremes and are
            // replaced together with their values.
            var maxWindSpeed = Int.MIN_VALUE.toFloat()
            var minWindSpeed = Int.MAX_VALUE.toFloat()
            var maxTemp = Int.MIN_VALUE.toFloat()
            var minTemp = Int.MAX_VALUE.toFloat()
            var maxPre = Int.MIN_VALUE.toFloat()
            var minPre = Int.MAX_VALUE.toFloat()
            var maxHum = Int.MIN_VALUE.toFloat()
            var minHum = Int.MAX_VALUE.toFloat()
            var maxDew = Int.MIN_VALUE.toFloat()
            var minDew = Int.MAX_VALUE.toFloat()
            var maxChill = Int.MIN_VALUE.toFloat()
            var minChill = Int.MAX_VALUE.toFloat()
            var maxAl = Int.MIN_VALUE.toFloat()
            var minAl = Int.MAX_VALUE.toFloat()

            var maxWindSpeedTimeStamp = Long.MIN_VALUE
            var minWindSpeedTimeStamp = Long.MAX_VALUE
            var maxTempTimeStamp = Long.MIN_VALUE
            var minTempTimeStamp = Long.MAX_VALUE
            var maxPreTimeStamp = Long.MIN_VALUE
            var minPreTimeStamp = Long.MAX_VALUE
            var maxHumTimeStamp = Long.MIN_VALUE
            var minHumTimeStamp = Long.MAX_VALUE
            var maxDewTimeStamp = Long.MIN_VALUE
            var minDewTimeStamp = Long.MAX_VALUE
            var maxChillTimeStamp = Long.MIN_VALUE
            var minChillTimeStamp = Long.MAX_VALUE
            var maxAlTimeStamp = Long.MIN_VALUE
            var minAlTimeStamp = Long.MAX_VALUE

            for (i in list.indices) {
                val itemDto = list[i]
                val time = itemDto.endTime
                val windSpeed = AneDataUtil.getWind(itemDto, AneConfig.UNIT_KMH)
                val temp = AneDataUtil.getTemp(itemDto, AneConfig.UNIT_C)
                val pre = AneDataUtil.getPressure(itemDto, AneConfig.UNIT_INHG)
                val hum = AneDataUtil.getHumidity(itemDto)
                val dew = AneDataUtil.getDewTemp(itemDto, AneConfig.UNIT_C)
                val chill = AneDataUtil.getChill(itemDto, AneConfig.UNIT_C)
                val al = AneDataUtil.getAltitude(itemDto, AneConfig.UNIT_M)
                // The comparisons are strict, so on a tie the earliest record in list order keeps
                // its timestamp. Example: wind speeds 5, 8, 8, 3 at t1 to t4 give max 8 at t2 and
                // min 3 at t4.
                if (windSpeed > maxWindSpeed) {
                    maxWindSpeed = windSpeed
                    maxWindSpeedTimeStamp = time
                }
                if (windSpeed < minWindSpeed) {
                    minWindSpeed = windSpeed
                    minWindSpeedTimeStamp = time
                }
                if (temp > maxTemp) {
                    maxTemp = temp
                    maxTempTimeStamp = time
                }
                if (temp < minTemp) {
                    minTemp = temp
                    minTempTimeStamp = time
                }
                if (pre > maxPre) {
                    maxPre = pre
                    maxPreTimeStamp = time
                }
                if (pre < minPre) {
                    minPre = pre
                    minPreTimeStamp = time
                }
                if (hum > maxHum) {
                    maxHum = hum
                    maxHumTimeStamp = time
                }
                if (hum < minHum) {
                    minHum = hum
                    minHumTimeStamp = time
                }
                if (dew > maxDew) {
                    maxDew = dew
                    maxDewTimeStamp = time
                }
                if (dew < minDew) {
                    minDew = dew
                    minDewTimeStamp = time
                }
                if (chill > maxChill) {
                    maxChill = chill
                    maxChillTimeStamp = time
                }
                if (chill < minChill) {
                    minChill = chill
                    minChillTimeStamp = time
                }
                if (al > maxAl) {
                    maxAl = al
                    maxAlTimeStamp = time
                }
                if (al < minAl) {
                    minAl = al
                    minAlTimeStamp = time
                }
            }
            // Unit labels are written here as fixed text and must match the units passed to
            // AneDataUtil above. These are km/h, °C, inHg, % and m. Changing one without the other
            // would mislabel the rows.
            mList.add(
                AneHistoryChartBean(
                    resources.getString(R.string.anemometer_wind_speed),
                    "km/h",
                    maxWindSpeed,
                    maxWindSpeedTimeStamp,
                    minWindSpeed,
                    minWindSpeedTimeStamp
                )
            )
            mList.add(
                AneHistoryChartBean(
                    resources.getString(R.string.anemometer_temp),
                    "\u2103",
                    maxTemp,
                    maxTempTimeStamp,
                    minTemp,
                    minTempTimeStamp
                )
            )
            mList.add(
                AneHistoryChartBean(
                    resources.getString(R.string.anemometer_air_pressure),
                    "inHg",
                    maxPre,
                    maxPreTimeStamp,
                    minPre,
                    minPreTimeStamp
                )
            )
            mList.add(
                AneHistoryChartBean(
                    resources.getString(R.string.anemometer_humidity),
                    "%",
                    maxHum,
                    maxHumTimeStamp,
                    minHum,
                    minHumTimeStamp
                )
            )
            mList.add(
                AneHistoryChartBean(
                    resources.getString(R.string.anemometer_dew_point_tem),
                    "\u2103",
                    maxDew,
                    maxDewTimeStamp,
                    minDew,
                    minDewTimeStamp
                )
            )
            mList.add(
                AneHistoryChartBean(
                    resources.getString(R.string.anemometer_wind_chill),
                    "\u2103",
                    maxChill,
                    maxChillTimeStamp,
                    minChill,
                    minChillTimeStamp
                )
            )
            mList.add(
                AneHistoryChartBean(
                    resources.getString(R.string.anemometer_altitude),
                    "m",
                    maxAl,
                    maxAlTimeStamp,
                    minAl,
                    minAlTimeStamp
                )
            )
            // The chart's start stamp comes from the first record's startTime, while the duration
            // below is measured between endTime values.
            requireView().findViewById<AneLineView>(R.id.ane_line_view).setStartStamp(list[0].startTime)
            requireView().findViewById<AneLineView>(R.id.ane_line_view).setDataList(list)
            //计算时长
            val l = list[list.size - 1].endTime - list[0].endTime
            Log.e("huang", l.toString())
            // The formatted duration is kept in testTime and also inserted into the
            // measuring-length string shown in tv_time.
            testTime = TimeUtils.getTimeM(l)
            requireView().findViewById<TextView>(R.id.tv_time).text =
                resources.getString(R.string.anemoneter_measure_the_length,testTime)
        }
        // Runs on every path, including when no records were found, so the list always reflects
        // the cleared or refilled mList.
        mAdapter.notifyDataSetChanged()
    }
}
