// The view accessors that kotlin-android-extensions generated for layout activity_ane_alert (that plugin is gone).
package kotlinx.android.synthetic.main.activity_ane_alert

/**
 * Each property is an extension on any Activity and calls findViewById every time it is read.
 * Nothing is cached, and the ID comes from the anemometer module's R.
 */
val android.app.Activity.cons_top: androidx.constraintlayout.widget.ConstraintLayout get() = findViewById(cn.net.zalvotia.moudleAnemometer.R.id.cons_top)
val android.app.Activity.iv_back: android.widget.ImageView get() = findViewById(cn.net.zalvotia.moudleAnemometer.R.id.iv_back)
/**
 * The declared property type sets findViewById's type argument, so these two come back as
 * SwitchCompat.
 */
val android.app.Activity.sw_alert_all: androidx.appcompat.widget.SwitchCompat get() = findViewById(cn.net.zalvotia.moudleAnemometer.R.id.sw_alert_all)
val android.app.Activity.sw_alert_sound: androidx.appcompat.widget.SwitchCompat get() = findViewById(cn.net.zalvotia.moudleAnemometer.R.id.sw_alert_sound)
val android.app.Activity.rv_alert: androidx.recyclerview.widget.RecyclerView get() = findViewById(cn.net.zalvotia.moudleAnemometer.R.id.rv_alert)
