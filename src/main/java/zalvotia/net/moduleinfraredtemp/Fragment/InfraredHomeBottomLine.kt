/*
 * Plots temperature readings on the LinecharView in this fragment's layout. Each call to
 * addLineCharData turns one HpInfraredTemp into a LineCharBean and adds it to the chart, and
 * clearLineChar empties the chart. The lifecycle overrides do nothing.
 */
package zalvotia.net.moduleinfraredtemp.Fragment

import zalvotia.net.moduleinfraredtemp.Ble.BleDataCmdUtils
import zalvotia.net.moduleinfraredtemp.R
import zalvotia.net.moduleinfraredtemp.View.LineCharBean
import zalvotia.net.moduleinfraredtemp.View.LinecharView
import android.os.Message
import android.view.View
import com.normevik.greendaolib.bean.HpInfraredTemp

class InfraredHomeBottomLine : InfraredBaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_infrared_temp_line
    }

    override fun initData() {
    }

    override fun initListener() {
    }

    override fun initView(view: View?) {
    }

    override fun uiHandlerMessage(msg: Message?) {
    }



    fun addLineCharData(hpInfraredTemp: HpInfraredTemp) {
        // The value plotted is what BleDataCmdUtils.getC returns for the reading's temp and
        // tempUnit, and the raw temp goes in as text.
        val c = BleDataCmdUtils.getC(hpInfraredTemp.temp, hpInfraredTemp.tempUnit)
        val lineCharBean = LineCharBean(hpInfraredTemp.createTime, c, hpInfraredTemp.temp.toString())
        // The unit label is set again on every reading, so the chart follows the unit of the
        // latest sample.
        requireView().findViewById<LinecharView>(R.id.linecharView).setUnitStr(resources.getString(
                R.string.hp_infrared_temp_line_unit, BleDataCmdUtils.UnitStr(hpInfraredTemp.tempUnit)
        ), hpInfraredTemp.tempUnit)
        requireView().findViewById<LinecharView>(R.id.linecharView).setLineCharBean(lineCharBean)
    }

    fun clearLineChar() {
        requireView().findViewById<LinecharView>(R.id.linecharView).clear()
    }
}
