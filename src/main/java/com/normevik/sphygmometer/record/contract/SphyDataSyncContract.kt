package com.normevik.sphygmometer.record.contract

class SphyDataSyncContract {

    interface View {
        /**
         * isChanged: records came from the server.
         */
        fun onSyncDataComplete(isChanged: Boolean)
    }

    interface Presenter {
        /**
         * Downloads the account's newer records, then uploads the local ones.
         */
        fun syncData()

        fun detachView()
    }
}
