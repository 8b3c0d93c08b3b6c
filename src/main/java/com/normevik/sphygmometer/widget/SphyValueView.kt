/*
 * Draws a vertical gauge: a gray track from the top padding to the bottom padding, a red fill
 * rising from the bottom in proportion to the value against a maximum of 255, and a round marker
 * at the fill's top carrying the display text in white. setValue stores both the shown text and
 * the numeric value and requests a redraw.
 */
package com.normevik.sphygmometer.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.normevik.sphygmometer.R

/**
 * 血压值
 *
 */

class SphyValueView : View {

    private var sphyValue = 0f

    /**
     * The display text is kept apart from the numeric value, so the label may be formatted
     * independently of the position.
     */
    private var mShowSphyValue: String? = "0.0"

    /**
     * 最大值
     */
    private val mMaxSphyValue = 255f
    /**
     * 主画笔
     */
    private val mPaint: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
    /**
     * 线宽
     */
    private val mLineWidth: Float by lazy {
        // Line width, text size and marker radius all share this 12 dp value.
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics)
    }

    /**
     * 红色
     */
    private val mRedColor = resources.getColor(R.color.publicWarningRed)

    /**
     * This block runs before the mFontMetrics initializer below, so those metrics match the 12 dp
     * text size. Moving that declaration above this block would capture the default size instead.
     */
    init {
        //画笔设置
        mPaint.strokeWidth = mLineWidth
        mPaint.textSize = mLineWidth
        mPaint.textAlign = Paint.Align.CENTER
        mPaint.strokeCap = Paint.Cap.ROUND
    }

    /**
     * 字体高度
     */
    private val mFontMetrics = mPaint.fontMetrics

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

    }

    override fun onDraw(canvas: Canvas) {
        //中间点坐标
        val centerX = width.toFloat() / 2f
        // Despite its name, this is the track length: height minus both paddings.
        val centerY = height.toFloat() - paddingBottom - paddingTop
        if (centerX <= 0 || centerY <= 0) {
            return
        }

        //画背景
        mPaint.color = Color.LTGRAY
        canvas.drawLine(centerX, paddingTop * 1f, centerX, centerY + paddingTop, mPaint)

        mPaint.color = mRedColor
        //画进度条

        var circleY = 0f
        // Values are clamped to the track: with height 300, 10 px paddings and a value of 127.5,
        // circleY = 290 - 0.5 × 280 = 150.
        if (sphyValue >= mMaxSphyValue) {
            circleY = paddingTop * 1f
        } else if (sphyValue <= 0) {
            circleY = centerY + paddingTop
        } else {
            circleY = (centerY + paddingTop) - (sphyValue / mMaxSphyValue * centerY)
        }

        canvas.drawLine(centerX, centerY + paddingTop, centerX, circleY, mPaint)
        //画进度点
        canvas.drawCircle(centerX, circleY, mLineWidth, mPaint)

        //画数值
        val baseline = circleY + (mFontMetrics.bottom - mFontMetrics.top) / 2 - mFontMetrics.bottom
        // The text is centred vertically on the marker by the baseline computed above.
        mPaint.color = Color.WHITE
        canvas.drawText(mShowSphyValue!!, centerX, baseline, mPaint)
    }

    fun setValue(showValue: String, value: Float) {
        mShowSphyValue = showValue
        sphyValue = value
        // postInvalidate lets this be called from a non-UI thread.
        postInvalidate()
    }
}
