/*
 * Points mContext and mActivity at the activity itself and initialises the oximeter's settings
 * store before the base onCreate runs, so subclasses can use both from their own onCreate onward.
 */
package com.callatro.moduleblebloodoxygen.activity

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.callatro.moduleblebloodoxygen.util.SPBleBloodOxygen
import com.normevik.modulebase.BaseLanguageActivity

/**
 * The oximeter's other screens, in the app's language.
 */
abstract class BaseActivity : BaseLanguageActivity() {
    protected lateinit var mContext: Context
    protected lateinit var mActivity: Activity

    override fun onCreate(savedInstanceState: Bundle?) {
        mContext = this
        mActivity = this
        SPBleBloodOxygen.init(this)
        super.onCreate(savedInstanceState)
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
     * which gives 28.
     */
    protected fun dp2px(dpValue: Float): Int = (dpValue * resources.displayMetrics.density + 0.5f).toInt()
}
