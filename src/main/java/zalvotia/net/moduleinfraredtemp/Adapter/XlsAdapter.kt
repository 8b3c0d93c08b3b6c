/*
 * Binds a list of HpInfraredTemp readings, which may be null, to item_infrared_temp_xls rows, one
 * row per reading in list order. Each holder keeps its three TextViews, so binding only sets text.
 */
package zalvotia.net.moduleinfraredtemp.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.normevik.greendaolib.bean.HpInfraredTemp
import com.normevik.modulebase.utils.TimeUtils
import zalvotia.net.moduleinfraredtemp.Ble.BleDataCmdUtils
import zalvotia.net.moduleinfraredtemp.R

/**
 * Readings as rows: the time, the mode and the temperature with its unit (the rows the .xls export holds).
 */
class XlsAdapter(val context: Context?, val list: MutableList<HpInfraredTemp>?) : RecyclerView.Adapter<XlsAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val time: TextView = view.findViewById(R.id.tv_time)
        val status: TextView = view.findViewById(R.id.tv_status)
        val temp: TextView = view.findViewById(R.id.tv_temp)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_infrared_temp_xls, parent, false))

    /**
     * A null list counts as empty, so RecyclerView asks for no rows and the non-null assertion in
     * onBindViewHolder is not reached for it.
     */
    override fun getItemCount() = list?.size ?: 0

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val record = list!![position]
        holder.time.text = TimeUtils.getTimeSecondAll(record.createTime)
        holder.status.text = record.tempStatus
        // UnitStr gives ℉ only for tempUnit 1 and ℃ for every other value. The symbol follows the
        // number with no space.
        holder.temp.text = record.temp.toString() + BleDataCmdUtils.UnitStr(record.tempUnit)
    }
}
