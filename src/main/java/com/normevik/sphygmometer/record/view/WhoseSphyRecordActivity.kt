/*
 * Shows the blood-pressure history of one device and sub-user as a chart plus summary tiles.
 * onCreate reads the ids from the intent, picks the display unit from the stored device and asks
 * the presenter to load records. The presenter answers through onGetSphyDataList or
 * onGetSphyDataListFailure. onGetSphyDataList appends to dateList, converts every reading to mmHg,
 * and derives counts, maxima, averages and pulse pressure. Only at display time does it convert
 * values to kPa when the unit is not 0. A reload through onActivityResult clears dateList first,
 * because the callback appends rather than replaces.
 */
package com.normevik.sphygmometer.record.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar

import com.normevik.greendaolib.bean.Device
import com.normevik.greendaolib.bean.SphyRecord
import com.normevik.greendaolib.db.DBHelper
import com.normevik.modulebase.dialog.HintDataDialogFragment
import com.normevik.sphygmometer.CalcSphy
import com.normevik.sphygmometer.R
import com.normevik.sphygmometer.SphyBaseActivity
import com.normevik.sphygmometer.ble.SphyUnitUtil
import com.normevik.sphygmometer.log_i
import com.normevik.sphygmometer.record.contract.SphyRecordContract
import com.normevik.sphygmometer.record.presenter.SphyRecordPresenter
import com.normevik.sphygmometer.widget.NameNumberStatusView
import com.normevik.sphygmometer.widget.SphyLineChartView

class WhoseSphyRecordActivity : SphyBaseActivity(), SphyRecordContract.View{



    private var subUserId: Long = 0
    private var deviceId: Long = 0


    /**
     * Only a result carrying this code together with RESULT_OK triggers a reload in
     * onActivityResult.
     */
    private val reqCode: Int = 1//跳转回执 code 数值

    private lateinit var dateList: java.util.ArrayList<SphyRecord> // 数据列表

    /**
     * 0 shows values in mmHg as computed. Any other value converts them with getToKpa, but the
     * chart is told to show kPa only when this is exactly 1.
     */
    private var mUnit : Int? = 0

    private lateinit var sphyRecordPresenter: SphyRecordContract.Presenter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both ids fall back to -1 when the extra is missing. A -1 device lookup can give null,
        // which leaves mUnit at 0.
        deviceId = intent.getLongExtra("device_id", -1)
        subUserId = intent.getLongExtra("subUserID", -1);
        val name = intent.getStringExtra("user_name")
        val device: Device? = DBHelper.getInstance().findDevice(deviceId)
        mUnit = device?.unit1 ?: 0

