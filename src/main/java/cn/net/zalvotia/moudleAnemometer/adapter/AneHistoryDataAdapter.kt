/*
 * Turns a list of history records into RecyclerView rows. onCreateViewHolder inflates one row
 * layout for each holder, and onBindViewHolder hands the position to ViewHolder.bind, which reads
 * that record and writes its time and seven readings into the row's text views. The list is held
 * by reference, so the row count and contents follow whatever the caller's list holds when the
 * RecyclerView asks.
 */
package cn.net.zalvotia.moudleAnemometer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.net.zalvotia.moudleAnemometer.R
import cn.net.zalvotia.moudleAnemometer.bean.AneHistoryDataBean

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * <pre>
 * @des 风速仪历史数据adapter
</pre> *
 */
class AneHistoryDataAdapter : RecyclerView.Adapter<AneHistoryDataAdapter.ViewHolder> {
    private val mList: List<AneHistoryDataBean>
    private val mContext: Context

    /**
     * One formatter is shared by every row. It keeps only the hour, minute and second in the
     * device's default time zone, so a record stamped 14:05:09 on any day shows as 14:05:09.
     */
    val mSDF = SimpleDateFormat("HH:mm:ss", Locale.US)

    constructor(mContext: Context, mList: List<AneHistoryDataBean>) {
        this.mContext = mContext
        this.mList = mList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_ane_history_data, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    inner class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Property initializers and the init block run in source order, so all eight views are
         * found before bind can run.
         */
        val tv_time: TextView = itemView.findViewById(R.id.tv_time)
        val tv_wind: TextView
        val tv_temp: TextView
        val tv_pressure: TextView
        val tv_humidity: TextView
        val tv_dew_temp: TextView
        val tv_chill: TextView
        val tv_altitude: TextView

        init {
            tv_wind = itemView.findViewById(R.id.tv_wind)
            tv_temp = itemView.findViewById(R.id.tv_temp)
            tv_pressure = itemView.findViewById(R.id.tv_pressure)
            tv_humidity = itemView.findViewById(R.id.tv_humidity)
            tv_dew_temp = itemView.findViewById(R.id.tv_dew_temp)
            tv_chill = itemView.findViewById(R.id.tv_chill)
            tv_altitude = itemView.findViewById(R.id.tv_altitude)
        }

        fun bind(pos: Int) {
            // pos comes from RecyclerView and stays below getItemCount, which is mList.size.
            val bean: AneHistoryDataBean = mList[pos]
            tv_time.text = mSDF.format(bean.stamp)
            tv_wind.text = bean.wind.toString()
            tv_temp.text = bean.temp.toString()
            tv_pressure.text = bean.pressure.toString()
            tv_humidity.text = bean.humidity.toString()
            tv_dew_temp.text = bean.dewTemp.toString()
            tv_chill.text = bean.chill.toString()
            tv_altitude.text = bean.altitude.toString()
        }
    }
}
