package com.normevik.sphygmometer.widget

import com.normevik.sphygmometer.R

/**
 * The colours of the seven blood-pressure grades (CalcSphy.status), as colour resources.
 */
object SphyView {
    fun buildColors(): IntArray = intArrayOf(
        R.color.lowSphyColor, R.color.idealSphyColor, R.color.normalSphyColor, R.color.higherSphyColor,
        R.color.mildHighSphyColor, R.color.moderateHighSphyColor, R.color.severeHighSphyColor
    )
}
