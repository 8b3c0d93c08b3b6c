/*
 * Response body carrying only a result code and message, with no payload.
 */
package com.normevik.sphygmometer.net

data class BaseResponse(val code:Int,val msg:String)
