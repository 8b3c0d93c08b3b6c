/*
 * Draws a round wind-gauge dial as a custom Android View: an outline arc, a thick scale band with
 * 71 dots tinted by a sweep gradient up to the current level, a filled inner disc, a fade strip
 * along the bottom, scale numbers 0–12, the current value, unit labels and a temperature line.
 * onSizeChanged derives the center, radius, rectangles and shaders from the view size, and onDraw
 * reads them, so the lateinit fields must be set before the first draw. Callers set mCurLv,
 * mCurNum, mCurTemp, rhOrTemp and the flags, then call refresh, setAllIconOpen or setAllIconClose,
 * each of which calls invalidate. One Paint is shared by every draw step, so each step resets the
 * color, style, shader or typeface it depends on.
 */
package cn.net.zalvotia.moudleAnemometer.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.SweepGradient
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import cn.net.zalvotia.moudleAnemometer.R
import kotlin.ranges.step

class AneDialView @JvmOverloads constructor(
        mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(mContext, attrs, defStyleAttr) {

    //region Private Field
    private val mPaint: Paint = Paint()

    /**
     * drawArc() sweep angle
     */
    private var mSweepAngle: Float = 252f

    /**
     * small circle's radius in dial
     */
    private var mCircleRadiusSmall: Float = dp2px(1.5f)

    /**
     * middle circle's radius in dial
     */
    private var mCircleRadiusMiddle: Float = dp2px(3f)

    /**
     * large circle's radius in dial
     */
    private var mCircleRadiusLarge: Float = dp2px(4f)

    private val mColorWhite: Int

    private val mColorGray: Int

    private val mColorGraduation: Int

    /**
     * Start, middle and end graduation colors become the stops of the SweepGradient built in
     * onSizeChanged.
     */
    private val mColorGraduationStart: Int

    private val mColorGraduationMiddle: Int

    private val mColorGraduationEnd: Int

    private val mColorBottomMaskStart: Int

    private val mColorBottomMaskEnd: Int

    /**
     * Loaded once in init and used only for the large current value.
     */
    private val mTypefaceNum: Typeface

    //feature, show num region
    /**
     * on/off control
     */
    var mIsShowNum: Boolean = false
    var mIsShowM: Boolean = false
    var mIsShowFT: Boolean = false
    var mIsShowINHG: Boolean = false
    var mIsShowHPA: Boolean = false
    var mIsShowMBAR: Boolean = false
    /**
     * onDraw reads this and the MAX, MIN, AVG, KMH, FTMIN, KNOTS and MPH flags: true paints the
     * matching label white, false paints it gray.
     */
    var mIsShowMS: Boolean = false
    var mIsShowKMH: Boolean = false
    var mIsShowFTMIN: Boolean = false
    var mIsShowKNOTS: Boolean = false
    var mIsShowMPH: Boolean = false
    var mIsShowMAX: Boolean = false
    var mIsShowMIN: Boolean = false
    var mIsShowAVG: Boolean = false
    var mIsShowALT: Boolean = false
    var mIsShowRH: Boolean = false
    var mIsShowDP: Boolean = false
    var mIsShowWCL: Boolean = false
    var mIsShowC: Boolean = false
    /**
     * Picks the Fahrenheit sign for the bottom temperature line when true, and the Celsius sign
     * otherwise.
     */
    var mIsShowF: Boolean = false
    //endregion


    //region Public Field

    /**
     * outer circle outline region
     */
    private lateinit var mRectCircle: RectF

    /**
     * graduation region
     */
    private lateinit var mRectGraduation: RectF

    /**
     * number text region
     */
    private lateinit var mRectText: RectF

    /**
     * wheel region
     */
    private lateinit var mRectBoard: RectF

    /**
     * bottom mask region
     */
    private lateinit var mRectBottomMask: RectF

    /**
     * graduation red/green/orange gradient
     */
    private lateinit var mGraduationShader: Shader

    /**
     * bottom mask up/down gradient
     */
    private lateinit var mBottomMask: Shader

    /**
     * the circle cx/cy
     */
    private var mCircleX: Float = 0.toFloat()
    private var mCircleY: Float = 0.toFloat()

    /**
     * the radius of the outer circle
     */
    private var mCircleRadius: Float = 0.toFloat()

    /**
     * current level, negative means none
     */
    var mCurLv = -1f

    /**
     * for example: "000.0"
     */
    var mCurNum: String = "000.0"

    /**
     * for example: "--"
     */
    var mCurTemp: String = "--"

    /**
     * Prefix drawn before mCurTemp; init replaces the empty default with a string resource.
     */
    var rhOrTemp: String = ""
    //endregion

    init {
        // Colors are resolved once here, so later theme or resource changes are not picked up by
        // an existing view.
        mColorWhite = ContextCompat.getColor(mContext, R.color.colorWhite)
        mColorGray = ContextCompat.getColor(mContext, R.color.colorGrayFont)
        mColorGraduation = ContextCompat.getColor(mContext, R.color.colorBlue)
        mColorGraduationStart = ContextCompat.getColor(mContext, R.color.colorGreen)
        mColorGraduationMiddle = ContextCompat.getColor(mContext, R.color.colorOrange)
        mColorGraduationEnd = ContextCompat.getColor(mContext, R.color.colorRed)
        mColorBottomMaskStart = ContextCompat.getColor(mContext, R.color.colorBottomMaskStart)
        mColorBottomMaskEnd = ContextCompat.getColor(mContext, R.color.colorBottomMaskEnd)
        mTypefaceNum = Typeface.createFromAsset(context.assets, "Oswald-Regular.ttf")
        // Anti-aliasing keeps the arcs, dots and text edges smooth.
        mPaint.isAntiAlias = true
        rhOrTemp = resources.getString(R.string.anemometer_temp)
    }


    //region System Method

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The spec parameters are reused to hold plain pixel sizes once mode and size are read.
        var widthMeasureSpec = widthMeasureSpec
        var heightMeasureSpec = heightMeasureSpec
        val defaultSize = dp2px(50f).toInt()

        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val widthVal = View.MeasureSpec.getSize(widthMeasureSpec)
        // AT_MOST (typically wrap_content) falls back to 50dp; EXACTLY and UNSPECIFIED take the
        // spec size as given. With density 2, dp2px(50) is 100.5, so the fallback is 100 px.
        widthMeasureSpec = if (widthMode != View.MeasureSpec.AT_MOST) widthVal else defaultSize

        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val heightVal = View.MeasureSpec.getSize(heightMeasureSpec)
        heightMeasureSpec = if (heightMode != View.MeasureSpec.AT_MOST) heightVal else defaultSize

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The radius stays 1dp inside half the width so the 2dp outline stroke fits; with w = 600
        // and density 2, dp2px(1) is 2.5, giving a radius of 297.5 around x = 300.
        mCircleRadius = w / 2.toFloat() - dp2px(1f)
        mCircleX = w / 2.toFloat()
        // Y is also derived from the width, so the dial is a square at the top of the view; the
        // height only places the bottom mask and the temperature line.
        mCircleY = w / 2.toFloat()

        mRectCircle = RectF(mCircleX - mCircleRadius, mCircleY - mCircleRadius, mCircleX + mCircleRadius, mCircleY + mCircleRadius)

        // The scale band path is inset 16dp; the 16dp stroke drawn on it spans from 8dp to 24dp
        // inside the outline.
        mRectGraduation = RectF(mCircleX - mCircleRadius + dp2px(16f), mCircleY - mCircleRadius + dp2px(16f), mCircleX + mCircleRadius - dp2px(16f), mCircleY + mCircleRadius - dp2px(16f))

        mRectText = RectF(mCircleX - mCircleRadius + dp2px(32f), mCircleY - mCircleRadius + dp2px(32f), mCircleX + mCircleRadius - dp2px(32f), mCircleY + mCircleRadius - dp2px(32f))

        mRectBoard = RectF(mCircleX - mCircleRadius + dp2px(40f), mCircleY - mCircleRadius + dp2px(40f), mCircleX + mCircleRadius - dp2px(40f), mCircleY + mCircleRadius - dp2px(40f))

        // The mask covers the lowest 50dp of the view across its full width, fading vertically
        // from start to end color.
        mRectBottomMask = RectF(0f, h - dp2px(50f), 1f * w, 1f * h)
        mBottomMask = LinearGradient(0f, mRectBottomMask.top, 0f, mRectBottomMask.bottom, mColorBottomMaskStart, mColorBottomMaskEnd, Shader.TileMode.CLAMP)

        // SweepGradient positions run clockwise from 3 o'clock: red at 0°, green from 90° to 162°,
        // orange at 270°, red again at 360°. The dial starting at 144° therefore begins green, is
        // orange at the top and turns red toward its end.
        mGraduationShader = SweepGradient(mCircleX, mCircleY, intArrayOf(mColorGraduationEnd, mColorGraduationStart, mColorGraduationStart, mColorGraduationMiddle, mColorGraduationEnd), floatArrayOf(0f, 0.25f, 0.45f, 0.75f, 1f))
    }

    /**
     * Steps are drawn in a fixed order, so later shapes cover earlier ones: the inner disc hides
     * the band's inside and the mask fades the disc's lower part.
     */
    override fun onDraw(canvas: Canvas) {
        //draw big circle outline
        val startDegree = 180 - (mSweepAngle - 180) / 2

        mPaint.color = mColorWhite
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.strokeWidth = dp2px(2f)
        // With mSweepAngle 252, startDegree is 180 − 36 = 144, so the arc runs clockwise from 144°
        // over the top to 36°, leaving a 108° gap centered on the bottom (90° points down on the
        // canvas).
        canvas.drawArc(mRectCircle, startDegree.toFloat(), mSweepAngle, false, mPaint)

        //draw graduation
        mPaint.color = mColorGraduation
        // The flat-colored band sits under the dots drawn next.
        mPaint.strokeWidth = dp2px(16f)
        canvas.drawArc(mRectGraduation, startDegree.toFloat(), mSweepAngle, false, mPaint)

        //draw graduation gradient
        mPaint.shader = mGraduationShader
        //draw white circle graduation point
        val legalEndDegree = if (mCurLv < 0) -1f else (mCurLv + 1) / 12f * 216 + startDegree
        // legalEndDegree maps the level to an angle: mCurLv 5 gives 6/12 × 216 + 144 = 252°. A
        // negative level gives −1, below every dot angle, so the shader is cleared before the
        // first dot. While a shader is set it replaces the white color.
        mPaint.color = mColorWhite
        mPaint.style = Paint.Style.FILL
        mPaint.strokeWidth = 1f
        val radiusRect = (mRectGraduation.width() / 2).toInt()
        // 71 dots spaced 252/70 = 3.6° apart, from the arc's start to its end.
        for (i in 0..70) {
            val degree = startDegree + i * (mSweepAngle / 70)

            val cx = getXByDegrees(mCircleX.toInt(), radiusRect, degree)
            val cy = getYByDegrees(mCircleY.toInt(), radiusRect, degree)

            //graduation point radius
            val pointRadius = when {
                // Multiples of 10 (0, 10 … 70) get the middle radius, the other multiples of 5 (5,
                // 15 … 65) the large one, all others the small one.
                i % 10 == 0 -> mCircleRadiusMiddle
                i % 5 == 0 -> mCircleRadiusLarge
                else -> mCircleRadiusSmall
            }

            // Angles only grow along the loop, so once the shader is cleared every later dot stays
            // plain white.
            if (degree > legalEndDegree) {//cancel gradient
                mPaint.shader = null
            }

            canvas.drawCircle(cx.toFloat(), cy.toFloat(), pointRadius, mPaint)
        }
        // Cleared so the inner disc is drawn in flat color even when every dot kept the gradient.
        mPaint.shader = null

        //draw circle
        mPaint.color = mColorGraduation
        mPaint.style = Paint.Style.FILL
        canvas.drawCircle(mCircleX, mCircleY, mRectBoard.width() / 2, mPaint)

        //draw circle bottom mask
        mPaint.color = mColorWhite
        mPaint.strokeWidth = 1f
        // The mask shader paints over the disc's lower part and is cleared right after, so the
        // text keeps plain colors.
        mPaint.shader = mBottomMask
        canvas.drawRect(mRectBottomMask, mPaint)
        mPaint.shader = null

        //draw number
        mPaint.textAlign = Paint.Align.CENTER
        mPaint.textSize = dp2px(12f)
        val radius = (mRectText.width() / 2).toInt()
        // Seven labels 0, 2 … 12 at 144 + (i + 1) × 18 degrees: 0 sits at 162° and 12 at 378°,
        // which is 18° on the canvas.
        for (i in 0..12 step 2) {
            val degree = startDegree + (i + 1) * (mSweepAngle / 14)
            val cx = getXByDegrees(mCircleX.toInt(), radius, degree)
            val cy = getYByDegrees(mCircleY.toInt(), radius, degree)
            canvas.drawText(i.toString(), cx.toFloat(), getBaseline(cy.toFloat()), mPaint)
        }

        //draw title
        mPaint.typeface = Typeface.DEFAULT
        mPaint.color = mColorWhite
        mPaint.textSize = dp2px(14f)
        canvas.drawText("Wind Value", mCircleX, getBaseline(mRectBoard.top + dp2px(30f)), mPaint)

        //draw number
        mPaint.typeface = mTypefaceNum
        // The value turns gray when mIsShowNum is false but is still drawn.
        mPaint.color = if (mIsShowNum) mColorWhite else mColorGray
        mPaint.textSize = dp2px(52f)
        canvas.drawText(mCurNum, mCircleX, getBaseline(mCircleY - dp2px(20f)), mPaint)

        //draw text
        mPaint.textAlign = Paint.Align.LEFT
        mPaint.typeface = Typeface.DEFAULT
        mPaint.textSize = dp2px(14f)
        mPaint.color = if (mIsShowMAX) mColorWhite else mColorGray
        canvas.drawText("MAX", mCircleX - mRectBoard.width() / 2 + dp2px(10f), getBaseline(mCircleY - dp2px(36f)), mPaint)
        mPaint.color = if (mIsShowMIN) mColorWhite else mColorGray
        canvas.drawText("MIN", mCircleX - mRectBoard.width() / 2 + dp2px(10f), getBaseline(mCircleY - dp2px(16f)), mPaint)
        mPaint.color = if (mIsShowAVG) mColorWhite else mColorGray
        canvas.drawText("AVG", mCircleX - mRectBoard.width() / 2 + dp2px(10f), getBaseline(mCircleY + dp2px(4f)), mPaint)
        mPaint.color = if (mIsShowMS) mColorWhite else mColorGray
        canvas.drawText("m/s", mCircleX + mRectBoard.width() / 2 - dp2px(42f), getBaseline(mCircleY - dp2px(42f)), mPaint)
        mPaint.color = if (mIsShowKMH) mColorWhite else mColorGray
        canvas.drawText("km/h", mCircleX + mRectBoard.width() / 2 - dp2px(42f), getBaseline(mCircleY - dp2px(28f)), mPaint)
        mPaint.color = if (mIsShowFTMIN) mColorWhite else mColorGray
        canvas.drawText("ft/min", mCircleX + mRectBoard.width() / 2 - dp2px(42f), getBaseline(mCircleY - dp2px(14f)), mPaint)
        mPaint.color = if (mIsShowKNOTS) mColorWhite else mColorGray
        canvas.drawText("Knots", mCircleX + mRectBoard.width() / 2 - dp2px(42f), getBaseline(mCircleY), mPaint)
        mPaint.color = if (mIsShowMPH) mColorWhite else mColorGray
        canvas.drawText("mph", mCircleX + mRectBoard.width() / 2 - dp2px(42f), getBaseline(mCircleY + dp2px(14f)), mPaint)

        //draw text
        mPaint.typeface = Typeface.DEFAULT
        mPaint.color = mColorWhite
        mPaint.textAlign = Paint.Align.CENTER
        mPaint.textSize = dp2px(18f)
        // The sign is chosen by mIsShowF alone; the line is centered 10dp above the view's bottom
        // edge, using the height rather than the dial radius.
        canvas.drawText(rhOrTemp + mCurTemp + if (mIsShowF) {
            "\u2109"
        } else {
            "\u2103"
        }, mCircleX, getBaseline(height - dp2px(10f)), mPaint)
    }
    //endregion


    //region Public Method
    fun setAllIconClose() {
        //feature, show num region
        mIsShowNum = false//current value
        mIsShowM = false
        mIsShowFT = false
        mIsShowINHG = false
        mIsShowHPA = false
        mIsShowMBAR = false
        mIsShowMS = false
        mIsShowKMH = false
        mIsShowFTMIN = false
        mIsShowKNOTS = false
        mIsShowMPH = false
        mIsShowMAX = false
        mIsShowMIN = false
        mIsShowAVG = false
        mIsShowALT = false
        mIsShowRH = false
        mIsShowDP = false
        mIsShowWCL = false
        mIsShowC = false
        mIsShowF = false
        // All flags, mIsShowF included, are false afterwards, so every label is gray and the
        // temperature shows the Celsius sign.
        invalidate()
    }

    /**
     * Sets every flag true, so all labels are white and, because mIsShowF is true, the temperature
     * shows the Fahrenheit sign.
     */
    fun setAllIconOpen() {
        //feature, show num region
        mIsShowNum = true
        mIsShowM = true
        mIsShowFT = true
        mIsShowINHG = true
        mIsShowHPA = true
        mIsShowMBAR = true
        mIsShowMS = true
        mIsShowKMH = true
        mIsShowFTMIN = true
        mIsShowKNOTS = true
        mIsShowMPH = true
        mIsShowMAX = true
        mIsShowMIN = true
        mIsShowAVG = true
        mIsShowALT = true
        mIsShowRH = true
        mIsShowDP = true
        mIsShowWCL = true
        mIsShowC = true
        mIsShowF = true

        invalidate()
    }

    /**
     * The public fields have no setters that redraw, so callers invoke this after changing mCurLv,
     * mCurNum, mCurTemp or any flag.
     */
    fun refresh() {
        invalidate()
    }

    //endregion


    //region Private Method

    /**
     * dp2px
     *
     * @param dpValue dp value
     * @return pixel value
     */
    private fun dp2px(dpValue: Float): Float {
        val scale = resources.displayMetrics.density
        // The 0.5 rounding bias is added but the result stays a Float, so values run half a pixel
        // large: density 3 turns 16dp into 48.5.
        return dpValue * scale + 0.5f
    }

    /**
     * text center y
     *
     * @param centerY verticle center y in canvas
     * @return text baseline
     */
    private fun getBaseline(centerY: Float): Float {
        // Centers text on centerY using the paint's current metrics, so textSize and typeface must
        // be set first. With top −30 and bottom 8 the baseline is centerY + 19 − 8 = centerY + 11.
        return centerY + (mPaint.fontMetrics.bottom - mPaint.fontMetrics.top) / 2 - mPaint.fontMetrics.bottom
    }

    private fun getXByDegrees(centerX: Int, radius: Int, degrees: Float): Int {
        // Angles follow the canvas: 0° at 3 o'clock, growing clockwise because y points down; the
        // result is truncated to whole pixels.
        return (centerX + radius * Math.cos(degrees * Math.PI / 180)).toInt()
    }

    private fun getYByDegrees(centerY: Int, radius: Int, degrees: Float): Int {
        return (centerY + radius * Math.sin(degrees * Math.PI / 180)).toInt()
    }

    private fun getDegreesByXY(centerX: Int, centerY: Int, x: Int, y: Int): Float {
        // atan2 returns −180..180 degrees; negatives are shifted into 0..360, so a point straight
        // above the center gives −90, then 270.
        var degrees = Math.toDegrees(Math.atan2((y - centerY).toDouble(), (x - centerX).toDouble())).toFloat()

        if (degrees < 0) {
            degrees += 360
        }
        return degrees
    }

    //endregion

}
