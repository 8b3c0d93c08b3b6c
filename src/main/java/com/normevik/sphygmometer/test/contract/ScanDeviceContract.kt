package com.normevik.sphygmometer.test.contract

class ScanDeviceContract {

    interface View {
        /**
         * A blood-pressure monitor was found at this address.
         */
        fun onScanResult(address: String)
    }

    interface Presenter {
        fun startScan()

        fun stopScan()

        fun detachView()
    }
}
