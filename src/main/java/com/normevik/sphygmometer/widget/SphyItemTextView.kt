/*
 * Draws a labelled reading row on a canvas: a bottom rule, a right-aligned number, an icon at the
 * start edge, and a unit with an item label stacked above it beside the icon. The constructor
 * reads the label, unit, colours, sizes and icon from XML attributes, and the setters replace the
 * number, unit and status later. onDraw measures the number and unit with one fresh Paint to place
 * the icon and the label, and draws nothing until the number, unit, label and icon are all
 * non-null.
 */
package com.normevik.sphygmometer.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.normevik.sphygmometer.R

/**
 * 组件Item
 *
 */

class SphyItemTextView : View {

    private var number: String? = null
    fun setNumber(value: String?) { number = value }
    /**
     * Built on first use; each entry is passed to resources.getColor, so it holds a color resource
     * id that is indexed by status.
     */
    private val colors: IntArray by lazy { SphyView.buildColors() }
    /**
     * A negative status keeps numberTextColor for the number, and any other value must be a valid
     * index into colors.
     */
    private var status = -1
    fun setStatus(value: Int) { status = value }
    private var itemString: String? = null
    private var itemStringColor: Int = 0
    private var itemStringSize: Float = 0f
    private var unitString: String? = null
    fun setUnitString(value: String?) { unitString = value }
    var numberTextColor: Int = 0
    private var numberTextSize = 0f

    private var bottomLineColor: Int = 0
    private var drawable: Drawable? = null


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SphyItemTextView)

        // Unset sizes default to 20 raw pixels rather than dp, because getDimension returns its
        // fallback unchanged.
        itemString = typedArray.getString(R.styleable.SphyItemTextView_itemString)
        itemStringColor = typedArray.getColor(R.styleable.SphyItemTextView_itemStringColor, Color.BLACK)
        itemStringSize = typedArray.getDimension(R.styleable.SphyItemTextView_itemStringSize, 20f)
        unitString = typedArray.getString(R.styleable.SphyItemTextView_unitString)
        numberTextColor = typedArray.getColor(R.styleable.SphyItemTextView_numberTextColor, Color.RED)
        numberTextSize = typedArray.getDimension(R.styleable.SphyItemTextView_numberTextSize, 20f)
        bottomLineColor = typedArray.getColor(R.styleable.SphyItemTextView_bottomLineColor, Color.LTGRAY)
        drawable = typedArray.getDrawable(R.styleable.SphyItemTextView_itemDrawable)

        // Recycling must follow the last attribute read, since the array cannot be used after it
        // is recycled.
        typedArray.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        val width = width
        val height = height
        // One missing piece of content skips the whole row, so a partly filled item never draws a
        // half layout.
        if (width == 0 || height == 0 || number == null || unitString == null || itemString == null || drawable == null) {
            return
        }

        //底部距离
        val paddingTop = paddingBottom.toFloat()
        //开始距离
        val paddingStart = paddingStart.toFloat()
        //结束距离
        val paddingEnd = paddingEnd.toFloat()


        val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        //文字距离
        val distance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics)

        //画下边线
        val lineY = height - paddingTop
        // The rule sits paddingBottom above the bottom edge, and every text baseline below is
        // measured up from it.
        paint.color = bottomLineColor
        canvas.drawLine(paddingStart, lineY, width - paddingEnd, lineY, paint)


        //画结果值
        if (this.status < 0) {
            paint.color = numberTextColor
        } else {
            paint.color = resources.getColor(colors[status])
        }

        paint.textSize = numberTextSize
        paint.textAlign = Paint.Align.RIGHT

        // Raising the baseline by the font's descent keeps letters such as g or y resting on the
        // rule instead of crossing it.
        val numberY = lineY - paint.fontMetrics.descent
        canvas.drawText(number!!, width - paddingEnd - distance, numberY, paint)

        //画结果值左边图标
        val rect = Rect()
        // Only the height of these bounds is used, to centre the icon on the number's visible
        // glyphs.
        paint.getTextBounds(number, 0, number!!.length, rect)

        val drawableX = paddingStart + distance
        // These are integer halves: a 15 px tall number and a 24 px icon give lineY - 7 - 12, so
        // the icon's top sits 19 px above the rule.
        val drawableY = lineY - rect.height() / 2 - drawable!!.intrinsicHeight / 2
        val iconR = drawableX + drawable!!.intrinsicWidth
        val iconB = drawableY + drawable!!.intrinsicHeight


        drawable!!.setBounds(drawableX.toInt(), drawableY.toInt(), iconR.toInt(), iconB.toInt())
        drawable!!.draw(canvas)

        //画结果值的单位
        paint.color = itemStringColor
        paint.textSize = itemStringSize
        paint.textAlign = Paint.Align.LEFT

        // The descent is taken again after the text size changes, because the unit uses
        // itemStringSize rather than the number's size.
        val unitY = lineY - paint.fontMetrics.descent
        canvas.drawText(unitString!!, iconR + distance, unitY, paint)
        //画item值
        paint.getTextBounds(unitString, 0, unitString!!.length, rect)
        // The label shares the unit's left edge and sits one unit-text height plus 2 dp higher, so
        // the two lines stack without overlapping.
        canvas.drawText(itemString!!, iconR + distance, unitY - distance / 2 - rect.height(), paint)
    }
}
