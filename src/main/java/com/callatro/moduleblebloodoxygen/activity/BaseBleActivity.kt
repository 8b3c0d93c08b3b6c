/*
 * Wraps the screen's context with the saved language in attachBaseContext, which runs before
 * onCreate, so every resource the screen loads uses it. onCreate sets mContext, mActivity and the
 * settings store before the superclass onCreate binds the BLE service. This way they are ready
 * when onServiceSuccess is called.
 */
package com.callatro.moduleblebloodoxygen.activity

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.callatro.moduleblebloodoxygen.util.SPBleBloodOxygen
import com.normevik.bluetoothlib.BleBaseActivity
import com.normevik.modulebase.utils.LanguageUtils
import com.normevik.modulebase.utils.SP

/**
 * The oximeter's screen bound to the app's BLE service (BleBaseActivity), in the app's language.
 */
abstract class BaseBleActivity : BleBaseActivity() {
    protected lateinit var mContext: Context
    protected lateinit var mActivity: Activity

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LanguageUtils.setDefaultLanguage(newBase, SP.getInstance().languageId))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        mContext = this
        mActivity = this
        SPBleBloodOxygen.init(this)
        super.onCreate(savedInstanceState)
    }
}
