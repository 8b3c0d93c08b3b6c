/*
 * Draws grid lines by reserving a strip on each cell's right and bottom in getItemOffsets. onDraw
 * then fills those strips, under the children, in the light grey colour. Cells in the last column
 * get no right strip, so vertical lines fall only between columns, while every row gets a bottom
 * line.
 */
package cn.net.zalvotia.moudleAnemometer.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cn.net.zalvotia.moudleAnemometer.R

/**
 * Thin lines between the cells of a grid of spanCount columns.
 */
class AneGridItemDecoration(context: Context, private val spanCount: Int) : RecyclerView.ItemDecoration() {
    /**
     * Density is truncated to whole pixels, so 2.75 gives 2, and values below 1 still give 1.
     */
    private val mSize = context.resources.displayMetrics.density.toInt().coerceAtLeast(1)
    private val mPaint = Paint().apply { color = ContextCompat.getColor(context, R.color.lightGrayTextColor) }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // The item gets no right gap when it ends a row. With spanCount 3, positions 2, 5 and 8
        // get none. Positions are counted as one span per cell.
        outRect.set(0, 0, if ((position + 1) % spanCount == 0) 0 else mSize, mSize)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The vertical strip extends down through the bottom gap, so it meets the horizontal
            // strip at the corner.
            c.drawRect(child.right.toFloat(), child.top.toFloat(), (child.right + mSize).toFloat(), (child.bottom + mSize).toFloat(), mPaint)
            c.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), (child.bottom + mSize).toFloat(), mPaint)
        }
    }
}
