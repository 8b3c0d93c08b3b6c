/*
 * Shows one sub-user's stored blood-oxygen records for a chosen day, either as a coloured list or
 * as three line series, above a calendar whose height can be animated. Setup in onViewCreated
 * marks each record's day on the calendar, picks a starting day and opens list mode. The selected
 * day lives in mCurDateStamp and the current mode in mCurIsData; a calendar pick, a mode tap or
 * refresh re-runs changeToData or changeToLine. Each of those reloads the day from DBHelper,
 * clears and refills its list, which the adapter holds by reference, then notifies the adapter and
 * toggles the shared no-data panel.
 */
package com.callatro.moduleblebloodoxygen.fragment

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callatro.moduleblebloodoxygen.R
import com.callatro.moduleblebloodoxygen.activity.BleBloodOxygenShareActivity
import com.callatro.moduleblebloodoxygen.adapter.BleBloodOxygenDataAdapter
import com.callatro.moduleblebloodoxygen.adapter.BleBloodOxygenLineAdapter
import com.callatro.moduleblebloodoxygen.bean.BleBloodOxygenDataBean
import com.callatro.moduleblebloodoxygen.bean.BleBloodOxygenLineBean
import com.callatro.moduleblebloodoxygen.bean.BleBloodOxygenLineViewBean
import com.callatro.moduleblebloodoxygen.util.SPBleBloodOxygen
import com.callatro.moduleblebloodoxygen.util.ScreenUtil
import com.callatro.moduleblebloodoxygen.view.CalendarView
import com.normevik.greendaolib.bean.BleBloodOxygenRecord
import com.normevik.greendaolib.db.DBHelper
import com.normevik.modulebase.dialog.MyToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * @Description: 血氧历史记录
 */
class BleBloodOxygenRecordFragment : BaseFragment() , View.OnClickListener{

    /**
     * Picks which of changeToData or changeToLine a calendar selection or refresh runs; the tab
     * handlers flip it only when the mode changes, so tapping the active tab does not reload.
     */
    private var mCurIsData = true//true:数据 false：统计线图

    //数据模式相关
    private val mDataList : MutableList<BleBloodOxygenDataBean> = ArrayList()

    /**
     * Created lazily on the first changeToData and reused; it holds mDataList itself, so later
     * calls only clear, refill and notify.
     */
    private var mDataAdapter : BleBloodOxygenDataAdapter? = null

    /**
     * Day passed to the per-day database queries; onViewCreated sets it to a getZeroStamp value,
     * and later it takes whatever stamp the calendar reports.
     */
    private var mCurDateStamp : Long = 0L

    //线图模式相关
    private val mLineList : MutableList<BleBloodOxygenLineBean> = ArrayList()

