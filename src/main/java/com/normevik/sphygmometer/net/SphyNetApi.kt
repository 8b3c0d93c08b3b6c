/*
 * Declares four form-encoded POST calls that Retrofit turns into HTTP requests. Each argument is
 * sent as the url-encoded form field named in its @Field. Each call's parsed answer comes back
 * through an RxJava Maybe. Every call carries appUserId and token.
 */
package com.normevik.sphygmometer.net

import io.reactivex.Maybe
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The server's blood-pressure calls, for Retrofit (the paths SphyHttpUtils posts to).
 */
interface SphyNetApi {

    /**
     * Uploads one reading. dia and sys are floats, pul is an int, and unit is text. createTime is
     * a long, and medicine and feel are ints.
     */
    @FormUrlEncoded
    @POST("sphy/add")
    fun uploadSphyData(
        @Field("appUserId") appUserId: Long, @Field("token") token: String, @Field("deviceId") deviceId: Long,
        @Field("subUserId") subUserId: Long, @Field("dia") dia: Float, @Field("sys") sys: Float, @Field("pul") pul: Int,
        @Field("unit") unit: String, @Field("createTime") createTime: Long, @Field("medicine") medicine: Int,
        @Field("feel") feel: Int
    ): Maybe<AddSphyDataResponse>

    /**
     * Any number of records travel in the single bpIds text field, so the caller does the joining.
     */
    @FormUrlEncoded
    @POST("sphy/delete")
    fun deleteSphyData(
        @Field("appUserId") appUserId: Long, @Field("token") token: String, @Field("bpIds") bpIds: String
    ): Maybe<BaseResponse>

    /**
     * Selects the records by member and device rather than by record id.
     */
    @FormUrlEncoded
    @POST("sphy/deleteAll")
    fun deleteAllSphyData(
        @Field("appUserId") appUserId: Long, @Field("token") token: String, @Field("subUserId") subUserId: Long,
        @Field("deviceId") deviceId: Long
    ): Maybe<BaseResponse>

    /**
     * maxId is sent with the member's id, and the answer is parsed as SphyDataListResponse.
     */
    @FormUrlEncoded
    @POST("sphy/list")
    fun getSphyListByUser(
        @Field("appUserId") appUserId: Long, @Field("token") token: String, @Field("subUserId") subUserId: Long,
        @Field("maxId") maxId: Long
    ): Maybe<SphyDataListResponse>
}
