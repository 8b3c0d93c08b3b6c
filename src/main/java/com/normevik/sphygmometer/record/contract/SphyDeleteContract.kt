package com.normevik.sphygmometer.record.contract

import com.normevik.greendaolib.bean.SphyRecord

class SphyDeleteContract {

    interface View {
        fun onDeleteSuccess()

        fun onDeleteFailure()
    }

    interface Presenter {
        /**
         * Deletes the records (their server ids joined in ids) on the server, then in the DB.
         */
        fun deleteSphyData(appUserId: Long, token: String, list: List<SphyRecord>, ids: String)

        /**
         * Deletes all of a member's records of a device on the server, then in the DB.
         */
        fun deleteAllSphyData(appUserId: Long, token: String, subUserId: Long, deviceId: Long)

        fun detachView()
    }
}
