/*
 * Hosts the anemometer screen for one stored device. Its three pages are measure, history and
 * settings, shown in a ViewPager under custom tab views. It reads the device id from the launch
 * intent and loads the cached Device, finishing if either is missing. Once the Bluetooth service
 * binds, it runs a chain of checks: location permission, then the location service, then a scan.
 * It connects when a scanned MAC matches the cached one and then listens to AneDevice. Each
 * reading is saved to the database and announced by local broadcast. The pages talk back through
 * local broadcasts such as start, reset, reconnect and open-Bluetooth.
 */
package cn.net.zalvotia.moudleAnemometer.activity

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import cn.net.zalvotia.moudleAnemometer.R
import cn.net.zalvotia.moudleAnemometer.adapter.BaseViewPagerAdapter
import cn.net.zalvotia.moudleAnemometer.bean.AneMainTabLayoutBean
import cn.net.zalvotia.moudleAnemometer.ble.AneDevice
import cn.net.zalvotia.moudleAnemometer.config.AneBroadcastConfig
import cn.net.zalvotia.moudleAnemometer.fragment.AneHistoryFragment
import cn.net.zalvotia.moudleAnemometer.fragment.AneMeasureFragment
import cn.net.zalvotia.moudleAnemometer.fragment.AneSettingFragment
import cn.net.zalvotia.moudleAnemometer.util.SPAne

import com.google.android.material.tabs.TabLayout
import com.normevik.bluetoothlib.bean.BleValueBean
import com.normevik.bluetoothlib.listener.OnCallbackBle
import com.normevik.greendaolib.bean.AnemometerRecord
import com.normevik.greendaolib.bean.Device
import com.normevik.greendaolib.db.DBHelper
import com.normevik.modulebase.dialog.HintDataDialog
import com.normevik.modulebase.utils.AppStart

import kotlinx.android.synthetic.main.activity_ane_main.*

import pub.devrel.easypermissions.EasyPermissions

/**
 * 风速仪主页面
 */
