package cn.net.zalvotia.moudleAnemometer.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.net.zalvotia.moudleAnemometer.R
import cn.net.zalvotia.moudleAnemometer.adapter.AneAlertAdapter
import cn.net.zalvotia.moudleAnemometer.bean.AneAlertBean
import cn.net.zalvotia.moudleAnemometer.config.AneBroadcastConfig
import cn.net.zalvotia.moudleAnemometer.util.SPAne
import kotlinx.android.synthetic.main.activity_ane_alert.*

class AneAlertActivity : BaseActivity(), View.OnClickListener {

    private val mList = java.util.ArrayList<AneAlertBean>()

    private lateinit var mAdapter: AneAlertAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ane_alert)

        setBlackStateBar()
        val params = cons_top.layoutParams as ConstraintLayout.LayoutParams
        // Pushes the top bar below the status bar by the status bar's height.
        params.topMargin = getStatusHeight(getMContext())
        cons_top.layoutParams = params


        iv_back.setOnClickListener(this)
        sw_alert_all.setOnClickListener(this)
        sw_alert_sound.setOnClickListener(this)

        val enable = SPAne.isAlertEnable
        sw_alert_all.isChecked = enable
        if (enable) {
            sw_alert_sound.isChecked = SPAne.isAlertSoundEnable
        } else {
            sw_alert_sound.isEnabled=false
            sw_alert_sound.isChecked=false
            rv_alert.visibility = View.GONE
        }

        // The adapter holds mList itself, so refresh() refills that same list in place instead of
        // replacing it.
        mAdapter = AneAlertAdapter(getMContext(), mList, enable)

        rv_alert.layoutManager = LinearLayoutManager(getMContext(), RecyclerView.VERTICAL, false)
        rv_alert.adapter = mAdapter


        // Persist the changed alert item according to its position in the list
        mAdapter.setOnChangeListener(object : AneAlertAdapter.OnChangeListener {
            override fun onChange(pos: Int) {
                // The position is the index into mList, so this mapping only holds while refresh()
                // adds the items in this exact order: wind, temp, pressure, humidity, dew temp,
                // chill, altitude. Reordering either side saves values under the wrong keys.
                val bean = mList[pos]
                when (pos) {
                    0 -> {
                        SPAne.isAlertWindEnable = bean.isChecked
                        SPAne.alertWindMax = bean.max
                        SPAne.alertWindMin = bean.min
                    }
                    1 -> {
                        SPAne.isAlertTempEnable = bean.isChecked
                        SPAne.alertTempMax = bean.max
                        SPAne.alertTempMin = bean.min
                    }
                    2 -> {
                        SPAne.isAlertPressureEnable = bean.isChecked
                        SPAne.alertPressureMax = bean.max
                        SPAne.alertPressureMin = bean.min
                    }
                    3 -> {
                        SPAne.isAlertHumidityEnable = bean.isChecked
                        SPAne.alertHumidityMax = bean.max
                        SPAne.alertHumidityMin = bean.min
                    }
                    4 -> {
                        SPAne.isAlertDewTempEnable = bean.isChecked
                        SPAne.alertDewTempMax = bean.max
                        SPAne.alertDewTempMin = bean.min
                    }
                    5 -> {
                        SPAne.isAlertChillEnable = bean.isChecked
                        SPAne.alertChillMax = bean.max
                        SPAne.alertChillMin = bean.min
                    }
                    6 -> {
                        SPAne.isAlertAltitudeEnable = bean.isChecked
                        SPAne.alertAltitudeMax = bean.max
                        SPAne.alertAltitudeMin = bean.min
                    }
                    else -> {}
                }
            }

        })

        // This runs after the adapter and listener are attached, so the notify at the end of
        // refresh() reaches a bound RecyclerView.
        refresh()

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> finish()
            R.id.sw_alert_all -> {
                // CompoundButton toggles itself before the click listener runs, so isChecked is
                // already the new state here.
                if (sw_alert_all.isChecked) {
                    rv_alert.visibility=View.VISIBLE
                    sw_alert_sound.isEnabled=true
                    // The stored sound preference is never overwritten when the master switch
                    // turns off. Re-enabling restores the last saved choice rather than the
                    // forced-off display.
                    sw_alert_sound.isChecked = SPAne.isAlertSoundEnable
                } else {
                    rv_alert.visibility = View.GONE
                    // When all alerts are off, the sound switch is shown off and locked. Its saved
                    // value is left untouched.
                    sw_alert_sound.isEnabled = false
                    sw_alert_sound.isChecked = false
                }

                SPAne.isAlertEnable = sw_alert_all.isChecked
                // The adapter gets the new flag, then every row is rebound so it picks up the
                // change.
                mAdapter.setClick(sw_alert_all.isChecked)

                mAdapter.notifyDataSetChanged()
            }
            R.id.sw_alert_sound -> SPAne.isAlertSoundEnable = sw_alert_sound.isChecked
            else -> {}
        }
    }

    // This runs on every exit, including the back arrow, so ANE_MODIFY_ALARM is sent even when
    // nothing changed.
    override fun finish() {
        super.finish()
        LocalBroadcastManager.getInstance(getMContext())
            .sendBroadcast(Intent(AneBroadcastConfig.ANE_MODIFY_ALARM))
    }

    private fun refresh() {
        // Clearing first keeps exactly one entry per alert type if this is called again.
        mList.clear()
        mList.add(
            AneAlertBean(
                resources.getString(R.string.anemometer_alarm_wind),
                SPAne.isAlertWindEnable,
                60,
                30,
                SPAne.alertWindMax,
                20,
                0,
                SPAne.alertWindMin
            )
        )
        mList.add(
            AneAlertBean(
                resources.getString(R.string.anemometer_alarm_temp),
                SPAne.isAlertTempEnable,
                60,
                21,
                SPAne.alertTempMax,
                20,
                0,
                SPAne.alertTempMin
            )
        )
        mList.add(
            AneAlertBean(
                resources.getString(R.string.anemometer_alarm_pressure),
                SPAne.isAlertPressureEnable,
                60,
                30,
                SPAne.alertPressureMax,
                20,
                0,
                SPAne.alertPressureMin
            )
        )
        mList.add(
            AneAlertBean(
                resources.getString(R.string.anemometer_alarm_humidity),
                SPAne.isAlertHumidityEnable,
                60,
                30,
                SPAne.alertHumidityMax,
                20,
                0,
                SPAne.alertHumidityMin
            )
        )
        mList.add(
            AneAlertBean(
                resources.getString(R.string.anemometer_alarm_dewTemp),
                SPAne.isAlertDewTempEnable,
                60,
                30,
                SPAne.alertDewTempMax,
                20,
                0,
                SPAne.alertDewTempMin
            )
        )
        mList.add(
            AneAlertBean(
                resources.getString(R.string.anemometer_alarm_chill),
                SPAne.isAlertChillEnable,
                60,
                30,
                SPAne.alertChillMax,
                20,
                0,
                SPAne.alertChillMin
            )
        )

        mList.add(
            AneAlertBean(
                resources.getString(R.string.anemometer_alarm_altitude),
                SPAne.isAlertAltitudeEnable,
                60,
                30,
                SPAne.alertAltitudeMax,
                20,
                0,
                SPAne.alertAltitudeMin
            )
        )
        mAdapter.notifyDataSetChanged()
    }

}
