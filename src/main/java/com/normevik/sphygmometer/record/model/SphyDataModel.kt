/*
 * Wraps remote API calls and local database operations on SphyRecord as RxJava Maybe sources, each
 * with subscribeOn(Schedulers.io()). Network methods pass their arguments straight to
 * SphyNetClient.sphyNetApi. Database methods run one DBHelper.getSphy() operation inside
 * Maybe.create. They emit Unit as a completion signal, or they emit the query result. Nothing here
 * calls observeOn, so results reach subscribers on a background thread, and callers must switch
 * threads before touching views.
 */
package com.normevik.sphygmometer.record.model

import android.annotation.SuppressLint
import com.normevik.greendaolib.bean.SphyRecord
import com.normevik.greendaolib.db.DBHelper
import com.normevik.sphygmometer.net.AddSphyDataResponse
import com.normevik.sphygmometer.net.BaseResponse
import com.normevik.sphygmometer.net.SphyDataListResponse
import com.normevik.sphygmometer.net.SphyNetClient

import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers

class SphyDataModel {

    fun uploadSphyData(
        appUserId: Long,
        token: String,
        deviceId: Long,
        subUserId: Long,
        dia: Float,
        sys: Float,
        pul: Int,
        unit: String,
        createTime: Long,
        medicine: Int,
        feel: Int
    ): Maybe<AddSphyDataResponse> {
        // The arguments go to the API in the same order as the parameters, and the subscription is
        // moved onto the io scheduler.
        return SphyNetClient.sphyNetApi.
            uploadSphyData(
                appUserId,
                token,
                deviceId,
                subUserId,
                dia,
                sys,
                pul,
                unit,
                createTime,
                medicine,
                feel)
            .subscribeOn(Schedulers.io())
    }

    fun deleteSphyData(
        appUserId: Long,
        token: String,
        bpIds: String
    ): Maybe<BaseResponse>{
        return SphyNetClient.sphyNetApi.deleteSphyData(appUserId, token, bpIds)
            .subscribeOn(Schedulers.io())
    }

    fun deleteAllSphyData(appUserId: Long, token: String, subUserId: Long, deviceId: Long): Maybe<BaseResponse>{
        return SphyNetClient.sphyNetApi.deleteAllSphyData(appUserId, token, subUserId, deviceId)
            .subscribeOn(Schedulers.io())
    }

    fun downloadSphyListByUser(appUserId: Long, token: String, subUserId: Long, maxId: Long): Maybe<SphyDataListResponse> {
        return SphyNetClient.sphyNetApi
            .getSphyListByUser(appUserId, token, subUserId, maxId)
            .subscribeOn(Schedulers.io())
    }

    /**
     * Maybe.create is lazy, so the insert runs only when a subscriber arrives. If addSphyData
     * throws, RxJava routes the exception to onError instead of onSuccess.
     */
    @SuppressLint("CheckResult")
    fun addSphyDataToDb(sphyRecord: SphyRecord): Maybe<Any> {
       return Maybe.create<Any> {
            DBHelper.getSphy().addSphyData(sphyRecord)
            // A Maybe cannot emit null, so Unit stands in as the "done" value that callers wait
            // for.
            it.onSuccess(Unit)
        }.subscribeOn(Schedulers.io())
    }

    @SuppressLint("CheckResult")
    fun addSphyDataToDb(list: List<SphyRecord>): Maybe<Any> {
        return Maybe.create<Any>{
            DBHelper.getSphy().addSphyData(list)
            it.onSuccess(Unit)
        }.subscribeOn(Schedulers.io())
    }


    @SuppressLint("CheckResult")
    fun deleteSphyDataInDb(list: List<SphyRecord>): Maybe<Any> {
        return Maybe.create<Any>{
            DBHelper.getSphy().deleteSphyData(list)
            it.onSuccess(Unit)
        }.subscribeOn(Schedulers.io())
    }

    @SuppressLint("CheckResult")
    fun deleteAllSphyDataInDb(subUserId: Long, deviceId: Long): Maybe<Any> {
        // The rows are scoped by both subUserId and deviceId, the same pair that deleteAllSphyData
        // sends to the server.
        return Maybe.create<Any>{
            DBHelper.getSphy().deleteAllSphyData(subUserId, deviceId)
            it.onSuccess(Unit)
        }.subscribeOn(Schedulers.io())
    }

    fun updateSphyDataIdToDb(sphyRecord: SphyRecord): Maybe<Any> {
        return Maybe.create<Any>{
            DBHelper.getSphy().updateSphyDataId(sphyRecord)
            it.onSuccess(Unit)
        }.subscribeOn(Schedulers.io())
    }

    /**
     * limit and offset pass straight to the query, for example 20 and 40 for the third page of 20.
     */
    fun  getSphyDataFromDbBySubUserId(subUserId: Long, limit: Int, offset: Int): Maybe<List<SphyRecord>> {
        return Maybe.create<List<SphyRecord>> {
            // If the query returned null, RxJava 2 would signal a NullPointerException through
            // onError rather than emit.
            it.onSuccess(DBHelper.getSphy().getSphyDataBySubUserId(subUserId, limit, offset))
        }.subscribeOn(Schedulers.io())
    }

    fun getSphyDataFromDbByDeviceAndSubUserId(deviceId: Long, subUserId: Long, limit: Int, offset: Int): Maybe<List<SphyRecord>> {
        return Maybe.create<List<SphyRecord>> {
            it.onSuccess(DBHelper.getSphy().getSphyDataByDeviceAndSubUserId(deviceId,subUserId, limit, offset))
        }.subscribeOn(Schedulers.io())
    }

    /**
     * This query is scoped by subUserId. getLocalAllSphyDateFromDb below is scoped by appUserId
     * instead.
     */
    fun getLocalSphyDateFromDb(subUserId: Long): Maybe<List<SphyRecord>> {
        return Maybe.create<List<SphyRecord>>{
            it.onSuccess(DBHelper.getSphy().getLocalData(subUserId))
        }.subscribeOn(Schedulers.io())
    }

    fun getLocalAllSphyDateFromDb(appUserId: Long): Maybe<List<SphyRecord>> {
        return Maybe.create<List<SphyRecord>>{
            it.onSuccess(DBHelper.getSphy().getLocalAllData(appUserId))
        }.subscribeOn(Schedulers.io())
    }
}
