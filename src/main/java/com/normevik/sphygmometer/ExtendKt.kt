/*
 * Adds a Context helper that builds an explicit Intent for activity type T, lets the caller fill
 * it before starting it, plus Log wrappers.
 */
package com.normevik.sphygmometer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log

inline fun <reified T : Activity> Context.startActivity(callback: (Intent) -> Unit = {}) {
    val intent = Intent(this, T::class.java)
    callback(intent)
    startActivity(intent)
}


fun log_i(tag: String,log: String){
    Log.i(tag,log)
}


fun log_e(tag: String,log: String){
    Log.e(tag,log)
}
