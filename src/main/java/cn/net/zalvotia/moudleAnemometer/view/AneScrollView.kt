package cn.net.zalvotia.moudleAnemometer.view

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

/**
 * A horizontal scroll view that takes another one along: both show the same columns.
 */
class AneScrollView(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs) {
    private var mScrollView: HorizontalScrollView? = null

    fun setScrollView(scrollView: HorizontalScrollView) {
        mScrollView = scrollView
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        mScrollView?.let { if (it.scrollX != l) it.scrollTo(l, it.scrollY) }
    }
}
