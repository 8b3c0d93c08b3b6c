/*
 * Fills a RecyclerView table in which each row shows a measurement's title, value, unit and an
 * evaluation label. bind reads the row's record, writes the three texts and picks the label from
 * the eva code. It colours the value and label from the same code: red for any nonzero eva and
 * blue for zero.
 */
package cn.net.zalvotia.moudleAnemometer.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.net.zalvotia.moudleAnemometer.R
import cn.net.zalvotia.moudleAnemometer.bean.AneMeasureTableBean

/**
 * <pre>
 * @des 风速仪测量数据表adapter
</pre> *
 */
class AneMeasureTableAdapter : RecyclerView.Adapter<AneMeasureTableAdapter.ViewHolder> {
    private val mList: List<AneMeasureTableBean>
    private val mContext: Context

    constructor(mContext: Context, mList: List<AneMeasureTableBean>) {
        this.mContext = mContext
        this.mList = mList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_ane_measure_table, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    inner class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_title: TextView = itemView.findViewById(R.id.tv_title)
        val tv_num: TextView
        val tv_unit: TextView
        val tv_eva: TextView

        init {
            tv_num = itemView.findViewById(R.id.tv_num)
            tv_unit = itemView.findViewById(R.id.tv_unit)
            tv_eva = itemView.findViewById(R.id.tv_eva)
        }

        fun bind(pos: Int) {
            val bean: AneMeasureTableBean = mList[pos]
            // TextUtils.isEmpty treats null and an empty string alike. Setting "" in that case
            // clears text that a recycled holder may still show from an earlier row.
            if (!TextUtils.isEmpty(bean.title)) {
                tv_title.text = bean.title
            } else {
                tv_title.text = ""
            }
            if (!TextUtils.isEmpty(bean.unit)) {
                tv_unit.text = bean.unit
            } else {
                tv_unit.text = ""
            }
            if (!TextUtils.isEmpty(bean.num)) {
                tv_num.text = bean.num
            } else {
                tv_num.text = ""
            }

            // eva 1 gives the below-lower-limit string and 2 gives the above-lower-limit string. 0
            // clears the label, and any other value leaves its text as it was.
            when (bean.eva) {
                0 -> tv_eva.text = ""
                1 -> tv_eva.text = mContext.getString(R.string.anemometer_below_lower_limit)
                2 -> tv_eva.text = mContext.getString(R.string.anemometer_above_lower_limit)
                else -> {}
            }
            var color: Int
            // The colour test is eva != 0 rather than the cases above, so a code such as 3 is
            // still drawn red. For eva 1, both the number and the label turn red.
            color = if (bean.eva != 0) {
                ContextCompat.getColor(mContext, R.color.colorRed)
            } else {
                ContextCompat.getColor(mContext, R.color.colorBlue)
            }
            tv_num.setTextColor(color)
            tv_eva.setTextColor(color)
        }
    }
}
