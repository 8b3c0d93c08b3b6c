/*
 * Each setter stores its value and calls invalidate, so the next onDraw shows it. onDraw first
 * writes the unit label. It then scales every value so that 1.2 times the highest shown systolic
 * reading reaches the band below the label. It draws two passes, systolic then diastolic. Each
 * pass puts a dot per record in equal slots and joins neighbouring dots with lines.
 */
package com.normevik.sphygmometer.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.normevik.greendaolib.bean.SphyRecord
import com.normevik.sphygmometer.R
import com.normevik.sphygmometer.ble.SphyUnitUtil

/**
 * Systolic (upper line) and diastolic (lower line) pressure of records given newest first, drawn oldest to newest,
 * in mmHg or kPa, with the unit in the corner.
 */
class SphyLineChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var values: List<SphyRecord> = emptyList()
    private var showIsKpa = false
    private var unitString = ""
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setValues(list: List<SphyRecord>) {
        // The list arrives newest first, so it is reversed to put the oldest record at the left.
        values = list.reversed()
        invalidate()
    }

    fun setShowIsKpa(kpa: Boolean) {
        showIsKpa = kpa
        invalidate()
    }

    fun setUnitString(unit: String) {
        unitString = unit
        invalidate()
    }

    /** A record's value in the shown unit. */
    private fun shown(value: String, record: SphyRecord): Float {
        // Each record is first converted to mmHg using its own point and unit, so records in mixed
        // units share one scale.
        val mmHg = SphyUnitUtil.getToMmhg(value, record.point, record.unit)
        return if (showIsKpa) SphyUnitUtil.getToKpa(mmHg, 1) else mmHg
    }

    override fun onDraw(canvas: Canvas) {
        paint.textSize = 12 * resources.displayMetrics.density
        paint.color = resources.getColor(R.color.grayTextColor)
        canvas.drawText(unitString, 0f, paint.textSize, paint)
        // With no records, or before the view has a width, only the unit label is drawn.
        if (values.isEmpty() || width == 0) return
        // The plot starts two text heights down, leaving the label clear.
        val top = paint.textSize * 2
        // If the highest systolic is 150, max is 180, so that reading sits at 150/180 ≈ 83% of the
        // plot height.
        val max = values.maxOf { shown(it.sys, it) } * 1.2f
        // Each record gets an equal slot, with its point at the slot's centre: width 300 and 3
        // records give x = 50, 150 and 250.
        val step = width.toFloat() / values.size
        paint.strokeWidth = 2 * resources.displayMetrics.density
        for ((line, color) in listOf(true to R.color.severeHighSphyColor, false to R.color.lowSphyColor)) {
            paint.color = resources.getColor(color)
            var last: Pair<Float, Float>? = null
            values.forEachIndexed { i, record ->
                val x = step * (i + 0.5f)
                // y is measured up from the bottom. With height 200 and top 24, a value of 90
                // against max 180 gives y = 200 − 176 × 0.5 = 112.
                val y = height - (height - top) * shown(if (line) record.sys else record.dia, record) / max
                canvas.drawCircle(x, y, paint.strokeWidth * 1.5f, paint)
                // The first point has no earlier point, so it gets only a dot.
                last?.let { canvas.drawLine(it.first, it.second, x, y, paint) }
                last = x to y
            }
        }
    }
}
