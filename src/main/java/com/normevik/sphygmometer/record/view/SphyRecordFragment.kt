/*
 * Shows one blood-pressure chart card for each user who has records on a given device, loaded
 * through a presenter and refreshed when shared flags on SphyMainActivity report changed data or a
 * changed unit. onCreate reads the device and its unit and requests records. The result arrives in
 * onGetAllUserSphyDataByDevice, which either shows an empty view or sorts the user/record pairs
 * into dataList and binds the adapter. dataList and adapter are fields that outlive the view, so a
 * recreated view reuses them. Tapping a card opens a per-user screen that receives the user's
 * name, sub-user id and device id.
 */
package com.normevik.sphygmometer.record.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.normevik.bluetoothlib.server.ELinkBleServer
import com.normevik.greendaolib.bean.Device
import com.normevik.greendaolib.bean.SphyRecord
import com.normevik.greendaolib.bean.User
import com.normevik.greendaolib.db.DBHelper
import com.normevik.modulebase.utils.SP
import com.normevik.sphygmometer.R
import com.normevik.sphygmometer.SphyMainActivity
import com.normevik.sphygmometer.ble.SphyUnitUtil
import com.normevik.sphygmometer.log_i
import com.normevik.sphygmometer.record.contract.SphyRecordContract
import com.normevik.sphygmometer.record.presenter.SphyRecordPresenter
import com.normevik.sphygmometer.widget.RvItemGapDecoration
import com.normevik.sphygmometer.widget.SphyLineChartView

class SphyRecordFragment : androidx.fragment.app.Fragment() ,SphyRecordContract.View{



    /**
     * Created lazily on first use, with this fragment as its view; onDestroy detaches it.
     */
    private val sphyDeviceDataPresenter:SphyRecordContract.Presenter by lazy { SphyRecordPresenter(this) }

    private var appUserId:Long = 0
    private var deviceId:Long = 0

    /**
     * Unit code taken from the device's unit1, or 0 when the device is not found; a value of 1
     * makes the charts show kPa.
     */
    private var mUnit:Int? = 0
    private var mDevice:Device? = null

    /**
     * Stays null until the first empty result inflates the ViewStub; after that it is only shown
     * or hidden, because a ViewStub can be inflated once.
     */
    private var emptyLayoutView:View? = null

    private var mBluetoothService: ELinkBleServer? = null

    override fun onGetSphyDataList(list: List<SphyRecord>) {
        super.onGetSphyDataList(list)
    }

    override fun onGetSphyDataListFailure() {
        super.onGetSphyDataListFailure()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appUserId = SP.getInstance().appUserId
        arguments?.run {
            // If the key is absent, Bundle.getLong returns 0, and that id is used for the lookup
            // and the query.
            deviceId = getLong("device_id")
            mDevice = DBHelper.getInstance().findDevice(deviceId)
            mUnit = mDevice?.unit1 ?: 0

            // Records are requested only while none are held.
            if (dataList.isEmpty()) {
                log_i("TAG","SphyRecordFragment onCreate 加载本地数据 ---------------")
                sphyDeviceDataPresenter.getAllUserSphyDataByDevice(
                    appUserId,
                    deviceId
                )
            }

        }



    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sphy_record, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A recreated view gets the existing adapter, since later results only notify it.
        if (null != adapter){
            showList(view)
        }
    }

