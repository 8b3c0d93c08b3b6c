// The view accessors that kotlin-android-extensions generated for layout activity_ane_main (that plugin is gone).
package kotlinx.android.synthetic.main.activity_ane_main

val android.app.Activity.view_pager: androidx.viewpager.widget.ViewPager get() = findViewById(cn.net.zalvotia.moudleAnemometer.R.id.view_pager)
val android.app.Activity.tab_layout: com.google.android.material.tabs.TabLayout get() = findViewById(cn.net.zalvotia.moudleAnemometer.R.id.tab_layout)
