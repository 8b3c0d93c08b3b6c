/*
 * Lets the user edit the alarm settings kept in SPAne: a master switch, a sound switch and seven
 * per-measurement threshold rows shown in a RecyclerView. onCreate sets both switches from the
 * stored flags and builds the adapter over mList. It then calls refresh, which fills mList with
 * seven AneAlertBean rows read from SPAne. Row edits come back through the adapter's
 * OnChangeListener, which writes that row's enable, max and min back by list position, so the
 * order of rows in refresh must match the when branches. Every finish sends a local
 * ANE_MODIFY_ALARM broadcast.
 */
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

    // Backing list handed to the adapter; refresh clears and refills this same instance, then
    // notifies the adapter.
    private val mList = java.util.ArrayList<AneAlertBean>()

    // Assigned in onCreate before refresh and before any click can reach onClick.
    private lateinit var mAdapter: AneAlertAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ane_alert)

        setBlackStateBar()
        // Shifts the top bar down by the height returned from getStatusHeight.
        val params = cons_top.layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = getStatusHeight(mContext)
        cons_top.layoutParams = params


        iv_back.setOnClickListener(this)
        sw_alert_all.setOnClickListener(this)
        sw_alert_sound.setOnClickListener(this)

        // With the master switch off, the sound switch is disabled and shown unchecked and the
        // list is hidden, but the stored sound flag is left unchanged; onClick reads it back from
        // SPAne when the master switch is turned on again.
        val enable = SPAne.isAlertEnable()
        sw_alert_all.isChecked = enable
        if (enable) {
            sw_alert_sound.isChecked = SPAne.isAlertSoundEnable()
        } else {
            sw_alert_sound.isEnabled=false
            sw_alert_sound.isChecked=false
            rv_alert.visibility = View.GONE
        }

        // The third argument matches the master switch state; onClick later passes each new state
        // through setClick.
        mAdapter = AneAlertAdapter(mContext, mList, enable)

        rv_alert.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        rv_alert.adapter = mAdapter


        // Persist the changed alert item according to its position in the list
        mAdapter.setOnChangeListener(object : AneAlertAdapter.OnChangeListener {
            // pos indexes mList in the order refresh adds rows: 0 wind, 1 temperature, 2 pressure,
            // 3 humidity, 4 dew temperature, 5 chill, 6 altitude. Any other position writes
            // nothing.
            override fun onChange(pos: Int) {
                val bean = mList[pos]
                when (pos) {
                    0 -> {
                        SPAne.setAlertWindEnable(bean.isChecked)
                        SPAne.setAlertWindMax(bean.max)
                        SPAne.setAlertWindMin(bean.min)
                    }
                    1 -> {
                        SPAne.setAlertTempEnable(bean.isChecked)
                        SPAne.setAlertTempMax(bean.max)
                        SPAne.setAlertTempMin(bean.min)
                    }
                    2 -> {
                        SPAne.setAlertPressureEnable(bean.isChecked)
                        SPAne.setAlertPressureMax(bean.max)
                        SPAne.setAlertPressureMin(bean.min)
                    }
                    3 -> {
                        SPAne.setAlertHumidityEnable(bean.isChecked)
                        SPAne.setAlertHumidityMax(bean.max)
                        SPAne.setAlertHumidityMin(bean.min)
                    }
                    4 -> {
                        SPAne.setAlertDewTempEnable(bean.isChecked)
                        SPAne.setAlertDewTempMax(bean.max)
                        SPAne.setAlertDewTempMin(bean.min)
                    }
                    5 -> {
                        SPAne.setAlertChillEnable(bean.isChecked)
                        SPAne.setAlertChillMax(bean.max)
                        SPAne.setAlertChillMin(bean.min)
                    }
                    6 -> {
                        SPAne.setAlertAltitudeEnable(bean.isChecked)
                        SPAne.setAlertAltitudeMax(bean.max)
                        SPAne.setAlertAltitudeMin(bean.min)
                    }
                    else -> {}
                }
            }

        })

        // Runs after the adapter and listener are in place, since refresh calls
        // notifyDataSetChanged on mAdapter.
        refresh()

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> finish()
            // A CompoundButton toggles itself before its click listener runs, so isChecked here is
            // already the new state.
            R.id.sw_alert_all -> {
                if (sw_alert_all.isChecked) {
                    rv_alert.visibility=View.VISIBLE
                    sw_alert_sound.isEnabled=true
                    sw_alert_sound.isChecked = SPAne.isAlertSoundEnable()
                } else {
                    rv_alert.visibility = View.GONE
                    sw_alert_sound.isEnabled = false
                    sw_alert_sound.isChecked = false
                }

                // Saves the master flag, hands it to the adapter, then redraws every row so they
                // reflect it.
                SPAne.setAlertEnable(sw_alert_all.isChecked)
                mAdapter.setClick(sw_alert_all.isChecked)

                mAdapter.notifyDataSetChanged()
            }
            // Only reachable while the master switch is on, because the sound switch is disabled
            // otherwise.
            R.id.sw_alert_sound -> SPAne.setAlertSoundEnable(sw_alert_sound.isChecked)
            else -> {}
        }
    }

    // The broadcast goes out on every finish, from the back icon or elsewhere, whether or not any
    // setting changed.
    override fun finish() {
        super.finish()
        LocalBroadcastManager.getInstance(mContext)
            .sendBroadcast(Intent(AneBroadcastConfig.ANE_MODIFY_ALARM))
    }

    // Each row takes its label, stored enable flag, two fixed ints, stored max, two fixed ints and
    // stored min. For example, the wind row is built with 60, 30, its stored max, 20, 0 and its
    // stored min. Every row uses those same fixed values except temperature, whose second value is
    // 21.
    private fun refresh() {
        mList.clear()
        mList.add(
            AneAlertBean(
                resources.getString(R.string.anemometer_alarm_wind),
                SPAne.isAlertWindEnable(),
                60,
                30,
                SPAne.getAlertWindMax(),
                20,
                0,
                SPAne.getAlertWindMin()
            )
        )
        mList.add(
            AneAlertBean(
                resources.getString(R.string.anemometer_alarm_temp),
                SPAne.isAlertTempEnable(),
                60,
                21,
                SPAne.getAlertTempMax(),
                20,
                0,
                SPAne.getAlertTempMin()
            )
        )
        mList.add(
            AneAlertBean(
                resources.getString(R.string.anemometer_alarm_pressure),
                SPAne.isAlertPressureEnable(),
                60,
                30,
                SPAne.getAlertPressureMax(),
                20,
                0,
                SPAne.getAlertPressureMin()
            )
        )
        mList.add(
            AneAlertBean(
                resources.getString(R.string.anemometer_alarm_humidity),
                SPAne.isAlertHumidityEnable(),
                60,
                30,
                SPAne.getAlertHumidityMax(),
                20,
                0,
                SPAne.getAlertHumidityMin()
            )
        )
        mList.add(
            AneAlertBean(
                resources.getString(R.string.anemometer_alarm_dewTemp),
                SPAne.isAlertDewTempEnable(),
                60,
                30,
                SPAne.getAlertDewTempMax(),
                20,
                0,
                SPAne.getAlertDewTempMin()
            )
        )
        mList.add(
            AneAlertBean(
                resources.getString(R.string.anemometer_alarm_chill),
                SPAne.isAlertChillEnable(),
                60,
                30,
                SPAne.getAlertChillMax(),
                20,
                0,
                SPAne.getAlertChillMin()
            )
        )

        mList.add(
            AneAlertBean(
                resources.getString(R.string.anemometer_alarm_altitude),
                SPAne.isAlertAltitudeEnable(),
                60,
                30,
                SPAne.getAlertAltitudeMax(),
                20,
                0,
                SPAne.getAlertAltitudeMin()
            )
        )
        // Notifies once, after all seven rows have been added.
        mAdapter.notifyDataSetChanged()
    }

}
