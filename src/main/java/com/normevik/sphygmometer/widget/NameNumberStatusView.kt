/*
 * Draws three centred pieces of text: a name near the top, a number in the vertical middle and a
 * status label near the bottom on a filled box. Text and colours come from the setters, and sizes
 * from XML attributes read in init. None of the setters triggers a redraw, so a later invalidate
 * is needed to show changes. onDraw reuses one TextPaint for all three, so the alignment set in
 * the name step carries over to the number and the status.
 */
package com.normevik.sphygmometer.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import com.normevik.sphygmometer.R
import com.normevik.sphygmometer.log_i

/**
 * 用户名，测量结果，体征状态
 *
 */
class NameNumberStatusView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var numberText: String? = null
        private set
    fun setNumberText(value: String?) { numberText = value }
    var statusText: String? = null
        private set
    fun setStatusText(value: String?) { statusText = value }
    private var numberColor = 0xFF000000.toInt()
    fun setNumberColor(value: Int) { numberColor = value }
    var statusColor = 0xFFFFFFFF.toInt()
    private var statusBackgroundColor = 0xFF000000.toInt()
    fun setStatusBackgroundColor(value: Int) { statusBackgroundColor = value }
    var nameText: String? = null
        private set
    fun setNameText(value: String?) { nameText = value }
    var nameColor = 0
    var nameSize = 0f
    var numberSize = 0f
    var statusSize = 0f

    /**
     * Draw View
     */
    override fun onDraw(canvas: Canvas) {
        val width = width
        val height = height
        if (width == 0 || height == 0) {
            return
        }
        log_i("TAG","NameNumberStatusView onDraw ")
        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        val centerX = width.toFloat() / 2
        val rect = Rect()
        if (!TextUtils.isEmpty(nameText)) {
            textPaint.textSize = nameSize
            textPaint.color = nameColor
            textPaint.getTextBounds(nameText, 0, nameText!!.length, rect)
            val textWidth = textPaint.measureText(nameText)
            val max = width - paddingStart - paddingEnd
            if (textWidth > max) {
                // A name wider than the space between the paddings is wrapped into centred lines
                // of that width, drawn from the canvas's top-left corner.
                val staticLayout = StaticLayout(nameText, textPaint, max
                        , Layout.Alignment.ALIGN_CENTER, 1F, 0F, true)
                staticLayout.draw(canvas)
                textPaint.textAlign = Paint.Align.CENTER
            } else {
                textPaint.textAlign = Paint.Align.CENTER
                // The baseline is the text bounds' height below the top padding, so the glyphs
                // start at about paddingTop.
                canvas.drawText(nameText!!, centerX, rect.height() + 1f * paddingTop, textPaint)
            }

        }

        if (!TextUtils.isEmpty(numberText)) {
            textPaint.textSize = numberSize
            textPaint.color = numberColor
            val fm = textPaint.fontMetrics
            // Centres the number vertically: height 300, top -28 and bottom 7 give 150 + 17.5 - 7
            // = 160.5.
            val baseLineNumber = height / 2f + (fm.bottom - fm.top) / 2 - fm.bottom
            canvas.drawText(numberText!!, centerX, baseLineNumber, textPaint)
        }

        if (!TextUtils.isEmpty(statusText)) {
            // The bottom of the status text sits on the bottom padding.
            val baseLineStatus = height - 1f * paddingBottom
            textPaint.textSize = statusSize
            textPaint.setColor(statusBackgroundColor)
            textPaint.getTextBounds(statusText, 0, statusText!!.length, rect)
            val textMargin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 3f, resources.displayMetrics)
            val fm = textPaint.fontMetrics
            // The background box is the text bounds grown by 3dp on every side, filled with
            // statusBackgroundColor through the current textPaint.
            canvas.drawRect(centerX - rect.width() / 2 - textMargin, baseLineStatus - rect.height() - textMargin, centerX + rect.width() / 2 + textMargin, baseLineStatus + textMargin, textPaint)
            // Centres the text inside the box: the box's middle is rect.height()/2 above
            // baseLineStatus, and the usual font-metrics offset is then applied.
            val baseLine = baseLineStatus - rect.height() / 2 + (fm.bottom - fm.top) / 2 - fm.bottom
            textPaint.setColor(statusColor)
            canvas.drawText(statusText!!, centerX, baseLine, textPaint);
        }
    }

    init {
        val t = context.obtainStyledAttributes(attrs, R.styleable.NameNumberStatusView)
        nameText = t.getString(R.styleable.NameNumberStatusView_nameText)
        nameColor = t.getColor(R.styleable.NameNumberStatusView_nameColor, 0xff000000.toInt())
        // The defaults are raw pixel values, because getDimension returns its default unchanged.
        nameSize = t.getDimension(R.styleable.NameNumberStatusView_nameSize, 15f)
        numberSize = t.getDimension(R.styleable.NameNumberStatusView_numberSize, 30f)
        statusSize = t.getDimension(R.styleable.NameNumberStatusView_statusSize, 15f)
        t.recycle()
    }
}
