/*
 * Shows one user's blood-pressure records as a paged list grouped under date headers, with an edit
 * mode for deleting several records at once. onCreate reads the device and sub-user ids from the
 * intent and asks SphyRecordPresenter for the first page. onGetSphyDataList appends each page and
 * builds the adapter when the first non-empty page arrives. A scroll listener requests further
 * pages at the bottom, gated by isLoading and isNoMore. Edit mode, toggled from the toolbar,
 * stores selections in checkedMap; the delete button hands them to SphyDeletePresenter, and
 * onDeleteSuccess empties the list and reloads it from offset 0.
 */
package com.normevik.sphygmometer.record.view

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.util.SparseArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.util.keyIterator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.normevik.greendaolib.bean.SphyRecord
import com.normevik.greendaolib.bean.User
import com.normevik.modulebase.dialog.LoadingIosDialogFragment
import com.normevik.modulebase.utils.SP
import com.normevik.sphygmometer.CalcSphy
import com.normevik.sphygmometer.R
import com.normevik.sphygmometer.SphyBaseActivity
import com.normevik.sphygmometer.SphyMainActivity
import com.normevik.sphygmometer.log_i
import com.normevik.sphygmometer.ble.SphyUnitUtil
import com.normevik.sphygmometer.net.CheckNetwork
import com.normevik.sphygmometer.record.contract.SphyDeleteContract
import com.normevik.sphygmometer.record.contract.SphyRecordContract
import com.normevik.sphygmometer.record.presenter.SphyDeletePresenter
import com.normevik.sphygmometer.record.presenter.SphyRecordPresenter
import com.normevik.sphygmometer.widget.SphyListItemView

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * @Description 某用户下的血压记录列表
 */

class WhoseSphyListActivity : SphyBaseActivity(), SphyRecordContract.View, SphyDeleteContract.View {


    /**
     * Created on the first delete tap that passes the network check, so it can still be null in
     * onDestroy.
     */
    private var sphyDeletePresenter: SphyDeleteContract.Presenter? = null// 删除Presenter


    private lateinit var sphyRecordPresenter: SphyRecordContract.Presenter
    private lateinit var dataList: ArrayList<SphyRecord> // 列表数据源
    private lateinit var yyyyMMddSdf: SimpleDateFormat // 日期格式化
    private lateinit var hhMMSdf: SimpleDateFormat // 时间格式化
    /**
     * Stays -1 when the "device_id" extra is missing, but loadData passes it only when that extra
     * exists.
     */
    private var deviceId: Long = 0
    private var subUserId: Long = 0

    /**
     * Set once a delete request has been sent, whatever its outcome, so that onDestroy reports
     * RESULT_OK.
     */
    private var isDelete: Boolean = false


    /**
     * Set when a page comes back shorter than pageSize; reset only by onDeleteSuccess before
     * reloading.
     */
    private var isNoMore: Boolean = false // 表示全部请求完毕，没有更多数据了

    /**
     * Set by loadData and cleared by both list callbacks, so only one page request is outstanding
     * at a time.
     */
    private var isLoading: Boolean = false // 有一页请求尚未返回

    /**
     * Used both as the request size and as the threshold: a reply with fewer rows than this ends
     * paging.
     */
    private val pageSize = 20
    private var isEditMode = false
    /**
     * Selected rows keyed by adapter position; a present key always maps to true and a missing key
     * means unchecked. It is created on the first entry into edit mode, so select-all and delete
     * do nothing before then.
     */
    private var checkedMap: SparseArray<Boolean>? = null

    /**
     * Null until the first non-empty page arrives; onGetSphyDataList uses that null to decide
     * whether the list still needs setting up.
     */
    private var rvAdapter: RecyclerView.Adapter<WLHolder>? = null

    /**
     * Shown while a delete request runs and dismissed by both delete callbacks.
     */
    private var loadDialog: LoadingIosDialogFragment? = null

    override fun onGetAllUserSphyDataByDevice(list: ArrayList<Pair<User, List<SphyRecord>>>) {
        super.onGetAllUserSphyDataByDevice(list)
    }

