// The view accessors that kotlin-android-extensions generated for layout fragment_ane_measure_line (that plugin is gone).
package kotlinx.android.synthetic.main.fragment_ane_measure_line

val androidx.fragment.app.Fragment.ane_line_view: cn.net.zalvotia.moudleAnemometer.view.AneLineView get() = requireView().findViewById(cn.net.zalvotia.moudleAnemometer.R.id.ane_line_view)
