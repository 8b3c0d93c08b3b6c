/*
 * Holds the thermometer readout as plain fields and draws it as lines of text plus a connection
 * dot. The value setters only store state, while setBlue, close and updata also invalidate. A
 * caller therefore sets a whole frame's fields and then calls updata once to redraw. onDraw asks
 * lines() for the strings on every pass, so the drawn text always matches what lines() returns.
 */
package zalvotia.net.moduleinfraredtemp.View

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import zalvotia.net.moduleinfraredtemp.Ble.BleDataCmdUtils

/**
 * The thermometer's display: the connection, scan or hold, mode and the device's indicators, the main and
 * secondary temperature, dew point, ambient temperature, humidity and emissivity. The setters keep the state;
 * updata() draws it.
 */
class HomeView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var blue = false
    private var hold = 0
    private var unit = 0
    private var mode = 0
    /**
     * Indexed to match the names in lines(): 0 LASER (setTriangle), 1 LIGHT (setBulb), 2 BAT, 3
     * HI, 4 LO, 5 TORCH.
     */
    private val indicators = BooleanArray(6)
    private var temp = false
    private var tempMinus = false
    private var tempValue = ""
    private var sub = false
    private var subMinus = false
    private var subValue = ""
    private var dew: String? = null
    private var env: String? = null
    private var humidity: String? = null
    private var eGather = 0f
    private var dewShown = false
    private var envShown = false
    private var humidityShown = false

    fun setBlue(connected: Boolean) {
        blue = connected
        invalidate()
    }

    /** Disconnected: nothing measured shows. */
    fun close() {
        // close keeps hold, unit, mode and emissivity, so after a disconnect the status line and
        // the E= value still show their last values.
        blue = false
        temp = false
        sub = false
        dewShown = false
        envShown = false
        humidityShown = false
        indicators.fill(false)
        invalidate()
    }

    fun scanOrHold(scanOrHold: Int) { hold = scanOrHold }
    fun cOrF(tempUnit: Int) { unit = tempUnit }
    fun mode(mode: Int) { this.mode = mode }
    fun setTriangle(on: Boolean) { indicators[0] = on }
    fun setBulb(on: Boolean) { indicators[1] = on }
    fun setBattery(low: Boolean) { indicators[2] = low }
    fun setHI(on: Boolean) { indicators[3] = on }
    fun setLOW(on: Boolean) { indicators[4] = on }
    fun setFlashlight(on: Boolean) { indicators[5] = on }
    fun setTemp(shown: Boolean) { temp = shown }
    fun setTempMinus(minus: Boolean) { tempMinus = minus }
    fun setTempValue(value: Float, decimal: Int) { tempValue = format(value, decimal) }
    fun setSub(shown: Boolean) { sub = shown }
    fun setSubMinus(minus: Boolean) { subMinus = minus }
    fun setSubValue(value: Float, decimal: Int) { subValue = format(value, decimal) }
    fun setDewTemp(shown: Boolean) { dewShown = shown }
    fun setDewTempValue(value: Float, decimal: Int) { dew = format(value, decimal) }
    fun setEnvTemp(shown: Boolean) { envShown = shown }
    fun setEnvTempValue(value: Float, decimal: Int) { env = format(value, decimal) }
    fun setHumidity(shown: Boolean) { humidityShown = shown }
    fun setHumidityValue(value: Int) { humidity = "$value" }
    fun seteGather(ems: Float) { eGather = ems }

    fun updata() {
        invalidate()
    }

    /**
     * With decimal 0 the value is truncated toward zero, so 36.7 becomes "36". Otherwise one place
     * is kept, with a dot because of Locale.US, so 36.74 becomes "36.7". The minus sign is added
     * separately in lines().
     */
    private fun format(value: Float, decimal: Int) = if (decimal == 0) value.toInt().toString() else String.format(java.util.Locale.US, "%.1f", value)

    /** The lines shown, top to bottom. */
    fun lines(): List<String> {
        val u = BleDataCmdUtils.UnitStr(unit)
        val names = arrayOf("LASER", "LIGHT", "BAT", "HI", "LO", "TORCH")
        // Builds five lines: status with the lit indicators, the main value ("--" when hidden),
        // the secondary value (empty when hidden), dew, ambient and humidity joined, and
        // emissivity. With hold 1, mode 3, unit 0 and indicators 2 and 3 lit, the first line is
        // "HOLD AVG BAT HI".
        return listOf(
            (if (hold == 0) "SCAN" else "HOLD") + " " + BleDataCmdUtils.ModeStr(mode) + " " +
                    names.filterIndexed { i, _ -> indicators[i] }.joinToString(" "),
            if (temp) (if (tempMinus) "-" else "") + tempValue + u else "--",
            if (sub) (if (subMinus) "-" else "") + subValue + u else "",
            (if (dewShown) "DEW $dew$u  " else "") + (if (envShown) "TA $env$u  " else "") +
                    (if (humidityShown) "RH $humidity%" else ""),
            "E=$eGather"
        )
    }

    override fun onDraw(canvas: Canvas) {
        val density = resources.displayMetrics.density
        paint.color = if (blue) Color.rgb(0x1E, 0x88, 0xE5) else Color.GRAY
        // The circle is centred 12 dp in from the top-right corner with a 6 dp radius, blue when
        // connected and grey otherwise.
        canvas.drawCircle(width - 12 * density, 12 * density, 6 * density, paint)
        paint.color = Color.WHITE
        var y = 0f
        lines().forEachIndexed { i, line ->
            paint.textSize = (if (i == 1) 48 else 14) * density
            y += paint.textSize * 1.3f
            canvas.drawText(line, 16 * density, y, paint)
        }
    }
}
