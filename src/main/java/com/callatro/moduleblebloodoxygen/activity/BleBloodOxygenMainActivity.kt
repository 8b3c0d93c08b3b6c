/*
 * Runs the screen for one Bluetooth LE pulse oximeter. The device comes from the intent's device
 * id and the measuring user from stored preferences, and three tabs switch between the home,
 * record and setting fragments. When the Bluetooth service binds, bleReconnect checks Bluetooth,
 * location permission and location service, then scans. onScanning connects to the stored MAC, and
 * onServicesDiscovered wraps that device and starts a watchdog that re-enables notifications while
 * no data arrives. onResult feeds readings to the home fragment and keeps the last one, which
 * saveData writes once when the finger is removed, the user changes, or the screen closes. The
 * callbacks and bleReconnect share the flags mIsScanning, mIsConnected, mBleIsOpen and
 * mNoDataComeStamp.
 */
package com.callatro.moduleblebloodoxygen.activity

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.callatro.moduleblebloodoxygen.R
import com.callatro.moduleblebloodoxygen.bean.BleBloodOxygenMainTabLayoutBean
import com.callatro.moduleblebloodoxygen.ble.BleBloodOxygenDeviceData
import com.callatro.moduleblebloodoxygen.fragment.BaseFragment
import com.callatro.moduleblebloodoxygen.fragment.BleBloodOxygenHomeFragment
import com.callatro.moduleblebloodoxygen.fragment.BleBloodOxygenRecordFragment
import com.callatro.moduleblebloodoxygen.fragment.BleBloodOxygenSettingFragment
import com.callatro.moduleblebloodoxygen.util.SPBleBloodOxygen
import com.callatro.moduleblebloodoxygen.util.ScreenUtil
import com.google.android.material.tabs.TabLayout
import com.normevik.bluetoothlib.bean.BleValueBean
import com.normevik.bluetoothlib.config.BleConfig
import com.normevik.bluetoothlib.listener.OnCallbackBle
import com.normevik.greendaolib.bean.BleBloodOxygenRecord
import com.normevik.greendaolib.bean.Device
import com.normevik.greendaolib.bean.User
import com.normevik.greendaolib.bean.UserDataBloodOxygen
import com.normevik.greendaolib.db.DBHelper
import com.normevik.modulebase.dialog.HintDataDialog
import com.normevik.modulebase.dialog.MyToast
import com.normevik.modulebase.menu.MenuAdapter
import com.normevik.modulebase.menu.MenuUtils
import com.normevik.modulebase.utils.AppStart
import com.normevik.modulebase.utils.SP
import com.normevik.modulebase.utils.UserDataHelper
import pub.devrel.easypermissions.EasyPermissions

/**
 * Gets menu clicks from the side menu, link events from the Bluetooth service and measurement
 * events from the device wrapper; every handler runs against the same connection flags.
 */
class BleBloodOxygenMainActivity : BaseBleActivity(), MenuAdapter.OnItemClickListener, OnCallbackBle, BleBloodOxygenDeviceData.DataCallback {

    private val TAG = "Tag1"
    /**
     * Serves as the request code for both the runtime permission request and the location settings
     * screen, so onRequestPermissionsResult and onActivityResult both lead back to bleReconnect.
     */
    private val REQUEST_LOCATION_PERMISSION = 200

    /**
     * Filled in onCreate in tab order, so index 0 is home, 1 is record and 2 is setting, matching
     * the positions handled by showFragment.
     */
    private val mTabLayoutBeanList = ArrayList<BleBloodOxygenMainTabLayoutBean>()

    /**
     * Created lazily by showFragment; callers use safe calls, so updates sent before it exists are
     * dropped.
     */
    private var mHomeFragment: BleBloodOxygenHomeFragment? = null

    private var mMenuUtils: MenuUtils? = null

    //设备ID
    private var mDeviceId = -1L
    /**
     * Loaded from the database in getDeviceInfo; stays null if the id is not found.
     */
    private var mDevice: Device? = null

    /**
     * Compared with scan results and discovered devices so that only this device is connected and
     * configured.
     */
    private var mDeviceMac: String? = null

    //子用户ID
    private var mSubUserId = -1L

