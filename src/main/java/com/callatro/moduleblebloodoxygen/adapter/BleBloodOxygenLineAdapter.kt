/*
 * Shows one row per chart entry, with no header row, so the item count equals the list size. Each
 * bind sets the title, an optional icon and the latest value. It also fills a
 * BleBloodOxygenLineView with that entry's limits, points and color. The chart setup is posted to
 * run later, so it happens after bind has returned.
 */
package com.callatro.moduleblebloodoxygen.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.callatro.moduleblebloodoxygen.R
import com.callatro.moduleblebloodoxygen.bean.BleBloodOxygenLineBean
import com.callatro.moduleblebloodoxygen.bean.BleBloodOxygenLineViewBean
import com.callatro.moduleblebloodoxygen.view.BleBloodOxygenLineView

// 折线图的列表数据
class BleBloodOxygenLineAdapter(private val mContext: Context, private val mList: List<BleBloodOxygenLineBean>) : RecyclerView.Adapter<BleBloodOxygenLineAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_ble_bloodoxygen_line, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_title:TextView = itemView!!.findViewById(R.id.tv_title)
        val iv_title:ImageView = itemView!!.findViewById(R.id.iv_title)
        val tv_num:TextView = itemView!!.findViewById(R.id.tv_num)
        val line_view:BleBloodOxygenLineView = itemView!!.findViewById(R.id.line_view)
        fun bind(pos:Int) {
            val bean = mList[pos]
            if (bean.title != null) {
                tv_title.text = bean.title
            } else {
                // The title is cleared when null, so a reused row does not keep an earlier title.
                tv_title.text = ""
            }

            if (bean.titleDrawable != null) {
                iv_title.visibility = View.VISIBLE
                iv_title.setImageDrawable(bean.titleDrawable)
            } else {
                // INVISIBLE keeps the icon's space, so the title position is the same whether or
                // not the icon is shown.
                iv_title.visibility = View.INVISIBLE
            }
            
            tv_num.setTextColor(bean.viewColor)
            // The number shows the last point's num. With three points it shows viewBeanList[2].
            // With no points it is hidden but keeps its space.
            if (bean.viewBeanList.size > 0) {
                tv_num.visibility = View.VISIBLE
                tv_num.text = bean.viewBeanList[bean.viewBeanList.size-1].num.toString()
            } else {
                tv_num.visibility = View.INVISIBLE
            }

            // The listener is replaced on every bind and only logs the selected entry's
            // stamp.
            line_view.setOnSelectListener(object :BleBloodOxygenLineView.OnSelectListener{
                override fun onSelect(pos: Int) {
                    Log.d("--BloodOxygenLine:", bean.viewBeanList[pos].stamp.toString())
                }
            })

            // This block runs later on the view's message queue, after bind returns. The limits,
            // list and color are all set before refresh is called.
            line_view.post {
                line_view.setMaxAndMin(bean.viewMaxNum, bean.viewMinNum)
                line_view.setList(bean.viewBeanList)
                line_view.setColor(bean.viewColor)
                line_view.refresh()
            }
        }
    }
}
