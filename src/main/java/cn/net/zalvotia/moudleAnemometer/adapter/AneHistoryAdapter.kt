/*
 * Shows AneHistoryBean records as rows grouped by yyyy-MM-dd date. A row shows a date header only
 * if no earlier item has the same date, and its connector margins and bottom separator depend on
 * whether the next item falls on the same day. Each row also shows the start–end time, plus max
 * wind and temperature behind localized labels. A tap on a row's data area passes the adapter
 * position to OnSelectListener. The header and separator choices read as groups only when records
 * of one day sit next to each other in mList.
 */
package cn.net.zalvotia.moudleAnemometer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import cn.net.zalvotia.moudleAnemometer.R
import cn.net.zalvotia.moudleAnemometer.bean.AneHistoryBean

import java.text.SimpleDateFormat
import java.util.Locale

class AneHistoryAdapter(private val mContext: Context, private val mList: List<AneHistoryBean>) : RecyclerView.Adapter<AneHistoryAdapter.ViewHolder>() {
    fun setOnSelectListener(onSelectListener: OnSelectListener) {
        this.mOnSelectListener = onSelectListener
    }

    /**
     * Stays null until setOnSelectListener is called, and taps are ignored until then.
     */
    private var mOnSelectListener: OnSelectListener? = null

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cons_date: ConstraintLayout
        val tv_date: TextView
        val cons_data: ConstraintLayout
        val view_line_top: View
        val view_line_bottom: View
        val tv_time: TextView
        val tv_data: TextView
        val view_bottom: View
        /**
         * maxWind and maxTemp hold label strings loaded once per holder in init, not measured
         * values.
         */
        val maxWind: String
        val maxTemp: String
        fun bind(pos: Int) {
            val bean = mList[pos]
            val dateStamp = mSDFDate.format(bean.dateStamp)
            var isFirst = true
            // Checks every item before pos for the same date, so each bind costs O(n); for dates
            // [A, A, B], positions 0 and 2 show a header and position 1 hides it.
            for (i in mList.indices) {
                val bean1 = mList[i]
                val dateStamp1 = mSDFDate.format(bean1.dateStamp)
                if (dateStamp1 == dateStamp && i < pos) {
                    isFirst = false
                    break
                }
            }
            if (isFirst) {
                cons_date.visibility = View.VISIBLE
                tv_date.text = dateStamp
            } else {
                cons_date.visibility = View.GONE
            }
            val startTimeStamp = mSDFTime.format(bean.startStamp)
            val endTimeStamp = mSDFTime.format(bean.endStamp)
            tv_time.text = "$startTimeStamp-$endTimeStamp"
            val str = "$maxWind${bean.maxWind}  $maxTemp${bean.maxTemp}..."
            tv_data.text = str
            // The layout params are changed in place, and each branch sets the margin because
            // recycled holders keep the previous row's values.
            val conLineTop = view_line_top.layoutParams as ConstraintLayout.LayoutParams
            if (isFirst) {
                conLineTop.topMargin = dp2px(5f)
            } else {
                conLineTop.topMargin = 0
            }
            val conLineBottom = view_line_bottom.layoutParams as ConstraintLayout.LayoutParams
            // The last item, or the last item of its day, gets a 5 dp bottom gap and no separator;
            // for [A, A, B] only position 0 shows view_bottom.
            if (pos == mList.size - 1) {
                conLineBottom.bottomMargin = dp2px(5f)
                view_bottom.visibility = View.GONE
            } else {
                val bean2 = mList[pos + 1]
                val dateStamp2 = mSDFDate.format(bean2.dateStamp)
                if (dateStamp == dateStamp2) {
                    conLineBottom.bottomMargin = 0
                    view_bottom.visibility = View.VISIBLE
                } else {
                    conLineBottom.bottomMargin = dp2px(5f)
                    view_bottom.visibility = View.GONE
                }
            }
        }

        init {
            cons_date = itemView.findViewById(R.id.cons_date)
            tv_date = itemView.findViewById(R.id.tv_date)
            cons_data = itemView.findViewById(R.id.cons_data)
            view_line_top = itemView.findViewById(R.id.view_line_top)
            view_line_bottom = itemView.findViewById(R.id.view_line_bottom)
            tv_time = itemView.findViewById(R.id.tv_time)
            tv_data = itemView.findViewById(R.id.tv_data)
            view_bottom = itemView.findViewById(R.id.view_bottom)
            maxWind = mContext.resources.getString(R.string.anemometer_max_wind)
            maxTemp = mContext.resources.getString(R.string.anemometer_max_temperature)
        }
    }

    /**
     * Locale.US keeps the digits ASCII on any device language; both formats use the default time
     * zone.
     */
    private val mSDFDate = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    private val mSDFTime = SimpleDateFormat("HH:mm:ss", Locale.US)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_ane_history, parent, false)
        val viewHolder = ViewHolder(itemView)
        // The listener is attached once per holder, and adapterPosition is read at tap time so it
        // matches the current data; taps during removal return NO_POSITION and are skipped.
        viewHolder.cons_data.setOnClickListener {
            val pos = viewHolder.adapterPosition
            if (pos != RecyclerView.NO_POSITION && mOnSelectListener != null) {
                mOnSelectListener!!.onSelect(pos)
            }
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /***
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    private fun dp2px(dpValue: Float): Int {
        // Rounds to the nearest pixel the same way as BaseActivity.dp2px.
        val scale = mContext.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    interface OnSelectListener {
        fun onSelect(pos: Int)
    }
}
