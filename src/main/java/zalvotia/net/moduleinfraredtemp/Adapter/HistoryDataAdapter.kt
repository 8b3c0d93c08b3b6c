/*
 * Shows a flat list of HistoryDataBean rows in a RecyclerView, where title rows show a day's date
 * and content rows show a start–end time range. getItemViewType turns the bean's isTitle flag into
 * view type 1 or 2, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * the TextView that layout provides. Taps on a content row go from the ViewHolder to the caller's
 * OnItemClickListener along with that row's HpInfraredTemp.
 */
package zalvotia.net.moduleinfraredtemp.Adapter

import zalvotia.net.moduleinfraredtemp.Bean.HistoryDataBean
import zalvotia.net.moduleinfraredtemp.R

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.normevik.greendaolib.bean.HpInfraredTemp
import com.normevik.modulebase.utils.TimeUtils

class HistoryDataAdapter(
    var context: Context,
    var list: List<HistoryDataBean>,
    var onItemClickListener: OnItemClickListener
) :
    RecyclerView.Adapter<HistoryDataAdapter.ViewHolder>() {
    override fun getItemViewType(position: Int): Int {
        // onCreateViewHolder relies on exactly these values: 1 selects the title layout and
        // anything else the content layout.
        return if (list[position].isTitle) 1 else 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder: ViewHolder
        if (viewType == 1) {
            val view: View =
                LayoutInflater.from(context)
                    .inflate(R.layout.adapter_infrared_temp_history_title, parent, false)
            holder = ViewHolder(view)
        } else {
            val view: View =
                LayoutInflater.from(context)
                    .inflate(R.layout.adapter_infrared_temp_history_content, parent, false)
            holder = ViewHolder(view)
        }
        return holder
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val hpInfraredTemp: HpInfraredTemp? = list[position].hpInfraredTemp
        if (list[position].isTitle) {
            holder.tvTitle!!.setText(hpInfraredTemp?.getTimeAllDate())
        } else {
            // Nullable string concatenation turns a missing start or end time into the literal
            // text null on either side of the dash.
            holder.tvContent!!.setText(
                hpInfraredTemp?.getStarTime()?.let { TimeUtils.longtotime(it) }
                        + "-" + hpInfraredTemp?.getEndTime()?.let { TimeUtils.longtotime(it) }
            )
        }
    }

    interface OnItemClickListener {
        fun onItem(hpInfraredTemp: HpInfraredTemp)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTitle: TextView? = null

        var tvContent: TextView? = null

        init {
            // Both lookups run for either layout, so an id that the inflated layout lacks leaves
            // its field null, and the click wiring below is guarded for that case.
            tvTitle = itemView.findViewById(R.id.tv_title)
            tvContent = itemView.findViewById(R.id.tv_content)
            if (tvContent != null) {
                tvContent!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // getLayoutPosition is read when the click happens, so the bean looked up
                        // is the one currently shown in this row, not the one present when the
                        // holder was created.
                        val hpInfraredTemp: HpInfraredTemp? = list[getLayoutPosition()].hpInfraredTemp
                        if (hpInfraredTemp != null) {
                            onItemClickListener.onItem(hpInfraredTemp)
                        }
                    }
                })
            }
        }
    }
}