    private var mRecordFragment: BleBloodOxygenRecordFragment? = null
    private var mSettingFragment: BleBloodOxygenSettingFragment? = null
    /**
     * The fragment on screen now; showFragment hides it before showing the next one.
     */
    private var mCurFragment: BaseFragment? = null

    /**
     * Assigned only in onServicesDiscovered, so it is null until the first connection completes.
     */
    private var mBleBloodOxygenDeviceData: BleBloodOxygenDeviceData? = null

    private var mIsConnected = false

    private var mIsScanning = false

    /**
     * Last reading with spo2 above zero; saveData writes only while mLastSpo2 > 0 and then zeroes
     * all four, so each reading is stored at most once.
     */
    private var mLastSpo2 = 0
    private var mLastPi = 0f
    private var mLastPr = 0
    private var mLastRr = 0f

    /**
     * Cleared in getDeviceInfo for vid 18 and applied to the device in onServicesDiscovered.
     */
    private var mEncryption = true

    /**
     * Treated as on until bleClose; bleOpen sets it back and retries.
     */
    private var mBleIsOpen = true

    //没有收到数据的累计时间，-1 表示不计时
    private var mNoDataComeStamp = -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ble_bloodoxygen_main)
        ScreenUtil.setBlackStateBar(window)

        getDeviceInfo()

        // Must run before MenuUtils.init, because it resolves the mSubUserId passed there.
        getUserInfo()

        //侧边栏初始化
        mMenuUtils = MenuUtils(mContext)
        mMenuUtils?.init(false, mSubUserId, this, mActivity)

        //设置选项初始化
        mTabLayoutBeanList.add(BleBloodOxygenMainTabLayoutBean(
            getString(R.string.oximeter_homepage),
            ContextCompat.getDrawable(mContext, R.drawable.ble_bloodoxygen_main_tab_layout_home_ic)))
        mTabLayoutBeanList.add(BleBloodOxygenMainTabLayoutBean(
            getString(R.string.oximeter_record),
            ContextCompat.getDrawable(mContext, R.drawable.ble_bloodoxygen_main_tab_layout_record_ic)))
        mTabLayoutBeanList.add(BleBloodOxygenMainTabLayoutBean(
            getString(R.string.oximeter_setup),
            ContextCompat.getDrawable(mContext, R.drawable.ble_bloodoxygen_main_tab_layout_setting_ic)))

        //选项初始化
        for (i in 0 until mTabLayoutBeanList.size) {
            // Each tab gets a custom view whose icon and title come from the bean at the same
            // index.
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_ble_bloodoxygen_main_tab_layout, null)
            val ivImg = view.findViewById<ImageView>(R.id.iv_img)
            val tvTitle = view.findViewById<TextView>(R.id.tv_title)
            ivImg.setImageDrawable(mTabLayoutBeanList[i].img)
            tvTitle.text = mTabLayoutBeanList[i].title
            findViewById<TabLayout>(R.id.tab_layout).addTab(findViewById<TabLayout>(R.id.tab_layout).newTab().setCustomView(view))
        }

        findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The tab position picks the fragment, so tabs and showFragment cases must stay in
                // the same order.
                showFragment(tab!!.position)
            }
        })

        //默认显示首页
        showFragment(0)

        //每秒检查一次，超过3秒没有收到数据就重新开启通知
        Thread(Runnable {
            // Watchdog for the first data after connecting. It counts only while mNoDataComeStamp
            // is 0 or more: onServicesDiscovered sets it to 0, and onResult, disconnect, Bluetooth
            // off and scanning set it to -1. Each pass adds 1000, so the third pass with no result
            // reaches 3000, calls reNotify() and starts counting again from 0, repeating every 3 s
            // until data arrives, for as long as the screen lives.
            while (!isDestroyed) {
                if (mNoDataComeStamp >= 0) {
                    mNoDataComeStamp += 1000
                    if (mNoDataComeStamp >= 3000) {
                        mNoDataComeStamp = 0
                        mBleBloodOxygenDeviceData?.reNotify()
                    }
                }
                Thread.sleep(1000)
            }
        }).start()
    }

    /**
     * A null user stands for the add entry: with 7 users stored the add screen opens, with 8 a
     * toast refuses.
     */
    override fun onItemClick(position: Int, user: User?) {
        if (user == null) {
            if (DBHelper.getInstance().findUserNum() < 8) {
                AppStart.addFamilyPeople(mActivity, 33)
            } else {
                MyToast.makeText(mContext, R.string.user_data_add_eight_user, Toast.LENGTH_SHORT)
            }
        } else {
            // Saves first, because saveData reads the sub-user from preferences and must store a
            // pending reading under the user who measured it.
            saveData()
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
            SPBleBloodOxygen.setSubUserId(user.subUserId)
            mHomeFragment?.refreshHeadPic()
            mRecordFragment?.refresh()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 33 matches the request code given to addFamilyPeople; after a user is added, any pending
        // reading is saved and the menu list reloads.
        if (requestCode == 33 && resultCode == Activity.RESULT_OK) {
            saveData()
            mMenuUtils?.refreshData()
        } else if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // Any return from the location settings screen retries, and bleReconnect checks again
            // whether location is now on.
            bleReconnect()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_LOCATION_PERMISSION -> { // 定位权限回调
                // Retries only when fine location was granted; on denial the home fragment keeps
                // showing the permission message.
                if (EasyPermissions.hasPermissions(mContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    bleReconnect()
                }
            }
        }
    }

    override fun onDestroy() {
        // Saving comes before disconnecting so that the last reading is kept when the screen
        // closes.
        saveData()
        mBleBloodOxygenDeviceData?.disconnect()
        super.onDestroy()
    }

    override fun onServiceSuccess() {
        Log.i(TAG, "onServiceSuccess()")
        // Registers this activity for scan and link callbacks before the first scan starts.
        mBluetoothService?.setOnCallback(this)
        bleReconnect()
    }

    override fun onServiceErr() {
        Log.i(TAG, "onServiceErr()")
    }

    override fun unbindServices() {
        Log.i(TAG, "unbindServices()")
    }

    override fun bleOpen() {
        super.bleOpen()
        Log.i(TAG, "bleOpen()")
        mBleIsOpen = true
        bleReconnect()
    }

    override fun onConnecting(mac: String?) {
        super.onConnecting(mac)
        Log.i(TAG, "onConnecting()" + System.currentTimeMillis())
    }

    override fun bleClose() {
        super.bleClose()
        Log.i(TAG, "BleClose()")

        //蓝牙状态
        mHomeFragment?.setBleState(getString(R.string.oximeter_bluetooth_off))
        // Clearing these stops the watchdog and makes the next bleReconnect ask to turn Bluetooth
        // on.
        mBleIsOpen = false
        mIsConnected = false
        mNoDataComeStamp = -1
        mIsScanning = false
    }

    override fun onStartScan() {
        super.onStartScan()
        Log.i(TAG, "onStartScan()" + System.currentTimeMillis())
        mIsScanning = true
    }

    override fun onScanTimeOut() {
        super.onScanTimeOut()
        Log.i(TAG, "onScanTimeOut()")

        //蓝牙状态
        mHomeFragment?.setBleState(getString(R.string.oximeter_link_timeout))
        // A timed-out scan is not restarted here; a new scan needs bleReconnect or a disconnect.
        mIsScanning = false
    }

    override fun onDisConnected(mac: String?, code: Int) {
        super.onDisConnected(mac, code)

        Log.i(TAG, "onDisConnected()：$code")

        //蓝牙状态
        mHomeFragment?.setBleState(getString(R.string.oximeter_search_device))

        mHomeFragment?.clearData()
        mHomeFragment?.hideBattery()
        // Starts a new 30 000 ms scan right after any disconnect and marks scanning so onScanning
        // accepts results.
        mBluetoothService?.scanLeDevice(30000)

        mIsScanning = true
        mIsConnected = false
        mNoDataComeStamp = -1
    }

    override fun onServicesDiscovered(mac: String?) {
        super.onServicesDiscovered(mac)
        // Devices other than the stored MAC are ignored.
        if (mac != mDeviceMac)
            return
        Log.i(TAG, "onServicesDiscovered()" + System.currentTimeMillis())
        //蓝牙状态
        mHomeFragment?.setBleState(getString(R.string.oximeter_connected))

        //下面是mBleBloodOxygenDeviceData的配置
        val bleDevice = mBluetoothService?.getBleDevice(mac)
        // Applies the encryption choice from getDeviceInfo to the device before wrapping and
        // querying it.
        bleDevice!!.setA7Encryption(mEncryption)
        mBleBloodOxygenDeviceData = BleBloodOxygenDeviceData.getInstance(bleDevice)
        // The callback is set before getBmVersion so that the version reply reaches onBmVersion.
        mBleBloodOxygenDeviceData?.setDataCallback(this)
        mBleBloodOxygenDeviceData?.getBmVersion()
        mIsScanning = false
        mIsConnected = true
        // Starts the watchdog: if no onResult arrives within 3 s, notifications are re-enabled.
        mNoDataComeStamp = 0L
    }

    override fun onConnectionSuccess(mac: String?) {
        super.onConnectionSuccess(mac)
        Log.i(TAG, "onConnectionSuccess()" + System.currentTimeMillis())
    }

    override fun onScanning(data: BleValueBean?) {
        super.onScanning(data)
        // Results arriving after a connect or timeout are ignored.
        if (!mIsScanning)
            return
        Log.i(TAG, "onScanning()")
        mHomeFragment?.setBleState(getString(R.string.oximeter_search_device))
        mIsConnected = false
        mNoDataComeStamp = -1L
        // Only the stored MAC leads to a connect, and the scan is stopped right after the connect
        // is issued.
        if (data?.mac == mDeviceMac) {
            mIsScanning = false
            Log.i(TAG, "onScanning()：$mDeviceMac")
            Log.i(TAG, "onScanning()" + System.currentTimeMillis())
            mBluetoothService?.connectDevice(mDeviceMac)
            mBluetoothService?.stopScan()
        }
    }

    /**
     * 血氧结果回调
     *
     * @param status     状态
     * @param spo2       血氧
     * @param pr         脉率
     * @param pi         PI灌注指数
     * @param battery    电量
     * @param rr         呼吸率
     * @param py         波形
     * @param pyTrough   波谷点
     * @param wearStatus 佩戴状态 0:未佩戴
     */
    override fun onResult(status: Int, spo2: Int, pr: Int, pi: Float, battery: Int, rr: Float, py: Int, pyTrough: Int, wearStatus: Int) {
        // Device callbacks can still arrive after the screen is gone, so they are dropped then.
        if (isDestroyed)
            return
        // Any result, even an empty one, stops the watchdog.
        mNoDataComeStamp = -1L
        mHomeFragment?.setBattery(battery)

        // A wave point is drawn only while worn with py >= 0; otherwise, with a reading pending,
        // the finger-removed state shows (py -1, wearStatus 0, mLastSpo2 97 shows it).
        if (py >= 0 && wearStatus > 0) {
            mHomeFragment?.setBleState(getString(R.string.oximeter_testing))
            mHomeFragment?.addLineData(py)
        } else if (mLastSpo2 > 0) {
            //下放手指
            mHomeFragment?.setBleState(getString(R.string.oximeter_test_down))
        }

        // Example: after 98 is kept, a result with spo2 0 and wearStatus 0 clears the display,
        // saveData stores 98 and resets mLastSpo2, so the next zero result saves nothing.
        if (spo2 > 0) {
            mHomeFragment?.addData(spo2, pi, pr, rr)
            mLastSpo2 = spo2
            mLastPi = pi
            mLastPr = pr
            mLastRr = rr
        } else {
            if (wearStatus == 0) {
                mHomeFragment?.clearData()
            }
            saveData()
        }
        // Status 255 also saves, so a reading kept a moment ago in this same call is written at
        // once.
        if (status == 255) {
            saveData()

            //下放手指
            mHomeFragment?.setBleState(getString(R.string.oximeter_test_down))
        }
    }

    override fun onSetResult(result: Int) {
        // 0 means success; any other value is shown as a failure.
        if (result == 0) {
            MyToast.makeText(mContext, getString(R.string.oximeter_set_success), Toast.LENGTH_SHORT)
        } else {
            MyToast.makeText(mContext, getString(R.string.oximeter_set_fail), Toast.LENGTH_SHORT)
        }
    }

    /**
     * 错误返回
     *
     * @param code 错误码：
     *               0：血氧数据不稳定
     *               1：脉率数据不稳定
     *               2：测试错误
     *               3：电量过低
     */
    override fun onErrorCode(code: Int) {
        // Codes other than 0 to 3 are ignored.
        when (code) {
            0 ->   //血氧数据不稳定
                MyToast.makeText(mContext, getString(R.string.oximeter_spo2_unstable), Toast.LENGTH_SHORT)
            1 ->   //脉率数据不稳定
                MyToast.makeText(mContext, getString(R.string.oximeter_pr_unstable), Toast.LENGTH_SHORT)
            2 ->   //测试错误
                MyToast.makeText(mContext, getString(R.string.oximeter_test_error), Toast.LENGTH_SHORT)
            3 ->   //设备电量不足
                MyToast.makeText(mContext, getString(R.string.oximeter_device_low_power), Toast.LENGTH_SHORT)
            else -> {
            }
        }
    }

    override fun onBmVersion(bmVersion: String?) {
        mSettingFragment?.setBmVersion(bmVersion)
        // The version is stored on the device record and saved with addDevice; the setting
        // fragment gets it only if it has been created.
        if (mDevice != null) {
            mDevice!!.setVersion(bmVersion)
            DBHelper.getInstance().addDevice(mDevice!!)
        }
    }

    private fun getDeviceInfo() {
        // -1 is the default when the intent has no device id, and the screen then finishes.
        mDeviceId = intent.getLongExtra("device_id", -1)
        if (mDeviceId == -1L) {
            finish()
            return
        }
        val device = DBHelper.getInstance().findDevice(mDeviceId)
        if (device != null) {
            mDevice = device
            mDeviceMac = mDevice!!.mac
            SPBleBloodOxygen.setDeviceId(mDeviceId)
            if (mDevice!!.vid != null) {
                // Turns off the handshake for this MAC in BleConfig and clears mEncryption, which
                // onServicesDiscovered later applies.
                if (mDevice!!.vid == 18) { //vid 为 18 的设备不使用加密
                    BleConfig.setHandshakeStatus(mDeviceMac, false)
                    mEncryption = false
                }
            }
        } else {
            finish()
        }
    }

    private fun getUserInfo() {
        // -1 means no sub-user is stored; the main user is used and saved, as it also is when the
        // stored sub-user is no longer in the database.
        mSubUserId = SPBleBloodOxygen.getSubUserId()
        if (mSubUserId == -1L) {
            //主用户
            val user = DBHelper.getInstance().findUserMain()
            mSubUserId = user.subUserId
            SPBleBloodOxygen.setSubUserId(mSubUserId)
        } else {
            //子用户不存在时改用主用户
            if (DBHelper.getInstance().findUserId(mSubUserId) == null) {
                val user = DBHelper.getInstance().findUserMain()
                mSubUserId = user.subUserId
                SPBleBloodOxygen.setSubUserId(mSubUserId)
            }
        }
    }

    /**
     * 显示Fragment
     *
     * @param pos 选项位置
     * @throws Exception
     */
    private fun showFragment(pos: Int) {
        // Fragments are hidden and shown, not replaced, so each is created once and keeps its
        // state across tab changes.
        if (mCurFragment != null) {
            supportFragmentManager.beginTransaction().hide(mCurFragment!!).commit()
        }
        val fragment = when (pos) {
            0 -> {
                if (mHomeFragment == null) {
                    mHomeFragment = BleBloodOxygenHomeFragment()
                }
                mHomeFragment!!
            }
            1 -> {
                if (mRecordFragment == null) {
                    mRecordFragment = BleBloodOxygenRecordFragment()
                }
                mRecordFragment!!
            }
            2 -> {
                if (mSettingFragment == null) {
                    mSettingFragment = BleBloodOxygenSettingFragment()
                }
                mSettingFragment!!
            }
            else -> {
                // Only positions 0 to 2 exist, one for each tab built in onCreate.
                throw Exception("我觉得不应该")
            }
        }
        // A fragment shown before is only unhidden; a new one is added to frame_layout.
        if (fragment.isAdded) {
            supportFragmentManager.beginTransaction().show(fragment).commit()
        } else {
            supportFragmentManager.beginTransaction().add(R.id.frame_layout, fragment).commit()
        }
        mCurFragment = fragment
    }

    fun getDrawerLayout(): DrawerLayout {
        return findViewById(R.id.drawer_layout)
    }

    /**
     * 保存测量数据
     */
    private fun saveData() {
        // Returns when no reading is pending, so repeated calls from onResult and the lifecycle
        // are harmless.
        if (mLastSpo2 <= 0)
            return
        val appUserId = SP.getInstance().appUserId
        // Read at save time, so the reading goes to whichever sub-user is stored when this runs.
        val subUserId = SPBleBloodOxygen.getSubUserId()
        val token = SP.getInstance().token

        val record = BleBloodOxygenRecord()
        record.setAppUserId(appUserId)
        record.setSubUserId(subUserId)
        record.setStamp(System.currentTimeMillis())
        record.setSpo2(mLastSpo2)
        record.setPi(mLastPi)
        record.setPr(mLastPr)
        record.setRr(mLastRr)

        // One record is stored locally; a second object with the device id but without rr goes to
        // UserDataHelper together with the token.
        DBHelper.getBleBloodOxygenHelper().add(record)

        val bloodPressure = UserDataBloodOxygen()
        bloodPressure.setAppUserId(appUserId)
        bloodPressure.setSubUserId(subUserId)
        bloodPressure.setDeviceId(mDeviceId)
        bloodPressure.setStamp(System.currentTimeMillis())
        bloodPressure.setSpo2(mLastSpo2)
        bloodPressure.setPi(mLastPi)
        bloodPressure.setPr(mLastPr)
        UserDataHelper.getInstance().saveBloodOxygen(appUserId, subUserId, mDeviceId, token, bloodPressure)
        // The record list is refreshed before the reset so that the new record shows.
        mRecordFragment?.refresh()
        mLastSpo2 = 0
        mLastPi = 0f
        mLastPr = 0
        mLastRr = 0f
    }

    fun bleReconnect() {
        // Checks run in order: already connected, Bluetooth on, location permission, location
        // service, then scan; each failing step shows a message and a prompt whose result calls
        // this method again.
        if (mIsConnected) //蓝牙已经连上了
            return
        if (!mBleIsOpen) { //蓝牙没有打开
            mHomeFragment?.setBleState(getString(R.string.oximeter_bluetooth_off))
            // The enable request is started without a result code; the bleOpen callback does the
            // retry.
            startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
        } else if (!EasyPermissions.hasPermissions(mContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            //没有获取定位权限
            mHomeFragment?.setBleState(getString(R.string.oximeter_permission_location))
            EasyPermissions.requestPermissions(this, mContext.getString(R.string.open_local_permission),
                REQUEST_LOCATION_PERMISSION, Manifest.permission.ACCESS_FINE_LOCATION)
        } else if (!AppStart.isLocServiceEnable(mContext)) {
            //定位没有打开
            mHomeFragment?.setBleState(getString(R.string.oximeter_permission_location_service))
            HintDataDialog(mContext, mContext.getString(R.string.warm_reminder_title),
                mContext.getString(R.string.open_location), object : HintDataDialog.DialogListener {
                    override fun tvSucceedListener(v: View) {
                        // Opens location settings with REQUEST_LOCATION_PERMISSION, so returning
                        // lands in onActivityResult, which retries.
                        AppStart.startLocationActivity(mActivity, REQUEST_LOCATION_PERMISSION)
                    }

                    override fun tvCancelListener(v: View) {
                    }
                }).show()
        } else {
            Log.i(TAG, "bleReconnect()")
            // Scans for 30 000 ms; a match is handled in onScanning and a miss in onScanTimeOut.
            mBluetoothService?.scanLeDevice(30000)
            mIsScanning = true
        }
    }

    /**
     * Does nothing before the first connection, since the device wrapper is still null.
     */
    fun getBmVersion() {
        mBleBloodOxygenDeviceData?.getBmVersion()
    }

}
