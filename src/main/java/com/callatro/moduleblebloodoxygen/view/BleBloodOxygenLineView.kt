/*
 * A horizontally scrolling line chart of blood oxygen readings: callers pass data through setList,
 * the value range through setMaxAndMin and the colour through setColor, then call refresh.
 * onSizeChanged divides the height into six bands and the width into six point slots, and onDraw
 * draws the grid and labels, then only the points inside the visible window as a gradient fill, a
 * selection line, dots and time labels. Touch events shift the shared mOffset, and computeScroll
 * drives the OverScroller for the fling, then settles so the first or last point sits at the
 * centre. A tap is stored in mUpX and only becomes a selection on the next onDraw, which then
 * notifies OnSelectListener.
 */
package com.callatro.moduleblebloodoxygen.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.widget.OverScroller
import androidx.core.content.ContextCompat
import com.callatro.moduleblebloodoxygen.R
import com.callatro.moduleblebloodoxygen.bean.BleBloodOxygenLineViewBean
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * One shared Paint is reconfigured step by step in onDraw, so each step must set the colour,
 * alpha, shader and path effect it needs and reset the ones it changed.
 */
@SuppressLint("ClickableViewAccessibility")
class BleBloodOxygenLineView(mContext: Context, mAttrs: AttributeSet) : View(mContext, mAttrs) {

    private val mPaint = Paint()
    private val mPath = Path()
    private var mShader: Shader? = null
    /**
     * Dashes are 2dp with 1dp gaps, shared by the grid lines and the selection line.
     */
    private val mDashPathEffect = DashPathEffect(floatArrayOf(dp2px(2f), dp2px(1f)), 0f)
    /**
     * Times are formatted in the default time zone with fixed US symbols.
     */
    private val mSDF = SimpleDateFormat("HH:mm:ss", Locale.US)
    private var mLineWeight = 0f //一个点所占用的宽度
    /**
     * Set to h / 6 in onSizeChanged, so it is one grid band; half of it is also the horizontal hit
     * tolerance for a tap.
     */
    private var mHeightWeight = 0f//一个数值所占用的高度
    private lateinit var mRectIn: RectF//线框
    /**
     * Extends the grid 5dp up and down so dots on the minimum or maximum value are not cut in half
     * by the clip.
     */
    private lateinit var mRectOut: RectF//点框
    private lateinit var mRectLine: RectF//竖线框
    private var mList: List<BleBloodOxygenLineViewBean>? = null
    private val mColorLine = ContextCompat.getColor(mContext, R.color.bleBloodOxygenColorLine)
    private val mColorGray = ContextCompat.getColor(mContext, R.color.bleBloodOxygenColorFontGray2)
    private val mColorBlack = ContextCompat.getColor(mContext, R.color.bleBloodOxygenColorBlack)
    private val mColorWhite = ContextCompat.getColor(mContext, R.color.bleBloodOxygenColorWhite)
    /**
     * Stays 0, a fully transparent colour, until setColor is called.
     */
    private var mColorMain = 0

    private var mDownX = 0f
    private var mDownY = 0f
    /**
     * -1 means no pending tap; onDraw only tests taps while this is above 0.
     */
    private var mUpX = -1f
    private var mUpY = -1f
    private var mCurX = 0f //当前点击坐标
    /**
     * Point i sits at the centre when mOffset equals (i + 0.5) * mLineWeight; drags and flings
     * keep it within 0..mMaxOffset.
     */
    private var mOffset = 0f //滑动偏移量
    /**
     * The scroller always starts at 0, so during an animation mOffset is this base plus the
     * scroller's currX.
     */
    private var mOldOffset = 0f //滑动前偏移量
    private var mMaxOffset = 0f //最大滑动偏移量
    private val mVelocityTracker = VelocityTracker.obtain()//追踪速度
    private val mScroller = OverScroller(mContext)//滑动速度器
    /**
     * Set on finger up and consumed once by computeScroll to trigger the snap back.
     */
    private var mIsFingerUp = true//是否抬起了手指
    private var mMaxNum = 100f//最大数值
    private var mMinNum = 80f//最小数值
    /**
     * -1 means nothing is selected; setList selects the last item and a tap can select another.
     */
    private var mCurSelect = -1//当前选中的点pau
    private var mOnSelectListener: OnSelectListener? = null

