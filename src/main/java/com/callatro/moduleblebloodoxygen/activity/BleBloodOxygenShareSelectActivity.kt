/*
 * Lets the user pick one stored blood-oxygen record and returns its id to the caller. On creation
 * it loads the sub-user's records, reduces each timestamp to local midnight to mark days on the
 * calendar, and picks a starting day from the "stamp" extra, else the first loaded entry's day,
 * else today. Every day selection refills the row list for that day through changeToData,
 * colouring out-of-range readings red. Tapping a row sets RESULT_OK with a "dataId" extra and
 * finishes, while the arrow animates the calendar between a collapsed and an expanded height.
 */
package com.callatro.moduleblebloodoxygen.activity

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.callatro.moduleblebloodoxygen.R
import com.callatro.moduleblebloodoxygen.adapter.BleBloodOxygenDataAdapter
import com.callatro.moduleblebloodoxygen.bean.BleBloodOxygenDataBean
import com.callatro.moduleblebloodoxygen.util.SPBleBloodOxygen
import com.callatro.moduleblebloodoxygen.util.ScreenUtil
import com.callatro.moduleblebloodoxygen.view.CalendarView
import com.normevik.greendaolib.db.DBHelper

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class BleBloodOxygenShareSelectActivity : BaseActivity(), View.OnClickListener {

    private val mDataList = ArrayList<BleBloodOxygenDataBean>()
    private var mDataAdapter: BleBloodOxygenDataAdapter? = null
    /**
     * Day queried by changeToData; when taken from the records or today it is a local-midnight
     * stamp, but the "stamp" extra is used exactly as passed.
     */
    private var mCurDateStamp = 0L
    /**
     * True once the calendar has been animated to its expanded height, false while collapsed.
     */
    private var mArrowIsUp = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ble_bloodoxygen_share_select)
        ScreenUtil.setBlackStateBar(window)
        ScreenUtil.setViewTopMargin(findViewById<ConstraintLayout>(R.id.cons_top), mContext)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cons_arrow).setOnClickListener(this)
        findViewById<CalendarView>(R.id.calendar_view).setOnScrollListener { year, month ->
            findViewById<TextView>(R.id.tv_date).text = "$year-$month"
        }
        findViewById<CalendarView>(R.id.calendar_view).setOnSelectDateListener {
            mCurDateStamp = it
            changeToData()
        }
        val listDesc =
            DBHelper.getBleBloodOxygenHelper().getListDesc(SPBleBloodOxygen.getSubUserId())
        // Several records on one day yield the same midnight stamp repeatedly; the list is handed
        // to the calendar without removing duplicates.
        val list = ArrayList<Long>()
        for (i in listDesc) {
            list.add(getZeroStamp(i.stamp))
        }
        findViewById<CalendarView>(R.id.calendar_view).setDateList(list)
        // -1 marks that the caller passed no "stamp" extra.
        mCurDateStamp = intent.getLongExtra("stamp", -1)
        if (mCurDateStamp == -1L) {
            if (list.size > 0) {
                findViewById<CalendarView>(R.id.calendar_view).setCurSelectStamp(list[0])
                mCurDateStamp = list[0]
            } else {
                findViewById<CalendarView>(R.id.calendar_view).setCurSelectStamp(
                    getZeroStamp(System.currentTimeMillis())
                )
                mCurDateStamp = getZeroStamp(System.currentTimeMillis())
            }
        } else {
            findViewById<CalendarView>(R.id.calendar_view).setCurSelectStamp(mCurDateStamp)
        }
        changeToData()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.cons_arrow -> {
                changeArrow()
            }
        }
    }

    private fun changeArrow() {
        // When collapsed, percent runs 0 to 1 and the calendar expands; when expanded it runs 1 to
        // 0. Both animators read mArrowIsUp before it is flipped below, so the flip must stay
        // last.
        ValueAnimator.ofFloat(if (mArrowIsUp) 1f else 0f, if (mArrowIsUp) 0f else 1f).apply {
            duration = 200
            addUpdateListener {
                val percent = it.animatedValue as Float
                changeCalendarHeight(percent)
            }
            start()
        }
        // The arrow turns 0 to 180 when expanding and 180 to 360 when collapsing. Since 360 looks
        // the same as 0, it always spins the same way and the next expand starts cleanly from 0.
        ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.iv_arrow),
            "rotation",
            if (mArrowIsUp) 0f else 180f,
            if (mArrowIsUp) 180f else 360f
        ).apply {
            duration = 200
            start()
        }
        // Flipped as soon as the animations start, not when they end, so a tap during an animation
        // starts a new pair from the fixed endpoints.
        mArrowIsUp = !mArrowIsUp
    }

    private fun changeCalendarHeight(percent: Float) {
        val maxSize = dp2px(300f)
        val minSize = dp2px(105f)
        val consTop = findViewById<ConstraintLayout>(R.id.cons_calendar)
        val layoutParams = consTop.layoutParams as ConstraintLayout.LayoutParams
        // Linear interpolation between 105dp and 300dp. For example, percent 0.5 gives 105 + 195 ×
        // 0.5 = 202.5dp in pixels, truncated by toInt.
        layoutParams.height = ((maxSize - minSize) * percent + minSize).toInt()
        findViewById<ConstraintLayout>(R.id.cons_calendar).layoutParams = layoutParams
    }

    private fun changeToData() {
        val textColorNormal = ContextCompat.getColor(mContext, R.color.bleBloodOxygenColorBlack)
        val textColorBlue = ContextCompat.getColor(mContext, R.color.bleBloodOxygenColorBlue)
        val textColorRed = ContextCompat.getColor(mContext, R.color.bleBloodOxygenColorRed)
        val textRedBg: Drawable? =
            ContextCompat.getDrawable(mContext, R.drawable.ble_bloodoxygen_drawable_circle_red)
        val textBlueBg: Drawable? =
            ContextCompat.getDrawable(mContext, R.drawable.ble_bloodoxygen_drawable_circle_blue)
        val sdf = SimpleDateFormat("HH:mm:ss", Locale.US)
        // Built on the first call only. Later calls refill mDataList, the same list instance the
        // adapter was given, and then notify it.
        if (mDataAdapter == null) {
            mDataAdapter = BleBloodOxygenDataAdapter(mContext, mDataList)
            findViewById<RecyclerView>(R.id.rv_data).layoutManager =
                LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
            findViewById<RecyclerView>(R.id.rv_data).adapter = mDataAdapter
        }
        // Cleared first so rows from the previously selected day do not remain.
        mDataList.clear()
        for (it in DBHelper.getBleBloodOxygenHelper()
            .getListInDayDesc(SPBleBloodOxygen.getSubUserId(), mCurDateStamp)) {
            val bloodOxygenData = BleBloodOxygenDataBean()
            bloodOxygenData.id = it.id
            bloodOxygenData.text1 = sdf.format(it.stamp)
            bloodOxygenData.text2 = it.spo2.toInt().toString()
            bloodOxygenData.text3 = it.pr.toInt().toString()
            bloodOxygenData.text4 = it.pi.toFloat().toString()

            // SpO2 of 95 or more counts as normal, so 94 is shown red.
            val isSpo2Normal = it.spo2 >= 95
            bloodOxygenData.textColor2 = if (isSpo2Normal) {
                textColorNormal
            } else {
                textColorRed
            }

            // The range is inclusive: a pulse of 50 or 120 is normal, and 49 or 121 is red.
            val isPrNormal = it.pr in 50..120
            bloodOxygenData.textColor3 = if (isPrNormal) {
                textColorNormal
            } else {
                textColorRed
            }

            // The time column and the dot turn red if either SpO2 or pulse is out of range.
            if (isSpo2Normal && isPrNormal) {
                bloodOxygenData.textColor1 = textColorNormal
                bloodOxygenData.pointDrawable = textBlueBg
            } else {
                bloodOxygenData.textColor1 = textColorRed
                bloodOxygenData.pointDrawable = textRedBg
            }
            bloodOxygenData.textColor4 = textColorNormal
            mDataList.add(bloodOxygenData)
        }
        mDataAdapter?.notifyDataSetChanged()
        // Registered again on every refill. The position indexes mDataList, so it relies on the
        // adapter showing that same list in the same order.
        mDataAdapter?.setOnSelectListener {
            val dataId = mDataList[it].id
            val intent = Intent()
            intent.putExtra("dataId", dataId)
            setResult(RESULT_OK, intent)
            finish()
        }
        // Shows the empty-state label when the chosen day has no records.
        if (mDataList.size > 0) {
            findViewById<TextView>(R.id.tv_no_data).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_no_data).visibility = View.VISIBLE
        }
    }

    /**
     * Uses the default time zone. For example, a stamp at 14:30:05.250 becomes 00:00:00.000 of the
     * same local day.
     */
    private fun getZeroStamp(stamp: Long): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = stamp
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

}
