/*
 * Pairs a value kept as a String, default "0", with a Long stamp, default 0.
 */
package com.callatro.moduleblebloodoxygen.bean

data class BleBloodOxygenLineViewBean(
    var num: String = "0",
    var stamp: Long = 0
)
