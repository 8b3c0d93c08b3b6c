/*
 * Shows a device's stored infrared temperature records grouped by day. initData reads the device
 * and user ids, builds the adapter over historyDataBeans, and calls getAllData. getAllData queries
 * the database on a new thread, adding a title bean for each day from getAllDayData followed by
 * one content bean for each record from getTheDayData. The finished list is swapped into
 * historyDataBeans on the main thread through mHandler, and an updata message then switches
 * between the list and the empty-state text and refreshes the adapter. Tapping a record opens
 * RecordDetailActivity with its start time as recordid.
 */
package zalvotia.net.moduleinfraredtemp.Fragment

import zalvotia.net.moduleinfraredtemp.Activity.RecordDetailActivity
import zalvotia.net.moduleinfraredtemp.Adapter.HistoryDataAdapter
import zalvotia.net.moduleinfraredtemp.Bean.HistoryDataBean
import zalvotia.net.moduleinfraredtemp.R
import zalvotia.net.moduleinfraredtemp.Utils.SPInfraredTemp

import android.content.Intent
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.normevik.greendaolib.bean.HpInfraredTemp
import com.normevik.greendaolib.db.DBHelper
import com.normevik.modulebase.utils.SP

class InfraredDataContinueFragment : InfraredBaseFragment() {
    /**
     * Stays -1 until initData loads it, and it is used unchanged in the database queries.
     */
    var mDeviceId: Long = -1
    var appUserId: Long = -1
    var historyDataAdapter: HistoryDataAdapter? = null
    var historyDataBeans: MutableList<HistoryDataBean>? = null
    /**
     * Message code shared by getAllData and clearCache to request a UI refresh.
     */
    val updata: Int = 0x01

    override fun uiHandlerMessage(msg: Message?) {
        when (msg?.what) {
            updata -> {
                // A message can still arrive after the view is gone if it was sent after
                // onDestroyView cleared the queue.
                if (view == null) return
                //查询是否有数据
                if (historyDataBeans!!.size > 0) {
                    // Visibility changes only when it disagrees with the data, and the list and
                    // the no-data text are always switched together.
                    if (requireView().findViewById<RecyclerView>(R.id.rl_history).visibility == View.GONE) {
                        requireView().findViewById<RecyclerView>(R.id.rl_history).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_no_data).visibility = View.GONE
                    }
                } else {
                    if (requireView().findViewById<RecyclerView>(R.id.rl_history).visibility == View.VISIBLE) {
                        requireView().findViewById<RecyclerView>(R.id.rl_history).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tv_no_data).visibility = View.VISIBLE
                    }
                }
                // Runs in both branches, after the shared list has already been replaced.
                historyDataAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun getLayoutId(): Int {
            return R.layout.fragment_infrared_temp_data;
        }

    override fun initView(view: View?) {
        requireView().findViewById<RecyclerView>(R.id.rl_history)
            ?.layoutManager = (LinearLayoutManager(
            context, RecyclerView.VERTICAL, false
        ))
    }


    override fun initData() {
        mDeviceId = SPInfraredTemp.instance.getDeviceId()
        // The !! throws if no app user id is stored.
        appUserId = SP.getInstance().appUserId!!
        //获取数据
        historyDataBeans = ArrayList<HistoryDataBean>()
        historyDataAdapter =
            context?.let {
                // If the fragment has no context, the adapter stays null and every later notify
                // call does nothing.
                HistoryDataAdapter(it, (historyDataBeans)!!, object : HistoryDataAdapter.OnItemClickListener {
                    override fun onItem(hpInfraredTemp: HpInfraredTemp) {
                        //点击查看保存的数据
                        val intent = Intent(context, RecordDetailActivity::class.java)
                        // The record's start time serves as the identifier that
                        // RecordDetailActivity receives.
                        intent.putExtra("recordid", hpInfraredTemp.starTime)
                        startActivity(intent)
                    }

                })
            }
        requireView().findViewById<RecyclerView>(R.id.rl_history)?.adapter =(historyDataAdapter)
        getAllData()
    }

    fun getAllData() {
      // requireView throws when the fragment has no view, and findViewById returns null only if
      // the layout lacks rl_history.
      if(requireView().findViewById<RecyclerView>(R.id.rl_history)==null){
            return
        }
        //获取记录数据
        Thread(object : Runnable {
            override fun run() {
                Log.e("红外枪","更新数据")

                // Built on the worker thread in a separate list so the adapter's list is only
                // changed on the main thread.
                val newBeans = ArrayList<HistoryDataBean>()
                //根据日期查询数据
                val allDayData: MutableList<HpInfraredTemp?> =
                    DBHelper.getDbhpInfraredTempHelper().getAllDayData(mDeviceId, appUserId)
                // Two days holding 3 and 1 records give 6 beans: title, 3 contents, title, 1
                // content.
                for (temp: HpInfraredTemp? in allDayData) {
                    // A null entry throws here and ends the thread, so no update is posted.
                    val historyDataBean = HistoryDataBean(true, temp!!)
                    newBeans.add(historyDataBean)
                    //插入一天的
                    //获取那一天的数据
                    val theDayData: MutableList<HpInfraredTemp?> =
                        DBHelper.getDbhpInfraredTempHelper()
                            .getTheDayData(mDeviceId, appUserId, temp.getTimeAllDate())
                    for (hpInfraredTemp: HpInfraredTemp? in theDayData) {
                        val historyDataBean1 = HistoryDataBean(false, hpInfraredTemp!!)
                        newBeans.add(historyDataBean1)
                    }
                }
                // post runs the swap on the main thread; the updata message sent afterwards is
                // queued behind it, so the refresh sees the new list.
                mHandler?.post {
                    historyDataBeans?.clear()
                    historyDataBeans?.addAll(newBeans)
                    mHandler?.sendEmptyMessage(updata)
                }
            }
        }).start()
    }

    override fun initListener() {
    }

    /**
     * Empties the shared list and asks for a refresh, which hides the list and shows the no-data
     * text if the list is currently visible.
     */
    fun clearCache() {
        if (historyDataBeans != null) {
            historyDataBeans!!.clear()
        }
        // requireView throws if the fragment currently has no view.
        if(requireView().findViewById<RecyclerView>(R.id.rl_history)==null){
            return
        }
        mHandler?.sendEmptyMessage(updata)
    }
}
