package com.callatro.moduleblebloodoxygen.util

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.Window

/**
 * Screens drawn under a transparent status bar with dark icons; their top bar moves down by its height.
 */
object ScreenUtil {

    fun setBlackStateBar(window: Window) {
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    fun setViewTopMargin(view: View, context: Context) {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin += if (id > 0) context.resources.getDimensionPixelSize(id) else 0
        view.layoutParams = params
    }
}
