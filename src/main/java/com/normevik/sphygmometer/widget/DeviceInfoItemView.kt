/*
 * Draws a one-line row with a name on the left, a value right-aligned after it and, optionally, an
 * arrow drawable at the right edge. onSizeChanged works out the shared text baseline and places
 * the arrow. onDraw then reads those stored values, so the arrow's bounds depend on imgShow as it
 * was at the last size change. Only assigning itemValueText redraws the view.
 */
package com.normevik.sphygmometer.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import com.normevik.sphygmometer.R

/**
 * 自定义info 模板
 */
class DeviceInfoItemView @JvmOverloads constructor(
        context: Context?,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    var itemNameText: String? = null
    /**
     * Assigning a value calls invalidate so the new value shows at once; itemNameText has no such
     * setter.
     */
    var itemValueText: String? = null
        set(value) {
            field = value
            invalidate()
        }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val blackColor = resources.getColor(R.color.blackTextColor)
    private val grayColor = resources.getColor(R.color.grayTextColor)
    private var baseLine = 0f
     /**
     * 是否显示图片
     */
    private var imgShow = true
    private var mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics)
    private var mWeight = 0

    private val arrowDrawable: Drawable

    /**
     * Changes no bounds and asks for no redraw; arrow bounds are set only in onSizeChanged while
     * imgShow is true, so this must be called before layout to take full effect.
     */
    fun setImgShow(imgShow: Boolean) {
        this.imgShow = imgShow
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w == 0 || h == 0) {
            return
        }
        val fontMetrics = paint.fontMetrics
        // Centres the text vertically: with h = 100, top = -20 and bottom = 5, the baseline is 50
        // + 12.5 - 5 = 57.5. It uses the paint's text size at this moment, not the size that
        // onDraw sets later.
        baseLine = h / 2f + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom
        mWeight = w
        if (imgShow) {
            // The arrow's right edge sits on the end padding, and the arrow is centred vertically.
            val arrowX: Int = w - paddingEnd - arrowDrawable.intrinsicWidth
            val arrowY: Int = h / 2 - arrowDrawable.intrinsicHeight / 2
            arrowDrawable.setBounds(arrowX, arrowY, arrowX + arrowDrawable.intrinsicWidth, arrowY + arrowDrawable.intrinsicHeight)
        }
    }

    override fun onDraw(canvas: Canvas) {
        val width = width
        val height = height
        // While the name is empty nothing is drawn, not even the value.
        if (width == 0 || height == 0 || TextUtils.isEmpty(itemNameText)) {
            return
        }
        paint.textAlign = Paint.Align.LEFT
        paint.color = blackColor
        paint.textSize = mTextSize
        canvas.drawText(itemNameText!!, paddingStart.toFloat(), baseLine, paint)
        paint.color = grayColor
        paint.textAlign = Paint.Align.RIGHT
        // The value text is 2dp smaller than the name.
        paint.textSize = mTextSize - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics)
        if (imgShow) {
            // Right-aligned, so the value ends where the arrow begins.
            canvas.drawText(itemValueText ?: "", arrowDrawable.bounds.left.toFloat(), baseLine, paint)
            arrowDrawable.draw(canvas)
        } else {
            // Without the arrow, the value ends at the end padding.
            canvas.drawText(itemValueText ?: "", (mWeight - paddingEnd).toFloat(), baseLine, paint)
        }
    }

    init {
        val resources = resources
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics)
        arrowDrawable=getResources().getDrawable(R.drawable.arrow_next)
    }
}
