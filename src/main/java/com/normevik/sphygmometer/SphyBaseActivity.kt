/*
 * Base activity that applies the saved language before anything else and calls SPSphy.init on
 * creation, so every subclass gets both by extending it.
 */
package com.normevik.sphygmometer

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.normevik.modulebase.utils.LanguageUtils
import com.normevik.modulebase.utils.SP
import com.normevik.sphygmometer.db.SPSphy

/**
 * @Description 设置语言基类
 *
 */
abstract class SphyBaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {

        // The context is wrapped before super receives it, so the activity's resources follow the
        // language id stored in SP.
        super.attachBaseContext(
            LanguageUtils.setDefaultLanguage(
                newBase,
                SP.getInstance().languageId
            )
        )

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SPSphy.init(this)
    }


}