class AneMainActivity : BaseActivity(), OnCallbackBle, AneDevice.AneDeviceListener,
    EasyPermissions.PermissionCallbacks {

    private lateinit var mViewPagerAdapter: BaseViewPagerAdapter              //vp的适配器
    private lateinit var mAneMeasureFragment: AneMeasureFragment                //测量页面
    /**
     * Set only in getDeviceInfo from the cached Device. It is compared with scan results and used
     * to look up the connected BLE device.
     */
    private lateinit var mDeviceMac: String               //区分设备的Mac地址
    private val mFragmentList: MutableList<Fragment> = ArrayList()            //fragment集合
    private val mTabLayoutBeanList = ArrayList<AneMainTabLayoutBean>()  //TabLayout的集合
    private var mDevice: Device? = null                                //设备的本地缓存
    /**
     * -1 means no id was passed; getDeviceInfo finishes the activity in that case.
     */
    private var mDeviceId: Long = -1
    /**
     * Time in milliseconds of the last reading flagged for the curve. Resetting it to 0 makes the
     * next reading always pass the interval check in onGetData.
     */
    var startRecord: Long = 0
    /**
     * Start of the current recording session, copied into every stored record. ANE_START and
     * ANE_RESET move it to the current time.
     */
    private var mStartTime: Long = System.currentTimeMillis()
    /**
     * Minimum milliseconds between curve points, computed as 60 / SPAne.getSampling() * 1000. For
     * example, a stored value of 30 gives 2000 ms. It stays 1 until getDeviceInfo or the page
     * listener recalculates it.
     */
    private var sampling = 1f


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ane_main)
        // finish() does not leave onCreate, so the UI setup below still runs even when the device
        // is missing.
        getDeviceInfo()
        //创建 fragment 集合
        mFragmentList.clear()
        // The order of this list sets the page indexes: 0 is measure, 1 history, 2 settings. The
        // tab titles below are added in the same order.
        mAneMeasureFragment = AneMeasureFragment()
        val mAneHistoryFragment = AneHistoryFragment()
        val mAneSettingFragment = AneSettingFragment()
        mFragmentList.add(mAneMeasureFragment)
        mFragmentList.add(mAneHistoryFragment)
        mFragmentList.add(mAneSettingFragment)
        //创建适配器 BaseViewPagerAdapter
        mViewPagerAdapter = BaseViewPagerAdapter(supportFragmentManager, mFragmentList)
        view_pager.adapter = mViewPagerAdapter
        tab_layout.setupWithViewPager(view_pager)

        //创建 Tiltle 集合
        mTabLayoutBeanList.clear()

        //测量
        mTabLayoutBeanList.add(
            AneMainTabLayoutBean(
                getString(R.string.anemometer_measuring),
                ContextCompat.getDrawable(mContext, R.drawable.main_tab_layout_measure_ic)
            )
        )
        //数据
        mTabLayoutBeanList.add(
            AneMainTabLayoutBean(
                getString(R.string.anemometer_data),
                ContextCompat.getDrawable(mContext, R.drawable.main_tab_layout_data_ic)
            )
        )
        //设置
        mTabLayoutBeanList.add(
            AneMainTabLayoutBean(
                getString(R.string.anemometer_setup),
                ContextCompat.getDrawable(mContext, R.drawable.main_tab_layout_setting_ic)
            )
        )
        // setupWithViewPager has already created one tab per adapter page. Each tab then gets a
        // custom view with the matching icon and title, and getTabAt returning null simply skips
        // that tab.
        for (i in mTabLayoutBeanList.indices) {
            val view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_ane_main_tab_layout, null)
            val ivImg: ImageView = view.findViewById(R.id.iv_img)
            val title: TextView = view.findViewById(R.id.tv_title)
            ivImg.setImageDrawable(mTabLayoutBeanList[i].img)
            title.text = mTabLayoutBeanList[i].title
            tab_layout.getTabAt(i)?.customView = view
        }
        //配置缓存
        view_pager.offscreenPageLimit = 3
        // 添加切换监听
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Picks the page that covers most of the screen. For example, position 0 with
                // offset 0.6 gives 1, so the status bar turns black. Whenever the measure page
                // dominates, sampling is recomputed, so a rate changed on the settings page
                // applies on return.
                val mPosition = position + if (positionOffset > 0.5f) 1 else 0
                if (mPosition != 0) {
                    setBlackStateBar()
                } else {
                    setWhiteStateBar()
                    sampling = 60 / SPAne.getSampling().toFloat() * 1000
                }
            }

            override fun onPageSelected(position: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}
        })

        // Only these four actions reach aneBroadcastReceiver; any other action is ignored there.
        val filter = IntentFilter()
        filter.addAction(AneBroadcastConfig.ANE_START)
        filter.addAction(AneBroadcastConfig.ANE_RESET)
        filter.addAction(AneBroadcastConfig.ANE_CONNECT_RECONNECT)
        filter.addAction(AneBroadcastConfig.ANE_REQUEST_OPEN_BLE)

        LocalBroadcastManager.getInstance(mContext)
            .registerReceiver(mAneBroadcastReceiver, filter)
    }

    /**
     * 广播接收器
     */
    override fun aneBroadcastReceiver(context: Context, intent: Intent?) {
        // A null intent matches no branch and does nothing.
        when (intent?.action) {
            AneBroadcastConfig.ANE_START, AneBroadcastConfig.ANE_RESET -> {
                Log.i("Tag1", "重置")
                // Starts a new session, and the zeroed startRecord forces the next reading to
                // become a curve point.
                mStartTime = System.currentTimeMillis()
                startRecord = 0
            }
            AneBroadcastConfig.ANE_CONNECT_RECONNECT -> {
                // Reruns the permission, location and scan chain, which ends in a new connection
                // attempt.
                initPermissions()
            }
            AneBroadcastConfig.ANE_REQUEST_OPEN_BLE -> {
                requestOpenBle()
            }
        }
    }


    /**
     * 设备返回的数据
     */
    override fun onGetData(
        humidity: Int, dewTemp: Int, chill: Int, altitude: Int,
        temp: Int, wind: Int, windLv: Int, pressure: Int,
        unitTemp: Int, unitPressure: Int, unitAltitude: Int, unitWind: Int
    ) {
        // Marks whether this reading is a curve point. For example, with sampling 2000 and
        // startRecord 10000, a reading at 11500 is not marked (1500 is not above 2000), but one at
        // 12001 is marked and becomes the new startRecord.
        var z = false
        if (mStartTime >= 0
            && System.currentTimeMillis() - startRecord > sampling
        ) {
            //记录曲线
            startRecord = System.currentTimeMillis()
            z = true
        }

        //数据存储到数据库
        val mAnemometerRecord = AnemometerRecord()
        mAnemometerRecord.deviceId = mDeviceId
        mAnemometerRecord.startTime = mStartTime
        mAnemometerRecord.endTime = System.currentTimeMillis()
        mAnemometerRecord.humidity = humidity
        mAnemometerRecord.isValid = z

        mAnemometerRecord.dewTemp = dewTemp
        mAnemometerRecord.chill = chill
        mAnemometerRecord.altitude = altitude
        mAnemometerRecord.temp = temp
        mAnemometerRecord.wind = wind
        mAnemometerRecord.windLv = windLv
        mAnemometerRecord.pressure = pressure

        mAnemometerRecord.unitTemp = unitTemp
        mAnemometerRecord.unitPressure = unitPressure
        mAnemometerRecord.unitAltitude = unitAltitude
        mAnemometerRecord.unitWind = unitWind

        DBHelper.getAnemometer().add(mAnemometerRecord)

        // ANE_REFRESH_DATA goes out for every reading, while the line refresh is sent only for
        // marked readings.
        LocalBroadcastManager.getInstance(mContext)
            .sendBroadcast(Intent(AneBroadcastConfig.ANE_REFRESH_DATA))
        if (z) {
            LocalBroadcastManager.getInstance(mContext)
                .sendBroadcast(Intent(AneBroadcastConfig.ANE_REFRESH_DATA_LINE))
        }
    }


    /**
     * 获取设备信息
     */
    private fun getDeviceInfo() {
        // A null intent skips this block and reaches the finish() at the bottom.
        intent?.run {
            //设备id
            mDeviceId = getLongExtra("device_id", -1)
            // run is inline, so this return leaves getDeviceInfo itself.
            if (mDeviceId == -1L) {
                finish()
                return
            }
            //设备本地缓存信息
            mDevice = DBHelper.getInstance().findDevice(mDeviceId)

            // If no cached device matches the id, the elvis branch finishes the activity.
            mDevice?.run {
                mDeviceMac = mac
                // The device id is saved before sampling is read from SPAne.
                SPAne.setDeviceId(mDeviceId)
                sampling = 60 / SPAne.getSampling().toFloat() * 1000

            } ?: run {
                finish()
            }
            // Skips the trailing finish() once a valid intent has been handled.
            return
        }
        finish()
    }

    /**
     * 蓝牙服务绑定成功
     */
    override fun onServiceSuccess() {
        super.onServiceSuccess()
        Log.i("Tag1", "开始连接设备：" + mDeviceMac)
        //注册蓝牙回调
        mBluetoothService?.setOnCallback(this)
        initPermissions()
    }

    override fun onDisConnected(mac: String?, code: Int) {
        super.onDisConnected(mac, code)
        Log.i("Tag1", "设备断开连接：重新连接：" + mDeviceMac)
        // Drops the current AneDevice so that onServicesDiscovered can attach to the new
        // connection. Then it retries through the permission chain.
        AneDevice.instance?.releaseInstance()
        initPermissions()
    }

    /**
     * 注册蓝牙的回调
     */
    override fun onServicesDiscovered(mac: String?) {
        super.onServicesDiscovered(mac)
        Log.i("Tag1", "onServicesDiscovered()")
        // If no BLE device is found for the MAC, no data listener is set, but ANE_CONNECTED is
        // still broadcast.
        val bleDevice = mBluetoothService?.getBleDevice(mDeviceMac)
        bleDevice?.run {
            AneDevice.getInstance(this).setAneDeviceListener(this@AneMainActivity)
        }
        LocalBroadcastManager.getInstance(mContext)
            .sendBroadcast(Intent(AneBroadcastConfig.ANE_CONNECTED))
    }


    /**
     * 手机蓝牙开启
     */
    override fun bleOpen() {
        super.bleOpen()
        Log.i("Tag1", "onBleOpen()")
        // Bluetooth turning on restarts the chain, so scanning resumes without user action.
        initPermissions()
        LocalBroadcastManager.getInstance(mContext)
            .sendBroadcast(Intent(AneBroadcastConfig.ANE_BLE_OPEN))
    }

    /**
     * 手机蓝牙关闭
     */
    override fun bleClose() {
        super.bleClose()
        Log.i("Tag1", "onBleClose()")
        // Asks the user to turn Bluetooth back on, while the pages are told through ANE_BLE_CLOSE.
        requestOpenBle()
        LocalBroadcastManager.getInstance(mContext)
            .sendBroadcast(Intent(AneBroadcastConfig.ANE_BLE_CLOSE))
    }

    /**
     * 蓝牙开始扫描
     */
    override fun onStartScan() {
        super.onStartScan()
        Log.i("Tag1", "onStartScan()")
        LocalBroadcastManager.getInstance(mContext)
            .sendBroadcast(Intent(AneBroadcastConfig.ANE_CONNECTING))
    }

    /**
     * 扫描到设备mac地址
     */
    override fun onScanning(data: BleValueBean?) {
        super.onScanning(data)
        Log.i("Tag1", "onScanning()" + data?.mac)
        //开始连接扫描到的设备
        if (data?.mac.equals(mDeviceMac, ignoreCase = true)) {
            connectBle(mDeviceMac)
        }
        Log.i("Tag1", "onScanning()")
    }

    /**
     * 扫描停止,
     */
    override fun onScanTimeOut() {
        super.onScanTimeOut()
        Log.i("Tag1", "onScanTimeOut")
        LocalBroadcastManager.getInstance(mContext)
            .sendBroadcast(Intent(AneBroadcastConfig.ANE_CONNECT_TIME_OUT))
    }

    /**
     * 设备扫描到相应的Mac地址并连接
     */
    override fun onConnecting(mac: String?) {
        super.onConnecting(mac)
        Log.i("Tag1", "onConnecting()")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the AneDevice tied to this screen's connection.
        AneDevice.instance?.releaseInstance()
    }

    //***************************************************************************************************
    //*                                                                                                 *
    //*                                    界面方法 跳转     权限申请                                      *
    //*                                                                                                 *
    //***************************************************************************************************

    //***************************************************************************************************
    //*                                     以下是蓝牙权限申请、匹配                                      *
    //***************************************************************************************************
    // 申请权限码
    private val PERMISSION = 101
    // 定位权限
    private val LOCATION_PERMISSION = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * 初始化权限
     */
    fun initPermissions() {
        // Permission comes first, then the location service, then scanning. Each failing step
        // shows a dialog or request, and its callback re-enters this method.
        if (EasyPermissions.hasPermissions(mContext, *LOCATION_PERMISSION)) {
            //根据定位判断手机是否开启
            if (!AppStart.isLocServiceEnable(mContext)) {
                //去开启定位
                HintDataDialog(
                    mContext,
                    mContext.getString(R.string.warm_reminder_title),
                    mContext.getString(R.string.open_location),
                    object : HintDataDialog.DialogListener {
                        override fun tvSucceedListener(v: View) {
                            // Opens location settings with LOCATION_SERVER. onActivityResult then
                            // reruns this check.
                            startLocationActivity()
                        }

                        override fun tvCancelListener(v: View) {}
                    }).show()
            } else {
                //权限 、定位，蓝牙 ok
                onPermissionsOk()
            }
        } else {
            // 去申请权限
            EasyPermissions.requestPermissions(
                this@AneMainActivity,
                mContext.getString(R.string.open_local_permission),
                PERMISSION, *LOCATION_PERMISSION
            )
        }
    }

    //权限回调
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // Re-entering the chain now passes the permission test and moves on to the location check.
        initPermissions()
    }

    //权限回调
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {

        when (requestCode) {
            PERMISSION -> {
                // A true result means the user may still be asked, so a toast says why it is needed.
                // Otherwise the system will not show the prompt again, and the dialog sends the
                // user to the app's settings page instead.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        LOCATION_PERMISSION[0]
                    )
                ) {
                    Toast.makeText(this, mContext.getString(R.string.open_local_permission), Toast.LENGTH_SHORT).show()
                } else {
                    //开启权限
                    HintDataDialog(mContext,
                        mContext.getString(R.string.warm_reminder_title),
                        mContext.getString(R.string.open_local_permission),
                        object : HintDataDialog.DialogListener {
                            override fun tvSucceedListener(v: View) {
                                // Opens this app's settings page, where the permission can still
                                // be granted by hand.
                                AppStart.startUseSetActivity(this@AneMainActivity)
                            }

                            override fun tvCancelListener(v: View) {}
                        }).show()
                }
            }
        }

    }

    //权限申请
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this
        )
    }

    /**
     * Request code for the location settings screen, matched in onActivityResult.
     */
    protected val LOCATION_SERVER = 102
    /**
     * 跳转到定位服务中
     */
    protected fun startLocationActivity() {
        AppStart.startLocationActivity(this@AneMainActivity, LOCATION_SERVER)
    }


    /**
     * 权限,定位，蓝牙 都OK的执行
     */
    private fun onPermissionsOk() {
        // Reached only when the permission is held and the location service is on.
        startScanBle()
    }

    /**
     * 跳转到定位界面回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs the chain again after returning from location settings, whatever resultCode is,
        // since the check reads the current state.
        if (requestCode == LOCATION_SERVER) {
            initPermissions()
        }
    }


    /**
     * Built once on the first requestOpenBle call and then reused, so repeated Bluetooth-off
     * events show the same dialog instead of stacking new ones.
     */
    internal var bleopneDialog: HintDataDialog? = null
    fun requestOpenBle() {
        // Posts to the UI thread so the dialog is built and shown there, whichever thread calls
        // this method.
        runOnUiThread {
            if (bleopneDialog == null) {
                bleopneDialog = HintDataDialog(
                    this@AneMainActivity,
                    null,
                    resources.getString(R.string.bluetooth_off_tips_txt),
                    true,
                    resources.getString(R.string.cancel_bt),
                    resources.getString(R.string.turn_on_bt_txt),
                    object : HintDataDialog.DialogListener {

                        override fun tvSucceedListener(v: View) {
                            // Uses the system enable-Bluetooth prompt. No result is read here, and
                            // bleOpen reacts once Bluetooth is on.
                            val intentOpenBluetooth = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                            startActivity(intentOpenBluetooth)
                        }

                        override fun tvCancelListener(v: View) {

                        }
                    },
                    resources.getColor(R.color.lightGrayTextColor),
                    resources.getColor(R.color.public_white)
                )
                bleopneDialog?.setBottom(true)
            }

            bleopneDialog?.show()
        }
    }

}
