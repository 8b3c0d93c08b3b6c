/*
 * Pairs a title and optional Drawable with a list of BleBloodOxygenLineViewBean entries, integer
 * bounds defaulting to 180 and 40, and a colour int.
 */
package com.callatro.moduleblebloodoxygen.bean

import android.graphics.drawable.Drawable

/**
 * viewColor is the only val here, so it is fixed once the bean is built, while every other field
 * can be reassigned.
 */
data class BleBloodOxygenLineBean(
    var title: String? = null,
    var titleDrawable: Drawable? = null,
    var viewBeanList: ArrayList<BleBloodOxygenLineViewBean> = arrayListOf(),
    var viewMaxNum: Int = 180,
    var viewMinNum: Int = 40,
    val viewColor: Int = 0
)
