package com.normevik.sphygmometer

import com.normevik.sphygmometer.widget.SphyView

/**
 * Blood-pressure grades, from values in mmHg: status 0 hypotension, 1 ideal, 2 normal, 3 slightly high, 4 mild,
 * 5 moderate and 6 severe hypertension (the higher grade of systolic and diastolic counts; a low value is hypotension
 * when the other is at most ideal). The single values have three levels: 0 low, 1 normal, 2 high.
 */
object CalcSphy {

    fun status(sys: Int, dia: Int): Int = when {
        sys >= 180 || dia >= 110 -> 6
        sys >= 160 || dia >= 100 -> 5
        sys >= 140 || dia >= 90 -> 4
        sys >= 130 || dia >= 85 -> 3
        sys >= 120 || dia >= 80 -> 2
        sys < 90 || dia < 60 -> 0
        else -> 1
    }

    fun sysStatus(sys: Int): Int = if (sys < 90) 0 else if (sys < 140) 1 else 2

    fun diaStatus(dia: Int): Int = if (dia < 60) 0 else if (dia < 90) 1 else 2

    /**
     * Pulse pressure (systolic minus diastolic): below 20 low, above 60 high.
     */
    fun pulseStatus(pulse: Int): Int = if (pulse < 20) 0 else if (pulse <= 60) 1 else 2

    fun getSysOrDiaStatusColorRes(level: Int): Int =
        arrayOf(R.color.lowSphyColor, R.color.normalSphyColor, R.color.severeHighSphyColor)[level]

    fun getSysOrDiaStatusTextRes(level: Int): Int =
        arrayOf(R.string.sphy_level_low, R.string.sphy_level_normal, R.string.sphy_level_high)[level]

    fun statusColorRes(status: Int): Int = SphyView.buildColors()[status]

    fun statusTextRes(status: Int): Int = arrayOf(
        R.string.sphy_status_low, R.string.sphy_status_ideal, R.string.sphy_status_normal, R.string.sphy_status_higher,
        R.string.sphy_status_mild, R.string.sphy_status_moderate, R.string.sphy_status_severe
    )[status]
}
