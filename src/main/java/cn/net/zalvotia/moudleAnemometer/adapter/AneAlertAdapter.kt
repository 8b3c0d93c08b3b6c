/*
 * Binds each AneAlertBean to a row with a switch and two seek bars, writes user changes straight
 * back into the shared bean, then reports the row's position. A bar works in offsets: its progress
 * runs from 0 to top - bottom, and the value is progress + bottom. mClick is read only while
 * binding, so a setClick call leaves rows already on screen as they are until they are bound
 * again.
 */
package cn.net.zalvotia.moudleAnemometer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.net.zalvotia.moudleAnemometer.R
import cn.net.zalvotia.moudleAnemometer.bean.AneAlertBean

/**
 * The alarm rows: each quantity's switch and its max and min, within the bean's ranges. A change is written
 * to the bean, then onChange(position) is called. setClick(false) locks every row.
 */
class AneAlertAdapter(
    private val mContext: Context,
    private val mList: MutableList<AneAlertBean>,
    private var mClick: Boolean
) : RecyclerView.Adapter<AneAlertAdapter.Holder>() {
    private var mListener: OnChangeListener? = null

    interface OnChangeListener {
        fun onChange(pos: Int)
    }

    fun setOnChangeListener(listener: OnChangeListener) {
        mListener = listener
    }

    fun setClick(click: Boolean) {
        mClick = click
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_alert_title)
        val enable: CompoundButton = view.findViewById(R.id.sw_alert_item)
        val max: TextView = view.findViewById(R.id.tv_alert_max)
        val maxBar: SeekBar = view.findViewById(R.id.sb_alert_max)
        val min: TextView = view.findViewById(R.id.tv_alert_min)
        val minBar: SeekBar = view.findViewById(R.id.sb_alert_min)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(mContext).inflate(R.layout.item_ane_alert, parent, false))

    override fun getItemCount(): Int = mList.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = mList[position]
        holder.title.text = bean.title
        // The old listener is removed before isChecked is set, so restoring a recycled row does
        // not write into the previously bound bean or fire onChange.
        holder.enable.setOnCheckedChangeListener(null)
        holder.enable.isChecked = bean.isChecked
        holder.enable.isEnabled = mClick
        holder.enable.setOnCheckedChangeListener { _, checked ->
            bean.isChecked = checked
            // The position is read when the change happens, so it can be -1 if the row is being
            // removed.
            mListener?.onChange(holder.adapterPosition)
        }
        bind(holder, holder.max, holder.maxBar, bean.maxBottom, bean.maxTop, bean.max) { bean.max = it }
        bind(holder, holder.min, holder.minBar, bean.minBottom, bean.minTop, bean.min) { bean.min = it }
    }

    private fun bind(holder: Holder, label: TextView, bar: SeekBar, bottom: Int, top: Int, value: Int, set: (Int) -> Unit) {
        // The listener is cleared for the same reason as the switch's: setting max and progress
        // below would otherwise reach the old row's listener.
        bar.setOnSeekBarChangeListener(null)
        // Example: maxBottom 5 and maxTop 30 give a bar of 0 to 25, and a stored max of 12 shows
        // as progress 7. SeekBar clamps a value outside bottom to top, while the label still shows
        // the raw value.
        bar.max = top - bottom
        bar.progress = value - bottom
        bar.isEnabled = mClick
        label.text = value.toString()
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only the label follows the drag; the bean stays unchanged until the touch ends.
                label.text = (progress + bottom).toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                set(seekBar.progress + bottom)
                mListener?.onChange(holder.adapterPosition)
            }
        })
    }
}
