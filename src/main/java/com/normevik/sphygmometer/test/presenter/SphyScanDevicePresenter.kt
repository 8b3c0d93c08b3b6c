/*
 * Scans for a BLE device advertising one fixed service UUID and passes the first match's address
 * to the view. On API 21 and above it uses BluetoothLeScanner with a service-UUID filter in
 * low-latency mode. Below that it uses the adapter's legacy callback and checks parsed advertising
 * data by hand. isScanning blocks a second start and is cleared when a device is found or stopScan
 * runs.
 */
package com.normevik.sphygmometer.test.presenter

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid

import com.normevik.sphygmometer.ble.ParseAdData
import com.normevik.sphygmometer.log_i
import com.normevik.sphygmometer.test.contract.ScanDeviceContract

/**
 * 扫描设备逻辑实现
 */

class SphyScanDevicePresenter(private var view: ScanDeviceContract.View?) : ScanDeviceContract.Presenter {

    /**
     * Both callbacks are kept in fields so stopScan can pass the same instance that started the
     * scan.
     */
    private var leScanCallback: BluetoothAdapter.LeScanCallback? = null
    private var scanCallback: ScanCallback? = null
    private var bluetoothAdapter: BluetoothAdapter? = null
    private var bluetoothLeScanner: BluetoothLeScanner? = null
    /**
     * Used as the scan filter on newer APIs and as the match target in parsed legacy
     * advertisements.
     */
    private val adUuid: ParcelUuid = ParcelUuid.fromString("6e40fff0-b5a3-f393-e0a9-e50e24dcca9e")

    /**
     * 是否进行中
     */
    private var isScanning = false

    private var uiHandler: Handler? = null

    /**
     * 扫描设备
     */
    override fun startScan() {
        // The adapter is fetched on every call; with no adapter or Bluetooth off, nothing happens
        // and isScanning is left unchanged.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter != null && bluetoothAdapter!!.isEnabled) {
            if (!isScanning) {
                isScanning = true
                log_i("TAG", "SphyScanDevicePresenter startScan ------------------- ")
                //API 21 以上
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val scanFilter: ScanFilter = ScanFilter.Builder().setServiceUuid(adUuid).build()
                    val appLeScanner: ScanSettings = ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .build()
                    bluetoothLeScanner = bluetoothAdapter?.bluetoothLeScanner

                    scanCallback = object : ScanCallback() {
                        override fun onScanResult(callbackType: Int, result: ScanResult?) {
                            super.onScanResult(callbackType, result)
                            log_i("TAG", "onScanResult Thread ${Thread.currentThread().name}")
                            log_i("TAG", "onScanResult : ${result?.toString()}")
                            log_i("TAG", "uuids : ${result?.scanRecord?.serviceUuids ?: null}")
                            // The first non-null result ends the scan: the flag is reset and the
                            // scanner is stopped before the address is passed to the view.
                            if (result != null) {
                                isScanning = false
                                bluetoothLeScanner?.stopScan(this)
                                view?.onScanResult(result.device.address)
                                log_i("TAG", "扫面到设备，停止扫面------------------------ ")
                            }
                        }

                        // Failures are only logged and isScanning stays true, so later startScan
                        // calls are ignored until stopScan resets it.
                        override fun onScanFailed(errorCode: Int) {
                            super.onScanFailed(errorCode)
                            log_i("TAG", "errorCode : $errorCode")
                        }

                        override fun onBatchScanResults(results: MutableList<ScanResult>?) {
                            super.onBatchScanResults(results)
                            log_i("TAG", "onBatchScanResults : ${results?.toString()}")
                        }
                    }

                    bluetoothLeScanner?.startScan(listOf(scanFilter), appLeScanner, scanCallback)
                } else {
                    leScanCallback =
                        BluetoothAdapter.LeScanCallback { device, rssi, scanRecord ->
                            log_i("TAG", "onScanResult Thread ${Thread.currentThread().name}")
                            // The legacy API has no filter, so each advertisement reaches this
                            // callback and the UUID match is checked here.
                            val mScanRecord: ParseAdData.AdData = ParseAdData.parse(scanRecord)
                            val uuidS = mScanRecord.UUIDs
                            log_i("TAG", "uuidS $uuidS ")
                            log_i("TAG", "manufacturerByte ${mScanRecord.manufacturerByte} ")
                            if (uuidS.size == 0) {
                                return@LeScanCallback
                            }
                            if (uuidS.contains(adUuid.uuid)) {
                                bluetoothAdapter?.stopLeScan(leScanCallback)
                                // The flag reset and view call are posted to the main looper. The
                                // handler is kept so detachView can remove the pending post.
                                uiHandler = Handler(Looper.getMainLooper())
                                uiHandler?.post(object : Runnable {
                                    override fun run() {
                                        isScanning = false
                                        view?.onScanResult(device.address)
                                    }
                                })
                            }
                        }
                    bluetoothAdapter?.startLeScan(leScanCallback)
                }
            }
        }
    }

    //停止扫描
    override fun stopScan() {
        log_i("TAG", "SphyScanDevicePresenter stop scan isScanning $isScanning ---------------- ")
        // Stopping while idle returns at once and never touches the scanner.
        if (!isScanning) {
            return
        }
        isScanning = false
        // The flag is cleared before this check, so a later startScan can run even if the adapter
        // was gone or off.
        if (bluetoothAdapter == null || !bluetoothAdapter!!.isEnabled) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bluetoothLeScanner?.stopScan(scanCallback)
        } else {
            if (leScanCallback != null) {
                bluetoothAdapter?.stopLeScan(leScanCallback)
            }
        }
    }

    override fun detachView() {
        log_i("TAG", "SphyScanDevicePresenter detachView ---------------- ")
        // After this, stopScan returns at the adapter check, so a running scan has to be stopped
        // before detaching.
        bluetoothAdapter = null
        view = null
        uiHandler?.removeCallbacksAndMessages(null)
        uiHandler = null
    }
}
