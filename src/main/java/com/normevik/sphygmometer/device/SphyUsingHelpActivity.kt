/*
 * Shows the usage help page. It sets the toolbar title to the help text and gives the toolbar a
 * back icon whose tap finishes the activity, returning to the screen that opened it.
 */
package com.normevik.sphygmometer.device

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.normevik.sphygmometer.R
import com.normevik.sphygmometer.SphyBaseActivity

class SphyUsingHelpActivity:SphyBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sphy_using_help)
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.help_txt)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener{
            finish()
        }
    }
}
