/*
 * Lists the manual temperature records for the current device and app user, and keeps the list or
 * a no-data message on screen. initData reads the device id from SPInfraredTemp and the user id
 * from SP, then wraps one shared mutable list in an XlsAdapter and loads the stored rows into it.
 * addData puts a new record at the top, and clearCache empties the list. After each change the
 * code sets the visibility of the list and the no-data text to match the list's size, then calls
 * notifyDataSetChanged.
 */
package zalvotia.net.moduleinfraredtemp.Fragment

import zalvotia.net.moduleinfraredtemp.Adapter.XlsAdapter
import zalvotia.net.moduleinfraredtemp.R
import zalvotia.net.moduleinfraredtemp.Utils.SPInfraredTemp
import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.normevik.greendaolib.bean.HpInfraredTemp
import com.normevik.greendaolib.db.DBHelper
import com.normevik.modulebase.utils.SP

class InfraredDataManualFragment : InfraredBaseFragment() {
    /**
     * The adapter is given this same list instance, so changes made here appear after
     * notifyDataSetChanged. It stays null until initData runs, and addData and uiHandlerMessage
     * dereference it with !!.
     */
    var hpInfraredTempList: MutableList<HpInfraredTemp>? = null

    private var xlsAdapter: XlsAdapter? = null

    /**
     * Holds -1 until initData reads it; -1 is also SPInfraredTemp's result when no device has been
     * saved.
     */
    var mDeviceId: Long = -1

    var appUserId: Long = -1

    /**
     * Message code that uiHandlerMessage treats as a request to refresh the list view.
     */
    val updata = 1

    override fun getLayoutId(): Int {
        return R.layout.fragment_infrared_temp_data_manual
    }

    override fun initData() {
        mDeviceId = SPInfraredTemp.instance.getDeviceId()
        val sp = SP.getInstance()
        appUserId = sp.appUserId
        hpInfraredTempList = ArrayList()
        xlsAdapter = XlsAdapter(context, hpInfraredTempList)
        requireView().findViewById<RecyclerView>(R.id.rl_history).adapter = xlsAdapter
        getAllData()
    }

    fun getAllData() {
        if (requireView().findViewById<RecyclerView>(R.id.rl_history) == null) {
            return
        }
        // Rows are added to whatever the list already holds rather than replacing it. A null
        // result leaves the list as it is, but the refresh message is still posted.
        val dayData =
            DBHelper.getDbhpInfraredTempHelper().getAllManualDayData(mDeviceId, appUserId)
        if (dayData != null) {
            hpInfraredTempList?.addAll(dayData)
        }
        mHandler?.sendEmptyMessage(updata)
    }

    fun addData(hpInfraredTemp: HpInfraredTemp) {
        // Index 0 puts the newest record first in the list.
        hpInfraredTempList?.add(0, hpInfraredTemp)
        if (hpInfraredTempList!!.size > 0) {
            // The views are switched only when they are in the opposite state. For example, if the
            // list is GONE and a record arrives, the list becomes VISIBLE and tv_no_data GONE.
            if (requireView().findViewById<RecyclerView>(R.id.rl_history).visibility == View.GONE) {
                requireView().findViewById<RecyclerView>(R.id.rl_history).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_no_data).visibility = View.GONE
            }
        } else {
            if (requireView().findViewById<RecyclerView>(R.id.rl_history).visibility ==
                View.VISIBLE) {
                requireView().findViewById<RecyclerView>(R.id.rl_history).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_no_data).visibility = View.VISIBLE
            }
        }
        xlsAdapter?.notifyDataSetChanged()

    }


    override fun initView(view: View?) {
        // The layout manager stacks the rows vertically; without one, the RecyclerView lays out
        // nothing.
        val rlHistory = requireView().findViewById<RecyclerView>(R.id.rl_history)
        rlHistory?.run {
            layoutManager = LinearLayoutManager(this@InfraredDataManualFragment.context)
        }
    }

    override fun uiHandlerMessage(msg: Message?) {
        when (msg?.what) {
            updata -> {
                // Same toggle as in addData. An empty list, as after clearCache, hides the
                // RecyclerView and shows tv_no_data, and any other message code is ignored.
                if (hpInfraredTempList!!.size > 0) {
                    if (requireView().findViewById<RecyclerView>(R.id.rl_history).visibility ==
                        View.GONE
                    ) {
                        requireView().findViewById<RecyclerView>(R.id.rl_history).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_no_data).visibility =
                            View.GONE
                    }
                } else {
                    if (requireView().findViewById<RecyclerView>(R.id.rl_history).visibility ==
                        View.VISIBLE
                    ) {
                        requireView().findViewById<RecyclerView>(R.id.rl_history).visibility =
                            View.GONE
                        requireView().findViewById<TextView>(R.id.tv_no_data).visibility =
                            View.VISIBLE
                    }
                }
                xlsAdapter?.notifyDataSetChanged()
            }
            else -> {
            }
        }
    }

    override fun initListener() {

    }

    /**
     * 删除缓存
     */
    fun clearCache() {
        // The list is cleared before the view check, so the rows are dropped even when the method
        // returns early.
        hpInfraredTempList?.clear()
        if (requireView().findViewById<RecyclerView>(R.id.rl_history) == null) {
            return
        }
        mHandler?.sendEmptyMessage(updata)
    }

}
