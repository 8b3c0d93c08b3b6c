/*
 * Draws a two-scale line chart of anemometer records: wind speed on a left scale, temperature on a
 * right scale, and time along the bottom. Records come in through setDataList or addData. Both
 * call calc to update the axis ranges and unit labels from the newest record, and then redraw.
 * setStartStamp sets the left time bound and empties the list. onSizeChanged must run before the
 * first onDraw, because it builds the plot rectangle and the gradient shaders that drawing uses. A
 * tap stores an x position, and onDraw then highlights the record plotted within 2 px of it, until
 * TimeHandler clears the selection.
 */
package cn.net.zalvotia.moudleAnemometer.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat

import cn.net.zalvotia.moudleAnemometer.R
import cn.net.zalvotia.moudleAnemometer.config.AneConfig
import cn.net.zalvotia.moudleAnemometer.util.AneDataUtil
import cn.net.zalvotia.moudleAnemometer.util.AneUnitUtil

import com.normevik.greendaolib.bean.AnemometerRecord

import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

import kotlin.math.abs
import kotlin.math.ceil

class AneLineView @JvmOverloads constructor(
    mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(mContext, attrs, defStyleAttr) {

    /**
     * Every drawing step shares this one Paint. Each step inherits the style, color, shader,
     * alignment and text size left by the step before, so reordering onDraw changes how later
     * items look.
     */
    private val mPaint: Paint = Paint()
    /**
     * Holds the wind curve, while mPath2 holds the temperature curve; both are rebuilt from
     * scratch on each draw that has at least two records.
     */
    private val mPath1: Path = Path()
    private val mPath2: Path = Path()
    /**
     * Formats the bottom-axis tick labels, while mSDF1 formats the time in the tooltip; both use
     * the default time zone.
     */
    private val mSDF: SimpleDateFormat = SimpleDateFormat("HH:mm:ss", Locale.US)
    private val mSDF1: SimpleDateFormat = SimpleDateFormat("mm:ss", Locale.US)
    /**
     * Plot area, inset 40dp on the left, top and right and 30dp at the bottom to leave room for
     * the labels; onDraw dereferences it, so onSizeChanged must have run first.
     */
    private lateinit var mRect: RectF

    private val mColorBlack: Int = ContextCompat.getColor(mContext, R.color.colorBlack)
    private val mColorRed: Int = ContextCompat.getColor(mContext, R.color.colorRed)
    private val mColorOrange: Int = ContextCompat.getColor(mContext, R.color.colorOrange)
    private val mColorGreen: Int = ContextCompat.getColor(mContext, R.color.colorGreen)
    private val mColorPurple: Int = ContextCompat.getColor(mContext, R.color.colorPurple)
    private val mColorBlue: Int = ContextCompat.getColor(mContext, R.color.colorBlue)
    private val mColorBlue_50: Int = ContextCompat.getColor(mContext, R.color.colorBlue_50)
    private val mColorAqua: Int = ContextCompat.getColor(mContext, R.color.colorAqua)
    private val mColorTransFont: Int = ContextCompat.getColor(mContext, R.color.colorTransFont)
    private val mColorTransFont2: Int = ContextCompat.getColor(mContext, R.color.colorTransFont2)

    /**
     * Vertical gradients from mRect.top to mRect.bottom, so a point's color depends on its height
     * in the plot; they are rebuilt on every size change.
     */
    private lateinit var mShaderWind: Shader
    private lateinit var mShaderTemp: Shader

    /**
     * Unit codes copied from the newest record by calc; onDraw converts every wind value into
     * mUnitWind before plotting it.
     */
    var mUnitWind: Int = 0
    var mUnitTemp: Int = 0
    var selectBean: SelectBean? = null
    /**
     * Left time bound; onDraw moves the left edge earlier whenever the data after this stamp spans
     * less than two minutes.
     */
    var mStartStamp: Long = 0
    var mUnitWindStr: String = "m/s"
    var mUnitTempStr: String = "℃"

    /**
     * Axis ranges set by calc; onDraw divides by top minus bottom, so each pair must differ.
     */
    var mTopWind: Float = 40f
    var mTopTemp: Float = 50f
    var mBottomWind: Float = 0f
    var mBottomTemp: Float = -10f
    var mLastX: Int = 0
    var downPosition: Int = 0
    val mList: ArrayList<AnemometerRecord> = ArrayList()
    /**
     * Running peak used for the wind axis top; it only grows and is not reset by setStartStamp or
     * setDataList.
     */
    var mMaxWind: Float = 0f
    var timeHandler: TimeHandler? = null
    private var mDashPathEffect: DashPathEffect? = null

    init {
        mPaint.isAntiAlias = true
        timeHandler = WeakReference(TimeHandler()).get()
        //虚线：线段长度、间隔长度
        mDashPathEffect = DashPathEffect(floatArrayOf(dp2px(2f), dp2px(2f)), 0f)
    }

    /**
     * Under wrap_content (AT_MOST) the view falls back to 50dp per side; EXACTLY and UNSPECIFIED
     * take the spec size as is.
     */
    protected override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val defaultWidth: Int = dp2px(50f).toInt()
        val defaultHeight: Int = dp2px(50f).toInt()
        val widthMode: Int = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode: Int = MeasureSpec.getMode(heightMeasureSpec)
        val width: Int =
            if (widthMode != MeasureSpec.AT_MOST) MeasureSpec.getSize(widthMeasureSpec) else defaultWidth
        val height: Int =
            if (heightMode != MeasureSpec.AT_MOST) MeasureSpec.getSize(heightMeasureSpec) else defaultHeight
        setMeasuredDimension(width, height)
    }

    protected override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Example at density 3 with w = 1080: dp2px(40) is 120.5, so the plot spans x from 120.5
        // to 959.5.
        mRect = RectF(dp2px(40f), dp2px(40f), w - dp2px(40f), h - dp2px(30f))
        // Three stops, so the middle color sits exactly halfway up the plot.
        val positions: FloatArray = floatArrayOf(0f, 0.5f, 1f)
        val colorsWind: IntArray = intArrayOf(mColorRed, mColorOrange, mColorGreen)
        val colorsTemp: IntArray = intArrayOf(mColorPurple, mColorBlue, mColorAqua)

        mShaderWind = LinearGradient(
            0f,
            mRect.top,
            0f,
            mRect.bottom,
            colorsWind,
            positions,
            Shader.TileMode.CLAMP
        )
        mShaderTemp = LinearGradient(
            0f,
            mRect.top,
            0f,
            mRect.bottom,
            colorsTemp,
            positions,
            Shader.TileMode.CLAMP
        )
    }

    /**
     * Draws the bottom axis line, the titles and the range labels first, then the curves and the
     * selection, then the colored side axes over the curve ends, and finally the time ticks.
     */
    override fun onDraw(canvas: Canvas) {
        //时间坐标轴
        mPaint.style = Paint.Style.FILL
        mPaint.color = mColorBlack
        mPaint.strokeWidth = dp2px(0.5f)
        canvas.drawLine(
            mRect.left,
            mRect.bottom,
            mRect.right,
            mRect.bottom,
            mPaint
        )
        //风速坐标系
        mPaint.textAlign = Paint.Align.CENTER
        mPaint.textSize = dp2px(14f)
        mPaint.color = mColorTransFont
        canvas.drawText(
            "风速（$mUnitWindStr）",
            mRect.left + dp2px(15f),
            getBaseline(mRect.top - dp2px(25f)),
            mPaint
        )
        canvas.drawText(
            "温度（$mUnitTempStr）",
            mRect.right - dp2px(10f),
            getBaseline(mRect.top - dp2px(25f)),
            mPaint
        )

        mPaint.textSize = dp2px(12f)
        mPaint.textAlign = Paint.Align.RIGHT
        canvas.drawText(
            mTopWind.toString(),
            mRect.left - dp2px(8f),
            getBaseline(mRect.top),
            mPaint
        )
        canvas.drawText(
            mBottomWind.toString(),
            mRect.left - dp2px(8f),
            getBaseline(mRect.bottom),
            mPaint
        )
        mPaint.textAlign = Paint.Align.LEFT
        canvas.drawText(
            mTopTemp.toString(),
            mRect.right + dp2px(8f),
            getBaseline(mRect.top),
            mPaint
        )
        canvas.drawText(
            mBottomTemp.toString(),
            mRect.right + dp2px(8f),
            getBaseline(mRect.bottom),
            mPaint
        )

        val maxDataStamp: Long = getMaxDataStamp()
        val defaultTime: Long = 2 * 60 * 1000L
        // The window always spans at least two minutes: with mStartStamp = 0 and newest endTime =
        // 60000, leftTime becomes -60000 and the span is 120000.
        val leftTime: Long =
            if (mStartStamp + defaultTime > maxDataStamp) maxDataStamp - defaultTime else mStartStamp //左边时间戳
        mPaint.color = mColorBlack


        if (mList.size >= 2) {
            var lastX: Float = 0f
            var lastWindY: Float = 0f
            var lastTempY: Float = 0f
            val size: Int = mList.size
            for (i in 0 until size) {
                val bean: AnemometerRecord = mList[i]
                // Maps time linearly so the newest record lands on mRect.right; with leftTime 0,
                // maxDataStamp 120000 and endTime 60000, the point sits at the horizontal middle.
                val valueX: Float =
                    mRect.left + (bean.endTime - leftTime) * 1.0f / (maxDataStamp - leftTime) * mRect.width()
                val wind: Float = AneUnitUtil.getWind(AneDataUtil.getWind(bean), bean.unitWind, mUnitWind)
                val temp: Float = AneDataUtil.getTemp(bean, mUnitTemp)
                // Maps a value linearly, with the bottom of the range at mRect.bottom; temp 20 in
                // the -10..50 range is (20+10)/60, so it sits halfway up.
                val valueWindY: Float =
                    mRect.bottom - (wind - mBottomWind) * 1.0f / (mTopWind - mBottomWind) * mRect.height()
                val valueTempY: Float =
                    mRect.bottom - (temp - mBottomTemp) * 1.0f / (mTopTemp - mBottomTemp) * mRect.height()
                // Picks the record whose plotted x lies within 2 px of the tapped x; if several
                // match, the last one wins. The tooltip strings use the record's own units, not
                // the converted display unit.
                if (abs(selecPositionX - valueX) < 2) {
                    hold = true
                    selectBean = SelectBean(
                        valueX,
                        valueWindY,
                        valueTempY,
                        AneDataUtil.getWind(bean).toString() + AneUnitUtil.getWindUnitToString(
                            bean.unitWind
                        ),
                        AneDataUtil.getTemp(bean).toString() + AneUnitUtil.getTempUnitToString(
                            bean.unitTemp
                        ),
                        mSDF1.format(bean.endTime).toString()
                    )
                }
                if (i == 0) {
                    mPath1.reset()
                    mPath2.reset()
                    mPath1.moveTo(valueX, valueWindY)
                    mPath2.moveTo(valueX, valueTempY)
                } else {
                    // Both control points sit at the horizontal midpoint, one at the previous
                    // height and one at the current height, so each segment is a smooth S with
                    // flat tangents at the data points.
                    mPath1.cubicTo(
                        valueX + (lastX - valueX) / 2,
                        lastWindY,
                        valueX + (lastX - valueX) / 2,
                        valueWindY,
                        valueX,
                        valueWindY
                    )
                    mPath2.cubicTo(
                        valueX + (lastX - valueX) / 2,
                        lastTempY,
                        valueX + (lastX - valueX) / 2,
                        valueTempY,
                        valueX,
                        valueTempY
                    )
                }
                lastX = valueX
                lastTempY = valueTempY
                lastWindY = valueWindY
            }
            //风速
            mPaint.style = Paint.Style.STROKE
            mPaint.strokeWidth = dp2px(0.75f)
            mPaint.shader = mShaderWind
            canvas.drawPath(mPath1, mPaint)
            //温度
            mPaint.shader = mShaderTemp
            canvas.drawPath(mPath2, mPaint)

            // The shader is cleared so the guide line and tooltip use the plain color set before
            // the loop.
            mPaint.shader = null
            if (selectBean != null) {
                mPaint.style = Paint.Style.STROKE
                mPaint.pathEffect = mDashPathEffect
                canvas.drawLine(
                    selectBean!!.x,
                    mRect.top,
                    selectBean!!.x,
                    mRect.bottom,
                    mPaint
                )
                mPaint.pathEffect = null

                mPaint.style = Paint.Style.FILL
                // textAlign is still LEFT from the temperature range labels, so subtracting half a
                // string's measured width centres it on the selected x.
                mPaint.textSize = dp2px(8f)

                //时间显示
                canvas.drawText(
                    selectBean!!.showTime,
                    selectBean!!.x - getTextWidth(
                        mPaint,
                        selectBean!!.showValue_w
                    ) / 3,
                    mRect.top,
                    mPaint
                )
                // When the two points are within 10 px vertically, a single marker is drawn on the
                // temperature point and both values are stacked above it, so the labels do not
                // overlap.
                if (abs(selectBean!!.y_temp - selectBean!!.y_wind ) <= 10) {
                    mPaint.color = mColorBlue_50
                    canvas.drawCircle(selectBean!!.x, selectBean!!.y_temp, 10f, mPaint)
                    mPaint.color = mColorBlue
                    canvas.drawCircle(selectBean!!.x, selectBean!!.y_temp, 6f, mPaint)
                    mPaint.textSize = dp2px(12f)
                    canvas.drawText(
                        selectBean!!.showValue_t,
                        selectBean!!.x - getTextWidth(
                            mPaint,
                            selectBean!!.showValue_t
                        ) / 2,
                        selectBean!!.y_temp - 55,
                        mPaint
                    )
                    canvas.drawText(
                        selectBean!!.showValue_w,
                        selectBean!!.x - getTextWidth(
                            mPaint,
                            selectBean!!.showValue_w
                        ) / 2,
                        selectBean!!.y_temp - 20,
                        mPaint
                    )
                } else {
                    mPaint.color = mColorBlue_50
                    canvas.drawCircle(selectBean!!.x, selectBean!!.y_temp, 10f, mPaint)
                    canvas.drawCircle(selectBean!!.x, selectBean!!.y_wind, 10f, mPaint)
                    mPaint.color = mColorBlue
                    canvas.drawCircle(selectBean!!.x, selectBean!!.y_temp, 6f, mPaint)
                    canvas.drawCircle(selectBean!!.x, selectBean!!.y_wind, 6f, mPaint)
                    mPaint.textSize = dp2px(10f)
                    canvas.drawText(
                        selectBean!!.showValue_t,
                        selectBean!!.x - getTextWidth(
                            mPaint,
                            selectBean!!.showValue_t
                        ) / 2,
                        selectBean!!.y_temp - 20,
                        mPaint
                    )
                    canvas.drawText(
                        selectBean!!.showValue_w,
                        selectBean!!.x - getTextWidth(
                            mPaint,
                            selectBean!!.showValue_w
                        ) / 2,
                        selectBean!!.y_wind - 20,
                        mPaint
                    )
                }
            }
        }
        // The side axes are drawn after the curves so their 4dp gradient bars cover the curve
        // ends; the extra pixel at the bottom closes the gap with the time axis line.
        mPaint.style = Paint.Style.FILL
        //风速轴(左)
        mPaint.strokeWidth =  dp2px(4f)
        mPaint.shader = mShaderWind
        canvas.drawLine(
            mRect.left,
            mRect.top,
            mRect.left,
            mRect.bottom + 1,
            mPaint
        )
        //温度轴(右)
        mPaint.shader = mShaderTemp
        canvas.drawLine(
            mRect.right,
            mRect.top,
            mRect.right,
            mRect.bottom + 1,
            mPaint
        )
        mPaint.shader = null

        //时间轴(下)
        var timeCell: Int = 6 * 60 * 60 * 1000 //默认格式(6小时)
        val timeSpan: Long = maxDataStamp - leftTime
        if (timeSpan <= defaultTime) {
            timeCell = 30 * 1000
        }else if(timeSpan <= 10 * 60 *1000){
            timeCell = 1 * 60 * 1000 + 30*1000
        }else if(timeSpan <= 60 * 60 *1000){
            timeCell = 15 * 60 * 1000
        }else if(timeSpan <= 6 * 60 * 60 * 1000){
            timeCell = 90 * 60 *1000
        }else if(timeSpan <= 12 * 60 * 60 * 1000){
            timeCell = 3 * 60 * 60 * 1000
        }
        // Rounds leftTime down to a whole tick; with leftTime 95000 and a 30000 cell, the ticks
        // fall at 90000, 120000 and so on. The first tick can therefore lie left of the plot.
        val maxTime: Long = leftTime / timeCell * timeCell
        //时间戳计算
        val frameBottom: Float = mRect.bottom + dp2px(15f)
        mPaint.color = mColorTransFont2
        mPaint.textAlign = Paint.Align.CENTER
        mPaint.textSize = dp2px(9f)
        // Always six ticks. Ticks past the window end are still drawn, placed right of
        // mRect.right.
        for (i in 0..5) {
            val tempTime: Long = maxTime + timeCell * i
            val tempX: Float = mRect.left + (tempTime - leftTime) * 1.0f / timeSpan * mRect.width()
            if (mList.size > 0) {
                canvas.drawText(
                    mSDF.format(tempTime),
                    tempX,
                    getBaseline(frameBottom),
                    mPaint
                )
            }
        }
    }

    /**
     * Empties the list without redrawing, so the caller is expected to supply data afterwards
     * through setDataList or addData.
     */
    fun setStartStamp(startStamp: Long) {
        mStartStamp = startStamp
        mList.clear()
    }

    /**
     * calc runs after each append because it reads the last element; this way mMaxWind covers
     * every item, while the units come from the final one.
     */
    fun setDataList(dataList: List<AnemometerRecord>) {
        mList.clear()
        for (item: AnemometerRecord in dataList) {
            this.mList.add(item)
            calc()
        }
        invalidate()
    }

    /**
     * Appends, recalculates the ranges from this record, and requests a redraw.
     */
    fun addData(data: AnemometerRecord) {
        mList.add(data)
        calc()
        invalidate()
    }

    /**
     * Returning true on ACTION_DOWN keeps later events of the gesture coming. On ACTION_UP the
     * down position, not the release position, becomes the selection, and the redraw resolves it
     * to a record.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val x: Int = event!!.x.toInt()
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mLastX = x
                downPosition = x
                return true
            }

            MotionEvent.ACTION_UP -> {
                selecPositionX = downPosition
                invalidate()
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * A message with what == 1 clears the selection; it does not redraw, so the tooltip disappears
     * at the next invalidate.
     */
    inner class TimeHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                selecPositionX = -66666
                selectBean = null
            }
        }
    }

    var selecPositionX: Int = -1
    var hold: Boolean = true

    /**
     * Uses the last record in mList. The peak is multiplied by 1.5 for headroom and converted to
     * that record's unit; for example, a reading of 8 under UNIT_MS gives a top of 12.0. An
     * unknown unit code leaves mTopWind and mUnitWindStr unchanged.
     */
    private fun calc() {
        val bean: AnemometerRecord = mList[mList.size - 1]
        mUnitWind = bean.unitWind
        val maxWind: Float = AneDataUtil.getWind(bean, 0) * 1.5f
        if (maxWind > mMaxWind) {
            mMaxWind = maxWind
        }
        if (mUnitWind == AneConfig.UNIT_MS) {
            mUnitWindStr = "m/s"
            mTopWind = getPreFloat(mMaxWind)
        } else if (mUnitWind == AneConfig.UNIT_KMH) {
            mUnitWindStr = "km/h"
            mTopWind = getPreFloat(AneUnitUtil.ms2kmh(mMaxWind))
        } else if (mUnitWind == AneConfig.UNIT_FTMIN) {
            mUnitWindStr = "ft/min"
            mTopWind = getPreFloat(AneUnitUtil.ms2ftmin(mMaxWind))
        } else if (mUnitWind == AneConfig.UNIT_KNOTS) {
            mUnitWindStr = "knots"
            mTopWind = getPreFloat(AneUnitUtil.ms2knots(mMaxWind))
        } else if (mUnitWind == AneConfig.UNIT_MPH) {
            mUnitWindStr = "MPH"
            mTopWind = getPreFloat(AneUnitUtil.ms2mph(mMaxWind))
        }

        // Celsius uses a fixed range of -10 to 50; any other code converts those bounds with c2f
        // and rounds them to one decimal.
        mUnitTemp = bean.unitTemp
        if (mUnitTemp == AneConfig.UNIT_C) {
            mUnitTempStr = "℃"
            mTopTemp = 50f
            mBottomTemp = -10f
        } else {
            mUnitTempStr = "℉"
            mTopTemp = getPreFloat(AneUnitUtil.c2f(50f))
            mBottomTemp = getPreFloat(AneUnitUtil.c2f(-10f))
        }
    }

    /**
     * Returns 0 for an empty list; onDraw then derives leftTime as -120000.
     */
    private fun getMaxDataStamp(): Long {
        return if (mList.size > 0) mList[mList.size - 1].endTime else 0
    }

    /**
     * Multiplies by screen density and adds 0.5, returning a Float.
     */
    private fun dp2px(dpValue: Float): Float {
        return dpValue * resources.displayMetrics.density + 0.5f
    }

    /**
     * fontMetrics.top is negative and bottom is positive, so the returned baseline centres the
     * text's full height on y.
     */
    private fun getBaseline(y: Float): Float {
        return y + (mPaint.fontMetrics.bottom - mPaint.fontMetrics.top) / 2 - mPaint.fontMetrics.bottom
    }


    /**
     * Snapshot of the selected point: its screen x, the y of each curve, and the pre-formatted
     * value and time strings for the tooltip.
     */
    class SelectBean(x: Float, y_wind: Float, y_temp: Float, showValue_w: String,showValue_t: String, showTime: String) {
        var x: Float = 0f
        var y_wind: Float = 0f
        var y_temp: Float = 0f
        var showValue_w: String = "" //显示对应值
        var showValue_t: String = "" //显示对应值
        var showTime: String =""
        init {
            this.x = x
            this.y_wind = y_wind
            this.y_temp = y_temp
            this.showValue_w = showValue_w
            this.showValue_t = showValue_t
            this.showTime = showTime
        }
    }

    /**
     * Rounds half-up to one decimal: 0.25 becomes 0.3. The double conversion carries the float's
     * exact binary value, so a float that is not exactly representable can round the other way.
     */
    private fun getPreFloat(f: Float): Float {
        val bd: BigDecimal = BigDecimal(f.toDouble())
        val bd2: BigDecimal = bd.setScale(1, BigDecimal.ROUND_HALF_UP)
        return bd2.toFloat()
    }

    /**
     * Sums the rounded-up width of each character, so the result can be slightly larger than the
     * measured string width; returns 0 for null or empty input.
     */
    private fun getTextWidth(paint: Paint, str: String?): Int {
        var iRet = 0
        if (str != null && str.isNotEmpty()) {
            val len = str.length
            val widths = FloatArray(len)
            paint.getTextWidths(str, widths)
            for (j in 0 until len) {
                iRet += ceil(widths.get(j).toDouble()).toInt()
            }
        }
        return iRet
    }
}