    private fun showList(view: View) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setHasFixedSize(true)
        // Without an item animator, notifyDataSetChanged redraws the rows without change
        // animations.
        recyclerView.itemAnimator = null
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(RvItemGapDecoration())
        recyclerView.adapter = adapter
    }



    override fun onResume() {
        super.onResume()

        log_i("TAG","SphyRecordFragment onResume ")

        // These flags are shared on SphyMainActivity and are cleared here once acted on, so
        // each change is handled on one resume only.
        if (SphyMainActivity.sphyDataIsChanged or SphyMainActivity.sphyUnitIsChanged) {
            // When both flags are set, the device is read again for its new unit and the unit flag
            // is cleared. reloadData clears the data flag, and the full reload rebinds every row
            // with the new unit.
            if (SphyMainActivity.sphyUnitIsChanged and SphyMainActivity.sphyDataIsChanged) {
                //数据和单位都发生改变
                mDevice = DBHelper.getInstance().findDevice(deviceId)
                mUnit = mDevice?.unit1 ?: 0
                SphyMainActivity.sphyUnitIsChanged = false
                reloadData(appUserId)
            } else if (SphyMainActivity.sphyUnitIsChanged) {
                // A unit-only change rebinds the existing rows with the new mUnit without querying
                // records again.
                mDevice = DBHelper.getInstance().findDevice(deviceId)
                mUnit = mDevice?.unit1 ?: 0
                adapter?.notifyDataSetChanged()
                SphyMainActivity.sphyUnitIsChanged = false
            } else if (SphyMainActivity.sphyDataIsChanged) {
                reloadData(appUserId)
            }
        }




    }

    /**
     * Clears the data flag first, then empties the list and notifies, so the old cards disappear
     * before the new query's result arrives.
     */
    public fun reloadData(appUserId:Long){
        log_i("TAG","SphyRecordFragment 数据发生改变，加载新的数据")
        SphyMainActivity.sphyDataIsChanged = false
        dataList.clear()

        adapter?.notifyDataSetChanged()

        sphyDeviceDataPresenter.getAllUserSphyDataByDevice(
            appUserId,
            deviceId
        )
    }

    override fun onPause() {
        super.onPause()

        log_i("TAG","SphyRecordFragment onPause  ")
    }

    override fun onStop() {
        super.onStop()
        log_i("TAG","SphyRecordFragment onStop  ")
    }

    override fun onGetAllUserSphyDataByDevice(list: ArrayList<Pair<User, List<SphyRecord>>>) {
        log_i("TAG","SphyRecordFragment onGetAllUserSphyDataByDevice list size : ${list.size}" )
        // On the first empty result, the stub is inflated and its button is wired to
        // SphyMainActivity.goToTest. On later empty results, the inflated view is only made
        // visible again.
        if (list.isEmpty()){
            if (null == emptyLayoutView){
                emptyLayoutView = requireView().findViewById<ViewStub>(R.id.emptyView).inflate()
                emptyLayoutView?.findViewById<Button>(R.id.go_to_test)?.setOnClickListener {
                    activity?.run {
                        if (this is SphyMainActivity){
                            goToTest()
                        }


                    }
                }


            }else{
                emptyLayoutView?.visibility = View.VISIBLE
            }



        }else{
            emptyLayoutView?.visibility = View.GONE
            // Orders cards by ascending subUserId. For example, ids 3 and 5 give 3 - 5 = -2, so
            // user 3 comes first.
            list.sortWith{ o1,o2 ->
                (o1.first.subUserId - (o2.first.subUserId)).toInt()
            }

            // The first non-empty result creates the adapter and attaches it to the current view.
            // Later results replace the list contents in place and notify the adapter.
            if (null == adapter){
                dataList.addAll(list)

                adapter = SRAdapter()
                showList(requireView())

            }else{
                dataList.clear()
                dataList.addAll(list)
                adapter?.notifyDataSetChanged()
            }

        }



    }

    override fun onGetAllUserSphyDataByDeviceFailure() {
        log_i("TAG","SphyRecordFragment onGetAllUserSphyDataByDeviceFailure")

    }

    override fun onDestroyView() {
        super.onDestroyView()
        log_i("TAG","SphyRecordFragment onDestroyView ------------------------- " )


    }

    override fun onDetach() {
        super.onDetach()
        log_i("TAG","SphyRecordFragment onDetach ---------------- " )

    }


    override fun onDestroy() {
        super.onDestroy()

        // Detaches the presenter before the held records are dropped.
        sphyDeviceDataPresenter.detachView()
        dataList.clear()
        log_i("TAG","SphyRecordFragment onDestroy")

    }



    inner class SRAdapter:RecyclerView.Adapter<SRHolder>(){
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SRHolder {
            return SRHolder(LayoutInflater.from(parent.context).inflate(R.layout.rv_sphy_record_item,parent,false))
        }



        override fun onBindViewHolder(holder: SRHolder, position: Int) {
            // Each row is one pair: a user and that user's list of records.
            val user = dataList[position].first
            val sphyD = dataList[position].second

            holder.itemView.findViewById<SphyLineChartView>(R.id.sphyLineChartView).setValues(sphyD)

            // The unit label comes from SphyUnitUtil for the current unit code, with 0 used when
            // mUnit is null.
            val kpaString = SphyUnitUtil.getBloodPressureUnitStr(mUnit?:0)

            holder.itemView.findViewById<SphyLineChartView>(R.id.sphyLineChartView).setShowIsKpa(mUnit == 1)
            holder.itemView.findViewById<SphyLineChartView>(R.id.sphyLineChartView).setUnitString(kpaString)
            // The card title is the string resource formatted with the user's nickname.
            holder.itemView.findViewById<TextView>(R.id.whose).text =  getString(R.string.record_blood_pressrue_txt, user.nickname)




        }

        override fun getItemCount(): Int {
            return dataList.size
        }
    }

    inner class SRHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        
        /**
         * Listeners are set once per holder. adapterPosition is read at click time, so a recycled
         * holder opens the user of the row it currently shows.
         */
        init {
            itemView.findViewById<SphyLineChartView>(R.id.sphyLineChartView).setOnClickListener {
                context?.run {
                    val intent = Intent(this, WhoseSphyListActivity::class.java)
                    val user = dataList[adapterPosition].first
                    intent.putExtra("user_name", user.nickname)
                    intent.putExtra("subUserID", user.subUserId)
                    intent.putExtra("device_id", this@SphyRecordFragment.deviceId)
                    startActivity(intent)
                }

            }


            // Sends the same three extras as the chart click but opens WhoseSphyRecordActivity
            // instead.
            itemView.findViewById<TextView>(R.id.view_more).setOnClickListener {
                context?.run {
                    val intent = Intent(this, WhoseSphyRecordActivity::class.java)
                    val user = dataList[adapterPosition].first
                    intent.putExtra("user_name", user.nickname)
                    intent.putExtra("subUserID", user.subUserId)
                    intent.putExtra("device_id", this@SphyRecordFragment.deviceId)
                    startActivity(intent)
                }

            }
        }
    }

    fun bindServer(bleServer: ELinkBleServer) {
        mBluetoothService = bleServer
    }

    /**
     * Holds user/record pairs sorted by subUserId. It is the source for both the adapter's rows
     * and the click handlers.
     */
    private var dataList = ArrayList<Pair<User, List<SphyRecord>>>()

    /**
     * Null until the first non-empty result; onViewCreated uses it to decide whether to rebind a
     * new view.
     */
    private var adapter:SRAdapter? = null


    companion object {

        /**
         * Stores the device id under "device_id", the key onCreate reads. Because the id lives in
         * the arguments, it is available again when the system recreates the fragment.
         */
        fun newInstance(deviceId: Long):SphyRecordFragment{
            val fragment = SphyRecordFragment()
            val bundle = Bundle()
            bundle.putLong("device_id", deviceId)
            fragment.arguments = bundle
            return fragment

        }
    }

}
