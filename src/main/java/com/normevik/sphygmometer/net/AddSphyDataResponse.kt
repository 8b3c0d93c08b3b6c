/*
 * Response body with a result code, a message and an optional single SphyRecord.
 */
package com.normevik.sphygmometer.net

import com.normevik.greendaolib.bean.SphyRecord

data class AddSphyDataResponse(val code:Int,val msg:String,val data: SphyRecord?)
