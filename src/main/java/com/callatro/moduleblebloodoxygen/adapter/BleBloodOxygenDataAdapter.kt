/*
 * Shows oximeter readings as a table in a RecyclerView, with adapter position 0 as a fixed header
 * row and positions 1..n mapped to list indexes 0..n-1. Both row kinds use one inflated layout:
 * onBindViewHolder calls bindTitle for position 0 and bind for all other positions. A tap on a
 * data row reports its list index to the listener given to setOnSelectListener, and a tap on the
 * header is ignored.
 */
package com.callatro.moduleblebloodoxygen.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.callatro.moduleblebloodoxygen.R
import com.callatro.moduleblebloodoxygen.bean.BleBloodOxygenDataBean

// 数据的列表适配器，第0行为标题行
class BleBloodOxygenDataAdapter(private val mContext: Context, private val mList: List<BleBloodOxygenDataBean>) : RecyclerView.Adapter<BleBloodOxygenDataAdapter.ViewHolder>() {

    // 选中监听
    private var mOnSelectListener:OnSelectListener? = null

    fun setOnSelectListener(onSelectListener:OnSelectListener) {
        mOnSelectListener = onSelectListener
    }
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_text_1:TextView = itemView!!.findViewById(R.id.tv_text_1)
        val tv_text_2:TextView = itemView!!.findViewById(R.id.tv_text_2)
        val tv_text_3:TextView = itemView!!.findViewById(R.id.tv_text_3)
        val tv_text_4:TextView = itemView!!.findViewById(R.id.tv_text_4)
        val iv_point:ImageView = itemView!!.findViewById(R.id.iv_point)
        fun bind(pos:Int) {

            val bean = mList[pos]
            // Each text is written only when non-null. A null field leaves whatever text the
            // reused view already held.
            if (bean.text1 != null) {
                tv_text_1.text = bean.text1
            }
            if (bean.text2 != null) {
                tv_text_2.text = bean.text2
            }
            if (bean.text3 != null) {
                tv_text_3.text = bean.text3
            }
            if (bean.text4 != null) {
                tv_text_4.text = bean.text4
            }

            // Colors are set on every bind, so the header's blue does not stay on a holder that is
            // reused for a data row.
            tv_text_1.setTextColor(bean.textColor1)
            tv_text_2.setTextColor(bean.textColor2)
            tv_text_3.setTextColor(bean.textColor3)
            tv_text_4.setTextColor(bean.textColor4)

            // GONE removes the point's space when there is no drawable to show.
            if (bean.pointDrawable != null) {
                iv_point.visibility = View.VISIBLE
                iv_point.setImageDrawable(bean.pointDrawable)
            } else {
                iv_point.visibility = View.GONE
            }
        }

        fun bindTitle() {
            // Only the time label comes from resources. The unit labels are fixed strings.
            tv_text_1.text = mContext.resources.getString(R.string.oximeter_time)
            tv_text_2.text = "SpO₂(%)"
            tv_text_3.text = "PR(bpm)"
            tv_text_4.text = "PI(%)"

            tv_text_1.setTextColor(ContextCompat.getColor(mContext, R.color.bleBloodOxygenColorBlue))
            tv_text_2.setTextColor(ContextCompat.getColor(mContext, R.color.bleBloodOxygenColorBlue))
            tv_text_3.setTextColor(ContextCompat.getColor(mContext, R.color.bleBloodOxygenColorBlue))
            tv_text_4.setTextColor(ContextCompat.getColor(mContext, R.color.bleBloodOxygenColorBlue))

            // Hiding the point stops a dot from a reused data row appearing on the header.
            iv_point.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_ble_bloodoxygen_data, parent, false)
        val viewHolder = ViewHolder(view)
        // The listener is attached once per holder. It reads adapterPosition when the tap happens,
        // so the position is current at that moment. pos > 0 skips both the header and NO_POSITION
        // (-1). For example, a tap at position 3 calls onSelect(2).
        viewHolder.itemView.setOnClickListener {
            val pos = viewHolder.adapterPosition
            if (pos > 0) {
                mOnSelectListener?.onSelect(pos-1)
            }
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        // The extra row is the header. An empty list still shows the header alone, giving a count
        // of 1.
        return mList.size + 1
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position == 0) {
            holder.bindTitle()
        } else {
            holder.bind(position - 1)
        }
    }

    fun interface OnSelectListener {
        fun onSelect(pos:Int)
    }
}
