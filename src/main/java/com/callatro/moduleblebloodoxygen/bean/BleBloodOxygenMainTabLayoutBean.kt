/*
 * Holds an optional title and an optional Drawable, both null by default.
 */
package com.callatro.moduleblebloodoxygen.bean

import android.graphics.drawable.Drawable

data class BleBloodOxygenMainTabLayoutBean(
    var title: String? = null,
    var img: Drawable? = null
)
