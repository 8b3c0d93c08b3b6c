/*
 * Holds four optional text values, each paired with a colour int that defaults to 0, plus an
 * optional Drawable and an id that defaults to -1.
 */
package com.callatro.moduleblebloodoxygen.bean

import android.graphics.drawable.Drawable

data class BleBloodOxygenDataBean(
    var id: Long = -1,
    var text1: String? = null,
    var text2: String? = null,
    var text3: String? = null,
    var text4: String? = null,
    var textColor1: Int = 0,
    var textColor2: Int = 0,
    var textColor3: Int = 0,
    var textColor4: Int = 0,
    var pointDrawable: Drawable? = null
)
