package com.callatro.moduleblebloodoxygen.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.callatro.moduleblebloodoxygen.R
import java.util.Calendar
import kotlin.math.abs

/**
 * A month of days in weeks: days with data are marked with a dot, the selected day is circled. A tap selects a
 * day, a swipe sideways shows the month before or after. When the view is lower than the month, the selected
 * day's week shows.
 */
class CalendarView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    fun interface OnScrollListener {
        fun onScroll(year: Int, month: Int)
    }

    fun interface OnSelectDateListener {
        fun onSelectDate(stamp: Long)
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val rowHeight = 40 * resources.displayMetrics.density
    /** The first day of the month shown. */
    private val month: Calendar = Calendar.getInstance()
    private var selected = -1L
    private var marked: Set<Long> = emptySet()
    private var onScrollListener: OnScrollListener? = null
    private var onSelectDateListener: OnSelectDateListener? = null

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val day = dayAt(e.x, e.y) ?: return false
            selected = day
            invalidate()
            onSelectDateListener?.onSelectDate(day)
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (e1 == null || abs(e2.x - e1.x) < width / 5f) return false
            showMonth(if (e2.x < e1.x) 1 else -1)
            return true
        }
    })

    fun setOnScrollListener(listener: OnScrollListener) {
        onScrollListener = listener
    }

    fun setOnSelectDateListener(listener: OnSelectDateListener) {
        onSelectDateListener = listener
    }

    /** The days with data, as their local midnights. */
    fun setDateList(list: List<Long>) {
        marked = list.toSet()
        invalidate()
    }

    /** Selects the day (its local midnight) and shows its month. */
    fun setCurSelectStamp(stamp: Long) {
        selected = stamp
        month.timeInMillis = stamp
        showMonth(0)
    }

    private fun showMonth(offset: Int) {
        month.set(Calendar.DAY_OF_MONTH, 1)
        month.add(Calendar.MONTH, offset)
        onScrollListener?.onScroll(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1)
        invalidate()
    }

    /** The local midnights of the cells, a week a row, null where the month has no day. */
    private fun cells(): List<Long?> {
        val day = month.clone() as Calendar
        val cells = ArrayList<Long?>()
        repeat(day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) { cells.add(null) }
        while (day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
            cells.add(day.timeInMillis)
            day.add(Calendar.DAY_OF_MONTH, 1)
        }
        return cells
    }

    /** How far the rows move up so that the selected day's week shows in a low view. */
    private fun shift(cells: List<Long?>): Float {
        val row = cells.indexOf(selected) / 7
        return if (row < 0 || (row + 1) * rowHeight <= height) 0f else row * rowHeight
    }

    private fun dayAt(x: Float, y: Float): Long? {
        val cells = cells()
        val index = ((y + shift(cells)) / rowHeight).toInt() * 7 + (x / (width / 7f)).toInt()
        return cells.getOrNull(index)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = gestures.onTouchEvent(event)

    override fun onDraw(canvas: Canvas) {
        val cells = cells()
        val shift = shift(cells)
        val cellWidth = width / 7f
        paint.textSize = rowHeight / 3
        cells.forEachIndexed { i, stamp ->
            if (stamp == null) return@forEachIndexed
            val x = cellWidth * (i % 7 + 0.5f)
            val y = rowHeight * (i / 7 + 0.5f) - shift
            if (stamp == selected) {
                paint.color = ContextCompat.getColor(context, R.color.bleBloodOxygenColorBlue)
                canvas.drawCircle(x, y, rowHeight * 0.4f, paint)
            }
            paint.color = ContextCompat.getColor(context,
                if (stamp == selected) R.color.bleBloodOxygenColorWhite else R.color.bleBloodOxygenColorBlack)
            canvas.drawText(((i - cells.indexOfFirst { it != null }) + 1).toString(), x, y + paint.textSize / 3, paint)
            if (stamp in marked) {
                paint.color = ContextCompat.getColor(context, R.color.bleBloodOxygenColorRed)
                canvas.drawCircle(x, y + rowHeight * 0.3f, rowHeight / 20, paint)
            }
        }
    }
}
