/*
 * Supplies the rows of a RecyclerView in which each row shows one integer from the given list,
 * converted with toString, so a list of 1, 2, 3 yields rows reading 1, 2 and 3. The list is kept
 * by reference, so getItemCount and bind read its current size and values.
 */
package cn.net.zalvotia.moudleAnemometer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.net.zalvotia.moudleAnemometer.R

/**
 * <pre>
 * @des 风速仪历史数据序号adapter
</pre> *
 */
class AneHistoryDataNoAdapter : RecyclerView.Adapter<AneHistoryDataNoAdapter.ViewHolder> {
    private val mList: List<Int>
    private val mContext: Context

    constructor(mContext: Context, mList: List<Int>) {
        this.mContext = mContext
        this.mList = mList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_ane_history_data_no, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    inner class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_no: TextView = itemView.findViewById(R.id.tv_no)

        /**
         * Each bind overwrites the text, so a recycled holder never keeps an earlier number.
         */
        fun bind(pos: Int) {
            tv_no.text = mList[pos].toString()
        }
    }
}
