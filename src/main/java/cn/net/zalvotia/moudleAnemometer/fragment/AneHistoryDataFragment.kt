/*
 * Shows every stored anemometer record for the current device from mStartTime onward as a table. A
 * numbering column (rv_left) and a data column (rv_center) are separate RecyclerViews that are
 * kept scrolling together. refresh fills two parallel lists, row numbers and data beans, so that
 * index i in one matches index i in the other. The two vertical lists are kept in step by a pair
 * of scroll listeners, and the top and center horizontal scroll views are linked to each other.
 */
package cn.net.zalvotia.moudleAnemometer.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.net.zalvotia.moudleAnemometer.R
import cn.net.zalvotia.moudleAnemometer.adapter.AneHistoryDataAdapter
import cn.net.zalvotia.moudleAnemometer.adapter.AneHistoryDataNoAdapter
import cn.net.zalvotia.moudleAnemometer.bean.AneHistoryDataBean
import cn.net.zalvotia.moudleAnemometer.config.AneConfig
import cn.net.zalvotia.moudleAnemometer.util.AneDataUtil
import cn.net.zalvotia.moudleAnemometer.util.SPAne
import cn.net.zalvotia.moudleAnemometer.view.AneScrollView

import com.normevik.greendaolib.bean.AnemometerRecord
import com.normevik.greendaolib.db.DBHelper

/**
 * 历史数据
 */
class AneHistoryDataFragment(private val mStartTime: Long) : BaseFragment() {

    /**
     * Row numbers for the left column, one per record and in the same order as mListData.
     */
    private val mListNo = ArrayList<Int>()
    private lateinit var mAdapterNo: AneHistoryDataNoAdapter

    val mListData = ArrayList<AneHistoryDataBean>()
    private lateinit var mAdapterData: AneHistoryDataAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_ane_history_data
    }

    var deviceId:Long = 0//设备id

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        deviceId = SPAne.getDeviceId()
        mAdapterNo = AneHistoryDataNoAdapter(mContext, mListNo)
        requireView().findViewById<RecyclerView>(R.id.rv_left).layoutManager =
            LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_left).adapter = mAdapterNo

        mAdapterData = AneHistoryDataAdapter(mContext, mListData)
        requireView().findViewById<RecyclerView>(R.id.rv_center).layoutManager =
            LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_center).adapter = mAdapterData
        //横向
        requireView().findViewById<AneScrollView>(R.id.scroll_top)
            .setScrollView(requireView().findViewById(R.id.scroll_center))
        requireView().findViewById<AneScrollView>(R.id.scroll_center)
            .setScrollView(requireView().findViewById(R.id.scroll_top))
        // Each listener has to refer to the other one, so both are held in a two-slot array and
        // filled in before either is registered.
        val scrollListeners = arrayOfNulls<RecyclerView.OnScrollListener>(2)
        scrollListeners[0] = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The other list's listener is removed before its scrollBy call and re-added
                // afterwards. Without this, the scroll it causes would call back into this list
                // and the two lists would keep scrolling each other. Example: dragging rv_left by
                // dy=40 moves rv_center by 40 once, and the move stops there.
                requireView().findViewById<RecyclerView>(R.id.rv_center)
                    .removeOnScrollListener(scrollListeners[1]!!)
                requireView().findViewById<RecyclerView>(R.id.rv_center).scrollBy(dx, dy)
                requireView().findViewById<RecyclerView>(R.id.rv_center)
                    .addOnScrollListener(scrollListeners[1]!!)
            }
        }
        scrollListeners[1] = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                requireView().findViewById<RecyclerView>(R.id.rv_left)
                    .removeOnScrollListener(scrollListeners[0]!!)
                requireView().findViewById<RecyclerView>(R.id.rv_left).scrollBy(dx, dy)
                requireView().findViewById<RecyclerView>(R.id.rv_left)
                    .addOnScrollListener(scrollListeners[0]!!)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_left)
            .addOnScrollListener(scrollListeners[0]!!)
        requireView().findViewById<RecyclerView>(R.id.rv_center)
            .addOnScrollListener(scrollListeners[1]!!)

        refresh()
    }

    /**
     * 刷新页面
     */
    private fun refresh() {
        // Both lists are cleared together so their sizes and indexes stay aligned.
        mListNo.clear()
        mListData.clear()
        val list: List<AnemometerRecord>? = DBHelper.getAnemometer()
            .getListByStartTimeDesc(mStartTime, deviceId)
        // A null result leaves both lists empty. The adapters are still notified below, so the
        // table shows no rows.
        if (list != null) {
            for (i in list.indices) {
                // Numbers start at 1, so record i is shown with number i + 1 beside mListData[i].
                mListNo.add(i + 1)
                val itemDto = list[i]
                val time = itemDto.endTime
                //风速
                val windSpeed = getPreFloat(AneDataUtil.getWind(itemDto, AneConfig.UNIT_KMH))
                //温度
                val temp = getPreFloat(AneDataUtil.getTemp(itemDto, AneConfig.UNIT_C))
                //气压
                val pre = getPreFloat(AneDataUtil.getPressure(itemDto, AneConfig.UNIT_INHG))
                //湿度
                val hum = getPreFloat(AneDataUtil.getHumidity(itemDto))
                //露点温度
                val dew = getPreFloat(AneDataUtil.getDewTemp(itemDto, AneConfig.UNIT_C))
                //风寒
                val chill = getPreFloat(AneDataUtil.getChill(itemDto, AneConfig.UNIT_C))
                //海拔
                val al = getPreFloat(AneDataUtil.getAltitude(itemDto, AneConfig.UNIT_M))
                mListData.add(AneHistoryDataBean(time, windSpeed, temp, pre, hum, dew, chill, al))
            }
        }
        // Both adapters are notified, so the numbering column and the data column show the same
        // number of rows.
        mAdapterNo.notifyDataSetChanged()
        mAdapterData.notifyDataSetChanged()
    }
}
