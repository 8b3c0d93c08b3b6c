/*
 * Shows a scrolling trace of a 0–255 value over a light grey grid, plus a heart shape in the
 * top-right corner whose size follows that value. A main-looper Handler ticks every 100 ms. On
 * each tick it samples ecgValue into a timestamped point list, or clears the list when the value
 * is 255, then invalidates and schedules the next tick. onSizeChanged records the grid once into a
 * Picture and sets the vertical range, and onDraw replays that Picture and turns the point list
 * into a path. start begins the ticks, and stop or detaching from the window ends them.
 */
package com.normevik.sphygmometer.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Picture
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import com.normevik.sphygmometer.R
import com.normevik.sphygmometer.log_i

/**
 * ECG
 */
class ECGView @JvmOverloads constructor(
        context: Context?,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mGap = 0f
    private val mRedColor = resources.getColor(R.color.publicWarningRed)
    private val mPicture = Picture()
    var ecgValue = 0
    /**
     * Full-scale value. A value of exactly 255 in ecgValue also resets the trace and animates the
     * heart with randomECG values.
     */
    private val mMaxHR = 0XFF// MAX 255
    private val mSpeed = 10F
    private val mDelayMillis = 100L
    private var mMaxY = 0f
    private var mMinY = 0f
    private val mPath = Path()
    private var mRCX = 0f
    private var mRCY = 0f
    private val randomECG = intArrayOf(30, 40, 50, 70, 80, 90, 100, 130, 140, 150)
    private var mRandomId = 0
    private var mPastTime = 0L
    /**
     * Each entry pairs the tick count at which it was sampled with its y coordinate.
     */
    private val mEcgPointList = ArrayList<Pair<Long, Float>>(108)
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (ecgValue != 0XFF) {
                val y: Float = if (ecgValue >= mMaxHR) {
                    mMaxY
                } else if (ecgValue <= 0) {
                    mMinY
                } else {
                    // Linear map from the value to a y between mMinY (bottom) and mMaxY (top).
                    // With h = 200, mMinY = 160 and mMaxY = 20, so ecgValue 100 gives 160 -
                    // 100/255 × 140 ≈ 105.1.
                    mMinY - ecgValue * 1.0f / mMaxHR * (mMinY - mMaxY)
                }
                mEcgPointList.add(Pair(mPastTime, y))
                mPastTime += 1L
            } else {
                mPastTime = 0L
                mEcgPointList.clear()
            }

            invalidate()
            // Reschedules itself, so ticks keep coming until stop removes the pending messages.
            sendEmptyMessageDelayed(1, mDelayMillis)
        }
    }

    init {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    fun start() {
        // Posts the first tick only when no points are stored; while ticks are adding points the
        // list is non-empty and this does nothing.
        if (mEcgPointList.isEmpty()) {
            mHandler.sendEmptyMessageDelayed(1, mDelayMillis)
        }
    }

    fun stop() {
        mEcgPointList.clear()
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (w == 0 || h == 0) {
            return
        }
        // Values map between 10% and 80% of the height, with larger values drawn higher up.
        mMaxY = h * 0.1f
        mMinY = h * 0.8f
        val canvas = mPicture.beginRecording(w, h)
        canvas.drawColor(Color.WHITE)
        mPaint.color = Color.LTGRAY
        mGap = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics
        )
        var i = mGap
        // The heart's centre sits two gaps (20dp) below the top and 20dp left of the right edge.
        mRCY = i * 2 // 球形
        mRCX = w - mRCY // 靠右
        // Draws vertical and horizontal grid lines every 10dp until the step passes both the width
        // and the height.
        do {
            if (mGap < w) {
                canvas.drawLine(i, 0f, i, h.toFloat(), mPaint)
            }
            if (mGap < h) {
                canvas.drawLine(0f, i, w.toFloat(), i, mPaint)
            }
            i += mGap
        } while (i < w || i < h)
        mPicture.endRecording()
        // From here on mPaint holds the red 4px trace style used by onDraw; the grid above was
        // drawn before this change.
        mPaint.strokeWidth = 4f
        mPaint.color = mRedColor
        mPaint.setPathEffect(CornerPathEffect(4f))
    }

    override fun onDraw(canvas: Canvas) {
        val width = width
        val height = height
        if (width == 0 || height == 0) {
            return
        }
        canvas.drawPicture(mPicture)

        mPaint.style = Paint.Style.FILL
        mPath.reset()
        val sphereRadius = if (ecgValue == 0XFF) {
            if (++mRandomId == randomECG.size) {
                mRandomId = 0
            }
            // The radius grows from 18 px at value 0 to 28 px at 255; a randomECG entry of 40, for
            // example, gives 40/255 × 10 + 18 ≈ 19.6. In the 255 case a different table entry is
            // used on each frame.
            randomECG[mRandomId] / mMaxHR.toFloat() * 10 + 18
        } else {
            ecgValue / mMaxHR.toFloat() * 10 + 18
        }

        // Two cubic curves, from the top point to the bottom point and back, outline the heart.
        mPath.moveTo(mRCX, mRCY - sphereRadius)
        mPath.cubicTo(
                mRCX + sphereRadius,
                mRCY - 2 * sphereRadius,
                mRCX + 2 * sphereRadius,
                mRCY,
                mRCX,
                mRCY + sphereRadius
        )
        mPath.cubicTo(
                mRCX - 2 * sphereRadius,
                mRCY,
                mRCX - sphereRadius,
                mRCY - 2 * sphereRadius,
                mRCX,
                mRCY - sphereRadius
        )
        canvas.drawPath(mPath, mPaint)
        if (ecgValue != 0XFF) {
            mPath.reset()
            mPaint.style = Paint.Style.STROKE
            var iterator = mEcgPointList.iterator()

            while (iterator.hasNext()) {
                val ecgPoint = iterator.next()
                // The newest point is one tick old and sits at x = 10. Each tick moves every point
                // 10 px to the right, and points past the width are removed from the list.
                val x = (mPastTime - ecgPoint.first) * mSpeed

                if (x > width) {
                    iterator.remove()
                } else if (mPath.isEmpty) {
                    mPath.moveTo(x, ecgPoint.second)
                } else {
                    mPath.lineTo(x, ecgPoint.second)
                }
            }
            canvas.drawPath(mPath, mPaint)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Ends the tick chain so the Handler no longer invalidates a detached view.
        stop()
        log_i("TAG", "ECGView onDetachedFromWindow ")
    }
}
