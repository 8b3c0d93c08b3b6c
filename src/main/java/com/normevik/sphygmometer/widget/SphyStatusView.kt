/*
 * Draws a horizontal bar split into equal coloured cells, one per entry of colors, and marks the
 * cell for the current status with a triangular pointer and a text label in that cell's colour.
 * Setting status looks up its label text at once, so the label is only drawn after status has been
 * assigned. A negative status draws nothing at all.
 */
package com.normevik.sphygmometer.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.normevik.sphygmometer.CalcSphy

/**
 * 状态条
 *
 */

class SphyStatusView : View {

    /**
     * The setter resolves the label through CalcSphy, so the default of 0 has no text until
     * something assigns status.
     */
    var status: Int = 0
        set(value) {
            field = value
            statusText = context.getString(CalcSphy.statusTextRes(field))
        }
    var statusText: String? = null

    private val colors: IntArray by lazy { SphyView.buildColors() }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onDraw(canvas: Canvas) {
        val width = width
        val height = height
        // A negative status hides the bar as well as the pointer.
        if (width == 0 || height == 0 || status < 0) {
            return
        }
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        //箭头
        val arrowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics)

        // Each colour gets an equal share of the inner width, for example 360 px over 5 colours
        // gives 72 px cells.
        val cellWidth = ((width - paddingStart - paddingEnd) * 1f / colors.size)


        // The top of the bar sits one arrowHeight above the bottom padding, so the bar is 10 dp
        // tall.
        val t = height - paddingBottom - arrowHeight

        //画状态颜色块
        for (i in colors.indices) {
            paint.color = context.resources.getColor(colors[i])
            val l2 = i * cellWidth + paddingStart

            //画颜色块
            canvas.drawRect(l2, t, l2 + cellWidth, height - paddingBottom * 1f, paint)
        }

        // Without label text only the coloured cells are drawn.
        if (statusText == null) {
            return
        }

        // status must be a valid index into colors, because it selects both the label colour and
        // the pointer's cell.
        paint.color = context.resources.getColor(colors[status])
        //文字尺寸
        paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28f, resources.displayMetrics)

        var textX = paddingStart + cellWidth * status

        // If the label would run past the end padding when started at the cell's left edge, it is
        // right-aligned to the cell's right edge instead.
        if (width - textX - paddingEnd < paint.measureText(statusText)) {//文字宽度超出屏幕
            paint.textAlign = Paint.Align.RIGHT
            textX += cellWidth
        } else {
            paint.textAlign = Paint.Align.LEFT
        }

        //画文字
        canvas.drawText(statusText!!, textX, t - arrowHeight * 2f, paint)

        val path = Path()


        paint.pathEffect = CornerPathEffect(10f)

        val arrowWidth = cellWidth / 4

        // The pointer's base starts a quarter cell into the cell and spans half a cell, and it
        // sinks 10 px into the bar.
        val arrowX1 = cellWidth * status + arrowWidth + paddingStart
        val arrowY = t + 10

        //画箭头
        path.moveTo(arrowX1, arrowY)
        // The apex falls at the cell's centre, half an arrowWidth above the bar, and
        // CornerPathEffect rounds all three corners.
        path.lineTo(arrowX1 + arrowWidth, t - arrowWidth / 2f)
        path.lineTo(arrowX1 + arrowWidth * 2f, arrowY)
        path.close()

        canvas.drawPath(path, paint)
    }
}
