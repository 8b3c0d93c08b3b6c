/*
 * Shows one display-only row per AneHistoryChartBean, with its type and unit and its max and min
 * values rounded to one decimal. Each value is followed by its time, formatted HH:mm in
 * parentheses. No click handling is attached.
 */
package cn.net.zalvotia.moudleAnemometer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.net.zalvotia.moudleAnemometer.R
import cn.net.zalvotia.moudleAnemometer.bean.AneHistoryChartBean

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Locale

class AneHistoryChartAdapter(private val mContext: Context, private val mList: List<AneHistoryChartBean>) : RecyclerView.Adapter<AneHistoryChartAdapter.ViewHolder>() {
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_type: TextView
        val tv_unit: TextView
        val tv_max: TextView
        val tv_max_time: TextView
        val tv_min: TextView
        val tv_min_time: TextView
        fun bind(pos: Int) {
            val bean = mList[pos]
            tv_type?.text = bean.type
            // The unit gets a leading slash, e.g. "m/s" shows as "/m/s".
            tv_unit?.text = "/" + bean.unit
            // The rounded value goes through Float.toString, so 12.34f shows "12.3" and a whole
            // number such as 5f shows "5.0".
            tv_max?.text = getPreFloat(bean.max).toString()
            tv_max_time.text = "(" + mSDF.format(bean.maxTime) + ")"
            tv_min.text = getPreFloat(bean.min).toString()
            tv_min_time.text = "(" + mSDF.format(bean.minTime) + ")"
        }

        init {
            tv_type = itemView.findViewById(R.id.tv_type)
            tv_unit = itemView.findViewById(R.id.tv_unit)
            tv_max = itemView.findViewById(R.id.tv_max)
            tv_max_time = itemView.findViewById(R.id.tv_max_time)
            tv_min = itemView.findViewById(R.id.tv_min)
            tv_min_time = itemView.findViewById(R.id.tv_min_time)
        }
    }

    /**
     * Shows hour and minute only, in the device's default time zone, so values on different days
     * look alike.
     */
    private val mSDF = SimpleDateFormat("HH:mm", Locale.US)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_ane_history_chart, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Rounds half-up to one decimal from the float's exact binary value, the same as
     * BaseActivity.getPreFloat, e.g. 0.15f becomes 0.2.
     */
    fun getPreFloat(f: Float): Float {
        val bigDecimal = BigDecimal(f.toDouble())
        return bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
    }
}
