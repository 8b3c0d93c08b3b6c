package com.normevik.sphygmometer.test.contract

import com.normevik.greendaolib.bean.SphyRecord

class SphyAddDataContract {

    /**
     * Both callbacks have empty default bodies.
     */
    interface View {
        fun onAddDataSuccess() {}

        fun onAddDataFailure() {}
    }

    interface Presenter {
        /**
         * Keeps a new measurement (not uploaded yet); medicine and feel are -1 while not recorded.
         */
        fun addSphyDataToDb(
            appUserId: Long, token: String, deviceId: Long, subUserId: Long, dia: String, sys: String, pul: Int,
            unit: Int, point: Int, createTime: Long, medicine: Int = -1, feel: Int = -1
        )

        fun uploadSphyData(appUserId: Long, token: String, sphyRecord: SphyRecord)

        fun detachView()
    }
}