    /**
     * Like mDataAdapter, built once in changeToLine around mLineList and then only notified.
     */
    private var mLineAdapter : BleBloodOxygenLineAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_ble_bloodoxygen_record
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Offsets the top bar through ScreenUtil before any listeners or data are set up.
        ScreenUtil.setViewTopMargin(requireView().findViewById<ConstraintLayout>(R.id.cons_top),mContext)

        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)

        requireView().findViewById<ImageView>(R.id.iv_share).setOnClickListener(this)

        requireView().findViewById<ConstraintLayout>(R.id.cons_arrow).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.tv_data).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.tv_line).setOnClickListener(this)

        //日历
        requireView().findViewById<CalendarView>(R.id.calendar_view).apply {
            //设置滚动监听
            setOnScrollListener(object : CalendarView.OnScrollListener{
                override fun onScroll(year: Int, month: Int) {
                    // Month is put in as given with no zero padding, so a month of 3 shows as "3",
                    // not "03".
                    requireView().findViewById<TextView>(R.id.tv_date).text = "$year-$month"
                }
            })
            //设置选中监听
            setOnSelectDateListener(object : CalendarView.OnSelectDateListener{
                override fun onSelectDate(stamp: Long) {
                    // Storing the stamp before the reload matters, because both mode methods read
                    // mCurDateStamp for their query.
                    mCurDateStamp = stamp

                    if (mCurIsData){
                        //数据模式
                        changeToData()
                    }else{
                        //线图模式
                        changeToLine()
                    }
                }
            })
        }

        //数据标记
        val listDateOri : List<BleBloodOxygenRecord> = DBHelper.getBleBloodOxygenHelper().getListDesc(SPBleBloodOxygen.getSubUserId())
        // Each record's stamp is cut to its local midnight, so several records on one day give
        // duplicate entries here; the calendar receives them as they are.
        val listDate : MutableList<Long> = ArrayList()
        for (data in listDateOri){
            listDate.add(getZeroStamp(data.stamp))
        }
        requireView().findViewById<CalendarView>(R.id.calendar_view).setDateList(listDate)

        //如果有数据，选中第一个数据的时间，否则选中当前时间
        if (listDate.size>0){
            // The first returned record's day is selected at start, so the opening view shows a
            // day that has data.
            requireView().findViewById<CalendarView>(R.id.calendar_view).setCurSelectStamp(listDate[0])
            mCurDateStamp = listDate[0]
        }else{
            //没有数据选中当前时间
            requireView().findViewById<CalendarView>(R.id.calendar_view).setCurSelectStamp(getZeroStamp(System.currentTimeMillis()))
            // With no records at all, today's midnight is used so the calendar and query still
            // have a valid day.
            mCurDateStamp = getZeroStamp(System.currentTimeMillis())
        }

        //初始默认为数据模式
        changeToData()
    }

    override fun onClick(v: View) {
        when(v.id){

            R.id.iv_back -> mActivity.finish()

            R.id.iv_share ->{
                //分享
                val listDateOri = DBHelper.getBleBloodOxygenHelper().getListDesc(SPBleBloodOxygen.getSubUserId())
                // Sharing is allowed only when this sub-user has at least one record; otherwise a
                // toast is shown instead of opening the share screen.
                if (listDateOri.size>0){
                    startActivity(Intent(mContext,BleBloodOxygenShareActivity::class.java))
                }else{
                    MyToast.makeText(mContext,getString(R.string.oximeter_no_data),0)
                }
            }

            R.id.cons_arrow -> changeArrow()

            R.id.tv_data ->{
                if (!mCurIsData){
                    mCurIsData = true
                    changeToData()
                }
            }
            R.id.tv_line ->{
                if (mCurIsData){
                    mCurIsData = false
                    changeToLine()
                }
            }
        }
    }

    /**
     * Tracks whether the calendar is expanded; changeArrow reads it to pick animation directions
     * and then flips it.
     */
    private var mArrowIsUp = false//初始向下

    private fun changeArrow(){
        // Collapsed animates 0 to 1 and expanded animates 1 to 0; each frame passes the fraction
        // to changeCalendarHeight.
        val valueAnimator : ValueAnimator = if (mArrowIsUp) ValueAnimator.ofFloat(1f,0f) else ValueAnimator.ofFloat(0f,1f)
        valueAnimator.duration = 200L
        valueAnimator.addUpdateListener {
            changeCalendarHeight(it.animatedValue as Float)
        }
        valueAnimator.start()

        // Rotation runs 180 to 360 when expanding and 0 to 180 when collapsing, so the arrow turns
        // half a turn each tap and always ends at one of the same two angles.
        val objectAnimator = if (mArrowIsUp) ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.iv_arrow), "rotation", 0f, 180f)
            else ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.iv_arrow), "rotation", 180f, 360f)
        objectAnimator.duration=200
        objectAnimator.start()

        // Flipped after both animators start, so a tap during a running animation starts new
        // animators from the fixed start values.
        mArrowIsUp = !mArrowIsUp
    }

    private fun changeCalendarHeight(percent : Float){
        //计算Calendar高度
        val calendarHeightMax = dp2px(300f)
        val calendarHeightMin = dp2px(105f)
        // Linear blend from min at 0 to max at 1. If dp2px returned 300 and 105, a fraction of 0.5
        // gives 195 * 0.5 + 105 = 202.5, and toInt below makes that 202.
        val calendarHeightCur = (calendarHeightMax-calendarHeightMin)*percent+calendarHeightMin.toFloat()

        // The params object is changed in place and assigned back, which makes the view request a
        // new layout at the new height.
        requireView().findViewById<ConstraintLayout>(R.id.cons_calendar).layoutParams = (requireView().findViewById<ConstraintLayout>(R.id.cons_calendar).layoutParams as ConstraintLayout.LayoutParams).apply {
            height = calendarHeightCur.toInt()
        }
    }

    //切换为数据模式
    private fun changeToData() {
        //切换TextView
        requireView().findViewById<RecyclerView>(R.id.rv_data).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.rv_line).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_data).setTextColor(ContextCompat.getColor(mContext, R.color.bleBloodOxygenColorBlue))
        requireView().findViewById<TextView>(R.id.tv_data).background = ContextCompat.getDrawable(mContext,R.drawable.ble_bloodoxygen_bg_button_white)
        requireView().findViewById<TextView>(R.id.tv_line).setTextColor(ContextCompat.getColor(mContext, R.color.bleBloodOxygenColorWhite))
        requireView().findViewById<TextView>(R.id.tv_line).background = null

        //数据标记
        val blackColor = ContextCompat.getColor(mContext,R.color.bleBloodOxygenColorBlack)
        val redColor = ContextCompat.getColor(mContext,R.color.bleBloodOxygenColorRed)
        val drawableBlue = ContextCompat.getDrawable(mContext,R.drawable.ble_bloodoxygen_drawable_circle_blue)
        val drawableRed = ContextCompat.getDrawable(mContext,R.drawable.ble_bloodoxygen_drawable_circle_red)

        // The time column shows only clock time in 24-hour form, since every row belongs to the
        // selected day.
        val simpleDateFormat = SimpleDateFormat("HH:mm:ss", Locale.US)

        if (mDataAdapter == null){
            mDataAdapter = BleBloodOxygenDataAdapter(mContext,mDataList)
            requireView().findViewById<RecyclerView>(R.id.rv_data).layoutManager = LinearLayoutManager(mContext,RecyclerView.VERTICAL,false)
            requireView().findViewById<RecyclerView>(R.id.rv_data).adapter = mDataAdapter
        }

        // Cleared before the query, so a day without records leaves the list empty and the no-data
        // panel showing.
        mDataList.clear()
        val listDateOri = DBHelper.getBleBloodOxygenHelper().getListInDayDesc(SPBleBloodOxygen.getSubUserId(),mCurDateStamp)

        for (data in listDateOri){
            val dataBean = BleBloodOxygenDataBean()

            dataBean.id = data.id
            dataBean.text1 = simpleDateFormat.format(data.stamp)
            // SPO2 is shown and judged as its toInt() value, so the text and the 95 threshold
            // below always use the same number.
            dataBean.text2 = data.spo2.toInt().toString()
            dataBean.text3 = data.pr.toString()
            dataBean.text4 = data.pi.toFloat().toString()

            //血氧 x >= 95% 为正常,否则为异常
            val blood = data.spo2.toInt() >= 95

            // Example: spo2 94 and pr 80 give a red SPO2, a black PR, and a red time with a red
            // point, because only one of the two checks passed.
            dataBean.textColor2 = if (blood) blackColor else redColor

            //心率 50bpm <= x <= 120bpm
            val pr = data.pr.toInt() in 50..120

            dataBean.textColor3 = if (pr) blackColor else redColor

            //文字颜色跟随血氧及心率是否达标
            if (blood && pr){
                dataBean.textColor1 = blackColor
                dataBean.pointDrawable = drawableBlue
            }else{
                dataBean.textColor1 = redColor
                dataBean.pointDrawable = drawableRed
            }

            // PI is never judged, so its column is always black.
            dataBean.textColor4 = blackColor

            mDataList.add(dataBean)
        }

        // A full refresh is needed because the list was rebuilt in place rather than edited item
        // by item.
        mDataAdapter?.notifyDataSetChanged()

        //显示无数据提示
        if (mDataList.size>0){
            requireView().findViewById<ConstraintLayout>(R.id.cons_no_data).visibility = View.GONE
        }else{
            requireView().findViewById<ConstraintLayout>(R.id.cons_no_data).visibility = View.VISIBLE
        }
    }

    //切换为线图模式
    private fun changeToLine() {
        //切换TextView
        requireView().findViewById<RecyclerView>(R.id.rv_data).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.rv_line).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_data).setTextColor(ContextCompat.getColor(mContext, R.color.bleBloodOxygenColorWhite))
        requireView().findViewById<TextView>(R.id.tv_data).background = null
        requireView().findViewById<TextView>(R.id.tv_line).setTextColor(ContextCompat.getColor(mContext, R.color.bleBloodOxygenColorBlue))
        requireView().findViewById<TextView>(R.id.tv_line).background = ContextCompat.getDrawable(mContext,R.drawable.ble_bloodoxygen_bg_button_white)

        //图例
        val drawableBlue = ContextCompat.getDrawable(mContext,R.drawable.ble_bloodoxygen_drawable_rect_blue)
        val drawableRed = ContextCompat.getDrawable(mContext,R.drawable.ble_bloodoxygen_drawable_rect_red)
        val blueColor = ContextCompat.getColor(mContext,R.color.bleBloodOxygenColorBlue)
        val redColor = ContextCompat.getColor(mContext,R.color.bleBloodOxygenColorRed)

        if (mLineAdapter == null){
            mLineAdapter = BleBloodOxygenLineAdapter(mContext,mLineList)
            requireView().findViewById<RecyclerView>(R.id.rv_line).layoutManager = LinearLayoutManager(mContext,RecyclerView.VERTICAL,false)
            requireView().findViewById<RecyclerView>(R.id.rv_line).adapter = mLineAdapter
        }

        mLineList.clear()
        // One list per measure; the same loop fills all three, so they have equal length and
        // matching stamps, in the order getListInDayAsc returns.
        val lineDataList1 = ArrayList<BleBloodOxygenLineViewBean>()
        val lineDataList2 = ArrayList<BleBloodOxygenLineViewBean>()
        val lineDataList3 = ArrayList<BleBloodOxygenLineViewBean>()
        val listDateOri = DBHelper.getBleBloodOxygenHelper().getListInDayAsc(SPBleBloodOxygen.getSubUserId(),mCurDateStamp)

        if (listDateOri.size>0){
            for (data in listDateOri){
                lineDataList1.add(BleBloodOxygenLineViewBean(data.spo2.toInt().toString(),data.stamp))
                lineDataList2.add(BleBloodOxygenLineViewBean(data.pr.toString(),data.stamp))
                lineDataList3.add(BleBloodOxygenLineViewBean(data.pi.toFloat().toString(),data.stamp))
            }

            // All three series are added only when the day has records; otherwise mLineList stays
            // empty and the no-data panel shows instead.
            mLineList.add(BleBloodOxygenLineBean("SPO\u2082(%)",drawableBlue,lineDataList1,100,80,blueColor))
            mLineList.add(BleBloodOxygenLineBean("PR(bpm)",drawableRed,lineDataList2,180,40,redColor))
            // PI reuses the red legend drawable and red colour of the PR series.
            mLineList.add(BleBloodOxygenLineBean("PI(%)",drawableRed,lineDataList3,100,0,redColor))
        }

        mLineAdapter?.notifyDataSetChanged()

        //显示无数据提示
        if (listDateOri.size>0){
            requireView().findViewById<ConstraintLayout>(R.id.cons_no_data).visibility = View.GONE
        }else{
            requireView().findViewById<ConstraintLayout>(R.id.cons_no_data).visibility = View.VISIBLE
        }
    }

    /**
     * Clears the time of day in the device's default time zone; a stamp at 14:37:05.123 local time
     * becomes 00:00:00.000 of that same local day.
     */
    private fun getZeroStamp(stamp : Long) : Long{
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = stamp
        calendar.set(Calendar.HOUR_OF_DAY,0)
        calendar.set(Calendar.MINUTE,0)
        calendar.set(Calendar.SECOND,0)
        calendar.set(Calendar.MILLISECOND,0)
        return calendar.timeInMillis
    }

    /**
     * Reloads the current day in whichever mode is active without changing the selection or
     * calendar marks; it uses requireView, so it may only be called while the view exists.
     */
    fun refresh(){
        if (mCurIsData){
            //数据模式
            changeToData()
        }else{
            //线图模式
            changeToLine()
        }
    }
}