    override fun onGetAllUserSphyDataByDeviceFailure() {
        super.onGetAllUserSphyDataByDeviceFailure()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_whose_sphy_list)
        ARouter.getInstance().inject(this)
        findViewById<TextView>(R.id.toolbar_title).text =
            getString(R.string.record_txt, intent.getStringExtra("user_name"))
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.back)
        setSupportActionBar(findViewById(R.id.toolbar))
        sphyRecordPresenter = SphyRecordPresenter(this)
        dataList = ArrayList<SphyRecord>()
        yyyyMMddSdf = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
        hhMMSdf = SimpleDateFormat("HH:mm", Locale.getDefault())
        // 设置列表
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        // Disables item animations, so inserted pages and full refreshes appear without animating.
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                log_i("TAG", "WhoseSphyListActivity onScrolled ------------------------ ")
                // Example: range 3000, extent 1000 and offset 2000 give 2000 + 1000 >= 3000, so
                // the bottom has been reached.
                val range = recyclerView.computeVerticalScrollRange()
                val extent = recyclerView.computeVerticalScrollExtent()
                val offset = recyclerView.computeVerticalScrollOffset()
                // When every loaded row fits on screen there is nothing to scroll, so this
                // listener never requests another page.
                if (range <= extent) {
                    return
                }
                if (offset + extent >= range) {
                    if (isNoMore || isLoading) {
                        return
                    }
                    log_i("TAg", "WhoseSphyListActivity onScrolled 加载更多 ")
                    // The second argument is the number of records already held, for example 40
                    // after two full pages, not a page index.
                    loadData(pageSize, dataList.size)
                }
            }
        })
        deviceId = intent.getLongExtra("device_id", -1L)
        subUserId = intent.getLongExtra("subUserID", -1)
        // First request starts at offset 0; later pages come from the scroll listener.
        loadData(pageSize, 0)


        // 全选
        findViewById<CheckBox>(R.id.all_select).setOnClickListener {
            // Ticking marks every loaded position from 0 to size-1, and unticking drops all
            // selections. Rows loaded later are marked in onGetSphyDataList while the box stays
            // ticked.
            if (findViewById<CheckBox>(R.id.all_select).isChecked) {

                repeat(dataList.size) {
                    checkedMap?.put(it, true)
                }
            } else {
                checkedMap?.clear()
            }
            rvAdapter?.notifyDataSetChanged()
        }


        // 删除
        findViewById<AppCompatImageButton>(R.id.delete_btn).setOnClickListener {
            // Ignores taps that arrive while the activity is closing.
            if (isFinishing || isDestroyed) {
                return@setOnClickListener
            }
            if (!CheckNetwork.isConnect(it.context)) {
                Toast.makeText(it.context, R.string.network_anomaly_tips, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (sphyDeletePresenter == null) {
                sphyDeletePresenter = SphyDeletePresenter(this)
            }
            val mAppUserID: Long = SP.getInstance().getAppUserId()
            val token: String? = SP.getInstance().getToken()
            // With no stored token the tap does nothing.
            if (token != null) {
                checkedMap?.apply {
                    // Returning here, before the dialog is created, means an empty selection shows
                    // no loading dialog.
                    if (size() == 0) {
                        return@setOnClickListener
                    }
                    // SparseArray keys iterate in ascending order, so deleteList follows list
                    // order.
                    val keys = keyIterator()
                    loadDialog = LoadingIosDialogFragment()
                    loadDialog?.show(supportFragmentManager)

                    val deleteList = ArrayList<SphyRecord>()
                    val idBuilder = StringBuilder()
                    keys.forEach {
                        deleteList.add(dataList[it])
                        idBuilder.append(dataList[it].bpId).append(",")
                    }
                    if (idBuilder.isNotEmpty()) {
                        // Drops the trailing comma: selected rows with bpId 12 and 20 produce
                        // "12,20".
                        idBuilder.deleteCharAt(idBuilder.length - 1)
                    }

                    sphyDeletePresenter?.deleteSphyData(
                        mAppUserID, token, deleteList,
                        idBuilder.toString()
                    )
                    // Set right after the request is sent, before either delete callback runs.
                    isDelete = true
                }
            }
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        log_i("TAG", "WhoseSphyListActivity onCreateOptionsMenu isEditMode: $isEditMode")

        // invalidateOptionsMenu reruns this method, so the icon follows isEditMode after each
        // toggle.
        menuInflater.inflate(R.menu.toolbar_menu, menu);
        val menuItem = menu.findItem(R.id.toolbar_right_menu)
        if (isEditMode) {
            // 完成
            menuItem.setIcon(R.drawable.history_edit_done_bt);
        } else {
            // 编辑
            menuItem.setIcon(R.drawable.history_edit);
        }
        return true;
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        log_i("TAG", "WhoseSphyListActivity onCreateOptionsMenu isEditMode: $isEditMode")
        return when (item?.itemId) {
            R.id.toolbar_right_menu -> {
                // With no rows, the tap is consumed without entering edit mode.
                if (dataList.isEmpty()) { // 没有数据不能进入编辑模式
                    return true
                }
                isEditMode = !isEditMode
                if (isEditMode) {
                    // 开始编辑
                    if (checkedMap == null) {
                        // Created only once; leaving edit mode clears it rather than discarding
                        // it.
                        checkedMap = SparseArray<Boolean>()
                    }
                    findViewById<AppCompatImageButton>(R.id.delete_btn).visibility = View.VISIBLE
                    findViewById<CheckBox>(R.id.all_select).visibility = View.VISIBLE
                } else {
                    // 完成编辑
                    checkedMap?.clear()
                    findViewById<AppCompatImageButton>(R.id.delete_btn).visibility = View.GONE
                    findViewById<CheckBox>(R.id.all_select).visibility = View.GONE
                    // Unticks select-all so the next edit session starts with nothing selected.
                    findViewById<CheckBox>(R.id.all_select).isChecked = false

                }
                // Rebuilds the menu to swap the icon, then rebinds every row to show or hide its
                // checkbox.
                invalidateOptionsMenu()
                rvAdapter?.notifyDataSetChanged()

                true
            }
            android.R.id.home -> {
                // The toolbar back arrow closes the screen.
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun loadData(pageSize: Int, nextPage: Int) {
        // Marked before the request, so scrolling to the bottom cannot send a second one while
        // this one is pending.
        isLoading = true
        // With a "device_id" extra the query is limited to that device; without it null is passed
        // in its place.
        if (intent.hasExtra("device_id")) {
            sphyRecordPresenter.getSphyDataList(deviceId, subUserId, pageSize, nextPage)
        } else {
            sphyRecordPresenter.getSphyDataList(null, subUserId, pageSize, nextPage)
        }
    }

    /**
     * 获取历史记录数据列表成功
     */
    override fun onGetSphyDataList(records: List<SphyRecord>) {
        isLoading = false
        // Example: 20 requested and 13 returned sets isNoMore, as does an empty reply.
        if (records.isNullOrEmpty() || records.size < pageSize) {
            log_i("TAG", "onGetSphyDataList 全部请求完毕，没有更多数据了 ")
            isNoMore = true
        }

        var lastItem: Int

        if (rvAdapter == null) {
            // An empty first page leaves rvAdapter null, so the next non-empty reply still runs
            // this setup branch.
            if (records.isEmpty()) { // 暂无数据不需要初始化列表
                return
            }
            dataList.addAll(records)

            // Layout manager, date decoration and adapter are attached once, on the first
            // non-empty page.
            findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(WLItemDecoration())
            rvAdapter = WLAdapter()
            findViewById<RecyclerView>(R.id.recyclerView).adapter = rvAdapter
        } else {
            if (records.isNullOrEmpty()) {
                return
            }
            lastItem = dataList.size
            dataList.addAll(records)


            // Keeps select-all consistent: with 20 rows held and 20 arriving, positions 20 to 39
            // are marked.
            if (isEditMode && findViewById<CheckBox>(R.id.all_select).isChecked) {
                repeat(dataList.size - lastItem) {
                    checkedMap?.put(lastItem + it, true)
                }
            }

            // Inserts only the new range, starting at the old size, so rows already shown are not
            // rebound.
            rvAdapter?.notifyItemRangeInserted(lastItem, records.size)
        }
    }

    /**
     * 获取历史记录数据失败
     */
    override fun onGetSphyDataListFailure() {
        isLoading = false
    }



    /**
     * 删除成功
     */
    override fun onDeleteSuccess() {
        log_i("TAG", "WhoseSphyListActivity onDeleteSuccess ")
        // Leaves edit mode, then empties the rows and selections before reloading. Because
        // rvAdapter is kept, the reply takes the insert branch with lastItem 0.
        isEditMode = false
        findViewById<AppCompatImageButton>(R.id.delete_btn).visibility = View.GONE
        findViewById<CheckBox>(R.id.all_select).visibility = View.GONE
        dataList.clear()
        checkedMap?.clear()
        rvAdapter?.notifyDataSetChanged()
        // Paging must restart, or a short page loaded before the delete would still block further
        // pages.
        isNoMore = false
        loadData(pageSize, 0)
        findViewById<CheckBox>(R.id.all_select).isChecked = false
        invalidateOptionsMenu()
        // This static flag tells SphyMainActivity its data changed.
        SphyMainActivity.sphyDataIsChanged = true
        // 通知外部数据被修改了
        setResult(Activity.RESULT_OK)
        loadDialog?.dismiss()

    }

    /**
     * 删除失败
     */
    override fun onDeleteFailure() {
        // Edit mode and the selection are kept, so the same records can be sent again.
        loadDialog?.dismiss()
        log_i("TAG", "WhoseSphyListActivity onDeleteFailure delete_failure")
        Toast.makeText(this, R.string.delete_failed_tips, Toast.LENGTH_SHORT).show()
    }


    /**
     * 列表适配器
     */
    inner class WLAdapter : RecyclerView.Adapter<WLHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WLHolder {
            return WLHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.rv_sphy_list_item, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        /**
         * Rows are rebound from dataList and checkedMap each time, because holders are reused for
         * other positions.
         */
        override fun onBindViewHolder(holder: WLHolder, position: Int) {
            holder.itemView.apply {
                val sphyData = dataList[position]
                // 编辑模式时要显示编辑视图
                if (isEditMode) {
                    // The checkbox shows its selection only in edit mode; otherwise it is
                    // INVISIBLE, which hides it but keeps its space in the layout.
                    findViewById<CheckBox>(R.id.checkbox).visibility = View.VISIBLE
                    findViewById<CheckBox>(R.id.checkbox).isChecked =
                        checkedMap?.get(position) ?: false
                } else {
                    findViewById<CheckBox>(R.id.checkbox).visibility = View.INVISIBLE
                }
                // Status and colour come from sys and dia converted to mmHg using point and unit
                // and then rounded, so rows stored in different units are rated on one scale.
                val status = CalcSphy.status(
                    Math.round(
                        SphyUnitUtil.getToMmhg(
                            sphyData.sys,
                            sphyData.point,
                            sphyData.unit
                        )
                    ),
                    Math.round(
                        SphyUnitUtil.getToMmhg(
                            sphyData.dia,
                            sphyData.point,
                            sphyData.unit
                        )
                    )
                )
                findViewById<SphyListItemView>(R.id.sphyListItemView).statusColor =
                    context.resources.getColor(
                        CalcSphy.statusColorRes(status)
                    )

                findViewById<SphyListItemView>(R.id.sphyListItemView).timeString = hhMMSdf.format(sphyData.createTime)
                // The figures shown are the stored values in their own unit, labelled with the
                // matching unit string on the next line.
                findViewById<SphyListItemView>(R.id.sphyListItemView).numberString = sphyData.sys.toString() + "/" + sphyData.dia
                findViewById<SphyListItemView>(R.id.sphyListItemView).unit = SphyUnitUtil.getBloodPressureUnitStr(sphyData.unit)
            }
        }
    }

    /**
     * 列表ViewHolder
     */
    inner class WLHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Listeners are set once per holder and read adapterPosition at tap time, because a holder
         * is rebound to other rows.
         */
        init {
            itemView.setOnClickListener {
                // In edit mode a row tap does nothing; selection goes through the checkbox.
                if (isEditMode) {
                    return@setOnClickListener
                }
                val position = adapterPosition
                // adapterPosition is negative (NO_POSITION) when the holder is not bound to a
                // current row.
                if (position < 0) {
                    return@setOnClickListener
                }
                // Opens SphyReportActivity with the record's createTime and subUserId as extras.
                val sphyData = dataList[position]
                itemView.context.apply {
                    startActivity(android.content.Intent(this, SphyReportActivity::class.java).apply {
                        putExtra("create_time", sphyData.createTime)
                        putExtra("subUserID", sphyData.subUserId)
                    })
                }
            }
            itemView.findViewById<CheckBox>(R.id.checkbox).setOnClickListener {
                if (isEditMode) {
                    val position = adapterPosition
                    if (position < 0) {
                        return@setOnClickListener
                    }
                    if (itemView.findViewById<CheckBox>(R.id.checkbox).isChecked) {
                        log_i("TAG", "checkbox 选中一个")
                        checkedMap?.put(
                            position,
                            true
                        )

                        // 如果都选中了,全选按钮也要选中
                        findViewById<CheckBox>(R.id.all_select).isChecked =
                            checkedMap != null && checkedMap!!.size() == dataList.size

                    } else {
                        log_i("TAG", "checkbox 取消一个选中")
                        // Removing any row from the selection always unticks select-all.
                        checkedMap?.remove(position)
                        // 已经是全选，需要取消全选按钮的选中
                        findViewById<CheckBox>(R.id.all_select).isChecked = false
                    }
                }
            }
        }
    }

    /**
     * 列表分组分割线
     */
    inner class WLItemDecoration : RecyclerView.ItemDecoration() {
        private var paint: Paint
        /**
         * A 20dp gap is left above the first row of each date, and the header text uses half that
         * gap as its size.
         */
        private var itemGap = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            20f, resources.displayMetrics
        ).toInt()
        private var baseLine = 0f

        init {
            paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.textAlign = Paint.Align.LEFT
            paint.textSize = itemGap / 2f
            paint.color = Color.GRAY
            paint.fontMetrics.apply {
                // baseLine positions the text within the gap. Font metric top is negative and
                // bottom positive. Example: gap 60px, top -25 and bottom 7 give 30 - 16 + 7 = 21,
                // so the text baseline is drawn 21px above the row's top.
                baseLine = itemGap / 2f - (bottom - top) / 2f + bottom
            }
        }

        /**
         * Draws a date only for rows whose tag getItemOffsets has set to a String, that is, the
         * first row of each date.
         */
        override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            val childCount = parent.childCount
            for (i in 0 until childCount) {
                // The loop stops at the first missing child instead of skipping it.
                val child = parent.getChildAt(i) ?: break
                val tag = child.tag
                if (tag is String) {

                    canvas.drawText(
                        tag,
                        itemGap.toFloat(),
                        child.top - baseLine,
                        paint
                    )
                }
            }
        }

        /**
         * The first row, and any row whose date differs from the row before it, gets the full gap
         * and its date as the view tag. Other rows get a 2px gap and a cleared tag, so a reused
         * view does not keep an old header.
         */
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val viewPosition = parent.getChildAdapterPosition(view)
            if (viewPosition == 0) {
                outRect.set(0, itemGap, 0, 0)
                view.tag = yyyyMMddSdf.format(dataList[viewPosition].createTime)
            } else {

                // Despite its name this holds the current row's date, which is compared with the
                // previous row's date.
                val prevDate =
                    yyyyMMddSdf.format(dataList[viewPosition].createTime)
                if (yyyyMMddSdf.format(dataList[viewPosition - 1].createTime) != prevDate) {
                    outRect.set(0, itemGap, 0, 0)
                    view.tag = prevDate
                } else {
                    outRect.set(0, 2, 0, 0)
                    view.tag = null
                }
            }
        }
    }

    /**
     * Detaches both presenters and drops the loaded rows and selections. The result is set again
     * if any delete request was sent during this session.
     */
    override fun onDestroy() {
        super.onDestroy()
        sphyDeletePresenter?.detachView()
        sphyRecordPresenter.detachView()
        dataList.clear()
        checkedMap?.clear()
        if (isDelete) {
            setResult(Activity.RESULT_OK)
            isDelete = false
        }
    }

}
