// The view accessors that kotlin-android-extensions generated for layout activity_ane_history (that plugin is gone).
package kotlinx.android.synthetic.main.activity_ane_history

/**
 * cons_top and iv_back are declared in other synthetic packages too. Which package is imported
 * decides which property a call site uses, and each one looks up the same anemometer ID.
 */
val android.app.Activity.cons_top: androidx.constraintlayout.widget.ConstraintLayout get() = findViewById(cn.net.zalvotia.moudleAnemometer.R.id.cons_top)
val android.app.Activity.iv_back: android.widget.ImageView get() = findViewById(cn.net.zalvotia.moudleAnemometer.R.id.iv_back)
val android.app.Activity.iv_share: android.widget.ImageView get() = findViewById(cn.net.zalvotia.moudleAnemometer.R.id.iv_share)
/**
 * Every read repeats the findViewById lookup, so a caller that touches a view many times pays for
 * that lookup each time.
 */
val android.app.Activity.view_pager: androidx.viewpager.widget.ViewPager get() = findViewById(cn.net.zalvotia.moudleAnemometer.R.id.view_pager)
val android.app.Activity.tab_layout: com.google.android.material.tabs.TabLayout get() = findViewById(cn.net.zalvotia.moudleAnemometer.R.id.tab_layout)
/**
 * Each of these resolves against whatever layout the Activity has set as its content view.
 */
val android.app.Activity.ane_history_tv_title: android.widget.TextView get() = findViewById(cn.net.zalvotia.moudleAnemometer.R.id.ane_history_tv_title)
val android.app.Activity.ane_history_ll_title: android.widget.LinearLayout get() = findViewById(cn.net.zalvotia.moudleAnemometer.R.id.ane_history_ll_title)
val android.app.Activity.ane_history_ll_end: android.widget.LinearLayout get() = findViewById(cn.net.zalvotia.moudleAnemometer.R.id.ane_history_ll_end)