        setContentView(R.layout.activity_whose_sphy_recored)

        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.record_blood_pressrue_txt, name)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }

        // The mask icon opens a hint dialog explaining average pulse pressure, with a single
        // confirm button and no cancel button.
        findViewById<AppCompatImageView>(R.id.pulse_mask).setOnClickListener {
            HintDataDialogFragment.newInstance().setTitle(null).setContent(getString(R.string.what_is_average_pulse_pressure_value_txt), false).setCancel(null, 0).setOk(getString(R.string.got_bt), resources.getColor(R.color.public_white)).setCancelBlank(true).setBackground(
                true
            ).show(this.supportFragmentManager)
        }

        // The list and the presenter must exist before the load request, since the callback
        // appends to dateList.
        dateList = ArrayList()
        sphyRecordPresenter = SphyRecordPresenter(this)
        sphyRecordPresenter.getSphyDataList(deviceId, subUserId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == reqCode && resultCode == Activity.RESULT_OK) {
            log_i("TAG","WhoseSphyRecordActivity 数据发生改变，刷新数据")
            // Clearing before the reload stops the callback from appending the same records a
            // second time.
            dateList.clear()
            sphyRecordPresenter.getSphyDataList(deviceId, subUserId)
        }
    }

    override fun onGetSphyDataList(list: List<SphyRecord>) {
        // An empty result leaves every view as it was and avoids dividing by zero further down.
        if(list.isEmpty()){
            return
        }

        dateList.addAll(list)

        findViewById<SphyLineChartView>(R.id.sphyLineChartView).setValues(dateList)
        val unitStr = SphyUnitUtil.getBloodPressureUnitStr(mUnit ?: 0)
        findViewById<SphyLineChartView>(R.id.sphyLineChartView).setShowIsKpa(mUnit == 1)
        findViewById<SphyLineChartView>(R.id.sphyLineChartView).setUnitString(unitStr)

        var sumSys = 0.0F
        var sumDia = 0.0F
        var maxSys = 0.0F
        var maxDia = 0.0F
        var normalCount = 0
        var severeHighCount = 0
        // After the loop this holds the point of the last record only, and every later getToKpa
        // call uses that value.
        var pt = 0
        dateList.forEach {
            pt = it.point
            val sysText = it.sys.toFloat()
            // Each reading is converted with its own point and unit, so records stored in
            // different units are summed and compared on one mmHg scale.
            val mmHgSys = SphyUnitUtil.getToMmhg(sysText, pt, it.unit)
            val diaText = it.dia.toFloat()
            val mmHgDia = SphyUnitUtil.getToMmhg(diaText, pt, it.unit)
            sumSys += mmHgSys
            sumDia += mmHgDia

            // The maxima start at 0, so a list whose readings are all non-positive reports 0.
            if (mmHgSys > maxSys) {
                maxSys = mmHgSys
            }
            if (mmHgDia > maxDia) {
                maxDia = mmHgDia
            }

            // Statuses 1 to 2 count as normal and 3 to 6 as high. Any other status, such as 0, is
            // left out of both counts.
            val status = CalcSphy.status(Math.round(mmHgSys), Math.round(mmHgDia))
            if (status in 1..2) {
                normalCount++
            } else if (3 <= status && status <= 6) {
                severeHighCount++
            }
        }
        // The divisor is list.size, which matches dateList only while dateList was empty before
        // addAll. For example, systolic readings of 120 and 130 average 125.
        val sysjunZhi = sumSys / list.size
        val diaJunZhi = sumDia / list.size
        // The average pulse pressure is rounded to an Int. For example, averages of 125 and 82.5
        // give 42.5, which rounds to 43.
        val maiYaJuan = Math.round(sysjunZhi - diaJunZhi)
        /*文本颜色*/
        val normalTextColor: Int = resources.getColor(R.color.normalSphyColor)
        val severeHighTextColor: Int = resources.getColor(R.color.severeHighSphyColor)

        /*正常血压次数*/
        findViewById<NameNumberStatusView>(R.id.normal_sphy_count).setNumberText("$normalCount")
        findViewById<NameNumberStatusView>(R.id.normal_sphy_count).setNumberColor(normalTextColor)
        findViewById<NameNumberStatusView>(R.id.normal_sphy_count).invalidate()

        /*偏高血压次数*/
        findViewById<NameNumberStatusView>(R.id.high_sphy_count).setNumberText("$severeHighCount")
        findViewById<NameNumberStatusView>(R.id.high_sphy_count).setNumberColor(severeHighTextColor)
        findViewById<NameNumberStatusView>(R.id.high_sphy_count).invalidate()

        /*收缩压最大值*/
        /*数值*/
        findViewById<NameNumberStatusView>(R.id.high_max_value).setNumberText(if (mUnit != 0) SphyUnitUtil.getToKpa(maxSys,pt).toString() else maxSys.toString())
        findViewById<NameNumberStatusView>(R.id.high_max_value).setNameText(getString(R.string.max_blood_pressure_value,
            unitStr))
        //状态
        val sysStatus: Int = CalcSphy.sysStatus(Math.round(maxSys))
        val sysStatusColorRes: Int = CalcSphy.getSysOrDiaStatusColorRes(sysStatus)
        val sysStatusColor = resources.getColor(sysStatusColorRes)
        findViewById<NameNumberStatusView>(R.id.high_max_value).setStatusText(getString(CalcSphy.getSysOrDiaStatusTextRes(sysStatus)))
        findViewById<NameNumberStatusView>(R.id.high_max_value).setStatusBackgroundColor(sysStatusColor)
        findViewById<NameNumberStatusView>(R.id.high_max_value).setNumberColor(sysStatusColor)
        findViewById<NameNumberStatusView>(R.id.high_max_value).invalidate()

        /*舒张压最大值*/
        /*数值*/
        findViewById<NameNumberStatusView>(R.id.low_max_value).setNumberText(if (mUnit != 0) SphyUnitUtil.getToKpa(maxDia,pt).toString() else maxDia.toString())
        findViewById<NameNumberStatusView>(R.id.low_max_value).setNameText(getString(R.string.max_diastolic_blood_pressure_value,
            unitStr))
        //状态
        val diaStatus: Int = CalcSphy.diaStatus(Math.round(maxDia))
        val diaStatusColorRes: Int = CalcSphy.getSysOrDiaStatusColorRes(diaStatus)
        val diaStatusColor = resources.getColor(diaStatusColorRes)
        findViewById<NameNumberStatusView>(R.id.low_max_value).setStatusText(getString(CalcSphy.getSysOrDiaStatusTextRes(diaStatus)))
        findViewById<NameNumberStatusView>(R.id.low_max_value).setStatusBackgroundColor(diaStatusColor)
        findViewById<NameNumberStatusView>(R.id.low_max_value).setNumberColor(diaStatusColor)
        findViewById<NameNumberStatusView>(R.id.low_max_value).invalidate()

        /*平均血压*/
        /*数值*/
        findViewById<NameNumberStatusView>(R.id.blood_pressure_avg).setNumberText("${Math.round(if (mUnit != 0) SphyUnitUtil.getToKpa(sysjunZhi,pt) else sysjunZhi).toString()}/"
                + "${Math.round(if (mUnit != 0) SphyUnitUtil.getToKpa(diaJunZhi,pt) else diaJunZhi )}")
        findViewById<NameNumberStatusView>(R.id.blood_pressure_avg).setNameText(getString(R.string.average_blood_pressure_value,
            unitStr))
        //状态
        val status = CalcSphy.status(Math.round(sysjunZhi), Math.round(diaJunZhi))
        // The combined status is folded onto the three-level scale used by the sys/dia colour and
        // text helpers. 0 stays 0, 1 to 2 become 1, and anything else becomes 2; for example,
        // status 4 becomes 2.
        var bloodStatus = 2
        if (status == 0) {
            bloodStatus = 0
        } else if (1 <= status && status <= 2) {
            bloodStatus = 1
        }
        val bloodStatusColorRes: Int = CalcSphy.getSysOrDiaStatusColorRes(bloodStatus)
        val bloodStatusColor = resources.getColor(bloodStatusColorRes)
        findViewById<NameNumberStatusView>(R.id.blood_pressure_avg).setStatusText(getString(CalcSphy.getSysOrDiaStatusTextRes(bloodStatus)))
        findViewById<NameNumberStatusView>(R.id.blood_pressure_avg).setStatusBackgroundColor(bloodStatusColor)
        findViewById<NameNumberStatusView>(R.id.blood_pressure_avg).setNumberColor(bloodStatusColor)
        findViewById<NameNumberStatusView>(R.id.blood_pressure_avg).invalidate()

        /*平均血压压差*/
        /*数值*/
        findViewById<NameNumberStatusView>(R.id.pulse_pressure_avg).setNumberText(if (mUnit != 0) SphyUnitUtil.getToKpa(maiYaJuan,pt).toString() else maiYaJuan.toString())
        findViewById<NameNumberStatusView>(R.id.pulse_pressure_avg).setNameText(getString(R.string.average_pulse_pressure_value,
            unitStr))
        //状态
        val maiYaJuanStatus: Int = CalcSphy.pulseStatus(maiYaJuan)
        val maiYaJuanStatusColorRes: Int = CalcSphy.getSysOrDiaStatusColorRes(maiYaJuanStatus)
        val maiYaJuanStatusColor = resources.getColor(maiYaJuanStatusColorRes)
        findViewById<NameNumberStatusView>(R.id.pulse_pressure_avg).setStatusText(getString(CalcSphy.getSysOrDiaStatusTextRes(maiYaJuanStatus)))
        findViewById<NameNumberStatusView>(R.id.pulse_pressure_avg).setStatusBackgroundColor(maiYaJuanStatusColor)
        findViewById<NameNumberStatusView>(R.id.pulse_pressure_avg).setNumberColor(maiYaJuanStatusColor)
        findViewById<NameNumberStatusView>(R.id.pulse_pressure_avg).invalidate()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This detaches the view from the presenter created in onCreate and then empties the
        // accumulated records.
        sphyRecordPresenter.detachView()
        dateList.clear()
    }

    /**
     * On failure nothing changes, so the screen keeps what onCreate set up or what an earlier load
     * filled in.
     */
    override fun onGetSphyDataListFailure() {
    }


}
