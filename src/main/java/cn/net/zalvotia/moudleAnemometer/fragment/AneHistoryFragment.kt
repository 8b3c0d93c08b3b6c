/*
 * Builds the history list for the current device, with one row for each start time stored in the
 * database. Each row shows the start time, the end times of the group's first and last records,
 * and the group's peak wind and temperature. onViewCreated wires the header, back icon and
 * adapter, then calls refresh(). refresh() rebuilds mList in place, so the adapter, which holds
 * the same list, only needs notifyDataSetChanged. Tapping a row opens AneHistoryActivity for that
 * group.
 */
package cn.net.zalvotia.moudleAnemometer.fragment

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.net.zalvotia.moudleAnemometer.R
import cn.net.zalvotia.moudleAnemometer.activity.AneHistoryActivity
import cn.net.zalvotia.moudleAnemometer.adapter.AneHistoryAdapter
import cn.net.zalvotia.moudleAnemometer.bean.AneHistoryBean
import cn.net.zalvotia.moudleAnemometer.config.AneBroadcastConfig
import cn.net.zalvotia.moudleAnemometer.util.AneDataUtil
import cn.net.zalvotia.moudleAnemometer.util.SPAne

import com.normevik.greendaolib.bean.AnemometerRecord
import com.normevik.greendaolib.db.DBHelper

/**
 * 历史数据记录
 */
class AneHistoryFragment : BaseFragment(), View.OnClickListener {

    /**
     * Shared with AneHistoryAdapter and refilled in place by refresh(). Positions from onSelect
     * index straight into it, so row order follows the order of getStartTimeList.
     */
    private val mList: MutableList<AneHistoryBean> = ArrayList()
    private lateinit var mAdapter: AneHistoryAdapter
    var deviceId: Long = 0
    override fun getLayoutId(): Int {
        return R.layout.fragment_ane_history
    }

    /**
     * Runs once per view; ANE_START and ANE_RESET broadcasts rebuild the list through refresh()
     * instead of recreating the view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val filter = IntentFilter()
        // Read once per view, so later refreshes keep querying this device until onViewCreated
        // runs again. It must be set before the refresh() call at the end of this method.
        deviceId = (SPAne.getDeviceId())
        filter.addAction(AneBroadcastConfig.ANE_START)
        filter.addAction(AneBroadcastConfig.ANE_RESET)
        LocalBroadcastManager.getInstance(
            mContext
        ).registerReceiver(mAneBroadcastReceiver, filter)
        val cons_top =
            requireView().findViewById<ConstraintLayout>(R.id.cons_top)
        val lp: ConstraintLayout.LayoutParams =
            cons_top.getLayoutParams() as ConstraintLayout.LayoutParams
        // Moves the header down by the status bar height so it sits below the bar.
        lp.topMargin = getStatusHeight(mContext)
        requireView().findViewById<ConstraintLayout>(R.id.cons_top)
            .setLayoutParams(lp)
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        mAdapter = AneHistoryAdapter(mContext, mList)
        requireView().findViewById<RecyclerView>(R.id.rv_data).layoutManager =
            LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.rv_data).adapter = mAdapter
        mAdapter.setOnSelectListener(object : AneHistoryAdapter.OnSelectListener {
            override fun onSelect(pos: Int) {
                //跳转到历史详情记录界面
                val intent = Intent(mContext, AneHistoryActivity::class.java)
                // Only the tapped row's dateStamp is handed over, under the key "startTime".
                intent.putExtra("startTime", mList[pos].dateStamp)
                startActivity(intent)
            }
        })
        refresh()
    }

    override fun aneBroadcastReceiver(context: Context, intent: Intent?) {
        super.aneBroadcastReceiver(context, intent)
        intent?.apply {
            when (action) {
                AneBroadcastConfig.ANE_START, AneBroadcastConfig.ANE_RESET -> {
                    refresh()
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.iv_back -> {
                mActivity.finish()
            }
        }
    }

    /**
     * Makes one query for the start times, then one query per start time for its records in
     * ascending order.
     */
    private fun refresh() {
        mList.clear()
        val startlist: List<Long>? =
            DBHelper.getAnemometer().getStartTimeList(deviceId)
        // A null start list leaves mList empty; the adapter is still notified below, so the list
        // on screen clears.
        if (startlist != null) for (l in startlist) {
            val list: List<AnemometerRecord>? =
                DBHelper.getAnemometer().getListByStartTimeAsc(l, deviceId)
            // Start times with no records add no row, so there can be fewer rows than entries in
            // startlist.
            if (list != null && list.size > 0) {
                // Records are ascending, so the first and last entries give the end times shown
                // for the group; a group with one record shows the same value twice.
                var endTime = list[0].endTime
                var endTime1 = list[list.size - 1].endTime
                // Wind starts at 0, so if every reading is 0 or below the row shows 0km/h.
                // Temperature starts at -273, so any real reading replaces it: readings of 18.5
                // and 21.2 give 21.2.
                var windMax = 0f
                var tempMax = -273f
                for (data in list) {
                    val wind = getPreFloat(
                        AneDataUtil.getWind(
                            data,
                            1
                        )
                    )
                    if (wind > windMax) windMax = wind
                    val temp = getPreFloat(
                        AneDataUtil.getTemp(data, 0)
                    )
                    if (temp > tempMax) tempMax = temp
                }
                // The km/h and ℃ suffixes are fixed text and are not taken from the record's
                // units.
                mList.add(
                    AneHistoryBean(
                        l,
                        endTime,
                        endTime1,
                        "${windMax}km/h",
                        "${tempMax}\u2103",
                    )
                )
            }
        }
        mAdapter.notifyDataSetChanged()
    }
}
