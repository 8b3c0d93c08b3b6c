/*
 * Keeps an ordered list of chart points and redraws the whole chart when a point is added, the
 * list is cleared or the unit label changes. Points are spaced evenly across the width in the
 * order they were added. Their values are scaled into the height below the label.
 */
package zalvotia.net.moduleinfraredtemp.View

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The readings as a line, oldest left, scaled between their lowest and highest value, under the unit's label; the
 * last point's label shows.
 */
class LinecharView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val beans = ArrayList<LineCharBean>()
    private var unitStr = ""

    /** The points drawn. */
    val points: List<LineCharBean> get() = beans

    fun setUnitStr(unit: String, tempUnit: Int) {
        unitStr = unit
        invalidate()
    }

    fun setLineCharBean(bean: LineCharBean) {
        beans.add(bean)
        invalidate()
    }

    fun clear() {
        beans.clear()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val density = resources.displayMetrics.density
        paint.textSize = 12 * density
        paint.color = Color.GRAY
        canvas.drawText(unitStr, 8 * density, paint.textSize, paint)
        if (beans.isEmpty()) return
        val min = beans.minOf { it.value }
        // The floor of 1 keeps the division defined and stops a nearly flat series from filling
        // the height. For example, values 20 and 20.5 give a range of 1, so 20.5 rises only half
        // the plot height.
        val range = (beans.maxOf { it.value } - min).coerceAtLeast(1f)
        val top = paint.textSize * 2
        val step = width.toFloat() / beans.size
        paint.color = Color.rgb(0xE5, 0x39, 0x35)
        paint.strokeWidth = 2 * density
        var last: Pair<Float, Float>? = null
        beans.forEachIndexed { i, bean ->
            val x = step * (i + 0.5f)
            val y = height - 8 * density - (height - top - 8 * density) * (bean.value - min) / range
            last?.let { canvas.drawLine(it.first, it.second, x, y, paint) }
            last = x to y
        }
        last?.let { canvas.drawText(beans.last().label, it.first - 24 * density, it.second - 8 * density, paint) }
    }
}
