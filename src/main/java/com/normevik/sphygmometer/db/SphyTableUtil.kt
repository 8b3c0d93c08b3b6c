/*
 * Maps server blood-pressure records to DB rows field by field; a null list gives an empty one.
 */
package com.normevik.sphygmometer.db

import com.normevik.greendaolib.bean.SphyRecord
import com.normevik.httplib.device.sphy.bean.SphyDataBean

/**
 * Server records as the DB keeps them.
 */
object SphyTableUtil {

    fun getSphyRecord(list: List<SphyDataBean>?): List<SphyRecord> = list.orEmpty().map { getSphyRecord(it) }

    /**
     * The arguments are positional, so their order must match SphyRecord's constructor.
     */
    fun getSphyRecord(data: SphyDataBean): SphyRecord = SphyRecord(
        data.createTime, data.bpId, data.appUserId, data.deviceId, data.subUserId, data.pul, data.sys, data.dia,
        data.unit, data.point, data.medicine, data.feel
    )
}
