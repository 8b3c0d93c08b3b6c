/*
 * Edits the thermometer alarm's high and low limits. The stored limits are converted from the unit
 * they were saved in to the current unit and shown as whole numbers. Saving stores both limits
 * together with the current unit, so later reads convert from that unit.
 */
package zalvotia.net.moduleinfraredtemp.Activity

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.normevik.modulebase.BaseLanguageActivity
import zalvotia.net.moduleinfraredtemp.Ble.BleDataCmdUtils
import zalvotia.net.moduleinfraredtemp.R
import zalvotia.net.moduleinfraredtemp.Utils.SPInfraredTemp

/**
 * The alarm's limits: a reading at or above the high one, or at or below the low one, sounds the alarm. They are
 * kept in the thermometer's current unit.
 */
class AlarmActivity : BaseLanguageActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_infrared_temp_alarm)
        val sp = SPInfraredTemp.instance
        val unit = sp.getTempUnit()
        findViewById<TextView>(R.id.tv_public_title).text = getString(R.string.hp_infrared_temp_alarm, BleDataCmdUtils.UnitStr(unit))
        findViewById<Toolbar>(R.id.tb_public_title).setNavigationIcon(R.drawable.back_white)
        findViewById<Toolbar>(R.id.tb_public_title).setNavigationOnClickListener { finish() }
        val high = findViewById<EditText>(R.id.et_alarm_high)
        val low = findViewById<EditText>(R.id.et_alarm_low)
        // toInt drops any fraction left by the conversion, so a converted 37.8 shows as 37.
        high.setText(BleDataCmdUtils.UnitConversion(sp.getWarmH(), sp.getWarmTempUnit(), unit).toInt().toString())
        low.setText(BleDataCmdUtils.UnitConversion(sp.getWarmL(), sp.getWarmTempUnit(), unit).toInt().toString())
        findViewById<TextView>(R.id.tv_alarm_save).setOnClickListener {
            // Empty or non-integer text gives null; then nothing is saved and the screen stays
            // open.
            val h = high.text.toString().toIntOrNull()
            val l = low.text.toString().toIntOrNull()
            if (h != null && l != null) {
                // The unit is saved with the limits, because the next reads convert from it.
                sp.saveWarmTempUnit(unit)
                sp.saveWarmH(h)
                sp.saveWarmL(l)
                finish()
            }
        }
    }
}
