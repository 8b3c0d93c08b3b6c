/*
 * Adds space above every RecyclerView item by setting only the top of its offsets.
 */
package com.normevik.sphygmometer.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * An 8 dp gap above each row.
 */
class RvItemGapDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Converts dp to pixels, and toInt drops any fraction: at density 2.625, 8 × 2.625 = 21
        // px.
        outRect.top = (8 * view.resources.displayMetrics.density).toInt()
    }
}
