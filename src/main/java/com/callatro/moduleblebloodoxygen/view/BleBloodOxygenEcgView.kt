/*
 * Draws a sweeping pleth waveform over a grid inside a rounded-corner clip. Samples passed to
 * addHeart are stored with their arrival time. Each onDraw maps them onto a mMaxStamp-millisecond
 * window across the width and ends with invalidate, so the view redraws every frame. onSizeChanged
 * must run first to build the rounded outline and the vertical band. The newest sweep is drawn
 * left of a moving split, and the previous sweep's trace stays to its right, with a small gap
 * between them.
 */
package com.callatro.moduleblebloodoxygen.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.callatro.moduleblebloodoxygen.R

class BleBloodOxygenEcgView(private val mContext: Context, mAttrs: AttributeSet?) : View(mContext, mAttrs) {
    private val mPaint: Paint = Paint()
    private val mCanvasPath: Path = Path()
    private val mNewCanvasPath: Path = Path()
    private val mOldCanvasPath: Path = Path()
    private val mOldPath: Path = Path()
    private val mNewPath: Path = Path()
    private val mColorBlack: Int = ContextCompat.getColor(mContext, R.color.bleBloodOxygenColorBlack)
    private val mColorLine: Int = ContextCompat.getColor(mContext, R.color.bleBloodOxygenColorShadowLine)
    private val mColorBlue: Int = ContextCompat.getColor(mContext, R.color.bleBloodOxygenColorBlue)
    /**
     * Also used as the grid spacing, set to 10dp in init.
     */
    private val mLineWeight: Float//线宽

    private var mList: MutableList<HeartData> = arrayListOf()
    /**
     * Length of one sweep across the width, in milliseconds.
     */
    private var mMaxStamp: Long = 6000

    private var mTop: Float = 0F
    private var mBottom: Float = 0F

    private var mStartStamp = 0L

    private var mPauseStamp = 0L


    /**
     * py is mapped as a fraction of 1000 onto the vertical band; stamp is wall-clock milliseconds
     * at arrival.
     */
    private data class HeartData(var py: Int = 0, var stamp: Long = 0)

    init {
        mPaint.isAntiAlias = true
        mLineWeight = dp2px(10F)
        mPaint.textSize = dp2px(12F)
        mPaint.textAlign = Paint.Align.LEFT
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val round = dp2px(12.5F)
        //绘制圆角
        mCanvasPath.apply {
            reset()
            moveTo(round, 0F)
            lineTo(w.toFloat() - round, 0F)
            quadTo(w.toFloat(), 0F, w.toFloat(), round)
            lineTo(w.toFloat(), h.toFloat() - round)
            quadTo(w.toFloat(), h.toFloat(), w.toFloat() - round, h.toFloat())
            lineTo(round, h.toFloat())
            quadTo(0F, h.toFloat(), 0F, h.toFloat() - round)
            lineTo(0F, round)
            quadTo(0F, 0F, round, 0F)
        }

        // The waveform band runs from 20% to 95% of the height; for h=200, mTop is 40 and mBottom
        // is 190.
        mTop = h.toFloat() * 0.2F
        mBottom = h.toFloat() * 0.95F

    }


