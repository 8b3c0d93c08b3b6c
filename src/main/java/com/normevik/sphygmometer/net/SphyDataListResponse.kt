/*
 * List response with a code, a message field named meg and a nullable list of SphyRecord.
 */
package com.normevik.sphygmometer.net

import com.normevik.greendaolib.bean.SphyRecord

data class SphyDataListResponse(val code:Int,val meg:String,val data:ArrayList<SphyRecord>?)
