/*
 * Shows the device information screen, where the user picks mmHg or kPa as the pressure unit,
 * toggles a voice option and opens the help or device settings screens. The mmHgChecked flag
 * records the chosen unit. onCreate styles mmHg as selected and sets that flag. onClick then swaps
 * the two buttons' styles only when the tapped unit differs from the current one. The device id
 * passed in the launching Intent is forwarded unchanged to the settings screen.
 */
package com.normevik.sphygmometer.device

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.appcompat.widget.Toolbar

import com.normevik.sphygmometer.R
import com.normevik.sphygmometer.SphyBaseActivity
import com.normevik.sphygmometer.log_i

class SphyDeviceInfoActivity:SphyBaseActivity(), View.OnClickListener {
    /**
     * The three colours are resolved once in onCreate and reused by every style swap, so they stay
     * 0 until onCreate has run.
     */
    private var blackColor: Int = 0
    private var greenColor:Int = 0
    private var whiteColor:Int = 0

    /**
     * True means mmHg is selected and false means kPa. onClick checks it so that a tap on the
     * already selected unit does nothing.
     */
    private var mmHgChecked = false
    /**
     * This one drawable becomes the background of whichever unit button is unselected. The
     * selected button gets a plain colour background instead.
     */
    private lateinit var rectangleBg:Drawable


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sphy_device_info)
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.inner_page_device_information)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        // The colours and drawable must be loaded before the initial styling below, or that
        // styling would apply colour 0.
        blackColor = resources.getColor(R.color.blackTextColor)
        greenColor = resources.getColor(R.color.colorPrimary)
        whiteColor = resources.getColor(android.R.color.white)
        rectangleBg = resources.getDrawable(R.drawable.rectangle)

        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.back)

        findViewById<TextView>(R.id.mmHg_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.kPa_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.usingHelp_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.device_info_tv).setOnClickListener(this)
        // A tap only flips the checked state. Nothing in this class reads that state.
        findViewById<AppCompatCheckedTextView>(R.id.voice_view).setOnClickListener{
            findViewById<AppCompatCheckedTextView>(R.id.voice_view).toggle()
        }

        // mmHg is the unit selected initially
        findViewById<TextView>(R.id.mmHg_tv).setTextColor(whiteColor)
        findViewById<TextView>(R.id.mmHg_tv).setBackgroundColor(greenColor)
        findViewById<TextView>(R.id.kPa_tv).setTextColor(blackColor)
        findViewById<TextView>(R.id.kPa_tv).background = rectangleBg
        // The flag must match the styling just applied. A first tap on mmHg then returns early,
        // and a first tap on kPa swaps the styles.
        mmHgChecked = true
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.mmHg_tv -> {
                // The early return stops the same styling from being reapplied. The kPa branch
                // mirrors this with the flag inverted.
                if (mmHgChecked) return
                mmHgChecked = true
                findViewById<TextView>(R.id.mmHg_tv).setTextColor(whiteColor)
                findViewById<TextView>(R.id.mmHg_tv).setBackgroundColor(greenColor)
                findViewById<TextView>(R.id.kPa_tv).setTextColor(blackColor)
                findViewById<TextView>(R.id.kPa_tv).background = rectangleBg
            }
            R.id.kPa_tv -> {
                if (!mmHgChecked) return
                mmHgChecked = false
                findViewById<TextView>(R.id.kPa_tv).setTextColor(whiteColor)
                findViewById<TextView>(R.id.kPa_tv).setBackgroundColor(greenColor)
                findViewById<TextView>(R.id.mmHg_tv).setTextColor(blackColor)
                findViewById<TextView>(R.id.mmHg_tv).background = rectangleBg

            }
            R.id.usingHelp_tv -> {
                val intent = Intent(this,SphyUsingHelpActivity::class.java)
                startActivity(intent)
            }
            R.id.device_info_tv -> {
                val intent = Intent(this,SphyDeviceSetActivity::class.java)
                // The device id is copied from this screen's Intent. If it was never supplied, the
                // settings screen receives -1.
                intent.putExtra("device_id",getIntent().getLongExtra("device_id",-1))
                startActivity(intent)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        log_i("TAG","SphyDeviceInfoActivity onDestroy ")
    }
}
