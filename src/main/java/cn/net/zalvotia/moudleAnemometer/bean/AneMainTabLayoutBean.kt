/*
 * Holds one tab's optional title and drawable image, both null by default.
 */
package cn.net.zalvotia.moudleAnemometer.bean

import android.graphics.drawable.Drawable

data class AneMainTabLayoutBean(
    var title: String? = null,
    var img: Drawable? = null
)
