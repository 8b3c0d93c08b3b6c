/*
 * Draws one history row: a gray time at the start, a black number from about 45% of the width, a
 * gray unit just before a trailing arrow icon, and a coloured status dot left of the number. Text
 * size and dot radius are fixed in the constructor, onSizeChanged derives the shared baseline from
 * them, and onDraw places everything against the arrow's left edge.
 */
package com.normevik.sphygmometer.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.normevik.sphygmometer.R

/**
 * 列表Item
 *
 */

class SphyListItemView : View {

    /**
     * Assigning these public fields does not trigger a redraw on its own.
     */
    var timeString: String? = null
    var numberString: String? = null
    /**
     * 单位
     */
    var unit: String? = null
    /**
     * 状态颜色
     */
    var statusColor = Color.BLACK
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val driver: Drawable = resources.getDrawable(R.drawable.arrow_next)
    private val blackColor = resources.getColor(R.color.blackTextColor)
    private val grayColor = resources.getColor(R.color.grayTextColor)
    private var radiusSize = 10f


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {

        val textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            16f,
            resources.displayMetrics
        )

        paint.textSize = textSize
        // At 16 dp text the dot radius is 8 dp, which also sets the gaps around the unit and the
        // dot.
        radiusSize = textSize / 2
    }

    private var baseLine = 0f

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val fontMetrics = paint.fontMetrics
        // Centres the text box vertically, because the baseline is the half-height plus half the
        // font box less its bottom. It depends on the text size set in the constructor and is
        // recomputed only when the size changes.
        baseLine = h / 2f + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom
    }

    override fun onDraw(canvas: Canvas) {
        val height = height
        val width = width
        if (height == 0 || width == 0) {
            return
        }

        // The number column starts at width / 2.2, for example x = 200 on a 440 px row.
        val w = width / 2.2f

        // The arrow is right-aligned inside paddingRight and centred vertically, and its left edge
        // anchors the unit text.
        val iconR = width - paddingRight - driver.intrinsicWidth
        val iconT = height / 2 - driver.intrinsicHeight / 2
        driver.setBounds(iconR, iconT, iconR + driver.intrinsicWidth, iconT + driver.intrinsicHeight)
        driver.draw(canvas)

        // The three texts are drawn only when all are set, but the arrow and the status dot are
        // always drawn.
        if (timeString != null && unit != null && numberString != null) {

            paint.textAlign = Paint.Align.LEFT
            paint.color = grayColor
            canvas.drawText(timeString!!, paddingStart * 1.0f, baseLine, paint)

            // The unit ends two dot radii, that is 16 dp, before the arrow while still drawn
            // left-aligned.
            canvas.drawText(
                unit!!,
                iconR - paint.measureText(unit) - radiusSize * 2,
                baseLine,
                paint
            )


            paint.color = blackColor


            canvas.drawText(numberString!!, w, baseLine, paint)
        }


        paint.color = statusColor
        // The dot's centre lies four radii, about 32 dp, left of the number column, so a gap of
        // two radii separates it from the number.
        canvas.drawCircle(w - radiusSize * 4, height / 2f, radiusSize, paint)
    }
}