    override fun onDraw(canvas: Canvas) {

        canvas.save()

        canvas.clipPath(mCanvasPath)

        mPaint.color = mColorLine
        mPaint.strokeWidth = 1F
        mPaint.style = Paint.Style.FILL

        //绘制背景网格
        (0..(width / mLineWeight).toInt()).forEach {
            canvas.drawLine((it * mLineWeight) - (mLineWeight * 0.2F), 0F,
                    (it * mLineWeight) - (mLineWeight * 0.2F), height.toFloat(), mPaint)
        }

        (0..(height / mLineWeight).toInt()).forEach {
            canvas.drawLine(0F, (it * mLineWeight) - (mLineWeight * 0.5F),
                    width.toFloat(), (it * mLineWeight) - (mLineWeight * 0.5F), mPaint)
        }

        mPaint.color = mColorBlack

        canvas.drawText(mContext.getString(R.string.oximeter_pleth), dp2px(8F), dp2px(14F), mPaint)

        canvas.restore()

        mPaint.color = mColorBlue
        mPaint.strokeWidth = dp2px(1.5F)
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.style = Paint.Style.STROKE

        // Keeps scheduling frames while empty, so drawing starts as soon as the first sample
        // arrives.
        if (mStartStamp <= 0 || mList.size <= 0) {
            //暂无心率数据
            invalidate()
            return
        }

        // Drawing lags the clock by 100 ms.
        val endStamp: Long = System.currentTimeMillis() - 100

        //现在分割新老数据窗口

        val usedTime = endStamp - mStartStamp
        val part = usedTime % mMaxStamp


        // Example: start 0, end 14500, window 6000 gives part 2500, rightPos 12000, leftPos 18000
        // and oldLeftPos 6000. The time span [rightPos, leftPos) is the current sweep and
        // [oldLeftPos, rightPos) is the previous one.
        val rightPos: Long = endStamp - part

        val leftPos: Long = rightPos + mMaxStamp
        val oldLeftPos: Long = rightPos - mMaxStamp

        var startFoot = 0

        // 从末尾向前找出最近两个窗口时长内的第一个数据点
        var i = mList.size - 1
        // Relies on the list being in time order, which addHeart keeps by appending. The loop
        // stops at the first sample older than two windows.
        while (i >= 0 && mList[i].stamp > System.currentTimeMillis() - (mMaxStamp * 2)) {
            startFoot = i
            i--
        }

        mNewPath.reset()
        mOldPath.reset()
        (startFoot until mList.size).forEach { i ->

            val data = mList[i]

            val preData: HeartData = if (i > 0) {
                mList[i - 1]
            } else {
                mList[i]
            }

            // With mTop 40 and mBottom 190, py 500 maps to y 115; py 0 sits on the bottom edge.
            val newCurY = mBottom - (mBottom - mTop) * (data.py.toFloat() / 1000F)

            // In the example, stamp 13500 gives 1500/6000, so x is a quarter of the width. Samples
            // from the previous sweep get negative x and are clipped away.
            val newCurX = (1F * (data.stamp - rightPos) / (leftPos - rightPos)) * width
            val newCurL = (1F * (preData.stamp - rightPos) / (leftPos - rightPos)) * width

            //绘制新数据区域
            if (i == startFoot) {
                mNewPath.moveTo(newCurX, newCurY)
            } else {
                // Both control points take the midpoint y of the previous and current sample, at
                // the current and previous x, which smooths each step.
                val c1x = newCurX
                val c1y = (mBottom - (mBottom - mTop) * (preData.py.toFloat() / 1000F) + newCurY) / 2
                val c2x = newCurL
                val c2y = (mBottom - (mBottom - mTop) * (preData.py.toFloat() / 1000F) + newCurY) / 2
                mNewPath.cubicTo(c1x, c1y, c2x, c2y, newCurX, newCurY)
            }

            // The same sample placed in the previous sweep's frame: stamp 13500 gives 7500/6000,
            // which falls past the right edge and is clipped.
            val oldCurX = (1F * (data.stamp - oldLeftPos) / (rightPos - oldLeftPos)) * width
            val oldCurL = (1F * (preData.stamp - oldLeftPos) / (rightPos - oldLeftPos)) * width

            //绘制旧数据区域
            if (i == startFoot) {
                mOldPath.moveTo(oldCurX, newCurY)
            } else {
                val c1x = oldCurX
                val c1y = (mBottom - (mBottom - mTop) * (preData.py.toFloat() / 1000F) + newCurY) / 2
                val c2x = oldCurL
                val c2y = (mBottom - (mBottom - mTop) * (preData.py.toFloat() / 1000F) + newCurY) / 2
                mOldPath.cubicTo(c1x, c1y, c2x, c2y, oldCurX, newCurY)
            }
        }


        // The split x equals part divided by the window times the width; 2500/6000 puts it at
        // about 0.42 of the width.
        val split = (endStamp - rightPos) * 1F / (leftPos - rightPos) * width

        //绘制镂空间隙
        mNewCanvasPath.reset()
        // The new trace is clipped to the area left of the split minus 3dp.
        mNewCanvasPath.moveTo(split - dp2px(3F), 0F)
        mNewCanvasPath.lineTo(split - dp2px(3F), height.toFloat())
        mNewCanvasPath.lineTo(0F, height.toFloat())
        mNewCanvasPath.lineTo(0F, 0F)

        canvas.save()

        canvas.clipPath(mNewCanvasPath)

        canvas.drawPath(mNewPath, mPaint)

        canvas.restore()

        //已经有第一轮数据

        if (endStamp - mStartStamp > mMaxStamp) {
            mOldCanvasPath.reset()
            mOldCanvasPath.moveTo(split + dp2px(3F), 0F)
            mOldCanvasPath.lineTo(split + dp2px(3F), height.toFloat())
            mOldCanvasPath.lineTo(width.toFloat(), height.toFloat())
            mOldCanvasPath.lineTo(width.toFloat(), 0F)

            canvas.save()

            canvas.clipPath(mOldCanvasPath)
            canvas.drawPath(mOldPath, mPaint)

            canvas.restore()
        }

        // Schedules the next frame so the sweep keeps moving.
        invalidate()
    }

    fun addHeart(py: Int) {
        // The first sample starts the sweep clock.
        if (mList.size == 0) {
            mStartStamp = System.currentTimeMillis()
        }
        mList.add(HeartData(py, System.currentTimeMillis()))
        mPauseStamp = 0L
    }

    /**
     * Clears the samples and restarts timing, so the split returns to the left edge.
     */
    fun reTest() {
        if (mList.size > 0) mList.clear()
        mStartStamp = System.currentTimeMillis()
    }

    /**
     * 方法描述：dp转换px
     */
    private fun dp2px(dpValue: Float): Float {
        val scale = resources.displayMetrics.density
        // The added 0.5 rounds the value, although the result stays a float.
        return dpValue * scale + 0.5f
    }
}