    init {
        mPaint.isAntiAlias = true
        mPaint.textSize = dp2px(10f)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Example: with h = 600 each band is 100px, so the grid spans y = 100..500 with one empty
        // band above and below.
        mHeightWeight = h / 6f//分为5份，上下位置各空出一个
        mRectIn = RectF(dp2px(30f), mHeightWeight, w - dp2px(20f), h - mHeightWeight)
        mRectOut = RectF(
            dp2px(30f),
            mHeightWeight - dp2px(5f),
            w - dp2px(20f),
            h - mHeightWeight + dp2px(5f)
        )
        mRectLine = RectF(dp2px(30f), 0f, w - dp2px(20f), h - mHeightWeight)
        // Example: with w = 720 each point gets 120px; the view is six slots wide.
        mLineWeight = w / 6f//显示5个就行了，其余的滑动可见
    }

    override fun onDraw(canvas: Canvas) {
        //画线框
        mPaint.color = mColorLine
        mPaint.style = Paint.Style.FILL
        mPaint.strokeWidth = dp2px(0.5f)
        mPaint.pathEffect = mDashPathEffect
        // Five dashed lines at band edges 1..5, so the first and last match the top and bottom of
        // mRectIn.
        for (i in 0 until 5) {
            val y = mHeightWeight * (i + 1)
            canvas.drawLine(mRectIn.left, y, mRectIn.right, y, mPaint)
        }
        //画纵坐标数值
        mPaint.pathEffect = null
        mPaint.color = mColorGray
        mPaint.textAlign = Paint.Align.RIGHT
        for (i in 0 until 5) {
            val y = mHeightWeight * (i + 1)
            val x = mRectIn.left - dp2px(5f)
            // Example with max 100 and min 80: the step is 5, giving 100, 95, 90, 85, 80 from top
            // to bottom, one per grid line.
            val value = (mMaxNum - (mMaxNum - mMinNum) / 4 * i).roundToInt()
            canvas.drawText(value.toString(), x, getBaseline(y), mPaint)
        }
        //为空不画折线
        if (mList == null || mList!!.size == 0) {
            return
        }
        mList?.apply {
            // Recomputed on every draw, so it follows the current width even if setList ran before
            // layout.
            mMaxOffset = (size * mLineWeight)
            // Example with w = 600, mLineWeight = 100, mOffset = 550: firstPos = 2 - 1 = 1 and
            // lastPos = 8 + 1 = 9, clamped to size - 1; one extra point on each side keeps the
            // line continuous at the edges.
            var firstPos = ((mOffset - width * 0.5f) / mLineWeight).toInt() - 1//第一个画的点
            if (firstPos < 0) {
                firstPos = 0
            }
            var lastPos = ((mOffset + width * 0.5f) / mLineWeight).toInt() + 1//最后一个画的点
            if (lastPos > size - 1) {
                lastPos = size - 1
            }
            //画+渐变填充效果
            canvas.save()
            canvas.clipRect(mRectOut)
            mPath.reset()
            var lastX = 0f
            var firstX = 0f
            // Both the fill and tap selection run only when at least two points are in the window.
            if (firstPos < lastPos) {//数据大于1条才显示折线并填充颜色
                for (i in firstPos..lastPos) {
                    // Since w / 2 equals 3 * mLineWeight, the 3.5 slot term puts point i at the
                    // centre when mOffset = (i + 0.5) * mLineWeight.
                    val x = (i * mLineWeight + mLineWeight * 3.5f) - mOffset
                    // Maps min to mRectIn.bottom and max to mRectIn.top; with range 80..100 a
                    // reading of 90 lands halfway, and values outside the range go past the grid
                    // and are cut off 5dp beyond it.
                    val y =
                        mRectIn.bottom - (get(i).num.toFloat() - mMinNum) * 1f / (mMaxNum - mMinNum) * mRectIn.height()
                    //处理选择点
                    if (mUpX > 0 && abs(mUpX - x) < mHeightWeight / 2) {
                        mCurSelect = i
                        mUpX = -1f
                        if (i >= 0) {
                            mOnSelectListener?.onSelect(i)
                        }
                    }
                    if (i == firstPos) {
                        firstX = x
                        mPath.moveTo(x, y)
                    } else {
                        lastX = x
                        mPath.lineTo(x, y)
                    }
                    if (i == lastPos) {
                        break
                    }
                }
                // Drops the path to the view's bottom and back under the first point to close the
                // area; the clip cuts it at mRectOut.bottom.
                mPath.lineTo(lastX, height.toFloat())
                mPath.lineTo(firstX, height.toFloat())
                mPaint.color = mColorMain
                // The gradient comes from setColor; without it the fill is flat mColorMain at half
                // alpha.
                mPaint.setShader(mShader)
                mPaint.alpha = 128
                canvas.drawPath(mPath, mPaint)
                mPaint.setShader(null)
                // Restores full opacity for the dots and labels drawn next.
                mPaint.alpha = (1 * 255).toInt()
            }
            canvas.restore()

            //画竖线
            canvas.save()
            // Keeps the selection line horizontally inside the chart area.
            canvas.clipRect(mRectLine)
            if (firstPos <= lastPos) { //一定不会大于
                for (i in firstPos..lastPos) {
                    val x = (i * mLineWeight + mLineWeight * 3.5f) - mOffset
                    if (i == mCurSelect) {//取消点选就选不了，所以直接画就可以
                        mPaint.pathEffect = mDashPathEffect
                        mPaint.color = mColorMain
                        // The dashed line for the selected point runs from the top of the view to
                        // the bottom of the grid.
                        canvas.drawLine(x, 0f, x, mRectIn.bottom, mPaint)
                        mPaint.pathEffect = null
                    }
                    if (i == lastPos) {
                        break
                    }
                }
            }
            canvas.restore()
            //画点
            canvas.save()
            canvas.clipRect(mRectOut)
            if (firstPos <= lastPos) { //一定不会大于
                for (i in firstPos..lastPos) {
                    val x = (i * mLineWeight + mLineWeight * 3.5f) - mOffset
                    val y =
                        mRectIn.bottom - (get(i).num.toFloat() - mMinNum) * 1f / (mMaxNum - mMinNum) * mRectIn.height()
                    // The selected point gets a half-transparent 5dp halo around a solid dot, and
                    // the others a 0.5dp coloured ring around a white centre.
                    if (i == mCurSelect) {
                        //画外圈点
                        mPaint.color = mColorMain
                        mPaint.alpha = 128
                        canvas.drawCircle(x, y, dp2px(5f), mPaint)
                        mPaint.alpha = (1 * 255).toInt()
                        canvas.drawCircle(x, y, dp2px(3f), mPaint)
                    } else {
                        //画外圈点
                        mPaint.color = mColorMain
                        canvas.drawCircle(x, y, dp2px(3.5f), mPaint)
                        //画圆心点
                        mPaint.color = mColorWhite
                        canvas.drawCircle(x, y, dp2px(3f), mPaint)
                    }
                    if (i == lastPos) {
                        break
                    }
                }
            }
            canvas.restore()
            //画横坐标数值
            mPaint.color = mColorBlack
            mPaint.textAlign = Paint.Align.CENTER
            if (firstPos <= lastPos) { //一定不会大于
                for (i in firstPos..lastPos) {
                    val x = (i * mLineWeight + mLineWeight * 3.5f) - mOffset
                    // Time labels sit 20dp below the dot area and are not clipped.
                    val y = mRectOut.bottom + dp2px(20f)
                    canvas.drawText(mSDF.format(get(i).stamp), x, getBaseline(y), mPaint)
                    if (i == lastPos) {
                        break
                    }
                }
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        // Every event is fed to the tracker so the fling on release has a velocity.
        mVelocityTracker.addMovement(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mCurX = x
                mDownX = event.x
                mDownY = event.y
                mUpX = -1f
                mIsFingerUp = false
                // Stops a running fling or snap so the finger takes over at the current position.
                mScroller.forceFinished(true)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (mCurX == x) {
                    return true
                }
                // Moving the finger left lowers x and raises the offset, bringing later points
                // into view.
                var offset = mOffset + (mCurX - x)
                mOffset = offset
                mCurX = x
                if (offset < 0) {
                    offset = 0f
                    mOffset = offset
                } else if (offset > mMaxOffset) {
                    offset = mMaxOffset
                    mOffset = offset
                }
                //解决滑动嵌套
                if (abs(x - mDownX) < dp2px(5f)) {
                    parent.requestDisallowInterceptTouchEvent(false)
                } else {
                    parent.requestDisallowInterceptTouchEvent(true)
                }
                invalidate()
                return true
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                //判断是否滑动了
                if (abs(event.x - mDownX) < dp2px(5f) && abs(event.y - mDownY) < dp2px(5f)) {
                    mUpX = event.x
                    mUpY = event.y
                } else {
                    // Velocity in pixels per second; it is negated below because the offset moves
                    // opposite to the finger.
                    mVelocityTracker.computeCurrentVelocity(1000)
                    val xVelocity = mVelocityTracker.xVelocity.toInt()
                    mVelocityTracker.clear()
                    mOldOffset = mOffset
                    // The fling is unbounded here; computeScroll clamps the offset and stops the
                    // scroller at either end.
                    mScroller.fling(
                        0, 0, -xVelocity, 0,
                        Int.MIN_VALUE, Int.MAX_VALUE, Int.MIN_VALUE, Int.MAX_VALUE
                    )
                }
                // Arms the snap that computeScroll runs once the scroller is idle.
                mIsFingerUp = true
                invalidate()
                return false
            }
        }
        return super.onTouchEvent(event)
    }

    override fun computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // During an animation the offset is mOldOffset plus the scroller's progress; each
            // frame invalidates to get the next one.
            var offset = mOldOffset + mScroller.currX
            mOffset = offset
            if (offset < 0) {
                offset = 0f
                mOffset = offset
                mScroller.forceFinished(true)
                invalidate()
            } else if (offset > mMaxOffset) {
                offset = mMaxOffset
                mOffset = offset
                mScroller.forceFinished(true)
                invalidate()
            } else {
                invalidate()
            }
        } else if (mIsFingerUp && mList != null && mList!!.size != 0) {
            var offset = mOffset
            mOldOffset = offset
            mIsFingerUp = false
            var endOffset = 0
            // Example with mLineWeight = 100 and mOffset = 20: endOffset = -30, so the scroll
            // moves +30 and ends at 50, centring point 0.
            if (offset < mLineWeight / 2) {
                endOffset = -(mLineWeight / 2 - offset).toInt()
            } else if (offset > mMaxOffset - mLineWeight / 2) {
                endOffset = (mLineWeight / 2 - (mMaxOffset - offset)).toInt()
            }
            // A 250ms scroll ending at mLineWeight / 2 or mMaxOffset - mLineWeight / 2; toInt
            // truncation can leave it under a pixel short, and when no snap is needed no redraw is
            // requested.
            mScroller.startScroll(0, 0, -endOffset, 0, 250)
            if (endOffset != 0) {
                invalidate()
            }
        }
    }

    /**
     * Does not redraw; call refresh afterwards.
     */
    fun setMaxAndMin(max: Int, min: Int) {
        mMaxNum = max.toFloat()
        mMinNum = min.toFloat()
    }

    fun setList(list: List<BleBloodOxygenLineViewBean>) {
        mList = list
        // Uses mLineWeight as it stands, which is 0 until onSizeChanged has run.
        mMaxOffset = (list.size * mLineWeight)//最大滑动偏移量
        if (list.size > 0) {
            // Selects the last item without calling the listener; an empty list keeps the previous
            // selection.
            mCurSelect = list.size - 1
        }
        moveToEnd()
    }

    fun moveToEnd() {
        mList?.let {
            // Sets the offset to (size - 0.5) * mLineWeight, which centres the last point.
            mOffset = (it.size * mLineWeight) - (mLineWeight / 2)
        }
    }

    fun setColor(mColorMain: Int) {
        this.mColorMain = mColorMain
        try {
            // A vertical gradient from the full main colour at the top of the dot area to
            // transparent at its bottom. mRectOut is set only in onSizeChanged, so before layout
            // reading it throws and the catch leaves mShader as it was.
            mShader = LinearGradient(
                0f, mRectOut.top, 0f, mRectOut.bottom,
                intArrayOf(mColorMain, 0), null, Shader.TileMode.CLAMP
            )
        } catch (e: Exception) {
        }
    }

    fun refresh() {
        invalidate()
    }

    fun setOnSelectListener(onSelectListener: OnSelectListener) {
        mOnSelectListener = onSelectListener
    }

    private fun getBaseline(y: Float): Float {
        // Equals y - (top + bottom) / 2, which puts the middle of the text's font box on y, so
        // labels are centred vertically on their grid line.
        return y + (mPaint.fontMetrics.bottom - mPaint.fontMetrics.top) / 2 - mPaint.fontMetrics.bottom
    }

    @Suppress("SameParameterValue")
    private fun dp2px(dpValue: Float): Float = dpValue * resources.displayMetrics.density + 0.5f

    /**
     * Receives the index in the list passed to setList of the point chosen by a tap.
     */
    interface OnSelectListener {
        fun onSelect(pos: Int)
    }

}
